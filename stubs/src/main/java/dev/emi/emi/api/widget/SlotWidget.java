// Stand-in for EMI's dev.emi.emi.api.widget.SlotWidget: a slot showing an ingredient in a recipe display (nothing is drawn).
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import net.minecraft.network.chat.Component;

public class SlotWidget extends Widget {
    public SlotWidget recipeContext(EmiRecipe recipe) {
        return this;
    }

    public SlotWidget appendTooltip(Component line) {
        return this;
    }
}
