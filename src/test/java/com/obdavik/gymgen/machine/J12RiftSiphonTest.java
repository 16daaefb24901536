/*
 * Builds the rift siphon multiblock and drives it through its menu data, payloads, item
 * automation, redstone and module slots. The siphon's state is read through ContainerData indices
 * named by the constants, so the assertions follow counters such as pressure, fuel, waste and
 * status tick by tick. The first test covers mode gating by vent count, automated fuel pull and
 * waste push, FE output, comparator output and a manual vent. The second covers module effects and
 * the redstone and safety vent paths.
 */
package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.block.entity.EssenceMiningCoreBlockEntity;
import com.obdavik.gymgen.block.entity.EssenceRefineryBlockEntity;
import com.obdavik.gymgen.block.entity.RiftSiphonBlockEntity;
import com.obdavik.gymgen.menu.RiftSiphonMenu;
import com.obdavik.gymgen.multiblock.RiftSiphonStructure;
import com.obdavik.gymgen.network.RequestRiftSiphonVentPayload;
import com.obdavik.gymgen.network.SetRiftSiphonAutomationPayload;
import com.obdavik.gymgen.network.SetRiftSiphonModePayload;
import com.obdavik.gymgen.network.SetRiftSiphonPowerPayload;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Game;

class J12RiftSiphonTest {
    /**
     * ContainerData indices of the siphon values read here; they must match the siphon's own data
     * layout.
     */
    private static final int OUTPUT = 4, VALID = 7, PRESSURE = 13, MODE = 14, FUEL_TICKS = 19, WASTE = 21, STATUS = 23,
            SHUTDOWN = 24, VENTING = 25, FUEL = 28;
    /**
     * Controller position shared by both tests.
     */
    private static final BlockPos C = new BlockPos(0, 70, 0);

    @Test
    void J12_siphonRunsOnFuelMakesWasteAndEnergyAndObeysItsPayloads() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        // The third argument is the vent count; with none, standard mode has to be refused.
        Multiblocks.siphon(level, C, 0);
        BlockState controller = level.getBlockState(C);
        // These are neighbours of the structure's fuel input, waste output and energy outlet;
        // blocks placed there are what the siphon pulls from and pushes into.
        BlockPos fuelSource = RiftSiphonStructure.fuelInputPos(C, controller).relative(Direction.WEST);
        BlockPos wasteTarget = RiftSiphonStructure.wasteOutputPos(C, controller).relative(Direction.EAST);
        BlockPos energyTarget = RiftSiphonStructure.outletPos(C, controller).relative(Direction.SOUTH);
        // The source is an essence mining core holding 3 rift essence, which the siphon pulls once
        // automation is on.
        EssenceMiningCoreBlockEntity source = Multiblocks.source(level, fuelSource, new ItemStack(ModItems.RIFT_ESSENCE.get(), 3));
        level.setBlock(wasteTarget, ModBlocks.ESSENCE_REFINERY.get().defaultBlockState(), 3);
        level.setBlock(energyTarget, ModBlocks.LASER_CHARGER.get().defaultBlockState(), 3);
        RiftSiphonBlockEntity siphon = (RiftSiphonBlockEntity) level.getBlockEntity(C);
        ContainerData data = siphon.getDataAccess();

        assertInstanceOf(RiftSiphonMenu.class, MachinePlay.open(game, C));
        game.tick();
        // The structure must read as valid before any payload is tried.
        assertEquals(1, data.get(VALID));

        // Standard mode needs 6 vents: refused without them, taken with them (the power payload maps 1-6 to standard).
        PacketDistributor.sendToServer(new SetRiftSiphonModePayload(C, 1));
        assertEquals(0, data.get(MODE));
        // The refusal shows up as the weak-relief message in the player's overlay.
        assertEquals("block.gymgen.rift_siphon.weak_relief", StandinGame.lastOverlay(game));
        Multiblocks.siphon(level, C, 6);
        StandinGame.tick(game, 41); // the siphon recounts its vents every 41 ticks; only the mode payload recounts at once
        // Power level 3 lies in the 1–6 range that maps to standard, which now passes with six
        // vents counted.
        PacketDistributor.sendToServer(new SetRiftSiphonPowerPayload(C, 3));
        assertEquals(1, data.get(MODE));
        PacketDistributor.sendToServer(new SetRiftSiphonModePayload(C, 2));
        assertEquals(1, data.get(MODE), "overclocked needs 12 vents");

