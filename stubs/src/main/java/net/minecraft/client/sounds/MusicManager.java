// Stand-in for Minecraft's net.minecraft.client.sounds.MusicManager: remembers which music is playing (no sound; plain, written from the mod's calls).
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;
import org.jetbrains.annotations.Nullable;

public class MusicManager {
    @Nullable
    private Music currentMusic;

    public void startPlaying(Music music) {
        currentMusic = music;
    }

    public boolean isPlayingMusic(Music music) {
        return currentMusic == music;
    }
}
