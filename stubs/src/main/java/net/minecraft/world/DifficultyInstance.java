// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance: the local difficulty at a place and time (the mod only passes it on).
package net.minecraft.world;

public class DifficultyInstance {
}
