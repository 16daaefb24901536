// Stand-in for RCT's event context: listeners by event type; posting calls them in order.
package com.gitlab.srcmc.rctapi.api.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventContext {
    private final Map<EventType<?>, List<EventListener<?>>> listeners = new ConcurrentHashMap<>();

    public <T> void register(EventType<T> type, EventListener<T> listener) {
        listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @SuppressWarnings("unchecked")
    public <T> void post(EventType<T> type, T value) {
        Event<T> event = new Event<>(value);
        listeners.getOrDefault(type, List.of()).forEach(listener -> ((EventListener<T>) listener).notify(event));
    }
}
