// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor: a block's map colour (plain, written from the mod's calls).
package net.minecraft.world.level.material;

/**
 * These colours carry no id or RGB value here, unlike Minecraft's MapColor constants.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor();
    public static final MapColor PLANT = new MapColor();
    public static final MapColor WATER = new MapColor();
    public static final MapColor STONE = new MapColor();
    public static final MapColor COLOR_BLACK = new MapColor();
    public static final MapColor COLOR_BLUE = new MapColor();
    public static final MapColor COLOR_CYAN = new MapColor();
    public static final MapColor COLOR_GRAY = new MapColor();
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor();
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor();
    public static final MapColor COLOR_PURPLE = new MapColor();
    public static final MapColor COLOR_RED = new MapColor();

    private MapColor() {
    }
}
