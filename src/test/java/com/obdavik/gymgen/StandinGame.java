package com.obdavik.gymgen;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.PathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import standin.Game;
import standin.Loader;

/**
 * Test helper: loads the mod through the stand-in loader once per JVM (a mod loads only once), in a fresh game
 * directory, starts stand-in games on it, and takes the player's common steps.
 */
public final class StandinGame {
    public static final Path GAME_DIR;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("gymgen-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StandinGame() {
    }

    public static Loader loader() {
        return Loader.load(Dist.CLIENT, GAME_DIR);
    }

    /** A new server with one player on the loaded mod. */
    public static Game start() {
        loader();
        return new Game(0L);
    }

    /** Runs a command line as the game's player and returns the texts of the messages it was told meanwhile. */
    public static List<String> run(Game game, String command) {
        List<Component> messages = game.player.messages;
        int before = messages.size();
        game.runCommand(command);
        return messages.subList(before, messages.size()).stream().map(Component::getString).toList();
    }

    public static void tick(Game game, int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
    }

    /** The text of the last action-bar message the player was shown. */
    public static String lastOverlay(Game game) {
        return game.player.overlayMessages.getLast().getString();
    }

    /** Sneak-use of the item in the main hand (refills the staff, stasis core and recall anchor from the inventory). */
    public static void sneakUse(Game game) {
        game.player.setShiftKeyDown(true);
        game.useItem(InteractionHand.MAIN_HAND);
        game.player.setShiftKeyDown(false);
    }

    /** Adds a new entity of the type at x y z to the level (a server or client level). */
    public static <T extends Entity> T add(Level level, EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.moveTo(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /** Writes one file of a data pack rooted at pack. */
    public static void write(Path pack, String path, String json) throws IOException {
        Path file = pack.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /** Reloads the data as the host does (AddReloadListenerEvent listeners) over the class path's data plus the pack. */
    public static void reloadWith(Path pack) throws IOException {
        List<Path> roots = new ArrayList<>();
        for (URL url : Collections.list(StandinGame.class.getClassLoader().getResources("data"))) {
            roots.add(Path.of(url.getPath()).getParent());
        }
        roots.add(pack);
        PathResourceManager resources = new PathResourceManager(roots);
        for (PreparableReloadListener listener : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners()) {
            listener.reload(resources);
        }
    }
}
