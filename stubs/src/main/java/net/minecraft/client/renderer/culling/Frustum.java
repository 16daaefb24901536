// Stand-in for Minecraft's net.minecraft.client.renderer.culling.Frustum: skeleton, written from the mod's calls.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
