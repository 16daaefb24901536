// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture: the packed "no overlay" value (plain, written from the mod's calls).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
