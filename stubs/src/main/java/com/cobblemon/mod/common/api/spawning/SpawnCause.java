// Stand-in for Cobblemon's com.cobblemon.mod.common.api.spawning.SpawnCause: which spawner spawned a Pokémon, for which entity.
package com.cobblemon.mod.common.api.spawning;

import net.minecraft.world.entity.Entity;

public class SpawnCause {
    private final Object spawner;
    private final Entity entity;

    public SpawnCause(Object spawner, Entity entity) {
        this.spawner = spawner;
        this.entity = entity;
    }

    public Object getSpawner() {
        return spawner;
    }

    public Entity getEntity() {
        return entity;
    }
}
