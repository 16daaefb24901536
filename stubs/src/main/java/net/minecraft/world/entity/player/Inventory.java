// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: a player's 36 main, 4 armour and 1 offhand slots (plain, written from the mod's calls).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    /** Each tick: every carried stack's item gets its inventoryTick (main slots by index, selected = the hotbar slot in hand). */
    public void tick() {
        for (NonNullList<ItemStack> list : java.util.List.of(this.items, this.armor, this.offhand)) {
            for (int slot = 0; slot < list.size(); slot++) {
                ItemStack stack = list.get(slot);
                if (!stack.isEmpty()) {
                    // Only a main slot can be flagged as selected here. Minecraft passes selected
                    // == slot for the armour and offhand lists too.
                    stack.getItem().inventoryTick(stack, this.player.level(), this.player, slot, list == this.items && this.selected == slot);
                }
            }
        }
    }

    public ItemStack getSelected() {
        return this.selected >= 0 && this.selected < 9 ? this.items.get(this.selected) : ItemStack.EMPTY;
    }

    @Override
    public int getContainerSize() {
        return this.items.size() + this.armor.size() + this.offhand.size();
    }

    private NonNullList<ItemStack> listFor(int slot) {
        if (slot < this.items.size()) {
            return this.items;
        }
        return slot < this.items.size() + this.armor.size() ? this.armor : this.offhand;
    }

    private int indexFor(int slot) {
        if (slot < this.items.size()) {
            return slot;
        }
        return slot < this.items.size() + this.armor.size() ? slot - this.items.size() : slot - this.items.size() - this.armor.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= this.getContainerSize()) {
            return ItemStack.EMPTY;
        }
        return this.listFor(slot).get(this.indexFor(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < this.getContainerSize()) {
            this.listFor(slot).set(this.indexFor(slot), stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = this.getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) {
            this.setItem(slot, ItemStack.EMPTY);
        }
        return taken;
    }

    /** Adds as much of the stack as fits (merging first, then empty main slots); the stack shrinks by what went in. True if any went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        // Merging walks the main slots from index 0, while Minecraft fills the held slot and the
        // offhand first.
        for (int slot = 0; slot < this.items.size() && !stack.isEmpty(); slot++) {
            ItemStack existing = this.items.get(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                if (moved > 0) {
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < this.items.size() && !stack.isEmpty(); slot++) {
            if (this.items.get(slot).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                this.items.set(slot, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        // A creative player's leftover stays in the stack here, while Minecraft empties the stack
        // and reports success for creative players.
        return stack.getCount() < before;
    }

    public boolean contains(ItemStack stack) {
        for (int slot = 0; slot < this.getContainerSize(); slot++) {
            ItemStack existing = this.getItem(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                return true;
            }
        }
        return false;
    }
}
