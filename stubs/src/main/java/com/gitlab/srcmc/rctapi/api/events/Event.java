// Stand-in for RCT's com.gitlab.srcmc.rctapi.api.events.Event: one posted event and its value.
package com.gitlab.srcmc.rctapi.api.events;

public record Event<T>(T value) {
    public T getValue() {
        return value;
    }
}
