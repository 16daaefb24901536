// Stand-in for Minecraft's net.minecraft.world.level.storage.PrimaryLevelData: the world settings a server runs with (plain, written from the mod's calls).
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.levelgen.WorldOptions;

public class PrimaryLevelData implements WorldData {
    private final WorldOptions worldOptions;
    private Difficulty difficulty;

    public PrimaryLevelData(WorldOptions worldOptions, Difficulty difficulty) {
        this.worldOptions = worldOptions;
        this.difficulty = difficulty;
    }

    @Override
    public WorldOptions worldGenOptions() {
        return worldOptions;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }
}
