// Stand-in for Cobblemon's battle victory event: the battle that ended and its winning actors.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.battles.BattleActor;
import com.cobblemon.mod.common.battles.PokemonBattle;
import java.util.List;

public final class BattleVictoryEvent {
    private final PokemonBattle battle;
    private final List<BattleActor> winners;

    public BattleVictoryEvent(PokemonBattle battle, List<BattleActor> winners) {
        this.battle = battle;
        this.winners = List.copyOf(winners);
    }

    public PokemonBattle getBattle() {
        return battle;
    }

    public List<BattleActor> getWinners() {
        return winners;
    }
}
