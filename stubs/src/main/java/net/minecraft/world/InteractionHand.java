// Stand-in for Minecraft's net.minecraft.world.InteractionHand: the hand an item is used with (plain, written from the mod's calls).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
