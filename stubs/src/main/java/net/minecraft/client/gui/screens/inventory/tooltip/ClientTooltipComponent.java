// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent: skeleton, written from the mod's calls.
package net.minecraft.client.gui.screens.inventory.tooltip;

public class ClientTooltipComponent {
}
