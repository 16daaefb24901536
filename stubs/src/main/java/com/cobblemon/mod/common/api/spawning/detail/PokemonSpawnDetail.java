// Stand-in for Cobblemon's com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail: a spawnable Pokémon entry.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;

public record PokemonSpawnDetail(PokemonProperties pokemon) {
    public PokemonProperties getPokemon() {
        return pokemon;
    }
}
