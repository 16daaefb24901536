// Stand-in for EMI's dev.emi.emi.api.widget.SlotWidget: a slot showing an ingredient, with its recipe and extra tooltip lines (plain, written from the mod's calls).
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class SlotWidget extends Widget {
    private final EmiIngredient stack;
    @Nullable
    private EmiRecipe recipe;
    private final List<Component> extraTooltip = new ArrayList<>();

    public SlotWidget(EmiIngredient stack, int x, int y) {
        super(x, y);
        this.stack = stack;
    }

    public SlotWidget recipeContext(EmiRecipe recipe) {
        this.recipe = recipe;
        return this;
    }

    public SlotWidget appendTooltip(Component line) {
        extraTooltip.add(line);
        return this;
    }

    public EmiIngredient getStack() {
        return stack;
    }

    @Nullable
    public EmiRecipe getRecipe() {
        return recipe;
    }

    public List<Component> getExtraTooltip() {
        return extraTooltip;
    }
}
