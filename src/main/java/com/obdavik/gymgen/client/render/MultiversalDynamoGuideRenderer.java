/*
 * Draws two client-side layers around a multiblock controller, both positioned relative to the
 * controller block, since a block entity renderer's pose starts at that block's origin. While the
 * controller's LIT property is true, each matching casing block gets pulsing emissive panels, and
 * a glowing dash with a fading trail circles a rectangular loop behind the controller. When the
 * block entity reports its structure guide as visible, every loaded required position that doesn't
 * match gets a translucent ghost of the expected block and a colored outline. Animation comes only
 * from game time plus partial tick, so no per-frame state is kept.
 */
package com.obdavik.gymgen.client.render;

import com.obdavik.gymgen.block.AbstractMachineBlock;
import com.obdavik.gymgen.block.entity.MultiversalDynamoControllerBlockEntity;
import com.obdavik.gymgen.multiblock.MultiversalDynamoStructure;
import com.obdavik.gymgen.registry.ModBlocks;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MultiversalDynamoGuideRenderer implements BlockEntityRenderer<MultiversalDynamoControllerBlockEntity> {
    /**
     * Opacity handed to GhostBlockRenderer for the ghost of each missing block.
     */
    private static final int GHOST_ALPHA = 96;
    /**
     * Pushes emissive panels just outside the block faces so they don't z-fight with the block's
     * own surface.
     */
    private static final float FACE_EPSILON = 0.004F;
    private static final int CASING_EFFECT_RGB = 0xBDEFFF;
    /**
     * Multiplier on casing panel alpha; side panels pulse between round(62*0.18)=11 and
     * round(148*0.18)=27.
     */
    private static final float CASING_EFFECT_ALPHA_SCALE = 0.18F;
    /**
     * Equals the perimeter of the loop in ringPosition: four edges of 6 blocks each.
     */
    private static final float DASH_PATH_LENGTH = 24.0F;
    /**
     * Divisor on elapsed ticks, so the head moves about 1.82 blocks per tick and one lap takes
     * 24*0.55=13.2 ticks.
     */
    private static final float DASH_SPEED = 0.55F;
    private static final float DASH_Y = 0.50F;
    private static final float DASH_HALF_WIDTH = 0.16F;
    /**
     * With DASH_SAMPLE_STEP, the 80 trail samples reach 80*0.12=9.6 blocks behind the head.
     */
    private static final int DASH_SEGMENTS = 80;
    private static final float DASH_SAMPLE_STEP = 0.12F;
    private static final int DASH_HEAD_RGB = 0xFFFFFF;
    private static final int DASH_TRAIL_RGB = 0x5AA8FF;
    /**
     * Position-and-color quads drawn with lightning (additive) blending, depth tested but writing
     * color only, and with culling off. Overlays therefore glow over the blocks behind them
     * without hiding each other, and show from both sides regardless of vertex winding.
     */
    private static final RenderType EMISSIVE_OVERLAY = RenderType.create(
            "gymgen_dynamo_emissive_overlay",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .setCullState(RenderStateShard.NO_CULL)
                    .createCompositeState(false));

    /**
     * Passed to GhostBlockRenderer to draw the ghost block models.
     */
    private final BlockRenderDispatcher blockRenderer;

    public MultiversalDynamoGuideRenderer(BlockEntityRendererProvider.Context context) {
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(
            MultiversalDynamoControllerBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay) {
        Level level = blockEntity.getLevel();
        // A block entity with no level has no neighbours to check and no game time, so nothing is
        // drawn.
        if (level == null) {
            return;
        }
        // Called before the guide check, so the running effects show whether or not the guide is
        // switched on.
        renderActiveEffects(blockEntity, level, partialTick, poseStack, bufferSource);
        if (!blockEntity.isStructureGuideVisible()) {
            return;
        }

        BlockPos controllerPos = blockEntity.getBlockPos();
        for (MultiversalDynamoStructure.Requirement requirement : MultiversalDynamoStructure.requirements(
                controllerPos,
                blockEntity.getBlockState())) {
            // The controller's own slot is skipped, and unloaded positions are skipped rather than
            // read.
            if (requirement.pos().equals(controllerPos) || !level.isLoaded(requirement.pos())) {
                continue;
            }
            BlockState actualState = level.getBlockState(requirement.pos());
            // Positions that already hold the right block get neither ghost nor outline.
            if (requirement.matches(actualState)) {
                continue;
            }
            // Offsets from the controller, because all drawing happens in the controller's block
            // space.
            int dx = requirement.pos().getX() - controllerPos.getX();
            int dy = requirement.pos().getY() - controllerPos.getY();
            int dz = requirement.pos().getZ() - controllerPos.getZ();
            // A position that must be air has no model to ghost, so it gets only the outline.
            if (!requirement.expectsAir()) {
                GhostBlockRenderer.renderBlock(
                        blockRenderer,
                        requirement.block().defaultBlockState(),
                        poseStack,
                        bufferSource,
                        GHOST_ALPHA,
                        dx,
                        dy,
                        dz);
            }
            // Any non-air block in a wrong slot counts as blocked and turns the outline red. This
            // includes something sitting where air is required.
            renderOutline(requirement.block(), !actualState.isAir(), poseStack, bufferSource, dx, dy, dz);
        }
    }

    private void renderActiveEffects(
            MultiversalDynamoControllerBlockEntity blockEntity,
            Level level,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource) {
        BlockState controllerState = blockEntity.getBlockState();
        // A missing LIT property is treated the same as unlit.
        if (!controllerState.hasProperty(AbstractMachineBlock.LIT) || !controllerState.getValue(AbstractMachineBlock.LIT)) {
            return;
        }
        long gameTime = level.getGameTime();
        // Falls back to NORTH so the dash loop still has an orientation if the state has no FACING
        // property.
        Direction facing = controllerState.hasProperty(AbstractMachineBlock.FACING)
                ? controllerState.getValue(AbstractMachineBlock.FACING)
                : Direction.NORTH;
        renderCorePartRecesses(level, blockEntity.getBlockPos(), controllerState, gameTime, partialTick, poseStack, bufferSource);
        renderInsideTubeDash(poseStack, bufferSource, facing, gameTime, partialTick);
    }

    private void renderCorePartRecesses(
            Level level,
            BlockPos controllerPos,
            BlockState controllerState,
            long gameTime,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource) {
        for (MultiversalDynamoStructure.Requirement requirement : MultiversalDynamoStructure.requirements(controllerPos, controllerState)) {
            // Only casing positions that are loaded and already hold the correct block get recess
            // panels.
            if (!isAnimatedCorePart(requirement.block()) || !level.isLoaded(requirement.pos())) {
                continue;
            }
            BlockState actualState = level.getBlockState(requirement.pos());
            if (!requirement.matches(actualState)) {
                continue;
            }
            int dx = requirement.pos().getX() - controllerPos.getX();
            int dy = requirement.pos().getY() - controllerPos.getY();
            int dz = requirement.pos().getZ() - controllerPos.getZ();
            float alphaScale = corePartAlphaScale(requirement.block());
            renderCorePartRecess(
                    poseStack, bufferSource, dx, dy, dz,
                    CASING_EFFECT_RGB,
                    gameTime + (requirement.pos().asLong() & 31L), partialTick, alphaScale);
        }
    }

    private static boolean isAnimatedCorePart(Block block) {
        // The only block that gets the recess animation; renderCorePartRecesses filters on this
        // test.
        return block == ModBlocks.DYNAMO_CASING.get();
    }

    private static float corePartAlphaScale(Block block) {
        if (block == ModBlocks.DYNAMO_CASING.get()) {
            return CASING_EFFECT_ALPHA_SCALE;
        }
        // Any other block gets a zero scale, which makes every panel alpha round to 0.
        return 0.0F;
    }

    private static void renderCorePartRecess(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int blockX,
            int blockY,
            int blockZ,
            int rgb,
            long gameTime,
            float partialTick,
            float alphaScale) {
        // Puts the same centered square, spanning 0.34375 to 0.65625 on both axes, on each of the
        // four side faces. The 2D data value (0 to 3) staggers each face's pulse by 4 ticks.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            renderFacingPanel(
                    poseStack, bufferSource, blockX, blockY, blockZ, direction,
                    0.34375F, 0.65625F,
                    0.34375F, 0.65625F,
                    rgb,
                    gameTime + direction.get2DDataValue() * 4L, partialTick, alphaScale);
        }
        // The top panel runs 17 ticks out of phase and at 72% of the side strength. For a casing
        // its alpha therefore spans round(48*0.1296)=6 to round(110*0.1296)=14.
        renderTopPanel(poseStack, bufferSource, blockX, blockY, blockZ, rgb,
                gameTime + 17L, partialTick, alphaScale * 0.72F);
    }

    private static void renderInsideTubeDash(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            Direction facing,
            long gameTime,
            float partialTick) {
        // Position of the head along the 24-block path. At gameTime 100 and partialTick 0:
        // 100/0.55=181.82, and 181.82 mod 24 gives a head of 13.82. The outer mod folds any
        // negative remainder back into range.
        float head = mod((float) (((gameTime + (double) partialTick) / DASH_SPEED) % DASH_PATH_LENGTH), DASH_PATH_LENGTH);
        // The side axis is clockwise from the facing, and the depth axis points away from the
        // front, so the loop lies behind the controller.
        Direction sideDirection = facing.getClockWise();
        Direction depthDirection = facing.getOpposite();
        for (int segment = 0; segment < DASH_SEGMENTS; segment++) {
            float distance = segment * DASH_SAMPLE_STEP;
            // Fade falls linearly from 1 at the head to 0 at 9.6 blocks back, and alpha follows
            // fade squared. At segment 40 (distance 4.8) fade is 0.5, alpha is round(37.5)=38 and
            // radius is 0.035+0.0475=0.0825.
            float fade = Math.max(0.0F, 1.0F - distance / (DASH_SEGMENTS * DASH_SAMPLE_STEP));
            int alpha = Math.min(190, Math.round(150.0F * fade * fade));
            // Near the tail alpha rounds to zero; for example segment 79 has fade 0.0125 and alpha
            // 0, so it draws nothing.
            if (alpha <= 0) {
                continue;
            }
            RingPosition position = ringPosition(head - distance);
            // Maps the loop's side and depth onto world X and Z, then adds 0.5 so the loop is
            // centred on the controller block's middle.
            float centerX = sideDirection.getStepX() * position.side()
                    + depthDirection.getStepX() * position.depth()
                    + 0.5F;
            float centerZ = sideDirection.getStepZ() * position.side()
                    + depthDirection.getStepZ() * position.depth()
                    + 0.5F;
            // At fade 0.5 each channel sits halfway, giving (173, 212, 255); the head itself is
            // pure white.
            int trailColor = blendRgb(DASH_TRAIL_RGB, DASH_HEAD_RGB, fade);
            float radius = 0.035F + fade * 0.095F;
            renderGlowCube(poseStack, bufferSource, centerX, DASH_Y, centerZ, radius, trailColor, alpha);

            // Sparkles sit on segments 0, 3, 6, 9 and 12, the five nearest the head. Sine and
            // cosine at different rates wobble them within DASH_HALF_WIDTH on both axes, at 55% of
            // the segment's alpha.
            if (segment < 15 && segment % 3 == 0) {
                double sparklePhase = (gameTime + (double) partialTick) * 0.53F + segment * 1.71F;
                float sparkleSide = (float) Math.sin(sparklePhase) * DASH_HALF_WIDTH;
                float sparkleDepth = (float) Math.cos(sparklePhase * 1.37F) * DASH_HALF_WIDTH;
                float sparkleX = centerX + sideDirection.getStepX() * sparkleSide + depthDirection.getStepX() * sparkleDepth;
                float sparkleZ = centerZ + sideDirection.getStepZ() * sparkleSide + depthDirection.getStepZ() * sparkleDepth;
                renderGlowCube(poseStack, bufferSource, sparkleX, DASH_Y + 0.10F * fade, sparkleZ,
                        0.018F + 0.022F * fade, DASH_HEAD_RGB, Math.round(alpha * 0.55F));
            }
        }
    }

    // Maps a distance along the dash path to a point on the rectangular loop behind the controller.
    private static RingPosition ringPosition(float pathDistance) {
        float distance = mod(pathDistance, DASH_PATH_LENGTH);
        // The four branches trace the corners (-3,1), (3,1), (3,7) and (-3,7) in turn. For
        // example, 13.82 falls in the third edge, giving side 3-1.82=1.18 and depth 7.
        if (distance < 6.0F) {
            return new RingPosition(-3.0F + distance, 1.0F);
        }
        if (distance < 12.0F) {
            return new RingPosition(3.0F, 1.0F + distance - 6.0F);
        }
        if (distance < 18.0F) {
            return new RingPosition(3.0F - (distance - 12.0F), 7.0F);
        }
        return new RingPosition(-3.0F, 7.0F - (distance - 18.0F));
    }

    /**
     * Offsets in blocks along the side and depth axes picked in renderInsideTubeDash.
     */
    private record RingPosition(float side, float depth) {
    }

    private static int blendRgb(int fromRgb, int toRgb, float amount) {
        // Blends each 8-bit channel linearly and repacks them as 0xRRGGBB. Amount is clamped to
        // 0..1 first, so the channels stay within 0..255.
        float clamped = Math.max(0.0F, Math.min(1.0F, amount));
        int fromR = (fromRgb >> 16) & 255;
        int fromG = (fromRgb >> 8) & 255;
        int fromB = fromRgb & 255;
        int toR = (toRgb >> 16) & 255;
        int toG = (toRgb >> 8) & 255;
        int toB = toRgb & 255;
        int r = Math.round(fromR + (toR - fromR) * clamped);
        int g = Math.round(fromG + (toG - fromG) * clamped);
        int b = Math.round(fromB + (toB - fromB) * clamped);
        return (r << 16) | (g << 8) | b;
    }

    private static float mod(float value, float divisor) {
        float result = value % divisor;
        // Java's % keeps the sign of the dividend, so -1.5 % 24 is -1.5; adding the divisor turns
        // it into 22.5.
        return result < 0.0F ? result + divisor : result;
    }

    private static void renderFacingPanel(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            float blockX,
            float blockY,
            float blockZ,
            Direction facing,
            float minX,
            float maxX,
            float minY,
            float maxY,
            int rgb,
            long gameTime,
            float partialTick,
            float alphaScale) {
        // Pulse runs from 0 to 1 with a period of 2π/0.31, about 20.3 ticks. Before scaling, alpha
        // swings from 62 to 148.
        float pulse = (float) ((Math.sin((gameTime + (double) partialTick) * 0.31D) + 1.0D) * 0.5D);
        int alpha = Math.min(220, Math.round((62.0F + pulse * 86.0F) * alphaScale));
        // Packs the computed alpha above the 24-bit RGB to form the ARGB value the vertices take.
        int color = (alpha << 24) | (rgb & 0xFFFFFF);
        VertexConsumer consumer = bufferSource.getBuffer(EMISSIVE_OVERLAY);
        PoseStack.Pose pose = poseStack.last();
        // For east and west faces the panel's X bounds lie along Z. South and west swap min and
        // max, so the panel appears mirrored to a viewer facing that side. The final branch
        // handles NORTH, the last horizontal direction the caller passes.
        if (facing == Direction.SOUTH) {
            float z = blockZ + 1.0F + FACE_EPSILON;
            quad(pose, consumer, color,
                    blockX + maxX, blockY + minY, z,
                    blockX + minX, blockY + minY, z,
                    blockX + minX, blockY + maxY, z,
                    blockX + maxX, blockY + maxY, z);
        } else if (facing == Direction.EAST) {
            float x = blockX + 1.0F + FACE_EPSILON;
            quad(pose, consumer, color,
                    x, blockY + minY, blockZ + minX,
                    x, blockY + minY, blockZ + maxX,
                    x, blockY + maxY, blockZ + maxX,
                    x, blockY + maxY, blockZ + minX);
        } else if (facing == Direction.WEST) {
            float x = blockX - FACE_EPSILON;
            quad(pose, consumer, color,
                    x, blockY + minY, blockZ + maxX,
                    x, blockY + minY, blockZ + minX,
                    x, blockY + maxY, blockZ + minX,
                    x, blockY + maxY, blockZ + maxX);
        } else {
            float z = blockZ - FACE_EPSILON;
            quad(pose, consumer, color,
                    blockX + minX, blockY + minY, z,
                    blockX + maxX, blockY + minY, z,
                    blockX + maxX, blockY + maxY, z,
                    blockX + minX, blockY + maxY, z);
        }
    }

    private static void renderTopPanel(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            float blockX,
            float blockY,
            float blockZ,
            int rgb,
            long gameTime,
            float partialTick,
            float alphaScale) {
        // A slower pulse than the side panels, with a period of about 24.2 ticks and a lower base
        // and swing.
        float pulse = (float) ((Math.sin((gameTime + (double) partialTick) * 0.26D) + 1.0D) * 0.5D);
        int alpha = Math.min(170, Math.round((48.0F + pulse * 62.0F) * alphaScale));
        int color = (alpha << 24) | (rgb & 0xFFFFFF);
        float min = 0.34375F;
        float max = 0.65625F;
        float y = blockY + 1.0F + FACE_EPSILON;
        quad(poseStack.last(), bufferSource.getBuffer(EMISSIVE_OVERLAY), color,
                blockX + min, y, blockZ + min,
                blockX + max, y, blockZ + min,
                blockX + max, y, blockZ + max,
                blockX + min, y, blockZ + max);
    }

    private static void renderGlowCube(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            float centerX,
            float centerY,
            float centerZ,
            float radius,
            int rgb,
            int alpha) {
        // Clamping alpha to 255 before shifting keeps it within the top byte of the packed color.
        if (alpha <= 0) {
            return;
        }
        int color = (Math.min(255, alpha) << 24) | (rgb & 0xFFFFFF);
        float x1 = centerX - radius;
        float x2 = centerX + radius;
        float y1 = centerY - radius;
        float y2 = centerY + radius;
        float z1 = centerZ - radius;
        float z2 = centerZ + radius;
        VertexConsumer consumer = bufferSource.getBuffer(EMISSIVE_OVERLAY);
        PoseStack.Pose pose = poseStack.last();
        // Six faces of an axis-aligned cube with the given half-size. The render type draws them
        // without culling, so all faces show.
        quad(pose, consumer, color, x1, y1, z1, x2, y1, z1, x2, y2, z1, x1, y2, z1);
        quad(pose, consumer, color, x2, y1, z2, x1, y1, z2, x1, y2, z2, x2, y2, z2);
        quad(pose, consumer, color, x1, y1, z2, x1, y1, z1, x1, y2, z1, x1, y2, z2);
        quad(pose, consumer, color, x2, y1, z1, x2, y1, z2, x2, y2, z2, x2, y2, z1);
        quad(pose, consumer, color, x1, y2, z1, x2, y2, z1, x2, y2, z2, x1, y2, z2);
        quad(pose, consumer, color, x1, y1, z2, x2, y1, z2, x2, y1, z1, x1, y1, z1);
    }

    private static void quad(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            int color,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2,
            float x3,
            float y3,
            float z3,
            float x4,
            float y4,
            float z4) {
        vertex(pose, consumer, color, x1, y1, z1);
        vertex(pose, consumer, color, x2, y2, z2);
        vertex(pose, consumer, color, x3, y3, z3);
        vertex(pose, consumer, color, x4, y4, z4);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, int color, float x, float y, float z) {
        // Transforms the point by the current pose and sets its packed ARGB color.
        consumer.addVertex(pose, x, y, z).setColor(color);
    }

    private void renderOutline(
            Block expectedBlock,
            boolean blocked,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int dx,
            int dy,
            int dz) {
        // Blocked slots show red at 0.95 alpha; empty ones use the expected block's color at 0.68.
        float[] color = blocked
                ? new float[] {1.0F, 0.24F, 0.22F}
                : colorFor(expectedBlock);
        GhostBlockRenderer.renderOutline(
                poseStack,
                bufferSource,
                dx,
                dy,
                dz,
                color[0],
                color[1],
                color[2],
                blocked ? 0.95F : 0.68F);
    }

    /**
     * Returns a fresh RGB array per call. Any block not listed here, including an expected-air
     * slot, gets the grey-blue default.
     */
    private static float[] colorFor(Block block) {
        if (block == ModBlocks.DIMENSIONAL_COIL.get()) {
            return new float[] {0.18F, 0.94F, 1.0F};
        }
        if (block == ModBlocks.ANCHOR_PYLON.get()) {
            return new float[] {1.0F, 0.72F, 0.22F};
        }
        if (block == ModBlocks.DYNAMO_FUEL_INPUT.get()) {
            return new float[] {0.78F, 0.48F, 1.0F};
        }
        if (block == ModBlocks.DYNAMO_ENERGY_OUTPUT.get()) {
            return new float[] {0.24F, 1.0F, 0.82F};
        }
        return new float[] {0.54F, 0.64F, 0.80F};
    }

    @Override
    public boolean shouldRender(MultiversalDynamoControllerBlockEntity blockEntity, Vec3 cameraPos) {
        // Draws only while the controller's centre is within getViewDistance blocks of the camera.
        return Vec3.atCenterOf(blockEntity.getBlockPos()).closerThan(cameraPos, getViewDistance());
    }

    @Override
    public int getViewDistance() {
        return 96;
    }

    @Override
    public AABB getRenderBoundingBox(MultiversalDynamoControllerBlockEntity blockEntity) {
        // Extends the culling box 9 blocks in every direction. This keeps the dash loop, whose far
        // edge sits 7 blocks behind the controller, from being culled when the controller itself
        // is off-screen.
        return new AABB(blockEntity.getBlockPos()).inflate(9.0D);
    }
}
