// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerSynchronizer: receives a server menu's changed slots and data values (plain, for the stand-in game's menu sync).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
