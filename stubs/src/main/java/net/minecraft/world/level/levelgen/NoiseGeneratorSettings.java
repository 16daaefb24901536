// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseGeneratorSettings: noise range and surface rule of a noise generator (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen;

public record NoiseGeneratorSettings(NoiseSettings noiseSettings, SurfaceRules.RuleSource surfaceRule) {
}
