package com.obdavik.gymgen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.registry.ModItems;
import com.obdavik.gymgen.registry.TemporalStasisCoreItem;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.sounds.Musics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import standin.Game;

class J54ClientHandlersTest {
    @Test
    void J54_clientHandlers_cooldownReadoutRefillRequestStasisFreezeAndTitleMusic() {
        Game game = StandinGame.start();
        Minecraft minecraft = game.client.minecraft;
        // A zombie the client sees in the air near the player.
        Zombie zombie = StandinGame.add(game.client.level, EntityType.ZOMBIE, 4.5D, 70.0D, 0.5D);
        game.tick();
        int ticksBefore = zombie.tickCount;
        assertNotEquals(70.0D, zombie.getY());

        // Fill the stasis core (sneak-use) and activate it (use): the server syncs the field to the client.
        ItemStack core = new ItemStack(ModItems.TEMPORAL_STASIS_CORE.get());
        game.player.setItemInHand(InteractionHand.MAIN_HAND, core);
        game.player.getInventory().add(new ItemStack(ModItems.TEMPORAL_ESSENCE.get(), 30));
        StandinGame.sneakUse(game);
        game.useItem(InteractionHand.MAIN_HAND);
        assertEquals(22, TemporalStasisCoreItem.getStoredEssence(core));
        double y = zombie.getY();
        StandinGame.tick(game, 20);
        assertEquals(y, zombie.getY());
        assertEquals(ticksBefore, zombie.tickCount);

        // Holding use on the cooling core shows the seconds left; sneaking instead asks the server once for a refill.
        minecraft.options.keyUse.setDown(true);
        game.tick();
        assertEquals("item.gymgen.temporal_stasis_core.cooldown_seconds[179]", game.client.player.overlayMessages.getLast().getString());
        game.player.getInventory().add(new ItemStack(ModItems.TEMPORAL_ESSENCE.get(), 10));
        game.player.setShiftKeyDown(true);
        game.tick();
        assertEquals(32, TemporalStasisCoreItem.getStoredEssence(game.player.getMainHandItem()));
        game.player.getInventory().add(new ItemStack(ModItems.TEMPORAL_ESSENCE.get(), 10));
        game.tick();
        assertEquals(32, TemporalStasisCoreItem.getStoredEssence(game.player.getMainHandItem()));
        minecraft.options.keyUse.setDown(false);
        game.player.setShiftKeyDown(false);

        // The field ends: the zombie moves again.
        StandinGame.tick(game, TemporalStasisCoreItem.DURATION_TICKS);
        assertTrue(zombie.getY() < y);

        // Back on the title screen the menu music starts.
        game.stop();
        assertInstanceOf(TitleScreen.class, minecraft.screen);
        minecraft.tick();
        assertTrue(minecraft.getMusicManager().isPlayingMusic(Musics.MENU));
    }
}
