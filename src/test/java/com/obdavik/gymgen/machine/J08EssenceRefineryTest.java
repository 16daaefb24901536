/*
 * Feeds the essence refinery through the item handlers and energy capability on its faces instead
 * of through the menu. It checks which face accepts which slot and that a run pauses when FE runs
 * out. A run costs 200 ticks at 40 FE, so the refinery is given half that energy, left to stall,
 * then topped up. The result has to appear on exactly the 200th powered tick.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import standin.Game;

class J08EssenceRefineryTest {
    @Test
    void J08_essenceRefinery_refinesOnFeFedByNeighboursAndPausesWithoutPower() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos pos = new BlockPos(3, 63, 3);
        MachinePlay.place(game, pos, ModBlocks.ESSENCE_REFINERY_ITEM.get());
        MachinePlay.open(game, pos);
        // A hopper above puts the ingredients in (either order matches); one below takes the result.
        IItemHandler above = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        IItemHandler below = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN);
        // The rift waste comes back whole (count 1), so input slot 0 refuses it.
        assertEquals(1, above.insertItem(0, new ItemStack(ModItems.RIFT_WASTE.get()), false).getCount());
        assertTrue(above.insertItem(0, new ItemStack(Items.AMETHYST_SHARD), false).isEmpty());
        assertTrue(above.insertItem(1, new ItemStack(ModItems.DIMENSIONAL_ESSENCE.get()), false).isEmpty());
        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.NORTH);

        // 200 ticks at 40 FE: with half the energy the run stalls at 100 and resumes when fed again.
        MachinePlay.feed(energy, 4000);
        StandinGame.tick(game, 150);
        assertTrue(below.extractItem(2, 1, false).isEmpty());
        MachinePlay.feed(energy, 4000);
        // Progress resumes from tick 100, so 99 more powered ticks leave the run one short.
        StandinGame.tick(game, 99);
        assertTrue(below.extractItem(2, 1, false).isEmpty());
        StandinGame.tick(game, 1);
        // The top face will not hand out the result in slot 2 even though it is there, as the
        // extraction from below then shows.
        assertTrue(above.extractItem(2, 1, false).isEmpty());
        assertTrue(below.extractItem(2, 1, false).is(ModItems.REFINED_ESSENCE.get()));
        // The two feeds of 4,000 FE together pay for exactly one 8,000 FE run.
        assertEquals(0, energy.getEnergyStored());
    }
}
