// Stand-in for EMI's dev.emi.emi.api.widget.Widget: an element of a recipe display (nothing is drawn).
package dev.emi.emi.api.widget;

public abstract class Widget {
}
