// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipe: one recipe as EMI shows it (plain, written from the mod's calls).
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.widget.WidgetHolder;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface EmiRecipe {
    EmiRecipeCategory getCategory();

    @Nullable
    ResourceLocation getId();

    void addWidgets(WidgetHolder widgets);
}
