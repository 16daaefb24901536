// Stand-in for EMI's dev.emi.emi.api.recipe.handler.StandardRecipeHandler: tells EMI which slots of a menu to fill from which (plain, written from the mod's calls).
package dev.emi.emi.api.recipe.handler;

import dev.emi.emi.api.recipe.EmiRecipe;
import java.util.List;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import org.jetbrains.annotations.Nullable;

public interface StandardRecipeHandler<T extends AbstractContainerMenu> {
    List<Slot> getInputSources(T handler);

    List<Slot> getCraftingSlots(T handler);

    @Nullable
    default Slot getOutputSlot(T handler) {
        return null;
    }

    boolean supportsRecipe(EmiRecipe recipe);
}
