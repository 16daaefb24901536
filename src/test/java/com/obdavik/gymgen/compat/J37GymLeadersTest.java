package com.obdavik.gymgen.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import com.obdavik.gymgen.StandinGame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import standin.FlatGenerator;
import standin.Game;

class J37GymLeadersTest {
    @TempDir
    Path dir;

    @Test
    void leadersSpawnAtTheirMarkersStayThereAndTheIntroShows() throws IOException {
        Game game = StandinGame.start();
        // a villager-backed gym from a data pack next to the mod's (rct_trainer) gyms
        write("data/test/leader_definitions/villager_leader.json", "{\"display_name\": \"Fire Gym Leader - Test\"}");
        write("data/test/gym_definitions/villager_gym.json",
                "{\"template\": \"gymgen:placeholder_gym\", \"leader_id\": \"test:villager_leader\", \"natural_spawn\": {\"enabled\": false}}");
        reloadWithPack(game);
        try {
            ServerLevel level = game.player.serverLevel();
            BlockPos rctOrigin = J38ArcGatingTest.place(level, "gymgen:overworld_gym", new BlockPos(6, FlatGenerator.SEA_LEVEL, 6));
            // beyond the 72-block intro radius: two gyms in it replace each other's queued intro on every pass
            BlockPos villagerOrigin = J38ArcGatingTest.place(level, "test:villager_gym", new BlockPos(-100, FlatGenerator.SEA_LEVEL, 6));
            J34WornCharmsTest.tick(game, 40);

            TrainerMob trainer = only(level, TrainerMob.class, rctOrigin);
            assertEquals("normal_gym_leader_atlas_001", trainer.getTrainerId());
            assertTrue(trainer.getTags().containsAll(List.of("gymgen", "gymgen.overworld_leader")));
            Villager villager = only(level, Villager.class, villagerOrigin);
            assertEquals("Fire Gym Leader - Test", villager.getCustomName().getString());
            assertEquals(rctOrigin.offset(2, 1, 2), trainer.blockPosition());
            assertEquals(villagerOrigin.offset(2, 1, 2), villager.blockPosition());

            trainer.teleportTo(20, FlatGenerator.SEA_LEVEL + 1, 20);
            J34WornCharmsTest.tick(game, 200);
            assertEquals(rctOrigin.offset(2, 1, 2), trainer.blockPosition());
            assertEquals(1, level.getEntitiesOfClass(TrainerMob.class, new AABB(rctOrigin).inflate(30), e -> true).size());
            List<String> titles = game.player.connection.sentPackets.stream()
                    .filter(p -> p instanceof ClientboundSetTitleTextPacket).map(p -> ((ClientboundSetTitleTextPacket) p).text().getString()).toList();
            assertEquals(List.of(">> Path of Balance <<"), titles.subList(0, 1));
        } finally {
            game.reload();
            game.stop();
        }
    }

    private static <T extends Entity> T only(ServerLevel level, Class<T> type, BlockPos origin) {
        List<T> found = level.getEntitiesOfClass(type, new AABB(origin).inflate(8), e -> true);
        assertEquals(1, found.size(), type.getSimpleName() + " " + found);
        return found.get(0);
    }

    private void reloadWithPack(Game game) throws IOException {
        List<Path> roots = new ArrayList<>();
        for (URL url : Collections.list(getClass().getClassLoader().getResources("data"))) {
            roots.add(Path.of(url.getPath()).getParent());
        }
        roots.add(dir.resolve("pack"));
        PathResourceManager resources = new PathResourceManager(roots);
        for (PreparableReloadListener listener : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners()) {
            listener.reload(resources);
        }
    }

    private void write(String path, String json) throws IOException {
        Path file = dir.resolve("pack").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }
}
