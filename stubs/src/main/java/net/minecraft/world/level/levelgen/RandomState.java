// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState: the per-world noise state handed to generators (plain: the flat stand-in world has no noise).
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
