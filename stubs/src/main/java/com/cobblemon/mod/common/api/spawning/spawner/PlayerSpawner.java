// Stand-in for Cobblemon's com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner: wild spawns around one player.
package com.cobblemon.mod.common.api.spawning.spawner;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerSpawner {
    private final ServerPlayer player;

    public PlayerSpawner(ServerPlayer player) {
        this.player = player;
    }

    /** Spawns a wild Pokémon next to the player: POKEMON_ENTITY_SPAWN is posted, then the entity joins the level. */
    public PokemonEntity spawn(Pokemon pokemon) {
        PokemonEntity entity = new PokemonEntity(player.level(), pokemon, new SpawnCause(this, player));
        entity.moveTo(player.getX() + 2.0D, player.getY(), player.getZ(), 0.0F, 0.0F);
        CobblemonEvents.POKEMON_ENTITY_SPAWN.post(new SpawnEvent<>(entity));
        player.level().addFreshEntity(entity);
        return entity;
    }
}
