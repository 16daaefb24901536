// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemProperties: skeleton, written from the mod's calls.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
