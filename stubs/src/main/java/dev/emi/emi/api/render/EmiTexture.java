// Stand-in for EMI's dev.emi.emi.api.render.EmiTexture: a region of a texture (plain, written from the mod's calls).
package dev.emi.emi.api.render;

import net.minecraft.resources.ResourceLocation;

public class EmiTexture {
    private static final ResourceLocation WIDGETS = ResourceLocation.fromNamespaceAndPath("emi", "textures/gui/widgets.png");
    public static final EmiTexture EMPTY_ARROW = new EmiTexture(WIDGETS, 44, 0, 24, 17);
    public static final EmiTexture FULL_ARROW = new EmiTexture(WIDGETS, 44, 17, 24, 17);

    public final ResourceLocation texture;
    public final int u;
    public final int v;
    public final int width;
    public final int height;

    public EmiTexture(ResourceLocation texture, int u, int v, int width, int height) {
        this.texture = texture;
        this.u = u;
        this.v = v;
        this.width = width;
        this.height = height;
    }
}
