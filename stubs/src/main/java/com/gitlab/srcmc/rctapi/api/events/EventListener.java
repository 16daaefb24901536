// Stand-in for RCT's com.gitlab.srcmc.rctapi.api.events.EventListener: called with each event of its type.
package com.gitlab.srcmc.rctapi.api.events;

public interface EventListener<T> {
    void notify(Event<T> event);
}
