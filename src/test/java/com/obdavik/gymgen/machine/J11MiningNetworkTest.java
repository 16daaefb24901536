/*
 * Builds a mining relay linked to an essence mining core and follows the linker workflow from
 * start to finish. An unbound linker cannot link; binding happens at the core and linking at the
 * relay. Even when linked, the relay only runs once its lasers are charged. After 400 ticks the
 * relay has cleared a stone block while leaving a mining antenna alone, and the core holds one
 * world essence. A sneak-use with an empty hand then unlinks the relay.
 */
package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.block.MiningRelayBlock;
import com.obdavik.gymgen.block.entity.EssenceMiningCoreBlockEntity;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

class J11MiningNetworkTest {
    @Test
    void J11_linkerBindsCoreLinksRelayAndTheRelayMinesItsDimensionsEssence() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos corePos = new BlockPos(10, 64, 0);
        BlockPos relayPos = new BlockPos(0, 70, 0);
        // Builds the relay structure at relayPos with its core at corePos.
        Multiblocks.relay(level, corePos, relayPos);
        // The stone three blocks above the relay should be mined; the antenna two blocks higher
        // must survive.
        BlockPos stone = relayPos.above(3);
        BlockPos immune = relayPos.above(5);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(immune, ModBlocks.MINING_ANTENNA.get().defaultBlockState(), 3);

        // Linking with an unbound linker is refused; bind at the core, then link the relay.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DIMENSIONAL_LINKER.get()));
        game.useItemOn(relayPos, Direction.UP, InteractionHand.MAIN_HAND);
        // A tick lets the relay update its LIT state before it is read.
        game.tick();
        assertFalse(level.getBlockState(relayPos).getValue(MiningRelayBlock.LIT));
        game.useItemOn(corePos, Direction.UP, InteractionHand.MAIN_HAND);
        game.useItemOn(relayPos, Direction.UP, InteractionHand.MAIN_HAND);
        EssenceMiningCoreBlockEntity core = (EssenceMiningCoreBlockEntity) level.getBlockEntity(corePos);
        // The link is keyed by the relay's dimension id together with its position.
        assertTrue(core.hasLinkedRelay(level.dimension().location(), relayPos));
        game.tick();
        assertFalse(level.getBlockState(relayPos).getValue(MiningRelayBlock.LIT), "uncharged lasers do not run");
        Multiblocks.chargeLasers(level, relayPos);
        // In this setup, 400 ticks is enough to clear the stone and deliver exactly one world
        // essence to the core.
        StandinGame.tick(game, 400);
        assertTrue(level.getBlockState(relayPos).getValue(MiningRelayBlock.LIT));
        assertTrue(level.getBlockState(stone).isAir());
        // Ten blocks below the relay must also be air after the run.
        assertTrue(level.getBlockState(relayPos.below(10)).isAir());
        assertTrue(level.getBlockState(immune).is(ModBlocks.MINING_ANTENNA.get()));
        ItemStack mined = core.getItemHandler().getStackInSlot(0);
        assertTrue(mined.is(ModItems.WORLD_ESSENCE.get()));
        assertEquals(1, mined.getCount());

        // Sneak-use (empty-handed: a held item bypasses the block when sneaking) unlinks.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.player.setShiftKeyDown(true);
        game.useItemOn(relayPos, Direction.UP, InteractionHand.MAIN_HAND);
        game.player.setShiftKeyDown(false);
        game.tick();
        assertFalse(core.hasLinkedRelay(level.dimension().location(), relayPos));
        // Once unlinked, the relay is no longer lit.
        assertFalse(level.getBlockState(relayPos).getValue(MiningRelayBlock.LIT));
        game.stop();
    }
}
