// Stand-in for a Cobblemon battle: its players and its actors.
package com.cobblemon.mod.common.battles;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public final class PokemonBattle {
    private final List<ServerPlayer> players;
    private final List<BattleActor> actors;

    public PokemonBattle(List<ServerPlayer> players, List<BattleActor> actors) {
        this.players = List.copyOf(players);
        this.actors = List.copyOf(actors);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public List<BattleActor> getActors() {
        return actors;
    }
}
