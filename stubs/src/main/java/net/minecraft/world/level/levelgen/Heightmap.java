// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap: the heightmap kinds (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE_WG,
        OCEAN_FLOOR_WG,
        MOTION_BLOCKING_NO_LEAVES
    }
}
