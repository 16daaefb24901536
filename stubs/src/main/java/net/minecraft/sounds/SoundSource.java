// Stand-in for Minecraft's net.minecraft.sounds.SoundSource: the volume category of a sound (plain constants).
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, HOSTILE, PLAYERS
}
