// Stand-in for Minecraft's net.minecraft.client.renderer.culling.Frustum: the view volume (no culling: everything is visible; plain, written from the mod's calls).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
