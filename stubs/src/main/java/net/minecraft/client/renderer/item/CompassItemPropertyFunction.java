// Stand-in for Minecraft's net.minecraft.client.renderer.item.CompassItemPropertyFunction: skeleton, written from the mod's calls.
package net.minecraft.client.renderer.item;

public class CompassItemPropertyFunction {
}
