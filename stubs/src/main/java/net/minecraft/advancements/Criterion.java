// Stand-in for Minecraft's net.minecraft.advancements.Criterion: one criterion of an advancement, by its trigger id (plain, written from the mod's calls).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record Criterion(ResourceLocation trigger) {
}
