// Stand-in for Cobblemon's com.cobblemon.mod.common.api.storage.PokemonStoreManager: one party of Pokémon per player.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;

public final class PokemonStoreManager {
    private final Map<UUID, List<Pokemon>> parties = new ConcurrentHashMap<>();

    /** The player's party, in slot order (empty until Pokémon are added). */
    public List<Pokemon> getParty(ServerPlayer player) {
        return parties.computeIfAbsent(player.getUUID(), id -> new ArrayList<>());
    }
}
