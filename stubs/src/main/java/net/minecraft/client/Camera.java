// Stand-in for Minecraft's net.minecraft.client.Camera: where the view is (plain, written from the mod's calls).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 getPosition() {
        return position;
    }
}
