// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag: whether advanced tooltips are shown (plain, written from the mod's calls).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
