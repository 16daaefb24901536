/*
 * Builds the multiversal dynamo and checks that it turns temporal essence, pulled from a
 * neighbouring core, into FE pushed into a laser charger at its energy output. The second half
 * uses the dimensional linker to link a remote anchor ring built in the nether. The ring count and
 * the output both rise, and a sneak-use with the same linker unlinks the ring and restores the
 * single-ring output. The controller's values are read through ContainerData indices named by the
 * constants.
 */
package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.block.entity.EssenceMiningCoreBlockEntity;
import com.obdavik.gymgen.block.entity.MultiversalDynamoControllerBlockEntity;
import com.obdavik.gymgen.menu.MultiversalDynamoMenu;
import com.obdavik.gymgen.multiblock.MultiversalDynamoStructure;
import com.obdavik.gymgen.network.SetDynamoAutomationPayload;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Game;

class J13MultiversalDynamoTest {
    /**
     * ContainerData indices of the dynamo values read here.
     */
    private static final int OUTPUT = 4, RINGS = 5, VALID = 7, FUEL = 14;

    @Test
    void J13_dynamoBurnsTemporalEssenceIntoFeAndCountsALinkedRemoteRing() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos c = new BlockPos(0, 70, 0);
        Multiblocks.dynamo(level, c);
        BlockState controller = level.getBlockState(c);
        // Blocks placed north of the fuel input and the energy output act as the fuel source and
        // the energy sink.
        BlockPos source = MultiversalDynamoStructure.fuelInputPos(c, controller).relative(Direction.NORTH);
        BlockPos sink = MultiversalDynamoStructure.energyOutputPos(c, controller).relative(Direction.NORTH);
        EssenceMiningCoreBlockEntity core = Multiblocks.source(level, source, new ItemStack(ModItems.TEMPORAL_ESSENCE.get(), 2));
        level.setBlock(sink, ModBlocks.LASER_CHARGER.get().defaultBlockState(), 3);
        ContainerData data = ((MultiversalDynamoControllerBlockEntity) level.getBlockEntity(c)).getDataAccess();

        assertInstanceOf(MultiversalDynamoMenu.class, MachinePlay.open(game, c));
        game.tick();
        assertEquals(1, data.get(VALID));
        assertEquals(0, data.get(OUTPUT), "no fuel pulled before automation is on");

        PacketDistributor.sendToServer(new SetDynamoAutomationPayload(c, true));
        // Five ticks of automation are enough to pull both temporal essence out of the core.
        StandinGame.tick(game, 5);
        assertTrue(core.getItemHandler().getStackInSlot(0).isEmpty());
        // The fuel counter reads 1 once both items have left the core.
        assertEquals(1, data.get(FUEL));
        // With a single ring the dynamo outputs 189.
        assertEquals(189, data.get(OUTPUT));
        assertTrue(level.getCapability(Capabilities.EnergyStorage.BLOCK, sink, null).getEnergyStored() > 0, "FE leaves at the energy output");

        // A linker bound at a ring in the nether, used on this dynamo's anchor, links it as a remote ring.
        game.runCommand("gymgen bypass on"); // the nether is locked by default (J39)
        BlockPos remoteAnchor = new BlockPos(0, 70, 4);
        // The ring is built around the anchor in the nether level, apart from the dynamo.
        Multiblocks.anchorRing(game.server.getLevel(Level.NETHER), remoteAnchor);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DIMENSIONAL_LINKER.get()));
        assertTrue(game.changeDimension(Level.NETHER));
        // Using the linker on the remote anchor binds it there.
        game.useItemOn(remoteAnchor, Direction.UP, InteractionHand.MAIN_HAND);
        assertTrue(game.changeDimension(Level.OVERWORLD));
        // Back in the overworld, the bound linker used on the dynamo's centre anchor adds the
        // remote ring.
        game.useItemOn(MultiversalDynamoStructure.centerAnchorPos(c, controller), Direction.UP, InteractionHand.MAIN_HAND);
        game.tick();
        assertEquals(2, data.get(RINGS));
        // Two rings give 396, not twice 189.
        assertEquals(396, data.get(OUTPUT));

        // A sneak-use with the bound linker on the same anchor unlinks the remote ring; the output drops back.
        game.player.setShiftKeyDown(true);
        // Here the held linker's own sneak-use on the anchor does the unlinking.
        game.useItemOn(MultiversalDynamoStructure.centerAnchorPos(c, controller), Direction.UP, InteractionHand.MAIN_HAND);
        game.player.setShiftKeyDown(false);
        game.tick();
        assertEquals(1, data.get(RINGS));
        // The output is back to 189 with only the local ring.
        assertEquals(189, data.get(OUTPUT));
        game.stop();
    }
}
