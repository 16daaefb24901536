/*
 * Tests the temporal stasis field a player starts with the stasis core. One test freezes a nearby
 * zombie while a distant one falls. It checks that the owner can neither place, break, use items
 * nor hurt, and that all thaws after DURATION_TICKS. Another ends the stasis by dimension change,
 * respawn, logout and death. The last shows that a zombie saved while frozen comes back with AI
 * and gravity once the field has ended.
 */
package com.obdavik.gymgen.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;
import com.obdavik.gymgen.registry.TemporalStasisCoreItem;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import standin.FlatGenerator;
import standin.Game;

class J42TemporalStasisTest {
    /**
     * Mobs are spawned relative to the flat world's sea level; the ground block is at Y - 1, so a
     * mob standing on it is at Y.
     */
    private static final int Y = FlatGenerator.SEA_LEVEL;

    /** Fills a core from the inventory (sneak-use) and activates it (use) as the player does. */
    private static void activate(Game game) {
        // The core sits in the main hand for both uses. Sneak-use loads the 16 temporal essence
        // from the inventory, and then the plain use turns the core on.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TEMPORAL_STASIS_CORE.get()));
        game.player.getInventory().add(new ItemStack(ModItems.TEMPORAL_ESSENCE.get(), 16));
        StandinGame.sneakUse(game);
        game.useItem(InteractionHand.MAIN_HAND);
        assertTrue(TemporalStasisManager.isPlayerInStasis(game.player));
    }

    @Test
    void J42_temporalStasis_freezesEntitiesAndRestrictsOwnerUntilTimeout() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        Zombie zombie = StandinGame.add(level, EntityType.ZOMBIE, 5.5D, Y + 4, 0.5D);
        Zombie outside = StandinGame.add(level, EntityType.ZOMBIE, 40.5D, Y + 4, 0.5D);
        activate(game);
        game.tick();
        // tickCount is taken after one tick; it would grow over the next 20 ticks if the zombie
        // were still ticking.
        int frozenTicks = zombie.tickCount;
        StandinGame.tick(game, 20);
        assertEquals(Y + 4, zombie.getY(), 1.0E-6D);
        assertEquals(frozenTicks, zombie.tickCount);
        assertTrue(zombie.isNoAi());
        // The zombie 40 blocks away is outside the field and has fallen from Y + 4 to the ground
        // at Y.
        assertEquals(Y, outside.getY(), 1.0E-6D);

        // The owner can neither use nor break blocks, use items, nor hurt anything.
        BlockPos ground = new BlockPos(2, Y - 1, 0);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.MINING_ANTENNA_ITEM.get()));
        // The antenna block item is held so a successful use would place a block above the ground;
        // FAIL and the air check show that it did not.
        assertEquals(InteractionResult.FAIL, game.useItemOn(ground, Direction.UP, InteractionHand.MAIN_HAND));
        assertTrue(level.getBlockState(ground.above()).isAir());
        assertFalse(game.breakBlock(ground));
        assertFalse(game.leftClickBlock(ground));
        assertEquals(InteractionResult.PASS, game.useItem(InteractionHand.MAIN_HAND));
        float health = zombie.getHealth();
        game.attackEntity(zombie);
        // A direct hurt from a player-attack source returns false and, like the attack before it,
        // leaves health unchanged.
        assertFalse(zombie.hurt(level.damageSources().playerAttack(game.player), 4.0F));
        assertEquals(health, zombie.getHealth());

        // The field runs out after its duration; the zombie thaws and falls.
        StandinGame.tick(game, TemporalStasisCoreItem.DURATION_TICKS);
        assertFalse(TemporalStasisManager.isPlayerInStasis(game.player));
        assertFalse(zombie.isNoAi());
        game.tick();
        game.tick();
        // Two ticks of gravity are enough to move the thawed zombie off Y + 4.
        assertNotEquals(Y + 4, zombie.getY());
        assertTrue(game.breakBlock(ground));
        game.stop();
    }

    @Test
    void J42_temporalStasis_endsOnDimensionChangeRespawnLogoutAndDeath() {
        Game game = StandinGame.start();
        StandinGame.run(game, "/gymgen bypass player Dev on");
        // activate is called directly with a level and the player, so neither core item nor
        // essence is needed here.
        TemporalStasisManager.activate(game.server.overworld(), game.player, 8, 1000);
        assertTrue(game.changeDimension(Level.NETHER));
        assertFalse(TemporalStasisManager.isPlayerInStasis(game.player));
        TemporalStasisManager.activate(game.player.serverLevel(), game.player, 8, 1000);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(game.player));
        assertFalse(TemporalStasisManager.isPlayerInStasis(game.player));
        TemporalStasisManager.activate(game.player.serverLevel(), game.player, 8, 1000);
        game.stop();
        // Stopping the game logs the player out, and the stasis must be gone afterwards.
        assertFalse(TemporalStasisManager.isPlayerInStasis(game.player));

        Game other = StandinGame.start();
        TemporalStasisManager.activate(other.server.overworld(), other.player, 8, 1000);
        // 1000 generic damage kills the player; one tick later the stasis has ended.
        other.player.hurt(other.server.overworld().damageSources().generic(), 1000.0F);
        other.tick();
        assertFalse(TemporalStasisManager.isPlayerInStasis(other.player));
        other.stop();
    }

    @Test
    void J42_temporalStasis_mobSavedWhileFrozenThawsWhenItLoadsAgain() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        Zombie zombie = StandinGame.add(level, EntityType.ZOMBIE, 5.5D, Y + 4, 0.5D);
        activate(game);
        game.tick();
        assertTrue(zombie.isNoAi());
        // Its chunk unloads as the host does it: the zombie is saved, then removed.
        CompoundTag saved = zombie.saveWithoutId(new CompoundTag());
        zombie.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        StandinGame.tick(game, TemporalStasisCoreItem.DURATION_TICKS);
        assertFalse(TemporalStasisManager.isPlayerInStasis(game.player));

        // Loaded again after the field is gone, it has its AI and gravity back.
        Zombie loaded = EntityType.ZOMBIE.create(level);
        loaded.load(saved);
        level.addFreshEntity(loaded);
        // The tag held the frozen state, so these checks show that state is dropped when the
        // zombie is loaded and added after the field ended.
        assertFalse(loaded.isNoAi());
        assertFalse(loaded.isNoGravity());
        game.stop();
    }
}
