// Stand-in for Minecraft's net.minecraft.world.entity.monster.Skeleton: the vanilla skeleton (plain, written from the mod's calls).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Skeleton extends AbstractSkeleton {
    public Skeleton(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
    }
}
