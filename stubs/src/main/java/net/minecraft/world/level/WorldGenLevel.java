// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel: the level that structure pieces are placed into (plain, written from the mod's calls).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();

    default boolean ensureCanWrite(BlockPos pos) {
        return true;
    }
}
