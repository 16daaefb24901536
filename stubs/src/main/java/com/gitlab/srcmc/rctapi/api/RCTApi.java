// Stand-in for RCT's com.gitlab.srcmc.rctapi.api.RCTApi: the trainer registry and the event context.
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctapi.api.events.EventContext;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerRegistry;

public final class RCTApi {
    private final TrainerRegistry trainerRegistry = new TrainerRegistry();
    private final EventContext eventContext = new EventContext();

    public TrainerRegistry getTrainerRegistry() {
        return trainerRegistry;
    }

    public EventContext getEventContext() {
        return eventContext;
    }
}
