// Stand-in for Minecraft's net.minecraft.sounds.Musics: the vanilla music tracks (plain constants).
package net.minecraft.sounds;

public final class Musics {
    public static final Music MENU = new Music(SoundEvents.MUSIC_MENU, 20, 600, true);

    private Musics() {
    }
}
