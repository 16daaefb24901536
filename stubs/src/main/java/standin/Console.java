// Stand-in host: the console start of the stand-in game (loads the mods, runs the server with one player at 20 ticks a second).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;

/**
 * Prints what the player is told and runs each line typed on standard input as the player's chat command
 * (e.g. "/gymgen status"). "stop" or the end of the input stops the server after the queued commands ran.
 * The game directory is target/standin-run unless the system property standin.gameDir names another.
 */
public final class Console {
    private static final long TICK_NANOS = 50_000_000L;

    private Console() {
    }

    public static void main(String[] args) throws InterruptedException {
        Loader.load(Dist.DEDICATED_SERVER, Path.of(System.getProperty("standin.gameDir", "target/standin-run")));
        Game game = new Game(0L);
        AtomicBoolean running = new AtomicBoolean(true);
        Thread input = new Thread(() -> readCommands(game, running), "Console input");
        input.setDaemon(true);
        input.start();
        System.out.println("Stand-in game started; " + game.player.getScoreboardName()
                + " is in " + game.player.level().dimension().location() + ". Type commands, e.g. /gymgen status; 'stop' quits.");
        int[] printed = {0, 0};
        long next = System.nanoTime();
        while (running.get()) {
            game.tick();
            printed[0] = print(game.player.messages, printed[0], "");
            printed[1] = print(game.player.overlayMessages, printed[1], "[action bar] ");
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } else {
                next = System.nanoTime();
            }
        }
        game.stop();
    }

    private static void readCommands(Game game, AtomicBoolean running) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String command = line.strip();
                if (command.equals("stop") || command.equals("/stop")) {
                    break;
                }
                if (!command.isEmpty()) {
                    game.submit(() -> game.runCommand(command));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            game.submit(() -> running.set(false));
        }
    }

    private static int print(List<Component> messages, int from, String prefix) {
        for (int i = from; i < messages.size(); i++) {
            System.out.println(prefix + messages.get(i).getString());
        }
        return messages.size();
    }
}
