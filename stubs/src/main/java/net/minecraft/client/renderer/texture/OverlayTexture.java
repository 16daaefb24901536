// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture: skeleton, written from the mod's calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
