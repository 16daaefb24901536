// Stand-in for Minecraft's net.minecraft.world.inventory.ClickType: how a menu slot is clicked (plain, for the stand-in game's slot clicks).
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
