// Stand-in for RCT's com.gitlab.srcmc.rctapi.api.trainer.Trainer: a battle participant, player or trainer entity.
package com.gitlab.srcmc.rctapi.api.trainer;

import net.minecraft.world.entity.LivingEntity;

public record Trainer(LivingEntity entity) {
    public LivingEntity getEntity() {
        return entity;
    }
}
