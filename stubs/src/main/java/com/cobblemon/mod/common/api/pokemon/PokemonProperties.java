// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.PokemonProperties: what a Pokémon to create should be.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.world.level.Level;

public class PokemonProperties {
    private String species;
    private Integer level;
    private Boolean shiny;

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setShiny(Boolean shiny) {
        this.shiny = shiny;
    }

    /** A wild Pokémon entity with these properties (level 1 and not shiny unless set); not yet in the level. */
    public PokemonEntity createEntity(Level world) {
        Pokemon pokemon = new Pokemon(species, level != null ? level : 1);
        pokemon.setShiny(Boolean.TRUE.equals(shiny));
        return new PokemonEntity(world, pokemon, null);
    }
}
