// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType: the fixed traits of a dimension (plain, written from the mod's calls).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling, double coordinateScale, int minY, int height, int logicalHeight) {
    public static double getTeleportationScale(DimensionType from, DimensionType to) {
        return from.coordinateScale() / to.coordinateScale();
    }
}
