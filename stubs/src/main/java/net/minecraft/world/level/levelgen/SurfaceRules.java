// Stand-in for Minecraft's net.minecraft.world.level.levelgen.SurfaceRules: rules choosing the surface block of terrain columns (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen;

import java.util.function.Function;
import org.jetbrains.annotations.Nullable;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.block.state.BlockState;

public final class SurfaceRules {
    private SurfaceRules() {
    }

    /** Builds the rule for one chunk's context. */
    public interface RuleSource extends Function<Context, SurfaceRule> {
        KeyDispatchDataCodec<? extends RuleSource> codec();
    }

    /** The block at a position, or null when the rule does not apply. */
    public interface SurfaceRule {
        @Nullable
        BlockState tryApply(int x, int y, int z);
    }

    /** The column state the surface system updates while it walks down a chunk (fields public as the access transformer makes them). */
    public static final class Context {
        public final NoiseChunk noiseChunk;
        public int stoneDepthAbove;
        public int surfaceDepth;

        public Context(NoiseChunk noiseChunk) {
            this.noiseChunk = noiseChunk;
        }
    }
}
