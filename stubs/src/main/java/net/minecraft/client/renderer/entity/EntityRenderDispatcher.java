// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: holds the camera entity renderers draw for (plain, written from the mod's calls).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;

public class EntityRenderDispatcher {
    public Camera camera = new Camera();
}
