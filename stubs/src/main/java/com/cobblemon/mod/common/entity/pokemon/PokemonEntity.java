// Stand-in for Cobblemon's com.cobblemon.mod.common.entity.pokemon.PokemonEntity: a Pokémon in the world, with how it spawned.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class PokemonEntity extends Mob {
    public static final EntityType<PokemonEntity> TYPE = EntityType.Builder.<PokemonEntity>of(PokemonEntity::new, MobCategory.CREATURE).sized(0.9F, 1.6F).build("pokemon");
    private Pokemon pokemon = new Pokemon("bulbasaur", 1);
    private SpawnCause spawnCause;

    public PokemonEntity(EntityType<? extends PokemonEntity> type, Level level) {
        super(type, level);
    }

    public PokemonEntity(Level level, Pokemon pokemon, SpawnCause spawnCause) {
        this(TYPE, level);
        this.pokemon = pokemon;
        this.spawnCause = spawnCause;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public SpawnCause getSpawnCause() {
        return spawnCause;
    }
}
