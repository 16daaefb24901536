/*
 * Plays two overworld rifts from the player's side. The first waits for an ambient rift and kills
 * every zombie its waves bring into the 16-block area around its centre. It then expects the rift
 * closed, its anchor gone and world essence dropped. The second opens a rift by command, sends its
 * first zombie to the Nether alive and kills the rest. It then expects the rift to fail, leave no
 * items, and leave the status and clear commands reporting accordingly.
 */
package com.obdavik.gymgen.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.entity.RiftAnchorEntity;
import com.obdavik.gymgen.registry.ModItems;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import standin.Game;

class J41RiftsTest {
    @Test
    void J41_ambientRiftOpensSpawnsWavesAndDropsLootWhenAllFoesAreKilled() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        // The player stands on the ground; an ambient attempt comes once a minute at a 12% chance.
        RiftWorldState.ActiveRift rift = null;
        // The loop stops on the first tick a rift exists near the player; 200,000 ticks is the
        // most it waits.
        for (int ticks = 0; ticks < 200_000 && rift == null; ticks++) {
            game.tick();
            rift = RiftEventManager.closestRift(level, game.player.blockPosition());
        }
        assertNotNull(rift);
        AABB area = new AABB(rift.center()).inflate(16.0D);
        assertEquals(1, level.getEntitiesOfClass(RiftAnchorEntity.class, area, e -> true).size());

        // The player kills every zombie the waves bring until the rift closes.
        int killed = 0;
        // This runs for up to 6000 ticks. Each tick, every live zombie in the area is hit until
        // dead, and the loop stops as soon as no rift is found near the player.
        for (int ticks = 0; ticks < 6000 && RiftEventManager.closestRift(level, game.player.blockPosition()) != null; ticks++) {
            game.tick();
            for (Zombie zombie : level.getEntitiesOfClass(Zombie.class, area, Entity::isAlive)) {
                while (zombie.isAlive()) {
                    game.attackEntity(zombie);
                }
                killed++;
            }
        }
        assertNull(RiftEventManager.closestRift(level, game.player.blockPosition()));
        // rift still holds the ActiveRift found at the start, so its spawned count is read after
        // closing. The count must match the kills exactly.
        assertEquals(rift.spawnedMobCount(), killed);
        assertTrue(killed > 1);
        assertTrue(level.getEntitiesOfClass(RiftAnchorEntity.class, area, e -> true).isEmpty());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, area, item -> item.getItem().is(ModItems.WORLD_ESSENCE.get())).size() > 0);
        game.stop();
    }

    @Test
    void J41_riftWhoseMobLeftTheLevelFailsWhenTheTimerRunsOut() {
        Game game = StandinGame.start();
        ServerLevel level = game.server.overworld();
        assertTrue(StandinGame.run(game, "/gymgen rift spawn").get(0).startsWith("Opened rift "));
        RiftWorldState.ActiveRift rift = RiftEventManager.closestRift(level, game.player.blockPosition());
        AABB area = new AABB(rift.center()).inflate(16.0D);
        List<Zombie> zombies = List.of();
        while (zombies.isEmpty()) {
            game.tick();
            zombies = level.getEntitiesOfClass(Zombie.class, area, Entity::isAlive);
        }
        // The first mob leaves the level alive (through a portal); every later one is killed.
        Zombie leaving = zombies.get(0);
        // teleportTo returns true once the zombie is in the Nether level, which takes it out of
        // the overworld while still alive.
        assertTrue(leaving.teleportTo(game.server.getLevel(Level.NETHER), 0.5D, 64.0D, 0.5D, Set.of(), 0.0F, 0.0F));
        // Every other zombie takes 1000 damage each tick. The loop ends once the phase number
        // reaches 2 or more, or after 6500 ticks.
        for (int ticks = 0; ticks < 6500 && rift.phase() < 2; ticks++) {
            game.tick();
            level.getEntitiesOfClass(Zombie.class, area, Entity::isAlive).forEach(z -> z.hurt(level.damageSources().playerAttack(game.player), 1000.0F));
        }
        assertEquals(1, rift.unexpectedDisappearances());
        assertEquals(RiftWorldState.ActiveRift.PHASE_CLOSING_FAILURE, rift.phase());
        assertTrue(StandinGame.run(game, "/gymgen rift status").get(0).contains("phase=closing_failure"));
        // Sixty ticks after the failure, the area holds no item entities and the rift is gone.
        StandinGame.tick(game, 60);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, area, e -> true).isEmpty());
        assertEquals("No active rifts in this dimension.", StandinGame.run(game, "/gymgen rift status").get(0));
        // clear reports exactly one rift, the fresh one, so the failed rift is no longer counted.
        assertTrue(StandinGame.run(game, "/gymgen rift spawn").get(0).startsWith("Opened rift "));
        assertEquals("Cleared 1 rift(s).", StandinGame.run(game, "/gymgen rift clear").get(0));
        game.stop();
    }
}
