package com.obdavik.gymgen.machine.item;

import com.obdavik.gymgen.block.entity.AbstractMachineBlockEntity;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The view of a machine's inventory that pipes and hoppers get on one side. It shows every slot
 * but only inserts into and extracts from the slots the machine allows on that side.
 */
public final class ConfigurableAutomationItemHandler implements IItemHandler {
    private final ItemStackHandler handler;
    private final AbstractMachineBlockEntity machine;
    @Nullable
    private final Direction side;

    public ConfigurableAutomationItemHandler(
            ItemStackHandler handler,
            AbstractMachineBlockEntity machine,
            @Nullable Direction side
    ) {
        this.handler = handler;
        this.machine = machine;
        this.side = side;
    }

    @Override
    public int getSlots() {
        return handler.getSlots();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return handler.getStackInSlot(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // A refused insert hands the whole stack back unchanged.
        return machine.canAutomationInsert(side, slot) ? handler.insertItem(slot, stack, simulate) : stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return machine.canAutomationExtract(side, slot) ? handler.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(int slot) {
        return handler.getSlotLimit(slot);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return machine.canAutomationInsert(side, slot) && handler.isItemValid(slot, stack);
    }
}
