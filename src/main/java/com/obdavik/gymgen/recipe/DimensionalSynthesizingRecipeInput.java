package com.obdavik.gymgen.recipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * The synthesizer's 3x3 grid in row-major order: index 0 is the top left, 4 the centre and 8 the
 * bottom right.
 */
public record DimensionalSynthesizingRecipeInput(List<ItemStack> items) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return 9;
    }
}
