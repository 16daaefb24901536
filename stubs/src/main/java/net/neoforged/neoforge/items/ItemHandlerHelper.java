// Stand-in for NeoForge's net.neoforged.neoforge.items.ItemHandlerHelper: inserts a stack across a handler's slots and reads its comparator signal (plain, written from the mod's calls).
package net.neoforged.neoforge.items;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Tops up slots holding the same item first, then fills empty slots; returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.isEmpty()) {
            return stack;
        }
        if (stack.getMaxStackSize() <= 1) {
            return insertItem(inventory, stack, simulate);
        }
        int slots = inventory.getSlots();
        for (int i = 0; i < slots && !stack.isEmpty(); i++) {
            ItemStack inSlot = inventory.getStackInSlot(i);
            if (!inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack)) {
                stack = inventory.insertItem(i, stack, simulate);
            }
        }
        for (int i = 0; i < slots && !stack.isEmpty(); i++) {
            if (inventory.getStackInSlot(i).isEmpty()) {
                stack = inventory.insertItem(i, stack, simulate);
            }
        }
        return stack;
    }

    private static ItemStack insertItem(IItemHandler inventory, ItemStack stack, boolean simulate) {
        for (int i = 0; i < inventory.getSlots() && !stack.isEmpty(); i++) {
            stack = inventory.insertItem(i, stack, simulate);
        }
        return stack;
    }

    /** Comparator signal of a handler: 0 when empty, else 1 plus the average slot fill scaled to 14. */
    public static int calcRedstoneFromInventory(IItemHandler inventory) {
        if (inventory == null) {
            return 0;
        }
        int itemsFound = 0;
        float proportion = 0.0F;
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.isEmpty()) {
                proportion += (float) stack.getCount() / Math.min(inventory.getSlotLimit(i), stack.getMaxStackSize());
                itemsFound++;
            }
        }
        proportion /= inventory.getSlots();
        return Mth.floor(proportion * 14.0F) + (itemsFound > 0 ? 1 : 0);
    }
}
