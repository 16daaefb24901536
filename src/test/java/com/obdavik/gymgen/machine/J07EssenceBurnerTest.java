/*
 * Runs the essence burner next to a powered processor to its east, which serves as an energy sink.
 * Two world essence burn one after another, and each tick's FE is pushed out on the following
 * tick. The test checks the totals on both sides and that the burner takes in no FE from outside.
 * It then uses the side-config payload to turn off the burner's energy side that faces the
 * processor, and checks that FE piles up inside the burner instead.
 */
package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.block.AbstractMachineBlock;
import com.obdavik.gymgen.network.SetMachineSideConfigPayload;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Game;

class J07EssenceBurnerTest {
    @Test
    void J07_essenceBurner_burnsEssenceIntoFePushedToTheNeighbour() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos pos = new BlockPos(3, 63, 3);
        MachinePlay.place(game, pos, ModBlocks.ESSENCE_BURNER_ITEM.get());
        MachinePlay.place(game, pos.relative(Direction.EAST), ModBlocks.POWERED_DIMENSIONAL_ESSENCE_PROCESSOR_ITEM.get());
        MachinePlay.open(game, pos);
        MachinePlay.put(game, 0, new ItemStack(Items.COAL));
        // Coal is refused as burner fuel, so the slot stays empty.
        assertTrue(game.player.containerMenu.getSlot(0).getItem().isEmpty());
        MachinePlay.put(game, 0, new ItemStack(ModItems.WORLD_ESSENCE.get(), 2));

        // World essence: 200 ticks at 40 FE, each tick's FE leaves on the next; tick 201 starts the second item.
        StandinGame.tick(game, 201);
        IEnergyStorage burner = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.EAST);
        IEnergyStorage neighbour = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos.relative(Direction.EAST), Direction.WEST);
        assertEquals(8000, neighbour.getEnergyStored());
        assertEquals(40, burner.getEnergyStored());
        assertTrue(game.player.containerMenu.getSlot(0).getItem().isEmpty());
        // The burner's storage accepts 0 of the 100 FE offered, so it cannot be charged from
        // outside.
        assertEquals(0, burner.receiveEnergy(100, false));

        // With its energy side towards the neighbour turned off, the burner keeps its FE.
        Direction facing = level.getBlockState(pos).getValue(AbstractMachineBlock.FACING);
        // Side settings are kept relative to the block's facing, so the absolute east face is
        // converted first.
        MachineRelativeSide east = MachineRelativeSide.fromAbsolute(facing, Direction.EAST);
        // The item mode is sent as INPUT; the flags sent here turn off the energy side towards the
        // neighbour.
        PacketDistributor.sendToServer(new SetMachineSideConfigPayload(pos, east.ordinal(), ItemSideMode.INPUT.ordinal(), true, false));
        StandinGame.tick(game, 10);
        assertEquals(8000, neighbour.getEnergyStored());
        // The 40 FE left earlier plus 10 more ticks × 40 FE gives 440; reading through the top
        // face still shows the whole store.
        assertEquals(440, level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP).getEnergyStored());
    }
}
