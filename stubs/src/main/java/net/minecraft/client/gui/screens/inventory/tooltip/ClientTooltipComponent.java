// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent: one drawable part of a tooltip (nothing is drawn; plain, written from the mod's calls).
package net.minecraft.client.gui.screens.inventory.tooltip;

public interface ClientTooltipComponent {
}
