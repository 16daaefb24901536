// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder: the square horizontal limit of a level, centred on 0,0 (plain, written from the mod's calls).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double HALF_SIZE = 2.9999984E7;

    public boolean isWithinBounds(double x, double z) {
        return x >= -HALF_SIZE && x < HALF_SIZE && z >= -HALF_SIZE && z < HALF_SIZE;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ()) && isWithinBounds(pos.getX() + 1.0, pos.getZ() + 1.0);
    }

    public BlockPos clampToBounds(double x, double y, double z) {
        return BlockPos.containing(Math.max(-HALF_SIZE, Math.min(HALF_SIZE - 1.0, x)), y, Math.max(-HALF_SIZE, Math.min(HALF_SIZE - 1.0, z)));
    }
}
