// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: the static world-drawing helpers the mod calls (no lighting; plain, written from the mod's calls).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class LevelRenderer {
    private LevelRenderer() {
    }

    /** Lighting is not simulated: every position is fully lit. */
    public static int getLightColor(BlockGetter level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }

    /** The 12 edges of the box as line segments (two vertices each). */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        float[] xs = {(float) minX, (float) maxX};
        float[] ys = {(float) minY, (float) maxY};
        float[] zs = {(float) minZ, (float) maxZ};
        PoseStack.Pose pose = poseStack.last();
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(pose, consumer, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], 1, 0, 0, red, green, blue, alpha);
                line(pose, consumer, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], 0, 1, 0, red, green, blue, alpha);
                line(pose, consumer, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], 0, 0, 1, red, green, blue, alpha);
            }
        }
    }

    private static void line(PoseStack.Pose pose, VertexConsumer consumer, float x1, float y1, float z1, float x2, float y2, float z2,
            float nx, float ny, float nz, float red, float green, float blue, float alpha) {
        consumer.addVertex(pose, x1, y1, z1).setColor(red, green, blue, alpha).setNormal(pose, nx, ny, nz);
        consumer.addVertex(pose, x2, y2, z2).setColor(red, green, blue, alpha).setNormal(pose, nx, ny, nz);
    }
}
