// Stand-in for RCT's com.gitlab.srcmc.rctapi.api.trainer.TrainerRegistry: which trainer id an entity stands for.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import net.minecraft.world.entity.LivingEntity;

public final class TrainerRegistry {
    /** The trainer id of a trainer entity, or null for any other entity. */
    public String getId(LivingEntity entity) {
        return entity instanceof TrainerMob mob ? mob.getTrainerId() : null;
    }
}
