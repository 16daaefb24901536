// Stand-in for EMI's dev.emi.emi.api.stack.EmiIngredient: one or more alternative stacks shown in a slot (plain, written from the mod's calls).
package dev.emi.emi.api.stack;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    long getAmount();

    boolean isEmpty();

    EmiIngredient copy();

    /** An empty ingredient is EmiStack.EMPTY, a single item its stack, several items a list. */
    static EmiIngredient of(Ingredient ingredient) {
        List<EmiStack> stacks = Arrays.stream(ingredient.getItems()).filter(stack -> !stack.isEmpty()).map(EmiStack::of).toList();
        return switch (stacks.size()) {
            case 0 -> EmiStack.EMPTY;
            case 1 -> stacks.get(0);
            default -> new ListEmiIngredient(stacks, 1);
        };
    }
}
