package com.obdavik.gymgen.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavik.gymgen.StandinGame;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class J02DataDefinitionsTest {
    @TempDir
    Path dir;

    @Test
    void J02_dataDefinitions_loadOnServerStart_andReloadSkipsOnlyTheBrokenFile() throws IOException {
        Game game = StandinGame.start();

        GymDefinition overworld = GymDefinitions.get("gymgen:overworld_gym").orElseThrow();
        assertEquals(new Vec3i(5, 3, 5), overworld.templateSize());
        assertEquals(new Vec3i(2, 1, 2), overworld.marker("leader_spawn").orElseThrow());
        assertEquals("normal_gym_leader_atlas_001", LeaderDefinitions.get(overworld.leaderId()).orElseThrow().rctTrainerId());
        assertEquals(8, ArcDefinitions.get("gymgen:radical_cobblemon_arc").orElseThrow().stages().size());
        assertEquals(ResourceLocation.parse("gymgen:gameplay/rifts/nether"),
                RiftProfiles.forDimension(Level.NETHER.location()).orElseThrow().rewardLootTable());
        assertTrue(RiftPoolDefinitions.get("gymgen:common").orElseThrow().hasEntries());
        assertEquals(List.of(8, 8, 8, 9), List.of(GymDefinitions.count(), LeaderDefinitions.count(), RiftProfiles.all().size(), ArcDefinitions.count()));

        // A reload over the class path plus a pack with one broken gym file (no "template") and one good one.
        write("data/test/gym_definitions/broken.json", "{\"allowed_dimensions\": [\"minecraft:overworld\"]}");
        write("data/test/gym_definitions/extra.json", "{\"template\": \"gymgen:placeholder_gym\"}");
        List<Path> roots = new ArrayList<>();
        for (URL url : Collections.list(getClass().getClassLoader().getResources("data"))) {
            roots.add(Path.of(url.getPath()).getParent());
        }
        roots.add(dir.resolve("pack"));
        PathResourceManager resources = new PathResourceManager(roots);
        for (PreparableReloadListener listener : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners()) {
            listener.reload(resources);
        }

        assertTrue(GymDefinitions.get("test:broken").isEmpty());
        assertTrue(GymDefinitions.get("test:extra").orElseThrow().hasResolvedTemplateSize());
        assertEquals(9, GymDefinitions.count());
        assertEquals(8, LeaderDefinitions.count());
        game.reload();
        assertEquals(8, GymDefinitions.count());
    }

    private void write(String path, String json) throws IOException {
        Path file = dir.resolve("pack").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }
}
