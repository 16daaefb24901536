/*
 * Covers what happens when a machine is broken and when its user walks off. An essence refinery
 * filled through its menu drops itself and those items, and its open menu closes. Every gymgen
 * block that needs the correct tool must carry the pickaxe tag. A dimensional essence processor
 * placed at the same spot then shows the menu's distance limit.
 */
package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import standin.Game;

class J17DropsAndMenusTest {
    @Test
    void J17_breakingAMachineDropsItsContentsAndMenusCloseWhenThePlayerWalksAway() {
        Game game = StandinGame.start();
        BlockPos pos = new BlockPos(3, 63, 3);
        MachinePlay.place(game, pos, ModBlocks.ESSENCE_REFINERY_ITEM.get());
        MachinePlay.open(game, pos);
        MachinePlay.put(game, 0, new ItemStack(Items.AMETHYST_SHARD, 5));
        MachinePlay.put(game, 4, new ItemStack(ModItems.SPEED_MODULE.get()));
        StandinGame.tick(game, 1);

        // The block is broken while its menu is open; one tick later the player must be back on
        // the inventory menu.
        game.breakBlock(pos);
        StandinGame.tick(game, 1);
        assertSame(game.player.inventoryMenu, game.player.containerMenu);
        Map<String, Integer> drops = new TreeMap<>();
        for (ItemEntity drop : game.server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.0D), e -> true)) {
            // Drops within one block are summed by registry id, so a stack split over several item
            // entities still counts as one total.
            drops.merge(BuiltInRegistries.ITEM.getKey(drop.getItem().getItem()).toString(), drop.getItem().getCount(), Integer::sum);
        }
        assertEquals(Map.of("gymgen:essence_refinery", 1, "minecraft:amethyst_shard", 5, "gymgen:speed_module", 1), drops);
        // The block item above comes from its loot table; every block that needs the correct tool is mineable with a pickaxe.
        assertEquals(List.of(), BuiltInRegistries.BLOCK.stream()
                .filter(block -> BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("gymgen")).map(Block::defaultBlockState)
                .filter(state -> state.requiresCorrectToolForDrops() && !state.is(BlockTags.MINEABLE_WITH_PICKAXE)).toList());

        // An open menu stays while the player is near and closes once they are more than 8 blocks away.
        MachinePlay.place(game, pos, ModBlocks.DIMENSIONAL_ESSENCE_PROCESSOR_ITEM.get());
        MachinePlay.open(game, pos);
        // place left the player 2.5 blocks south. At x + 7.5 they stand 7 blocks from the block's
        // centre at x + 0.5, and at x + 9.5 they stand 9 blocks away, one on each side of the
        // 8-block limit.
        game.player.moveTo(pos.getX() + 7.5D, pos.getY(), pos.getZ() + 0.5D);
        StandinGame.tick(game, 1);
        assertNotSame(game.player.inventoryMenu, game.player.containerMenu);
        game.player.moveTo(pos.getX() + 9.5D, pos.getY(), pos.getZ() + 0.5D);
        StandinGame.tick(game, 1);
        assertSame(game.player.inventoryMenu, game.player.containerMenu);
    }
}
