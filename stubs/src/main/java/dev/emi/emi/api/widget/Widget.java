// Stand-in for EMI's dev.emi.emi.api.widget.Widget: an element of a recipe display at a position (plain, written from the mod's calls).
package dev.emi.emi.api.widget;

public abstract class Widget {
    public final int x;
    public final int y;

    protected Widget(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
