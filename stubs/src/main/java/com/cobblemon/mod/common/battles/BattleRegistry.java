// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.BattleRegistry: the running battles by participating player.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;

public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BY_PLAYER = new ConcurrentHashMap<>();

    private BattleRegistry() {
    }

    /** The battle the player takes part in, or null when the player is in none. */
    public static PokemonBattle getBattleByParticipatingPlayer(ServerPlayer player) {
        return BY_PLAYER.get(player.getUUID());
    }

    public static PokemonBattle startBattle(List<ServerPlayer> players, List<BattleActor> actors) {
        PokemonBattle battle = new PokemonBattle(players, actors);
        players.forEach(player -> BY_PLAYER.put(player.getUUID(), battle));
        return battle;
    }

    /** Ends the battle: its players leave it and BATTLE_VICTORY is posted with the winners. */
    public static void endBattle(PokemonBattle battle, List<BattleActor> winners) {
        battle.getPlayers().forEach(player -> BY_PLAYER.remove(player.getUUID(), battle));
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(battle, winners));
    }
}
