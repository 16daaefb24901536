// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: skeleton, written from the mod's calls.
package net.minecraft.client.renderer;

public class RenderType {
}
