// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDamageEvent: damage applied to a living entity (plain, written from the mod's calls).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) {
        super(entity);
    }

    /** Posted after the damage was applied. */
    public static class Post extends LivingDamageEvent {
        private final float newDamage;

        public Post(LivingEntity entity, float newDamage) {
            super(entity);
            this.newDamage = newDamage;
        }

        public float getNewDamage() {
            return newDamage;
        }
    }
}
