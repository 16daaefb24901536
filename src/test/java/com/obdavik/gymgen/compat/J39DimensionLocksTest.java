package com.obdavik.gymgen.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.gitlab.srcmc.rctapi.api.battle.BattleState;
import com.gitlab.srcmc.rctapi.api.events.Events;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctmod.ModCommon;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import com.obdavik.gymgen.StandinGame;

import org.junit.jupiter.api.Test;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import standin.Game;

class J39DimensionLocksTest {
    @Test
    void travelIsCancelledUntilTheTrainerIsBeatenOrBypassIsOn() {
        Game game = StandinGame.start();
        try {
            assertFalse(game.changeDimension(Level.NETHER));
            assertEquals(Level.OVERWORLD, game.player.level().dimension());
            assertEquals("The Nether is sealed. Defeat Atlas in the overworld normal gym first.", game.player.overlayMessages.getLast().getString());

            StandinGame.run(game, "/gymgen bypass on");
            assertTrue(game.changeDimension(Level.NETHER));
            assertTrue(game.changeDimension(Level.OVERWORLD));
            StandinGame.run(game, "/gymgen bypass off");
            assertFalse(game.changeDimension(Level.NETHER));

            game.runCommand("/rctmod trainer summon_persistent normal_gym_leader_atlas_001 4 64 4 {}");
            TrainerMob atlas = game.player.serverLevel().getEntitiesOfClass(TrainerMob.class, new AABB(0, 0, 0, 8, 128, 8), e -> true).get(0);
            ModCommon.RCT.getEventContext().post(Events.BATTLE_ENDED,
                    new BattleState(List.of(new Trainer(game.player)), List.of(new Trainer(atlas)), false));
            assertFalse(game.changeDimension(Level.END));
            assertTrue(game.changeDimension(Level.NETHER));
        } finally {
            game.stop();
        }
    }
}
