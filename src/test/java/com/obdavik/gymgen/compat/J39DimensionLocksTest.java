package com.obdavik.gymgen.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;

import org.junit.jupiter.api.Test;

import net.minecraft.world.level.Level;
import standin.Game;

class J39DimensionLocksTest {
    @Test
    void travelIsCancelledUntilTheTrainerIsBeatenOrBypassIsOn() {
        Game game = StandinGame.start();
        try {
            assertFalse(game.changeDimension(Level.NETHER));
            assertEquals(Level.OVERWORLD, game.player.level().dimension());
            assertEquals("The Nether is sealed. Defeat Atlas in the overworld normal gym first.", StandinGame.lastOverlay(game));

            StandinGame.run(game, "/gymgen bypass on");
            assertTrue(game.changeDimension(Level.NETHER));
            assertTrue(game.changeDimension(Level.OVERWORLD));
            StandinGame.run(game, "/gymgen bypass off");
            assertFalse(game.changeDimension(Level.NETHER));

            J38ArcGatingTest.battleEnded(game, J38ArcGatingTest.summon(game, "normal_gym_leader_atlas_001"), false);
            assertFalse(game.changeDimension(Level.END));
            assertTrue(game.changeDimension(Level.NETHER));
        } finally {
            game.stop();
        }
    }
}
