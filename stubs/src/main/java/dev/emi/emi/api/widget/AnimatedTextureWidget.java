// Stand-in for EMI's dev.emi.emi.api.widget.AnimatedTextureWidget: a texture that fills over a time in milliseconds (plain, written from the mod's calls).
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;

public class AnimatedTextureWidget extends TextureWidget {
    public final int time;
    public final boolean horizontal;
    public final boolean endToStart;
    public final boolean fullToEmpty;

    public AnimatedTextureWidget(EmiTexture texture, int x, int y, int time, boolean horizontal, boolean endToStart, boolean fullToEmpty) {
        super(texture, x, y);
        this.time = time;
        this.horizontal = horizontal;
        this.endToStart = endToStart;
        this.fullToEmpty = fullToEmpty;
    }
}
