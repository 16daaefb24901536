// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance: the local difficulty at a place and time (plain, written from the mod's calls).
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }

    public Difficulty getDifficulty() {
        return base;
    }
}
