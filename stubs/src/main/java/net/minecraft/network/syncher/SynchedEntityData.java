// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's tracked values (plain, written from the mod's calls).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Entity entity, Map<Integer, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    /**
     * Ignores owner and numbers keys from one counter shared by all classes. Minecraft counts per
     * entity class, starting after its superclass's last id, and throws past its id limit.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!this.values.containsKey(key.id())) {
            throw new IllegalArgumentException("Data value id not defined: " + key.id());
        }
        return (T) this.values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        Object old = this.get(key);
        if (!Objects.equals(old, value)) {
            this.values.put(key.id(), value);
            this.entity.onSyncedDataUpdated(key);
        }
    }

    public static class Builder {
        private final Entity entity;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (this.values.containsKey(key.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + key.id());
            }
            this.values.put(key.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(this.entity, this.values);
        }
    }
}
