// Stand-in for EMI's dev.emi.emi.api.stack.ListEmiIngredient: an ingredient accepting any of several stacks (plain, written from the mod's calls).
package dev.emi.emi.api.stack;

import java.util.List;

/**
 * Flattens the given ingredients into one list of stacks when it is built, and keeps a single
 * amount for all of them.
 */
public class ListEmiIngredient implements EmiIngredient {
    private final List<EmiStack> stacks;
    private final long amount;

    public ListEmiIngredient(List<? extends EmiIngredient> ingredients, long amount) {
        this.stacks = ingredients.stream().flatMap(ingredient -> ingredient.getEmiStacks().stream()).toList();
        this.amount = amount;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return stacks;
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public boolean isEmpty() {
        return stacks.stream().allMatch(EmiStack::isEmpty);
    }

    @Override
    public EmiIngredient copy() {
        return new ListEmiIngredient(stacks.stream().map(EmiStack::copy).toList(), amount);
    }
}
