// Stand-in for Minecraft's net.minecraft.client.Camera: skeleton, written from the mod's calls.
package net.minecraft.client;

public class Camera {
}
