/*
 * Exercises the dimensional synthesizer: crafting with energy, an essence tank filled from its
 * fuel slot, and the dump-tank payload. One amethyst shard in the centre of the grid plus stored
 * world essence makes a world ingot, and the test feeds exactly the energy for one 100-tick run at
 * 40 FE. The tank takes only the kind of essence it already holds, so a second kind waits in the
 * fuel slot until the tank is dumped.
 */
package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.block.entity.DimensionalSynthesizerBlockEntity;
import com.obdavik.gymgen.menu.DimensionalSynthesizerMenu;
import com.obdavik.gymgen.network.DumpSynthesizerEssencePayload;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Game;

class J09SynthesizerTest {
    /**
     * The block-entity slot constants double as menu slot indices in this test.
     */
    private static final int FUEL = DimensionalSynthesizerBlockEntity.FUEL_SLOT;
    private static final int OUTPUT = DimensionalSynthesizerBlockEntity.OUTPUT_SLOT;

    @Test
    void J09_synthesizer_craftsFromGridAndEssenceTankAndTheDumpButtonEmptiesIt() {
        Game game = StandinGame.start();
        BlockPos pos = new BlockPos(3, 63, 3);
        MachinePlay.place(game, pos, ModBlocks.DIMENSIONAL_SYNTHESIZER_ITEM.get());
        DimensionalSynthesizerMenu menu = (DimensionalSynthesizerMenu) MachinePlay.open(game, pos);
        MachinePlay.put(game, DimensionalSynthesizerBlockEntity.CENTER_SLOT, new ItemStack(Items.AMETHYST_SHARD));
        MachinePlay.put(game, FUEL, new ItemStack(ModItems.WORLD_ESSENCE.get(), 2));
        // 100 ticks × 40 FE = 4,000 FE, exactly one run.
        MachinePlay.feed(game.server.overworld().getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.EAST), 100 * 40);

        // One essence item a tick goes into the tank; the recipe takes 100 ticks and 1 world essence.
        StandinGame.tick(game, 99);
        // Both essence items have moved into the tank, one per tick, well before the craft ends.
        assertEquals(2, menu.getStoredEssence());
        assertTrue(menu.getSlot(OUTPUT).getItem().isEmpty());
        StandinGame.tick(game, 1);
        assertTrue(MachinePlay.take(game, OUTPUT).is(ModItems.WORLD_INGOT.get()));
        // The tank drops from 2 to 1 because the recipe took one world essence.
        assertEquals(1, menu.getStoredEssence());
        // The energy is used up exactly by the single run.
        assertEquals(0, menu.getStoredEnergy());

        // Another essence kind waits in the fuel slot until the dump button empties the tank.
        MachinePlay.put(game, FUEL, new ItemStack(ModItems.NETHER_ESSENCE.get()));
        StandinGame.tick(game, 1);
        // The nether essence stays in the fuel slot because the tank still holds world essence.
        assertEquals(1, menu.getSlot(FUEL).getItem().getCount());
        PacketDistributor.sendToServer(new DumpSynthesizerEssencePayload(pos));
        // The payload is handled at once, before any tick, so the tank reads empty immediately.
        assertEquals(0, menu.getStoredEssence());
        StandinGame.tick(game, 1);
        assertTrue(menu.getSlot(FUEL).getItem().isEmpty());
        assertEquals(1, menu.getStoredEssence());
        // The tank's type id is now taken from the nether essence that just moved in.
        assertEquals(2, menu.getStoredEssenceTypeId());
    }
}
