// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseChunk: the noise state of one chunk being filled, read by surface rules (plain: the flat stand-in world has no noise).
package net.minecraft.world.level.levelgen;

public class NoiseChunk {
    private DensityFunctions.BeardifierOrMarker beardifier;
}
