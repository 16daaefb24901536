package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.menu.ConfigurableMachineMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.energy.IEnergyStorage;
import standin.Game;

/** The player's steps at a machine (J05-J17, J52, J53): place it, open its menu, put items in through the menu. */
public final class MachinePlay {
    private MachinePlay() {
    }

    /** The player places the block item at pos standing south of it and looking north, so it faces south. */
    public static void place(Game game, BlockPos pos, ItemLike blockItem) {
        game.player.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 2.5D, 180.0F, 0.0F);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(blockItem));
        game.placeBlock(pos);
    }

    /** Right-clicks the block with an empty hand; returns the server menu after checking the client's copy opened at pos. */
    public static AbstractContainerMenu open(Game game, BlockPos pos) {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.useItemOn(pos, Direction.UP, InteractionHand.MAIN_HAND);
        AbstractContainerMenu menu = game.player.containerMenu;
        assertNotSame(game.player.inventoryMenu, menu);
        assertEquals(pos, ((ConfigurableMachineMenu) game.client.player.containerMenu).gymgen$getBlockPos());
        return menu;
    }

    /** Puts the stack into a menu slot as the cursor would. */
    static void put(Game game, int slot, ItemStack stack) {
        game.player.containerMenu.setCarried(stack);
        game.clickSlot(slot, 0, ClickType.PICKUP);
    }

    /** Shift-clicks a slot to take its contents into the player's inventory; returns what left the slot. */
    static ItemStack take(Game game, int slot) {
        ItemStack before = game.player.containerMenu.getSlot(slot).getItem().copy();
        game.clickSlot(slot, 0, ClickType.QUICK_MOVE);
        before.shrink(game.player.containerMenu.getSlot(slot).getItem().getCount());
        return before;
    }

    /** Pushes FE in as a neighbouring cable would, call after call. */
    static void feed(IEnergyStorage storage, int amount) {
        while (amount > 0) {
            int received = storage.receiveEnergy(amount, false);
            assertTrue(received > 0);
            amount -= received;
        }
    }
}
