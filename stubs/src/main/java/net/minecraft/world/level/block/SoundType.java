// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType: a block's sound group (plain, recorded only; written from the mod's calls).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType AMETHYST = new SoundType();

    private SoundType() {
    }
}
