// Stand-in for NeoForge's net.neoforged.fml.loading.FMLPaths: game and config directories under a root the loader sets (plain, written from the mod's calls).
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.util.function.Supplier;

public enum FMLPaths implements Supplier<Path> {
    CONFIGDIR("config");

    private static Path root = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Points every path at the given game directory. */
    public static void loadAbsolutePaths(Path gameDir) {
        root = gameDir.toAbsolutePath();
    }

    @Override
    public Path get() {
        return relative.isEmpty() ? root : root.resolve(relative);
    }
}
