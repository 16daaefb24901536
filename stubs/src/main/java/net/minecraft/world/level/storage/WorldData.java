// Stand-in for Minecraft's net.minecraft.world.level.storage.WorldData: the saved settings of a world (plain, written from the mod's calls).
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.levelgen.WorldOptions;

public interface WorldData {
    WorldOptions worldGenOptions();

    Difficulty getDifficulty();
}
