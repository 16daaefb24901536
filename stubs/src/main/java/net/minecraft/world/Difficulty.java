// Stand-in for Minecraft's net.minecraft.world.Difficulty: the game difficulty (plain, written from the mod's calls).
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    NORMAL
}
