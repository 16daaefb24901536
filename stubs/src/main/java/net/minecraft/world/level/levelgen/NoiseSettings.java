// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseSettings: the vertical range of noise terrain (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;

public record NoiseSettings(int minY, int height) {
    /** This range cut to the level's build range. */
    public NoiseSettings clampToHeightAccessor(LevelHeightAccessor level) {
        int min = Math.max(minY, level.getMinBuildHeight());
        int max = Math.min(minY + height, level.getMaxBuildHeight());
        return new NoiseSettings(min, Math.max(0, max - min));
    }
}
