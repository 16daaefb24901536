// Stand-in for EMI's dev.emi.emi.api.widget.WidgetHolder: skeleton, written from the mod's calls.
package dev.emi.emi.api.widget;

public class WidgetHolder {
}
