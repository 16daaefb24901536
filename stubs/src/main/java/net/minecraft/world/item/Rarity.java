// Stand-in for Minecraft's net.minecraft.world.item.Rarity: item rarity (plain, written from the mod's calls).
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
