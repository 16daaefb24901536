/*
 * Drives a temporal assembler from start to finish. Multiblocks builds the structure at c. An
 * essence mining core west of the essence input holds one world essence and one temporal essence,
 * and a dimensional synthesizer south of the item output receives the result. The assembler's
 * ContainerData is read straight from the server block entity to watch the structure flag, stored
 * essence, energy and status. The order matters: a start with no essence is refused, then
 * automation pulls both essences, 1000 FE goes in, and only then does a second start begin
 * crafting.
 */
package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.block.entity.TemporalAssemblerBlockEntity;
import com.obdavik.gymgen.menu.TemporalAssemblerMenu;
import com.obdavik.gymgen.multiblock.TemporalAssemblerStructure;
import com.obdavik.gymgen.network.SetTemporalAssemblerAutomationPayload;
import com.obdavik.gymgen.network.StartTemporalAssemblyPayload;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Game;

class J14TemporalAssemblerTest {
    private static final ResourceLocation RECIPE = ResourceLocation.fromNamespaceAndPath("gymgen", "temporal_assembling");
    /**
     * These are indices into the assembler's ContainerData as this test reads them; only these
     * five slots are checked.
     */
    private static final int ENERGY = 0, VALID = 4, WORLD_ESSENCE = 10, TEMPORAL_ESSENCE = 18, STATUS = 20;

    @Test
    void J14_assemblerTakesEssenceAndFeCraftsTheStartedRecipeAndPushesTheResult() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos c = new BlockPos(0, 70, 0);
        Multiblocks.assembler(level, c);
        BlockState controller = level.getBlockState(c);
        BlockPos source = TemporalAssemblerStructure.essenceInputPos(c, controller).relative(Direction.WEST);
        BlockPos target = TemporalAssemblerStructure.itemOutputPos(c, controller).relative(Direction.SOUTH);
        Multiblocks.source(level, source, new ItemStack(ModItems.WORLD_ESSENCE.get()), new ItemStack(ModItems.TEMPORAL_ESSENCE.get()));
        level.setBlock(target, ModBlocks.DIMENSIONAL_SYNTHESIZER.get().defaultBlockState(), 3);
        ContainerData data = ((TemporalAssemblerBlockEntity) level.getBlockEntity(c)).getDataAccess();

        assertInstanceOf(TemporalAssemblerMenu.class, MachinePlay.open(game, c));
        // One tick passes before the structure flag is expected to read 1.
        game.tick();
        assertEquals(1, data.get(VALID));

        // Without essence the start is refused.
        PacketDistributor.sendToServer(new StartTemporalAssemblyPayload(c, RECIPE));
        // No tick separates the payload from this check, so the refusal must already show in the
        // status.
        assertEquals(TemporalAssemblerBlockEntity.STATUS_MISSING_ESSENCE, data.get(STATUS));

        // Automation is turned on with both flags set, and no energy has been fed yet. Two ticks
        // later the assembler has pulled one of each essence from the source through its
        // west-facing input.
        PacketDistributor.sendToServer(new SetTemporalAssemblerAutomationPayload(c, true, true));
        game.tick();
        game.tick();
        assertEquals(1, data.get(WORLD_ESSENCE));
        assertEquals(1, data.get(TEMPORAL_ESSENCE));
        // The power input takes all 1000 FE from its east side in one call. ENERGY reads 0 once
        // the craft is done, so the run used it all.
        assertEquals(1000, level.getCapability(Capabilities.EnergyStorage.BLOCK, TemporalAssemblerStructure.powerInputPos(c, controller), Direction.EAST)
                .receiveEnergy(1000, false));

        PacketDistributor.sendToServer(new StartTemporalAssemblyPayload(c, RECIPE));
        assertEquals(TemporalAssemblerBlockEntity.STATUS_CRAFTING, data.get(STATUS));
        // The 101 ticks cover the whole craft and the push of the core out through the item
        // output.
        StandinGame.tick(game, 101);
        assertEquals(0, data.get(WORLD_ESSENCE));
        assertEquals(0, data.get(TEMPORAL_ESSENCE));
        assertEquals(0, data.get(ENERGY));
        IItemHandler synthesizer = level.getCapability(Capabilities.ItemHandler.BLOCK, target, null);
        int cores = 0;
        // The synthesizer may hold the core in any slot, so cores are summed over all of them.
        for (int slot = 0; slot < synthesizer.getSlots(); slot++) {
            cores += synthesizer.getStackInSlot(slot).is(ModItems.TEMPORAL_CORE.get()) ? synthesizer.getStackInSlot(slot).getCount() : 0;
        }
        assertEquals(1, cores, "the result leaves at the item output");
        game.stop();
    }
}
