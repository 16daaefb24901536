// Stand-in for EMI's dev.emi.emi.api.stack.EmiStack: one displayable stack with amount, chance and remainder (plain, written from the mod's calls).
package dev.emi.emi.api.stack;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

public abstract class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new ItemEmiStack(ItemStack.EMPTY, 0);

    private long amount = 1;
    private float chance = 1;
    @Nullable
    private EmiStack remainder;

    public static EmiStack of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemEmiStack(stack, stack.getCount());
    }

    public static EmiStack of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public static EmiStack of(ItemLike item, long amount) {
        return of(item).setAmount(amount);
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public long getAmount() {
        return amount;
    }

    public EmiStack setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    public float getChance() {
        return chance;
    }

    public EmiStack setChance(float chance) {
        this.chance = chance;
        return this;
    }

    public EmiStack getRemainder() {
        return remainder == null ? EMPTY : remainder;
    }

    public EmiStack setRemainder(EmiStack remainder) {
        this.remainder = remainder;
        return this;
    }

    public ItemStack getItemStack() {
        return ItemStack.EMPTY;
    }

    /** Tooltips are not drawn here; the text is in getTooltipText. */
    public List<ClientTooltipComponent> getTooltip() {
        // In EMI a stack's tooltip holds its tooltip lines; this stub always gives an empty list.
        return List.of();
    }

    @Override
    public abstract EmiStack copy();

    @Override
    public abstract boolean isEmpty();

    public abstract DataComponentPatch getComponentChanges();

    /** What this stack is of (an Item for item stacks). */
    public abstract Object getKey();

    public abstract ResourceLocation getId();

    public abstract List<Component> getTooltipText();

    public abstract Component getName();

    public abstract void render(GuiGraphics guiGraphics, int x, int y, float delta, int flags);
}
