// Stand-in for Minecraft's net.minecraft.world.entity.monster.AbstractSkeleton: base of the skeletons (plain, written from the mod's calls).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
    }
}
