// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.entity.SpawnEvent: an entity about to spawn.
package com.cobblemon.mod.common.api.events.entity;

import net.minecraft.world.entity.Entity;

public final class SpawnEvent<T extends Entity> {
    private final T entity;

    public SpawnEvent(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }
}
