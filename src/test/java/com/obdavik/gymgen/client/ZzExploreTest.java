package com.obdavik.gymgen.client;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.registry.ModBlocks;
import java.util.List;
import org.junit.jupiter.api.Test;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.client.gui.GuiGraphics;
import standin.Game;

class ZzExploreTest {
    @Test
    void explore() {
        Game game = StandinGame.start();
        List<ItemLike> items = List.of(ModBlocks.DIMENSIONAL_ESSENCE_PROCESSOR_ITEM.get(), ModBlocks.POWERED_DIMENSIONAL_ESSENCE_PROCESSOR_ITEM.get(),
            ModBlocks.ESSENCE_BURNER_ITEM.get(), ModBlocks.ESSENCE_REFINERY_ITEM.get(), ModBlocks.DIMENSIONAL_SYNTHESIZER_ITEM.get(),
            ModBlocks.ESSENCE_MINING_CORE_ITEM.get(), ModBlocks.RIFT_SIPHON_CONTROLLER_ITEM.get(), ModBlocks.MULTIVERSAL_DYNAMO_CONTROLLER_ITEM.get(),
            ModBlocks.TEMPORAL_ASSEMBLER_CONTROLLER_ITEM.get());
        int x = 0;
        for (ItemLike item : items) {
            BlockPos pos = new BlockPos(x += 10, 63, 3);
            game.player.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 2.5D, 180.0F, 0.0F);
            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            game.placeBlock(pos);
            game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            System.out.println("USE " + item + " " + game.useItemOn(pos, Direction.UP, InteractionHand.MAIN_HAND));
            game.tick();
            System.out.println("SCREEN " + game.client.minecraft.screen);
            GuiGraphics g = game.client.render(0, 0);
            System.out.println("TEXTS " + g.texts);
        }
    }
}
