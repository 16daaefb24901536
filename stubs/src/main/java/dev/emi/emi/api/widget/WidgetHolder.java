// Stand-in for EMI's dev.emi.emi.api.widget.WidgetHolder: records the widgets a recipe adds to its display (plain, written from the mod's calls).
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import java.util.ArrayList;
import java.util.List;

public class WidgetHolder {
    private final List<Widget> widgets = new ArrayList<>();

    public <W extends Widget> W add(W widget) {
        widgets.add(widget);
        return widget;
    }

    public SlotWidget addSlot(EmiIngredient stack, int x, int y) {
        return add(new SlotWidget());
    }

    public TextureWidget addTexture(EmiTexture texture, int x, int y) {
        return add(new TextureWidget());
    }

    public AnimatedTextureWidget addAnimatedTexture(EmiTexture texture, int x, int y, int time, boolean horizontal,
            boolean endToStart, boolean fullToEmpty) {
        return add(new AnimatedTextureWidget());
    }

    public List<Widget> getWidgets() {
        return widgets;
    }
}
