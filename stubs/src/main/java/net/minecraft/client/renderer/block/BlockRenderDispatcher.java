// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher: draws a block as a plain white unit cube (no models; plain, written from the mod's calls).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /** Six faces, four vertices each, at the pose's origin; air draws nothing. */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (state.isAir()) {
            return;
        }
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.solid());
        PoseStack.Pose pose = poseStack.last();
        for (Direction face : Direction.values()) {
            int nx = face.getStepX();
            int ny = face.getStepY();
            int nz = face.getStepZ();
            for (int corner = 0; corner < 4; corner++) {
                // The two in-face coordinates walk the square (0,0) (1,0) (1,1) (0,1); the third sits on the face.
                float s = corner == 1 || corner == 2 ? 1 : 0;
                float t = corner >= 2 ? 1 : 0;
                float x = nx != 0 ? (nx > 0 ? 1 : 0) : s;
                float y = ny != 0 ? (ny > 0 ? 1 : 0) : (nx != 0 ? s : t);
                float z = nz != 0 ? (nz > 0 ? 1 : 0) : t;
                consumer.addVertex(pose, x, y, z).setColor(0xFFFFFFFF).setUv(s, t).setOverlay(packedOverlay)
                        .setLight(packedLight).setNormal(pose, nx, ny, nz);
            }
        }
    }
}
