// Stand-in for EMI's dev.emi.emi.api.stack.ItemEmiStack: an EmiStack of an item with its components (plain, written from the mod's calls).
package dev.emi.emi.api.stack;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Holds its item at count one and returns copies sized by the amount. Unlike EMI, the tooltip is
 * only the item's name, and render draws no amount or other decorations.
 */
public class ItemEmiStack extends EmiStack {
    private final ItemStack stack;

    public ItemEmiStack(ItemStack stack, long amount) {
        this.stack = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        setAmount(amount);
    }

    @Override
    public EmiStack copy() {
        EmiStack copy = new ItemEmiStack(stack, getAmount()).setChance(getChance());
        return getRemainder().isEmpty() ? copy : copy.setRemainder(getRemainder().copy());
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    @Override
    public DataComponentPatch getComponentChanges() {
        return stack.getComponentsPatch();
    }

    @Override
    public Object getKey() {
        return stack.getItem();
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Override
    public ItemStack getItemStack() {
        return stack.copyWithCount((int) getAmount());
    }

    @Override
    public List<Component> getTooltipText() {
        return List.of(getName());
    }

    @Override
    public Component getName() {
        return stack.getHoverName();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int x, int y, float delta, int flags) {
        guiGraphics.renderItem(getItemStack(), x, y);
    }
}