        // Without automation nothing is pulled; with it fuel comes in at the fuel input and waste leaves at the waste output.
        game.tick();
        // Nothing has been pulled yet, since automation is still off.
        assertEquals(3, source.getItemHandler().getStackInSlot(0).getCount());
        PacketDistributor.sendToServer(new SetRiftSiphonAutomationPayload(C, true, true));
        // Runs until pressure reaches 28, capped at 3000 ticks so the assertions below report a
        // stuck siphon.
        for (int i = 0; i < 3000 && data.get(PRESSURE) < 28; i++) {
            game.tick();
        }
        assertTrue(source.getItemHandler().getStackInSlot(0).isEmpty());
        // All three items left the source; two are still stored while the third burns, as the
        // positive burn-time counter shows.
        assertEquals(2, data.get(FUEL));
        assertTrue(data.get(FUEL_TICKS) > 0);
        // The waste counter is back at 0 because the waste went into the refinery's input slot 0
        // or 1.
        assertEquals(0, data.get(WASTE));
        IItemHandler refinery = ((EssenceRefineryBlockEntity) level.getBlockEntity(wasteTarget)).getItemHandler();
        assertTrue(refinery.getStackInSlot(0).is(ModItems.RUPTURED_ESSENCE.get()) || refinery.getStackInSlot(1).is(ModItems.RUPTURED_ESSENCE.get()));
        assertTrue(data.get(OUTPUT) > 0);
        assertTrue(level.getCapability(Capabilities.EnergyStorage.BLOCK, energyTarget, null).getEnergyStored() > 0, "FE leaves at the energy output");
        int pressure = data.get(PRESSURE);
        assertTrue(pressure > 25);
        // Comparator output is pressure × 15 / 100, rounded up: pressure 28 gives (420 + 99) / 100
        // = 5.
        assertEquals((pressure * 15 + 99) / 100, level.getBlockState(C).getAnalogOutputSignal(level, C));

        PacketDistributor.sendToServer(new RequestRiftSiphonVentPayload(C));
        assertEquals(1, data.get(VENTING));
        // The vent payload takes effect at once, and the output drops to 0 on the next tick.
        assertEquals(RiftSiphonBlockEntity.STATUS_VENTING, data.get(STATUS));
        game.tick();
        assertEquals(0, data.get(OUTPUT));
        game.stop();
    }

    @Test
    void J12_redstoneEdgeVentsAndModulesChangeTheRun() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        Multiblocks.siphon(level, C, 6);
        RiftSiphonBlockEntity siphon = (RiftSiphonBlockEntity) level.getBlockEntity(C);
        ContainerData data = siphon.getDataAccess();
        // The fuel input is reached directly through its west face instead of through a source
        // block.
        IItemHandler fuelInput = level.getCapability(Capabilities.ItemHandler.BLOCK, RiftSiphonStructure.fuelInputPos(C, level.getBlockState(C)), Direction.WEST);
        game.tick();
        assertTrue(fuelInput.insertItem(0, new ItemStack(ModItems.RIFT_ESSENCE.get(), 4), false).isEmpty());
        // All four are accepted and counted as stored fuel.
        assertEquals(4, data.get(FUEL));
        // The mode is set on the block entity directly, skipping the payloads tested above.
        siphon.setMode(RiftSiphonMode.STANDARD);
        MachinePlay.open(game, C);

        // Power module: fuel burns three times as fast.
        addModule(game, ModItems.RIFT_POWER_MODULE.get());
        game.tick();
        int fuelTicks = data.get(FUEL_TICKS);
        game.tick();
        // With the power module in, one tick takes 3 burn ticks off the counter.
        assertEquals(fuelTicks - 3, data.get(FUEL_TICKS));
        // Quick-moving menu slot 0 takes the module back out before the next one goes in.
        game.clickSlot(0, 0, ClickType.QUICK_MOVE);

        // Stabilizer: a redstone rising edge vents with the longer reboot; a held signal does not vent again.
        while (data.get(PRESSURE) < 28) {
            game.tick();
        }
        addModule(game, ModItems.RIFT_PRESSURE_STABILIZER.get());
        // Placing a redstone block beside the controller raises the signal, and the rising edge
        // starts a vent within that tick.
        level.setBlock(C.relative(Direction.NORTH), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        game.tick();
        assertEquals(1, data.get(VENTING));
        assertEquals(1199, data.get(SHUTDOWN), "1200 reboot ticks, one already counted");
        game.tick();
        // The held signal lets the countdown continue instead of restarting the vent.
        assertEquals(1198, data.get(SHUTDOWN));
        level.removeBlock(C.relative(Direction.NORTH), false);
        game.clickSlot(0, 0, ClickType.QUICK_MOVE);

        // Safety module: reaching the mode's target pressure vents instead of building hazard time.
        addModule(game, ModItems.RIFT_SAFETY_MODULE.get());
        // Capped at 20,000 ticks while waiting for the safety shutdown status.
        for (int i = 0; i < 20_000 && data.get(STATUS) != RiftSiphonBlockEntity.STATUS_SAFETY_SHUTDOWN; i++) {
            game.tick();
        }
        assertEquals(RiftSiphonBlockEntity.STATUS_SAFETY_SHUTDOWN, data.get(STATUS));
        assertEquals(1, data.get(VENTING));
        game.stop();
    }

    /**
     * Puts the module in the player's first inventory slot and quick-moves menu slot 30 to send it
     * into the siphon.
     */
    private static void addModule(Game game, Item module) {
        game.player.getInventory().setItem(0, new ItemStack(module));
        game.clickSlot(30, 0, ClickType.QUICK_MOVE);
    }
}
