// Stand-in for Minecraft's net.minecraft.world.Containers: drops items into the world (plain, written from the mod's calls).
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.isEmpty()) {
            ItemEntity entity = new ItemEntity(level, x, y, z, stack.split(stack.getMaxStackSize()));
            level.addFreshEntity(entity);
        }
    }
}
