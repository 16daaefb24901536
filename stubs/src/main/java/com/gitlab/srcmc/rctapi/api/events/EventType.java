// Stand-in for RCT's com.gitlab.srcmc.rctapi.api.events.EventType: the kind of an RCT event.
package com.gitlab.srcmc.rctapi.api.events;

public final class EventType<T> {
}
