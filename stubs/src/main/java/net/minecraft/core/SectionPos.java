// Stand-in for Minecraft's net.minecraft.core.SectionPos: block <-> 16-block section coordinates (plain, written from the mod's calls).
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }
}
