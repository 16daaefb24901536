/*
 * Follows the lure module's life cycle through the player's own item use. A world lure is placed
 * from a stack of two, and one Cobblemon spawn appears after 600 ticks. A second overworld lure 40
 * blocks away is refused without using up the item. After DURATION_TICKS the lure removes itself,
 * which frees that spot for a new lure.
 */
package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.block.LureModuleBlock;
import com.obdavik.gymgen.block.entity.LureModuleBlockEntity;
import com.obdavik.gymgen.lure.LureModuleTracker;
import com.obdavik.gymgen.lure.LureType;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.List;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.Game;

class J15LureModuleTest {
    @Test
    void J15_lureItemPlacesTheLureRefusesASecondNearbyAndExpires() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos ground = new BlockPos(0, 62, 0);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WORLD_LURE.get(), 2));

        // Using the item on the top face of the ground block at y 62 puts the lure on the block
        // above, at y 63, and takes one item from the stack.
        game.useItemOn(ground, Direction.UP, InteractionHand.MAIN_HAND);
        BlockPos lurePos = ground.above();
        assertTrue(level.getBlockState(lurePos).is(ModBlocks.LURE_MODULE.get()));
        assertEquals(LureType.OVERWORLD, level.getBlockState(lurePos).getValue(LureModuleBlock.TYPE));
        assertEquals(1, game.player.getMainHandItem().getCount());

        // Once per 600 ticks it spawns one of its listed species through Cobblemon near it.
        StandinGame.tick(game, 600);
        // Any Pokemon entity within 48 blocks of the lure counts; exactly one is expected, and its
        // display name must be in the overworld species list.
        List<PokemonEntity> spawned = level.getEntitiesOfClass(PokemonEntity.class, new AABB(lurePos).inflate(48), e -> true);
        assertEquals(1, spawned.size());
        assertTrue(LureType.OVERWORLD.species().contains(spawned.get(0).getPokemon().getDisplayName(false).getString()));

        // A second lure of the same kind 40 blocks away is refused and not used up.
        BlockPos near = ground.offset(40, 0, 0);
        game.useItemOn(near, Direction.UP, InteractionHand.MAIN_HAND);
        assertTrue(level.getBlockState(near.above()).isAir());
        assertEquals(1, game.player.getMainHandItem().getCount());

        // With the 600 ticks before, more than DURATION_TICKS have now passed since placement.
        StandinGame.tick(game, LureModuleBlockEntity.DURATION_TICKS);
        assertTrue(level.getBlockState(lurePos).isAir(), "the lure removes itself when it expires");
        assertTrue(LureModuleTracker.activeModulesNear(level, lurePos, 48).isEmpty());
        // The last item in the stack now places at the spot refused before, since no active lure
        // lies within 48 blocks.
        game.useItemOn(near, Direction.UP, InteractionHand.MAIN_HAND);
        assertTrue(level.getBlockState(near.above()).is(ModBlocks.LURE_MODULE.get()));
        level.removeBlock(near.above(), false);
        game.stop();
    }
}
