// Stand-in for RCT's com.gitlab.srcmc.rctapi.api.events.Events: the event types the mod listens to.
package com.gitlab.srcmc.rctapi.api.events;

import com.gitlab.srcmc.rctapi.api.battle.BattleState;

public final class Events {
    public static final EventType<BattleState> BATTLE_ENDED = new EventType<>();

    private Events() {
    }
}
