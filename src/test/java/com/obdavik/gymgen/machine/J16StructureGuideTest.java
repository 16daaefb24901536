/*
 * Toggles the structure guide of the rift siphon, multiversal dynamo and temporal assembler
 * controllers through SetMultiblockGuidePayload, checking both the menu's flag and the block
 * entity's. Each controller goes 20 blocks further along x, so their structures stay apart. After
 * the loop, pos and host refer to the assembler, which shows that a payload for any position other
 * than the open menu's does nothing.
 */
package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.menu.MultiblockGuideMenu;
import com.obdavik.gymgen.multiblock.MultiblockGuideHost;
import com.obdavik.gymgen.network.SetMultiblockGuidePayload;
import com.obdavik.gymgen.registry.ModBlocks;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Game;

class J16StructureGuideTest {
    @Test
    void J16_structureGuide_payloadTogglesTheGuideOfSiphonDynamoAndAssembler() {
        Game game = StandinGame.start();
        List<ItemLike> controllers = List.of(ModBlocks.RIFT_SIPHON_CONTROLLER_ITEM.get(),
                ModBlocks.MULTIVERSAL_DYNAMO_CONTROLLER_ITEM.get(), ModBlocks.TEMPORAL_ASSEMBLER_CONTROLLER_ITEM.get());
        BlockPos pos = null;
        MultiblockGuideHost host = null;
        for (int i = 0; i < controllers.size(); i++) {
            pos = new BlockPos(3 + 20 * i, 63, 3);
            MachinePlay.place(game, pos, controllers.get(i));
            MultiblockGuideMenu menu = (MultiblockGuideMenu) MachinePlay.open(game, pos);
            host = (MultiblockGuideHost) game.server.overworld().getBlockEntity(pos);
            // The guide starts visible on a freshly placed controller. Turning it off shows at
            // once on both host and menu, with no tick in between.
            assertTrue(menu.gymgen$isStructureGuideVisible());
            PacketDistributor.sendToServer(new SetMultiblockGuidePayload(pos, false));
            assertFalse(host.isStructureGuideVisible());
            assertFalse(menu.gymgen$isStructureGuideVisible());
        }
        // A payload naming another position than the open menu's is ignored.
        PacketDistributor.sendToServer(new SetMultiblockGuidePayload(pos.above(), true));
        // A tick passes so that any delayed effect of the ignored payload would also show.
        StandinGame.tick(game, 1);
        assertFalse(host.isStructureGuideVisible());
        PacketDistributor.sendToServer(new SetMultiblockGuidePayload(pos, true));
        assertTrue(host.isStructureGuideVisible());
    }
}
