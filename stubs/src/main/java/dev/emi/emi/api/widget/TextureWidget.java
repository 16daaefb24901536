// Stand-in for EMI's dev.emi.emi.api.widget.TextureWidget: a texture region drawn in a recipe display (plain, written from the mod's calls).
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;

public class TextureWidget extends Widget {
    public final EmiTexture texture;

    public TextureWidget(EmiTexture texture, int x, int y) {
        super(x, y);
        this.texture = texture;
    }
}
