// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: skeleton, written from the mod's calls.
package net.minecraft.client.player;

public class LocalPlayer {
}
