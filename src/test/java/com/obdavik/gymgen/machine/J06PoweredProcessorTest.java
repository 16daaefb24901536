/*
 * Checks the powered essence processor's energy use and its three module slots. Inputs go in menu
 * slots 0 and 1 and modules in slots 3, 4 and 5. Each run is fed exactly the FE it needs, so the
 * test can demand the output on the last tick and an empty buffer afterwards. A speed module, then
 * an efficiency module plus a capacity module, change the ticks per run, the FE per tick and the
 * buffer size.
 */
package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import standin.Game;

class J06PoweredProcessorTest {
    /**
     * Menu slot index of the processor's result.
     */
    private static final int OUTPUT = 2;

    @Test
    void J06_poweredProcessor_runsOnFeAndModulesChangeCostTimeAndCapacity() {
        Game game = StandinGame.start();
        BlockPos pos = new BlockPos(3, 63, 3);
        MachinePlay.place(game, pos, ModBlocks.POWERED_DIMENSIONAL_ESSENCE_PROCESSOR_ITEM.get());
        AbstractContainerMenu menu = MachinePlay.open(game, pos);
        IEnergyStorage energy = game.server.overworld().getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.WEST);
        // 20,000 FE is the buffer size with no capacity module.
        assertEquals(20000, energy.getMaxEnergyStored());
        MachinePlay.put(game, 0, new ItemStack(Items.AMETHYST_SHARD, 2));
        MachinePlay.put(game, 1, new ItemStack(Items.ENDER_PEARL, 2));

        // Speed module: 100 ticks at 100 FE.
        MachinePlay.put(game, 3, new ItemStack(ModItems.SPEED_MODULE.get()));
        // 100 ticks × 100 FE = 10,000 FE, exactly one sped-up run.
        MachinePlay.feed(energy, 10000);
        StandinGame.tick(game, 99);
        assertTrue(menu.getSlot(OUTPUT).getItem().isEmpty());
        StandinGame.tick(game, 1);
        assertEquals(1, menu.getSlot(OUTPUT).getItem().getCount());
        // The buffer is emptied exactly, so the run drew 100 FE on each of its 100 ticks.
        assertEquals(0, energy.getEnergyStored());

        // Efficiency instead: 230 ticks at 27 FE; capacity module: 50000 FE buffer.
        assertTrue(MachinePlay.take(game, 3).is(ModItems.SPEED_MODULE.get()));
        MachinePlay.put(game, 4, new ItemStack(ModItems.EFFICIENCY_MODULE.get()));
        MachinePlay.put(game, 5, new ItemStack(ModItems.CAPACITY_MODULE.get()));
        // The capacity module alone raises the buffer from 20,000 to 50,000 FE.
        assertEquals(50000, energy.getMaxEnergyStored());
        // 230 × 27 = 6,210 FE, exactly one efficient run.
        MachinePlay.feed(energy, 230 * 27);
        StandinGame.tick(game, 229);
        // The count is still 1 because the first result sits uncollected and the second run has
        // one tick left.
        assertEquals(1, menu.getSlot(OUTPUT).getItem().getCount());
        StandinGame.tick(game, 1);
        assertTrue(MachinePlay.take(game, OUTPUT).is(ModItems.DIMENSIONAL_ESSENCE.get()));
        assertEquals(0, energy.getEnergyStored());
        // Each run took one amethyst shard, so the stack of two in slot 0 is now empty.
        assertTrue(menu.getSlot(0).getItem().isEmpty());
    }
}
