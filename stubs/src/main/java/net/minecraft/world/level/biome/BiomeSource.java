// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource: the biome of each position (plain: one biome for the whole stand-in world).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class BiomeSource {
    private final Holder<Biome> biome;

    public BiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    /** The biome at quarter-block coordinates. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return biome;
    }
}
