// Stand-in for EMI's dev.emi.emi.api.render.EmiTexture: the arrow textures the mod's recipes show (nothing is drawn).
package dev.emi.emi.api.render;

public class EmiTexture {
    public static final EmiTexture EMPTY_ARROW = new EmiTexture();
    public static final EmiTexture FULL_ARROW = new EmiTexture();

    private EmiTexture() {
    }
}
