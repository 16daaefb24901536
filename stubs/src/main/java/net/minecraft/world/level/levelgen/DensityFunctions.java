// Stand-in for Minecraft's net.minecraft.world.level.levelgen.DensityFunctions: only the beardifier's type that a noise chunk holds (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen;

public final class DensityFunctions {
    private DensityFunctions() {
    }

    /** The structure density a noise chunk adds to its final density. */
    public interface BeardifierOrMarker extends DensityFunction {
    }
}
