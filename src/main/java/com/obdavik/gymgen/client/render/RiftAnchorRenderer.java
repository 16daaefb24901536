/*
 * Draws a rift entity as a stack of camera-facing textured quads that cross-fades between two
 * keyframes held side by side in one texture. render works out time-based oscillators, a danger
 * level from the entity's remaining ticks and a billboard orientation. It then calls
 * renderRiftKeyframe twice with complementary alpha weights. Each call draws the same fixed
 * sequence of layers, and each layer helper fetches its buffer and ends in addTexturedQuad, which
 * picks the keyframe half of the texture. Every helper reads the top of the shared PoseStack, so
 * each push must be matched by a pop.
 */
package com.obdavik.gymgen.client.render;

import com.obdavik.gymgen.entity.RiftAnchorEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class RiftAnchorRenderer extends EntityRenderer<RiftAnchorEntity> {
    /**
     * Tear texture used by most layers; addTexturedQuad samples its left or right half as the two
     * animation keyframes.
     */
    private static final ResourceLocation RIFT_TEAR_TEXTURE = ResourceLocation.fromNamespaceAndPath("gymgen",
            "textures/effect/rift/rift_tentacle_keyframes.png");
    /**
     * Second texture, sampled only by the chroma overlay and the innermost core layer, with the
     * same two-keyframe layout.
     */
    private static final ResourceLocation RIFT_CHROMA_TEXTURE = ResourceLocation.fromNamespaceAndPath("gymgen",
            "textures/effect/rift/rift_tentacle_chroma.png");
    /**
     * Base quad size in blocks before tier and layer scaling; each layer multiplies these by its
     * own factor, and the result is halved into half extents.
     */
    private static final float RIFT_WIDTH = 3.7F;
    private static final float RIFT_HEIGHT = 7.4F;
    /**
     * Height of the quad centre above the entity origin, shared by the pose translation and the
     * pitch calculation so the tilt is aimed from the real centre.
     */
    private static final float RIFT_VERTICAL_OFFSET = 4.35F;
    /**
     * Growth per tier above the first: tier 3 gives 1 + 2 * 0.055 = 1.11.
     */
    private static final float TIER_SCALE_STEP = 0.055F;

    /**
     * The raw camera elevation is multiplied by PITCH_DAMPING and then clamped to plus or minus
     * MAX_PITCH_RADIANS, so the rift tilts only slightly toward a camera above or below it.
     */
    private static final float MAX_PITCH_RADIANS = 0.10F;
    private static final float PITCH_DAMPING = 0.18F;
    /**
     * Angular speeds in radians per tick, applied to the entity age; BREATH_SPEED gives one cycle
     * every 2π / 0.022 ≈ 286 ticks. The *_DANGER_SPEED values are scaled by danger and added, so
     * those oscillators quicken as the rift nears its end.
     */
    private static final float BREATH_SPEED = 0.022F;
    private static final float HALO_PULSE_SPEED = 0.030F;
    private static final float SHIMMER_SPEED = 0.075F;
    private static final float SHIMMER_DANGER_SPEED = 0.020F;
    private static final float CORE_PULSE_SPEED = 0.038F;
    private static final float CORE_DANGER_SPEED = 0.025F;
    private static final float CORE_DRIFT_X_SPEED = 0.017F;
    private static final float CORE_DRIFT_Y_SPEED = 0.013F;
    private static final float SWAY_SPEED = 0.012F;
    private static final float KEYFRAME_BLEND_SPEED = 0.055F;

    /**
     * Tint colours packed as 0xRRGGBB; addTexturedQuad unpacks each byte into a channel from 0 to
     * 1.
     */
    private static final int HALO_DEEP = 0x180729;
    private static final int HALO_MID = 0x4A0FA0;
    private static final int HALO_BRIGHT = 0xA340FF;
    private static final int CORE_HOT = 0xE6A8FF;
    private static final int CORE_BRIGHT = 0xC560FF;
    private static final int DEPTH_SHADOW = 0x12051E;
    private static final int DEPTH_INDIGO = 0x25105A;
    /**
     * Packed light value with maximum block and sky light, written on every vertex so surrounding
     * darkness does not dim the rift.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int WHITE = 0xFFFFFF;

    public RiftAnchorRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Both set to zero so no ground shadow is drawn under the rift.
        this.shadowRadius = 0.0F;
        this.shadowStrength = 0.0F;
    }

    @Override
    public void render(RiftAnchorEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        // The fractional age keeps every oscillator smooth between ticks.
        float age = entity.tickCount + partialTick;
        float pulse = entity.emissionPulseScale(partialTick);
        // Share of the lifetime already used; Math.max keeps the divisor at 1 or more when total
        // ticks is zero. With 300 of 1200 ticks remaining, progress is 0.75. The clamp below keeps
        // danger in 0..1 if remaining exceeds total or drops below zero.
        float progress = 1.0F - entity.getRemainingTicks() / Math.max(1.0F, entity.getTotalTicks());
        float danger = Mth.clamp(progress, 0.0F, 1.0F);
        // Dims every layer during the entity's cleanup window.
        float alphaScale = entity.isCleanupWindow() ? 0.78F : 1.0F;
        Camera camera = entityRenderDispatcher.camera;
        Vec3 camPos = camera.getPosition();

        // Offset from the rift to the camera; dy is measured from the raised quad centre, not the
        // entity's feet.
        double dx = camPos.x - entity.getX();
        double dz = camPos.z - entity.getZ();
        double dy = camPos.y - (entity.getY() + RIFT_VERTICAL_OFFSET);
        // Floored at 1.0E-3 so the pitch atan2 always gets a positive horizontal term; with the
        // camera straight above, raw pitch nears π/2 and the clamp below caps it.
        double horizontalDist = Math.max(1.0E-3, Math.sqrt(dx * dx + dz * dz));
        // Rotating about Y by atan2(dx, dz) turns the quad's +Z face toward the camera in the
        // horizontal plane.
        float yaw = (float) Mth.atan2(dx, dz);
        float rawPitch = (float) Mth.atan2(dy, horizontalDist);
        // Example: a camera 10 blocks above at 10 blocks horizontal distance gives raw pitch
        // 0.785, damped to 0.141, then clamped to 0.10.
        float pitch = Mth.clamp(rawPitch * PITCH_DAMPING, -MAX_PITCH_RADIANS, MAX_PITCH_RADIANS);

        // The form 0.5 + 0.5 * sin maps each pulse to 0..1; the phase offsets keep the oscillators
        // from peaking together.
        float slowBreath = 0.5F + 0.5F * Mth.sin(age * BREATH_SPEED);
        float haloPulse = 0.5F + 0.5F * Mth.sin(age * HALO_PULSE_SPEED + 1.3F);
        float shimmer = 0.5F + 0.5F * Mth.sin(age * (SHIMMER_SPEED + danger * SHIMMER_DANGER_SPEED));
        float corePulse = 0.5F + 0.5F * Mth.sin(age * (CORE_PULSE_SPEED + danger * CORE_DANGER_SPEED));
        // Drifts are signed offsets in blocks, up to ±0.045 sideways and ±0.105 vertically,
        // applied only to the core layers.
        float coreDriftX = Mth.sin(age * CORE_DRIFT_X_SPEED + 0.7F) * 0.045F;
        float coreDriftY = Mth.sin(age * CORE_DRIFT_Y_SPEED + 2.1F) * 0.105F;
        // Roll in degrees, at most ±0.22.
        float swayDeg = Mth.sin(age * SWAY_SPEED) * 0.22F;
        // Raised cosine that rises from 0 at age 0 to 1 near age 57 ticks (π / 0.055) and falls
        // back, so the two keyframe weights always sum to alphaScale.
        float keyframeBlend = 0.5F - 0.5F * Mth.cos(age * KEYFRAME_BLEND_SPEED);
        // Tiers 0 and 1 both give scale 1 because of the max.
        float tierScale = 1.0F + Math.max(0, entity.getRiftTier() - 1) * TIER_SCALE_STEP;

        // Order matters: translate to the centre first so rotation and scale pivot there, then
        // apply yaw, pitch and roll, then uniform scale.
        poseStack.pushPose();
        poseStack.translate(0.0, RIFT_VERTICAL_OFFSET, 0.0);
        poseStack.mulPose(Axis.YP.rotation(yaw));
        poseStack.mulPose(Axis.XP.rotation(pitch));
        poseStack.mulPose(Axis.ZP.rotationDegrees(swayDeg));
        poseStack.scale(tierScale, tierScale, tierScale);

        // Cross-fade between the two texture keyframes
        renderRiftKeyframe(poseStack, bufferSource, slowBreath, haloPulse, shimmer, corePulse, pulse, danger,
                coreDriftX, coreDriftY, alphaScale * (1.0F - keyframeBlend), 0);
        renderRiftKeyframe(poseStack, bufferSource, slowBreath, haloPulse, shimmer, corePulse, pulse, danger,
                coreDriftX, coreDriftY, alphaScale * keyframeBlend, 1);

        // Restored before the base call, so the base renderer sees the entity pose without the
        // rift transforms.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Draws one full keyframe pass; alphaScale is this keyframe's share of the cross-fade, and
     * every layer multiplies its own alpha by it.
     */
    private static void renderRiftKeyframe(PoseStack poseStack, MultiBufferSource bufferSource, float slowBreath,
            float haloPulse, float shimmer, float corePulse, float pulse, float danger, float coreDriftX,
            float coreDriftY, float alphaScale, int textureFrame) {
        // Skips the whole pass when its weight is negligible; near age 0, for example, only frame
        // 0 is drawn.
        if (alphaScale <= 0.001F) {
            return;
        }
        // Layer order fixes draw order within the pass; z offsets run from -0.16 behind the main
        // quad to 0.24 in front of it.
        renderBackHalo(poseStack, bufferSource, slowBreath, haloPulse, pulse, danger, alphaScale, textureFrame);
        renderTextureEcho(poseStack, bufferSource, slowBreath, shimmer, alphaScale, textureFrame);
        renderDepthShell(poseStack, bufferSource, slowBreath, alphaScale, textureFrame);
        renderMainTexture(poseStack, bufferSource, slowBreath, pulse, alphaScale, textureFrame);
        renderShimmerOverlay(poseStack, bufferSource, shimmer, pulse, alphaScale, textureFrame);
        renderCoreGlow(poseStack, bufferSource, corePulse, pulse, danger, coreDriftX, coreDriftY, alphaScale,
                textureFrame);
        renderChromaOverlay(poseStack, bufferSource, shimmer, pulse, danger, alphaScale, textureFrame);
    }

    /**
     * Three enlarged quads behind the tear: two dim tinted layers use the translucent entity type
     * and one brighter layer uses the eyes type, with alpha rising with haloPulse, pulse and
     * danger. With all three at 0, the deep layer's alpha is 0.22 times alphaScale.
     */
    private static void renderBackHalo(PoseStack poseStack, MultiBufferSource bufferSource, float slowBreath,
            float haloPulse, float pulse, float danger, float alphaScale, int textureFrame) {
        VertexConsumer softConsumer = bufferSource.getBuffer(RenderType.entityTranslucent(RIFT_TEAR_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();

        renderTexturedHaloLayer(softConsumer, pose, matrix, RIFT_WIDTH * (1.18F + slowBreath * 0.05F + haloPulse * 0.03F),
                RIFT_HEIGHT * (1.12F + slowBreath * 0.03F), -0.16F, HALO_DEEP, (0.22F + haloPulse * 0.07F + pulse * 0.05F) * alphaScale,
                textureFrame);
        renderTexturedHaloLayer(softConsumer, pose, matrix, RIFT_WIDTH * (1.10F + slowBreath * 0.04F + haloPulse * 0.03F),
                RIFT_HEIGHT * (1.07F + slowBreath * 0.03F), -0.10F, HALO_MID, (0.30F + haloPulse * 0.08F + pulse * 0.08F + danger * 0.03F) * alphaScale,
                textureFrame);
        // Fetched only after the soft layers are written, because asking for another type ends
        // the soft batch.
        VertexConsumer brightConsumer = bufferSource.getBuffer(RenderType.eyes(RIFT_TEAR_TEXTURE));
        renderTexturedHaloLayer(brightConsumer, pose, matrix, RIFT_WIDTH * (1.04F + pulse * 0.03F),
                RIFT_HEIGHT * (1.03F + pulse * 0.03F), -0.04F, HALO_BRIGHT, (0.10F + haloPulse * 0.10F + pulse * 0.12F + danger * 0.04F) * alphaScale,
                textureFrame);
    }

    /**
     * Single, slightly enlarged copy just behind the main quad at z -0.02 that breathes with
     * slowBreath.
     */
    private static void renderTextureEcho(PoseStack poseStack, MultiBufferSource bufferSource, float slowBreath,
            float shimmer, float alphaScale, int textureFrame) {
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(RIFT_TEAR_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();
        renderTexturedHaloLayer(consumer, pose, matrix, RIFT_WIDTH * (1.02F + slowBreath * 0.03F),
                RIFT_HEIGHT * (1.01F + slowBreath * 0.03F), -0.02F, HALO_BRIGHT, (0.20F + slowBreath * 0.08F + shimmer * 0.06F) * alphaScale,
                textureFrame);
    }

    /**
     * The untinted tear itself at z 0.02, scaled by 1 + 0.018 * slowBreath + 0.020 * pulse, which
     * is 3.8% larger when both are 1.
     */
    private static void renderMainTexture(PoseStack poseStack, MultiBufferSource bufferSource, float slowBreath,
            float pulse, float alphaScale, int textureFrame) {
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(RIFT_TEAR_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();
        float width = RIFT_WIDTH * (1.0F + slowBreath * 0.018F + pulse * 0.020F);
        float height = RIFT_HEIGHT * (1.0F + slowBreath * 0.018F + pulse * 0.020F);
        addTexturedQuad(consumer, pose, matrix, width * 0.5F, height * 0.5F, 0.020F, WHITE, alphaScale, textureFrame);
    }

    /**
     * Two faint shells set 0.14 to either side and angled 8 degrees in opposite directions, adding
     * side depth behind the main quad; they share one buffer because no other type is requested
     * between them.
     */
    private static void renderDepthShell(PoseStack poseStack, MultiBufferSource bufferSource, float slowBreath,
            float alphaScale, int textureFrame) {
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(RIFT_TEAR_TEXTURE));
        renderAngledShell(poseStack, consumer, -0.14F, -8.0F, RIFT_WIDTH * (0.92F + slowBreath * 0.018F),
                RIFT_HEIGHT * (0.99F + slowBreath * 0.014F), DEPTH_SHADOW, 0.045F * alphaScale, textureFrame);
        renderAngledShell(poseStack, consumer, 0.14F, 8.0F, RIFT_WIDTH * (0.90F + slowBreath * 0.018F),
                RIFT_HEIGHT * (0.98F + slowBreath * 0.014F), DEPTH_INDIGO, 0.055F * alphaScale, textureFrame);
    }

    /**
     * Front-most layer at z 0.24, using the chroma texture; its alpha reaches 0.90 times
     * alphaScale when shimmer, pulse and danger are all 1, before the clamp in addTexturedQuad.
     */
    private static void renderChromaOverlay(PoseStack poseStack, MultiBufferSource bufferSource, float shimmer,
            float pulse, float danger, float alphaScale, int textureFrame) {
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(RIFT_CHROMA_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();
        float width = RIFT_WIDTH * (1.006F + shimmer * 0.010F + pulse * 0.010F);
        float height = RIFT_HEIGHT * (1.006F + shimmer * 0.010F + pulse * 0.010F);
        float alpha = (0.62F + shimmer * 0.16F + pulse * 0.07F + danger * 0.05F) * alphaScale;
        addTexturedQuad(consumer, pose, matrix, width * 0.5F, height * 0.5F, 0.240F, WHITE, alpha, textureFrame);
    }

    /**
     * Two additive eyes-type layers in front of the main quad; the hotter one is smaller and sits
     * further forward at z 0.09.
     */
    private static void renderShimmerOverlay(PoseStack poseStack, MultiBufferSource bufferSource, float shimmer,
            float pulse, float alphaScale, int textureFrame) {
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.eyes(RIFT_TEAR_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();

        renderTexturedHaloLayer(consumer, pose, matrix, RIFT_WIDTH * (1.0F + shimmer * 0.035F + pulse * 0.02F),
                RIFT_HEIGHT * (1.0F + shimmer * 0.03F + pulse * 0.02F), 0.060F, CORE_BRIGHT,
                (0.08F + shimmer * 0.08F + pulse * 0.11F) * alphaScale, textureFrame);
        renderTexturedHaloLayer(consumer, pose, matrix, RIFT_WIDTH * (0.96F + shimmer * 0.02F),
                RIFT_HEIGHT * (0.97F + shimmer * 0.02F), 0.090F, CORE_HOT,
                (0.04F + shimmer * 0.05F + pulse * 0.07F) * alphaScale, textureFrame);
    }

    /**
     * Drifting inner glow; the push and pop around the drift translation keep it from reaching
     * later layers or the next keyframe pass.
     */
    private static void renderCoreGlow(PoseStack poseStack, MultiBufferSource bufferSource, float corePulse,
            float pulse, float danger, float coreDriftX, float coreDriftY, float alphaScale, int textureFrame) {
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.eyes(RIFT_TEAR_TEXTURE));
        poseStack.pushPose();
        poseStack.translate(coreDriftX, coreDriftY, 0.0F);
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();

        renderTexturedHaloLayer(consumer, pose, matrix, RIFT_WIDTH * (0.58F + corePulse * 0.045F + pulse * 0.035F),
                RIFT_HEIGHT * (0.68F + corePulse * 0.040F + pulse * 0.035F), 0.120F, CORE_BRIGHT,
                (0.15F + corePulse * 0.14F + pulse * 0.14F + danger * 0.02F) * alphaScale, textureFrame);
        renderTexturedHaloLayer(consumer, pose, matrix, RIFT_WIDTH * (0.36F + corePulse * 0.035F + pulse * 0.030F),
                RIFT_HEIGHT * (0.46F + corePulse * 0.035F + pulse * 0.030F), 0.150F, CORE_HOT,
                (0.12F + corePulse * 0.17F + pulse * 0.12F + danger * 0.03F) * alphaScale, textureFrame);
        // Fetched after the tear layers for the same reason as the bright halo.
        VertexConsumer chromaConsumer = bufferSource.getBuffer(RenderType.eyes(RIFT_CHROMA_TEXTURE));
        renderTexturedHaloLayer(chromaConsumer, pose, matrix, RIFT_WIDTH * (0.42F + corePulse * 0.028F + pulse * 0.026F),
                RIFT_HEIGHT * (0.58F + corePulse * 0.030F + pulse * 0.026F), 0.180F, WHITE,
                (0.08F + corePulse * 0.16F + pulse * 0.10F) * alphaScale, textureFrame);
        poseStack.popPose();
    }

    /**
     * Converts full width and height into the half extents that addTexturedQuad expects.
     */
    private static void renderTexturedHaloLayer(VertexConsumer consumer, PoseStack.Pose pose, Matrix4f matrix, float width,
            float height, float z, int color, float alpha, int textureFrame) {
        addTexturedQuad(consumer, pose, matrix, width * 0.5F, height * 0.5F, z, color, alpha, textureFrame);
    }

    /**
     * Its own push and pop keep the side offset, the 0.08 push back and the yaw local to this
     * shell; the quad then sits a further 0.05 back along its rotated axis.
     */
    private static void renderAngledShell(PoseStack poseStack, VertexConsumer consumer, float xOffset, float yawDegrees,
            float width, float height, int color, float alpha, int textureFrame) {
        poseStack.pushPose();
        poseStack.translate(xOffset, 0.0F, -0.08F);
        poseStack.mulPose(Axis.YP.rotationDegrees(yawDegrees));
        PoseStack.Pose pose = poseStack.last();
        addTexturedQuad(consumer, pose, pose.pose(), width * 0.5F, height * 0.5F, -0.050F, color, alpha, textureFrame);
        poseStack.popPose();
    }

    private static void addColoredQuad(VertexConsumer consumer, Matrix4f matrix, float halfWidth, float halfHeight, float z,
            int color, float alpha) {
        float red = ((color >> 16) & 255) / 255.0F;
        float green = ((color >> 8) & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;
        float clampedAlpha = Mth.clamp(alpha, 0.0F, 1.0F);
        consumer.addVertex(matrix, -halfWidth, -halfHeight, z).setColor(red, green, blue, clampedAlpha);
        consumer.addVertex(matrix, halfWidth, -halfHeight, z).setColor(red, green, blue, clampedAlpha);
        consumer.addVertex(matrix, halfWidth, halfHeight, z).setColor(red, green, blue, clampedAlpha);
        consumer.addVertex(matrix, -halfWidth, halfHeight, z).setColor(red, green, blue, clampedAlpha);
    }

    /**
     * Emits one quad centred on the local origin at depth z, with corners bottom-left,
     * bottom-right, top-right, top-left. V runs from 1 at the bottom to 0 at the top so the image
     * stands upright, and any textureFrame other than 0 selects the right half.
     */
    private static void addTexturedQuad(VertexConsumer consumer, PoseStack.Pose pose, Matrix4f matrix, float halfWidth,
            float halfHeight, float z, int color, float alpha, int textureFrame) {
        float red = ((color >> 16) & 255) / 255.0F;
        float green = ((color >> 8) & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;
        // Layer formulas add several terms, so the clamp keeps vertex alpha within 0..1.
        float clampedAlpha = Mth.clamp(alpha, 0.0F, 1.0F);
        // The texture holds two keyframes side by side; pick the left or right half
        float uMin = textureFrame == 0 ? 0.0F : 0.5F;
        float uMax = textureFrame == 0 ? 0.5F : 1.0F;
        addTexturedVertex(consumer, pose, matrix, -halfWidth, -halfHeight, z, uMin, 1.0F, red, green, blue, clampedAlpha);
        addTexturedVertex(consumer, pose, matrix, halfWidth, -halfHeight, z, uMax, 1.0F, red, green, blue, clampedAlpha);
        addTexturedVertex(consumer, pose, matrix, halfWidth, halfHeight, z, uMax, 0.0F, red, green, blue, clampedAlpha);
        addTexturedVertex(consumer, pose, matrix, -halfWidth, halfHeight, z, uMin, 0.0F, red, green, blue, clampedAlpha);
    }

    /**
     * Writes each attribute the entity render types take: colour, UV, no hurt overlay, full-bright
     * light, and a +Z normal transformed by the pose.
     */
    private static void addTexturedVertex(VertexConsumer consumer, PoseStack.Pose pose, Matrix4f matrix, float x, float y,
            float z, float u, float v, float red, float green, float blue, float alpha) {
        consumer.addVertex(matrix, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    /**
     * The quads reach well past the entity's own box, so the rift is also drawn when that box is
     * outside the frustum but a box inflated by 12 blocks on each axis is visible.
     */
    @Override
    public boolean shouldRender(RiftAnchorEntity entity, Frustum camera, double camX, double camY, double camZ) {
        return super.shouldRender(entity, camera, camX, camY, camZ)
                || camera.isVisible(entity.getBoundingBox().inflate(12.0, 12.0, 12.0));
    }

    /**
     * The layer helpers bind their textures directly through their render types; this value is
     * only what the base renderer asks for.
     */
    @Override
    public ResourceLocation getTextureLocation(RiftAnchorEntity entity) {
        return RIFT_TEAR_TEXTURE;
    }
}
