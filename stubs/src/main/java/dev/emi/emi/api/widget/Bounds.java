// Stand-in for EMI's dev.emi.emi.api.widget.Bounds: a screen rectangle (plain, written from the mod's calls).
package dev.emi.emi.api.widget;

public record Bounds(int x, int y, int width, int height) {
}
