/*
 * Checks the powered processor's per-side settings: each side's item mode and energy access,
 * addressed relative to the block's facing through the same payload the menu overlay sends. The
 * test probes faces through the item-handler and energy capabilities and reads back the packed
 * energy setting from the menu. It also confirms that out-of-range item mode ids disable a side,
 * and that the payload is ignored once the player has closed the menu.
 */
package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.block.AbstractMachineBlock;
import com.obdavik.gymgen.menu.ConfigurableMachineMenu;
import com.obdavik.gymgen.network.SetMachineSideConfigPayload;
import com.obdavik.gymgen.registry.ModBlocks;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Game;

class J10SideConfigTest {
    @Test
    void J10_sideConfig_payloadSetsRelativeSidesAndCapabilitiesObeyThem() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos pos = new BlockPos(3, 63, 3);
        MachinePlay.place(game, pos, ModBlocks.POWERED_DIMENSIONAL_ESSENCE_PROCESSOR_ITEM.get());
        ConfigurableMachineMenu menu = (ConfigurableMachineMenu) MachinePlay.open(game, pos);
        Direction facing = level.getBlockState(pos).getValue(AbstractMachineBlock.FACING);
        // Relative sides are turned into world directions from the placed facing, so the test
        // works for whatever direction placement gave.
        Direction back = MachineRelativeSide.BACK.toAbsolute(facing);
        Direction left = MachineRelativeSide.LEFT.toAbsolute(facing);
        ItemStack shard = new ItemStack(Items.AMETHYST_SHARD);

        // Defaults: input on the sides, output only at the bottom; energy on every side.
        assertTrue(insert(level, pos, back, shard));
        // The bottom face is output-only by default, so insertion there fails.
        assertFalse(insert(level, pos, Direction.DOWN, shard));

        // The overlay's buttons: back → no items, no energy; left → output only.
        PacketDistributor.sendToServer(new SetMachineSideConfigPayload(pos, MachineRelativeSide.BACK.ordinal(),
                ItemSideMode.NONE.ordinal(), true, false));
        PacketDistributor.sendToServer(new SetMachineSideConfigPayload(pos, MachineRelativeSide.LEFT.ordinal(),
                ItemSideMode.OUTPUT.ordinal(), false, false));
        assertFalse(insert(level, pos, back, shard));
        // A NONE side also answers isItemValid with false, not only insertItem.
        assertFalse(level.getCapability(Capabilities.ItemHandler.BLOCK, pos, back).isItemValid(0, shard));
        assertFalse(insert(level, pos, left, shard));
        assertEquals(0, level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, back).receiveEnergy(100, false));
        // Left still takes the full 100 FE because its payload kept energy on and changed only the
        // item mode.
        assertEquals(100, level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, left).receiveEnergy(100, false));
        // 0b111101 has six bits with a single zero, matching the one side whose energy was
        // switched off.
        assertEquals(0b111101, menu.gymgen$getPackedEnergySideConfig());

        // Item mode ids outside the two-bit range (4, -1) turn the side off.
        Direction right = MachineRelativeSide.RIGHT.toAbsolute(facing);
        // Both right and front accept the shard before the change.
        assertTrue(insert(level, pos, right, shard) && insert(level, pos, facing, shard));
        // 4 lies one past the two-bit range of mode ids and -1 lies below it; either way the side
        // then refuses items.
        PacketDistributor.sendToServer(new SetMachineSideConfigPayload(pos, MachineRelativeSide.RIGHT.ordinal(), 4, false, false));
        PacketDistributor.sendToServer(new SetMachineSideConfigPayload(pos, MachineRelativeSide.FRONT.ordinal(), -1, false, false));
        assertFalse(insert(level, pos, right, shard));
        assertFalse(insert(level, pos, facing, shard));

        // Without the machine's menu open the payload changes nothing.
        game.player.closeContainer();
        // With no menu open, even setting back to BOTH with energy is ignored, so back keeps
        // refusing.
        PacketDistributor.sendToServer(new SetMachineSideConfigPayload(pos, MachineRelativeSide.BACK.ordinal(),
                ItemSideMode.BOTH.ordinal(), true, true));
        assertFalse(insert(level, pos, back, shard));
    }

    /**
     * Simulates inserting a copy of the stack into slot 0 through that face's item handler and
     * reports whether the whole stack would fit. Simulating keeps the machine's slots empty, so
     * one shard can probe many faces.
     */
    private static boolean insert(ServerLevel level, BlockPos pos, Direction side, ItemStack stack) {
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
        return handler.insertItem(0, stack.copy(), true).isEmpty();
    }
}
