// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipeCategory: a recipe category with its id (plain, written from the mod's calls).
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.resources.ResourceLocation;

public class EmiRecipeCategory {
    private final ResourceLocation id;

    public EmiRecipeCategory(ResourceLocation id, EmiStack icon) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return "EmiRecipeCategory[" + id + "]";
    }
}
