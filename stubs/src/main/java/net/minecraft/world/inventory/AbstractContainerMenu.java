// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: a menu of slots and synced int data (plain, written from the mod's calls).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<Integer> lastData = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    /**
     * The slot's index field is not assigned here, while Minecraft sets it to the slot's position
     * in the menu.
     */
    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSources.add(data);
        for (int i = 0; i < data.getCount(); i++) {
            lastData.add(0);
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        lastSlots.replaceAll(stack -> null);
        lastData.replaceAll(value -> null);
        broadcastChanges();
    }

    /** Sends every slot and data value that changed since the last call to the synchronizer. */
    public void broadcastChanges() {
        // The carried stack is never synced here, while Minecraft's broadcastChanges also sends it
        // when it changes.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            ItemStack last = lastSlots.get(i);
            if (last == null || !ItemStack.matches(last, current)) {
                lastSlots.set(i, current.copy());
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, i, current.copy());
                }
            }
        }
        int id = 0;
        for (ContainerData data : dataSources) {
            for (int i = 0; i < data.getCount(); i++, id++) {
                int value = data.get(i);
                Integer last = lastData.get(id);
                if (last == null || last != value) {
                    lastData.set(id, value);
                    if (synchronizer != null) {
                        synchronizer.sendDataChange(this, id, value);
                    }
                }
            }
        }
    }

    /** Sets a synced data value by its menu-wide index (the client side of the sync). */
    public void setData(int id, int value) {
        for (ContainerData data : dataSources) {
            if (id < data.getCount()) {
                data.set(id, value);
                return;
            }
            id -= data.getCount();
        }
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (clickType == ClickType.PICKUP && !carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) {
                return;
            }
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        // Every click type other than QUICK_MOVE reaches this pickup logic. Minecraft handles
        // SWAP, CLONE, THROW, QUICK_CRAFT drags and PICKUP_ALL in their own ways.
        ItemStack slotStack = slot.getItem();
        if (slotStack.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                slot.set(carried.split(amount));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                carried = slot.remove(button == 0 ? slotStack.getCount() : (slotStack.getCount() + 1) / 2);
                slot.setChanged();
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(slotStack, carried)) {
                    int amount = Math.min(Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - slotStack.getCount()), carried.getCount());
                    if (amount > 0) {
                        slotStack.grow(amount);
                        carried.shrink(amount);
                        slot.setChanged();
                    }
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack taken = slot.remove(slotStack.getCount());
                    slot.set(carried);
                    carried = taken;
                }
            }
        }
    }

    /** Called when the menu closes: what the player still carries goes back to the inventory or is dropped. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) {
                player.drop(carried, false);
            }
            carried = ItemStack.EMPTY;
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverseDirection ? endIndex - 1 : startIndex;
                 !stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex);
                 i += reverseDirection ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int max = slot.getMaxStackSize(target);
                    int amount = Math.min(stack.getCount(), max - target.getCount());
                    if (amount > 0) {
                        stack.shrink(amount);
                        target.grow(amount);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverseDirection ? endIndex - 1 : startIndex;
                 reverseDirection ? i >= startIndex : i < endIndex;
                 i += reverseDirection ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
