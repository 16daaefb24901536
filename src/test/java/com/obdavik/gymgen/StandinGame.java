package com.obdavik.gymgen;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import standin.Game;
import standin.Loader;

/**
 * Test helper: loads the mod through the stand-in loader once per JVM (a mod loads only once), in a fresh game
 * directory, and starts stand-in games on it.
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
}
