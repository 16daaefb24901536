// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.fishing.BaitSpawnPokemonEvent: a Pokémon spawned by fishing.
package com.cobblemon.mod.common.api.events.fishing;

import com.cobblemon.mod.common.entity.fishing.PokeRodFishingBobberEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

public final class BaitSpawnPokemonEvent {
    private BaitSpawnPokemonEvent() {
    }

    public record Post(PokemonEntity pokemon, PokeRodFishingBobberEntity bobber) {
        public PokemonEntity getPokemon() {
            return pokemon;
        }

        public PokeRodFishingBobberEntity getBobber() {
            return bobber;
        }
    }
}
