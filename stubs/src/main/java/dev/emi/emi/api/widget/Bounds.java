// Stand-in for EMI's dev.emi.emi.api.widget.Bounds: skeleton, written from the mod's calls.
package dev.emi.emi.api.widget;

public class Bounds {
}
