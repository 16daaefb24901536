// Stand-in for Minecraft's net.minecraft.client.Minecraft: skeleton, written from the mod's calls.
package net.minecraft.client;

public class Minecraft {
}
