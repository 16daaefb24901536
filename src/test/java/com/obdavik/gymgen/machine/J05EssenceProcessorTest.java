/*
 * Drives the dimensional essence processor through its menu the way a player would: place it, open
 * it, fill its slots, then advance the server tick by tick. It first checks that fuel is left
 * alone while the inputs hold nothing usable. It then checks that two ingredients plus one coal
 * yield one dimensional essence after exactly 200 ticks, which uses up the coal and leaves one
 * item in menu slot 0.
 */
package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.block.entity.DimensionalEssenceProcessorBlockEntity;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Game;

class J05EssenceProcessorTest {
    @Test
    void J05_essenceProcessor_turnsTwoIngredientsAndFuelIntoTheResult() {
        Game game = StandinGame.start();
        BlockPos pos = new BlockPos(3, 63, 3);
        MachinePlay.place(game, pos, ModBlocks.DIMENSIONAL_ESSENCE_PROCESSOR_ITEM.get());
        MachinePlay.open(game, pos);
        // Fuel waits unburnt while no recipe can run; coal is no ingredient.
        MachinePlay.put(game, DimensionalEssenceProcessorBlockEntity.FUEL_SLOT, new ItemStack(Items.COAL));
        MachinePlay.put(game, DimensionalEssenceProcessorBlockEntity.LEFT_INPUT_SLOT, new ItemStack(Items.COAL));
        StandinGame.tick(game, 5);
        // The left input refuses coal, so the slot is still empty after five ticks.
        assertTrue(game.player.containerMenu.getSlot(DimensionalEssenceProcessorBlockEntity.LEFT_INPUT_SLOT).getItem().isEmpty());
        // The coal in the fuel slot is not burnt while no recipe can run.
        assertEquals(1, game.player.containerMenu.getSlot(DimensionalEssenceProcessorBlockEntity.FUEL_SLOT).getItem().getCount());
        MachinePlay.put(game, DimensionalEssenceProcessorBlockEntity.LEFT_INPUT_SLOT, new ItemStack(Items.AMETHYST_SHARD, 2));
        MachinePlay.put(game, DimensionalEssenceProcessorBlockEntity.RIGHT_INPUT_SLOT, new ItemStack(Items.ENDER_PEARL, 2));
        // A comparator beside the machine reads its contents.
        assertEquals(1, game.server.overworld().getBlockState(pos).getAnalogOutputSignal(game.server.overworld(), pos));

        // Counting starts here because the first five ticks ran with no valid recipe, so 199 ticks
        // leaves the run one tick short.
        StandinGame.tick(game, 199);
        assertTrue(game.player.containerMenu.getSlot(DimensionalEssenceProcessorBlockEntity.OUTPUT_SLOT).getItem().isEmpty());
        StandinGame.tick(game, 1);
        ItemStack taken = MachinePlay.take(game, DimensionalEssenceProcessorBlockEntity.OUTPUT_SLOT);
        assertTrue(taken.is(ModItems.DIMENSIONAL_ESSENCE.get()));
        assertEquals(1, taken.getCount());
        // Exactly one item must be left in menu slot 0, so the craft may not empty that stack.
        assertEquals(1, game.player.containerMenu.getSlot(0).getItem().getCount());
        // The single coal is gone after one 200-tick run.
        assertTrue(game.player.containerMenu.getSlot(DimensionalEssenceProcessorBlockEntity.FUEL_SLOT).getItem().isEmpty());
    }
}
