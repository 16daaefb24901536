// Stand-in for EMI's dev.emi.emi.api.widget.TextureWidget: a texture region in a recipe display (nothing is drawn).
package dev.emi.emi.api.widget;

public class TextureWidget extends Widget {
}
