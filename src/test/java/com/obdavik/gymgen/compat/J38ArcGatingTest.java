package com.obdavik.gymgen.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.gitlab.srcmc.rctapi.api.battle.BattleState;
import com.gitlab.srcmc.rctapi.api.events.Events;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctmod.ModCommon;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import com.obdavik.gymgen.StandinGame;
import com.obdavik.gymgen.data.GymDefinitions;
import com.obdavik.gymgen.placement.GymPlacer;
import com.obdavik.gymgen.registry.ModItems;
import com.obdavik.gymgen.world.GymWorldState;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import standin.FlatGenerator;
import standin.Game;

class J38ArcGatingTest {
    @Test
    void leaderRefusesUntilEligibleAndAnRctWinAdvancesTheArc() {
        Game game = StandinGame.start();
        try {
            ServerLevel level = game.player.serverLevel();
            BlockPos atlasGym = place(level, "gymgen:overworld_gym", new BlockPos(6, FlatGenerator.SEA_LEVEL, 6));
            BlockPos ignitusGym = place(level, "gymgen:nether_gym", new BlockPos(-120, FlatGenerator.SEA_LEVEL, 6));
            J34WornCharmsTest.tick(game, 40);
            TrainerMob atlas = trainerNear(level, atlasGym);
            TrainerMob ignitus = trainerNear(level, ignitusGym);

            assertEquals(InteractionResult.CONSUME, game.interactEntity(ignitus));
            assertEquals("You must defeat Normal Gym Leader - Atlas first.", game.player.overlayMessages.getLast().getString());
            assertEquals(InteractionResult.PASS, game.interactEntity(atlas));

            ModCommon.RCT.getEventContext().post(Events.BATTLE_ENDED,
                    new BattleState(List.of(new Trainer(game.player)), List.of(new Trainer(atlas)), false));
            J34WornCharmsTest.tick(game, 120);
            assertEquals(1, count(game, ModItems.COBBLEMENSIONS_NORMAL_GYM_BADGE.get()));
            assertTrue(game.player.getAdvancements().getOrStartProgress(game.server.getAdvancements()
                    .get(ResourceLocation.parse("gymgen:progress/radical_cobblemon_arc/overworld"))).isDone());
            assertEquals(InteractionResult.PASS, game.interactEntity(ignitus));

            // a forced defeat clears the leader's respawn cooldown, so the leader is placed again at once
            StandinGame.run(game, "/gymgen arc forcedefeat");
            assertTrue(atlas.isRemoved());
            trainerNear(level, atlasGym);
        } finally {
            game.stop();
        }
    }

    static BlockPos place(ServerLevel level, String gymId, BlockPos origin) {
        assertTrue(GymPlacer.place(level, GymDefinitions.get(gymId).orElseThrow(), origin, Rotation.NONE));
        GymWorldState.get(level).addPlacedGym(level.dimension().location().toString(), gymId, origin.getX(), origin.getY(), origin.getZ());
        return origin;
    }

    static TrainerMob trainerNear(ServerLevel level, BlockPos origin) {
        List<TrainerMob> found = level.getEntitiesOfClass(TrainerMob.class, new AABB(origin).inflate(8), e -> true);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static int count(Game game, Item item) {
        int count = 0;
        for (int slot = 0; slot < game.player.getInventory().getContainerSize(); slot++) {
            count += game.player.getInventory().getItem(slot).is(item) ? game.player.getInventory().getItem(slot).getCount() : 0;
        }
        return count;
    }
}
