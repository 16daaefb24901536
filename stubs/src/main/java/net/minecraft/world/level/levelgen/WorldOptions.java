// Stand-in for Minecraft's net.minecraft.world.level.levelgen.WorldOptions: the world seed and structure switch (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen;

public class WorldOptions {
    private final long seed;
    private final boolean generateStructures;

    public WorldOptions(long seed, boolean generateStructures) {
        this.seed = seed;
        this.generateStructures = generateStructures;
    }

    public long seed() {
        return seed;
    }

    public boolean generateStructures() {
        return generateStructures;
    }
}
