// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDeathEvent: a living entity is dying; cancelling keeps it alive (plain, written from the mod's calls).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDeathEvent extends LivingEvent implements ICancellableEvent {
    public LivingDeathEvent(LivingEntity entity) {
        super(entity);
    }
}
