// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: a biome, known by its registry key (plain: the stand-in world has no climate).
package net.minecraft.world.level.biome;

public final class Biome {
}
