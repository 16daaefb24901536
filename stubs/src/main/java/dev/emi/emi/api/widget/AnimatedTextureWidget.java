// Stand-in for EMI's dev.emi.emi.api.widget.AnimatedTextureWidget: a texture that fills over time (nothing is drawn).
package dev.emi.emi.api.widget;

public class AnimatedTextureWidget extends TextureWidget {
}
