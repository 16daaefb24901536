// Stand-in for EMI's dev.emi.emi.api.EmiExclusionArea: reports the rectangles of a screen EMI must keep clear (plain, written from the mod's calls).
package dev.emi.emi.api;

import dev.emi.emi.api.widget.Bounds;
import java.util.function.Consumer;
import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface EmiExclusionArea<T extends Screen> {
    void addExclusionArea(T screen, Consumer<Bounds> consumer);
}
