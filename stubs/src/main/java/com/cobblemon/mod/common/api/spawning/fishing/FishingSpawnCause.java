// Stand-in for Cobblemon's com.cobblemon.mod.common.api.spawning.fishing.FishingSpawnCause: a Pokémon spawned by fishing.
package com.cobblemon.mod.common.api.spawning.fishing;

import com.cobblemon.mod.common.api.spawning.SpawnCause;
import net.minecraft.world.entity.Entity;

public class FishingSpawnCause extends SpawnCause {
    public FishingSpawnCause(Object spawner, Entity entity) {
        super(spawner, entity);
    }
}
