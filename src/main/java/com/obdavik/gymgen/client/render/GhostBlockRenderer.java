package com.obdavik.gymgen.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Structure-guide drawing shared by the machine renderers. Offsets are in blocks from the pose
 * stack's origin, which the callers keep at their block entity's corner.
 */
public final class GhostBlockRenderer {
    /**
     * Ghosts are shrunk slightly about the cell centre so they never share a face plane with a
     * block that already sits there.
     */
    private static final float GHOST_SCALE = 0.98F;
    /**
     * Outlines are grown slightly so their lines stay visible over the faces of a placed block.
     */
    private static final double OUTLINE_GROWTH = 0.002D;

    private GhostBlockRenderer() {
    }

    /**
     * Draws the block's model see-through, full bright, with alpha 0-255.
     */
    public static void renderBlock(BlockRenderDispatcher dispatcher, BlockState state, PoseStack poseStack,
            MultiBufferSource bufferSource, int alpha, int dx, int dy, int dz) {
        renderTintedBlock(dispatcher, state, poseStack, bufferSource, alpha, 0xFFFFFF, dx, dy, dz);
    }

    /**
     * Like renderBlock, with the model's colours multiplied by rgb (0xRRGGBB) for a coloured glow.
     */
    public static void renderTintedBlock(BlockRenderDispatcher dispatcher, BlockState state, PoseStack poseStack,
            MultiBufferSource bufferSource, int alpha, int rgb, int dx, int dy, int dz) {
        // Every render type the model asks for is redirected to the translucent buffer, so the
        // alpha written by the wrapper is actually blended.
        VertexConsumer translucent = bufferSource.getBuffer(RenderType.translucent());
        MultiBufferSource ghostSource = renderType -> new TintedVertexConsumer(translucent, rgb & 0xFFFFFF, alpha);
        poseStack.pushPose();
        poseStack.translate(dx + 0.5F, dy + 0.5F, dz + 0.5F);
        poseStack.scale(GHOST_SCALE, GHOST_SCALE, GHOST_SCALE);
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        dispatcher.renderSingleBlock(state, poseStack, ghostSource, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    /**
     * Draws the twelve edges of the cell at the offset, colour and alpha in 0-1.
     */
    public static void renderOutline(PoseStack poseStack, MultiBufferSource bufferSource, int dx, int dy, int dz,
            float red, float green, float blue, float alpha) {
        LevelRenderer.renderLineBox(poseStack, bufferSource.getBuffer(RenderType.lines()),
                dx - OUTLINE_GROWTH, dy - OUTLINE_GROWTH, dz - OUTLINE_GROWTH,
                dx + 1.0D + OUTLINE_GROWTH, dy + 1.0D + OUTLINE_GROWTH, dz + 1.0D + OUTLINE_GROWTH,
                red, green, blue, alpha);
    }

    /**
     * Passes every vertex through, multiplying its colour by the tint and its alpha by alpha / 255.
     */
    private record TintedVertexConsumer(VertexConsumer delegate, int rgb, int alpha) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            this.delegate.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int vertexAlpha) {
            this.delegate.setColor(
                    red * ((this.rgb >> 16) & 0xFF) / 255,
                    green * ((this.rgb >> 8) & 0xFF) / 255,
                    blue * (this.rgb & 0xFF) / 255,
                    vertexAlpha * this.alpha / 255);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            this.delegate.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            this.delegate.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            this.delegate.setNormal(x, y, z);
            return this;
        }
    }
}
