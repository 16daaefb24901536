// Stand-in for Goblin Traders's com.mrcrayfish.goblintraders.entity.AbstractGoblinEntity: a goblin trader that leaves after its despawn delay (plain, written from the mod's calls).
package com.mrcrayfish.goblintraders.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractGoblinEntity extends TraderCreatureEntity {
    private int despawnDelay = -1;

    protected AbstractGoblinEntity(EntityType<? extends AbstractGoblinEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.7D);
    }

    public abstract ResourceLocation getTexture();

    public abstract ItemStack getFavouriteFood();

    public boolean canAttackBack() {
        return false;
    }

    /** A negative delay keeps the goblin; otherwise it is removed when the delay runs out. */
    public void setDespawnDelay(int despawnDelay) {
        this.despawnDelay = despawnDelay;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && despawnDelay > 0 && --despawnDelay == 0) {
            discard();
        }
    }
}
