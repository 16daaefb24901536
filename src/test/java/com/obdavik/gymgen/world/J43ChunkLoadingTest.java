package com.obdavik.gymgen.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.block.entity.MultiversalDynamoControllerBlockEntity;
import com.obdavik.gymgen.machine.Multiblocks;
import com.obdavik.gymgen.registry.ModItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import standin.Game;

class J43ChunkLoadingTest {
    @Test
    void J43_chunkLoading_relayAndDynamoForceTheirChunksWhileTheSwitchIsOn() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        // A linked mining relay at 0,0 with charged chargers (its parts reach into chunks -1 and 0).
        BlockPos relayPos = new BlockPos(0, 70, 0);
        Multiblocks.miningNetwork(game, new BlockPos(10, 64, 0), relayPos);
        // A fuelled dynamo whose centre anchor sits at 104,70,104 (ring window in chunk 6,6 only).
        BlockPos controllerPos = new BlockPos(104, 70, 100);
        Multiblocks.dynamo(level, controllerPos);
        MultiversalDynamoControllerBlockEntity dynamo = (MultiversalDynamoControllerBlockEntity) level.getBlockEntity(controllerPos);
        dynamo.getItemHandler().insertItem(MultiversalDynamoControllerBlockEntity.ESSENCE_SLOT,
                new ItemStack(ModItems.TEMPORAL_ESSENCE.get(), 8), false);

        game.tick();
        assertEquals(List.of(true, true, true), forced(level));
        assertFalse(TicketController.isChunkForced(level, 1, 1));
        assertTrue(StandinGame.run(game, "/gymgen chunkloading toggle").get(0).contains("off"));
        game.tick();
        assertEquals(List.of(false, false, false), forced(level));
        StandinGame.run(game, "/gymgen chunkloading toggle");
        game.tick();
        assertEquals(List.of(true, true, true), forced(level));

        // Stopping each machine releases its chunks: unlink the relay (sneak-use), break the controller.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.player.setShiftKeyDown(true);
        game.useItemOn(relayPos, Direction.UP, InteractionHand.MAIN_HAND);
        game.player.setShiftKeyDown(false);
        game.breakBlock(controllerPos);
        game.tick();
        assertEquals(List.of(false, false, false), forced(level));
        game.stop();
    }

    /** Whether the relay's chunk, a chunk of its structure and the dynamo ring's chunk are forced. */
    private static List<Boolean> forced(ServerLevel level) {
        return List.of(TicketController.isChunkForced(level, 0, 0), TicketController.isChunkForced(level, -1, -1),
                TicketController.isChunkForced(level, 6, 6));
    }
}
