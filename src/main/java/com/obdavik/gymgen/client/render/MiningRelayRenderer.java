/*
 * Draws a mining relay block entity each frame. It first shows a ghost guide for any structure
 * blocks that are missing. Then, while the relay reports itself active on the client and has an
 * essence type, it draws two vertical beams reaching the build limit and the world bottom, a
 * pulse, four short horizontal lasers and antenna towers on every loaded antenna block. Three maps
 * keyed by block position carry animation state from frame to frame: when extension began, when
 * retraction began and the last beam colour. Because of them, switching off plays a 14-tick
 * retraction in the old colour before the entries are dropped. Beams use a memoized translucent
 * beacon-shader render type, antennas use a textured cutout type with sampled world light, and all
 * boxes are built from six quads through shared vertex writers.
 */
package com.obdavik.gymgen.client.render;

import com.obdavik.gymgen.block.entity.MiningRelayBlockEntity;
import com.obdavik.gymgen.machine.DimensionEssenceResolver;
import com.obdavik.gymgen.machine.EssenceType;
import com.obdavik.gymgen.multiblock.MiningRelayStructure;
import com.obdavik.gymgen.registry.ModBlocks;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One instance serves every relay drawn through it, so the maps below hold entries for many relays
 * at once, each keyed by an immutable copy of that relay's position.
 */
public final class MiningRelayRenderer implements BlockEntityRenderer<MiningRelayBlockEntity> {
    // Half-widths of the beam layers.
    private static final float RELAY_CORE_RADIUS = 0.18F;
    /**
     * Boxes are centred on 0.5, so the relay glow spans 0.04 to 0.96 across the block and the 0.18
     * core spans 0.32 to 0.68.
     */
    private static final float RELAY_GLOW_RADIUS = 0.46F;
    private static final float LASER_CORE_RADIUS = 0.055F;
    private static final float LASER_GLOW_RADIUS = 0.14F;

    // Texture sheet regions for the antenna parts.
    private static final ResourceLocation ANTENNA_TEXTURE = ResourceLocation.fromNamespaceAndPath("gymgen",
            "textures/block/mining/mining_antenna/mining_antenna_sheet_on.png");
    /**
     * All antenna parts read the lower half of the sheet in V, and U is split into sixths: body in
     * the first, mast in the second, cap in the third.
     */
    private static final float ANTENNA_PART_V0 = 0.5F;
    private static final float ANTENNA_PART_V1 = 1.0F;
    private static final float ANTENNA_BODY_U0 = 0F;
    private static final float ANTENNA_BODY_U1 = 1F / 6F;
    private static final float ANTENNA_MAST_U0 = 1F / 6F;
    private static final float ANTENNA_MAST_U1 = 2F / 6F;
    private static final float ANTENNA_CAP_U0 = 2F / 6F;
    private static final float ANTENNA_CAP_U1 = 3F / 6F;
    /**
     * The bulb reads a small separate rectangle, 2/48 of the sheet wide and 2/32 tall, whose V
     * range overrides ANTENNA_PART_V0/V1.
     */
    private static final float ANTENNA_LIGHT_U0 = 43F / 48F;
    private static final float ANTENNA_LIGHT_U1 = 45F / 48F;
    private static final float ANTENNA_LIGHT_V0 = 27F / 32F;
    private static final float ANTENNA_LIGHT_V1 = 29F / 32F;
    /**
     * Packed light with both block and sky light at 15, since each 16-bit half holds its level
     * shifted left by four bits.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    // Blinking-bulb parameters.
    private static final int ANTENNA_BLINK_PERIOD_TICKS = 36;
    private static final int ANTENNA_BLINK_FLASH_DURATION_TICKS = 3;
    // Pause between the two flashes of a double blink.
    private static final int ANTENNA_BLINK_FLASH_GAP_TICKS = 4;
    private static final float ANTENNA_LIGHT_HOT_SCALE = 3.05F;
    /**
     * Dims each channel of the beam colour for the unlit bulb, for example 200 becomes
     * round(124.0) = 124.
     */
    private static final float ANTENNA_LIGHT_IDLE_SCALE = 0.62F;
    /**
     * Alpha bytes OR-ed onto a 24-bit colour: 0xCC is 204 of 255 for the idle glass, 0xFF for the
     * lit glass, 0xC0 is 192 for the larger aura.
     */
    private static final int ANTENNA_LIGHT_IDLE_ALPHA = 0xCC000000;
    private static final int ANTENNA_LIGHT_HOT_ALPHA = 0xFF000000;
    private static final int ANTENNA_LIGHT_FLASH_ALPHA = 0xC0000000;
    // Minimum block light for the unlit bulb.
    private static final int ANTENNA_IDLE_BLOCK_LIGHT = 9;

    // Alpha of the ghost blocks in the structure guide.
    private static final int GHOST_ALPHA = 96;

    /**
     * Util.memoize builds one render type per texture and returns the cached instance afterwards,
     * so every call with BeaconRenderer.BEAM_LOCATION yields the same type. The type uses block
     * vertex format quads with a 1536-byte buffer, translucent blending, a less-or-equal depth
     * test, writes to both colour and depth, and draws into the weather target.
     */
    private static final Function<ResourceLocation, RenderType> SHADER_SAFE_BEAM = Util.memoize(texture -> RenderType.create(
            "gymgen_depth_laser_beam",
            DefaultVertexFormat.BLOCK,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.RENDERTYPE_BEACON_BEAM_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
                    .setOutputState(RenderStateShard.WEATHER_TARGET)
                    .createCompositeState(false)));

    /**
     * Used only by the structure guide to draw ghost copies of the expected block states.
     */
    private final BlockRenderDispatcher blockRenderer;
    /**
     * Game time at which each relay's towers began to extend. An entry also marks that the relay
     * was last drawn as active, which the inactive branch of render uses to start a retraction.
     */
    private final Map<BlockPos, Long> antennaExtensionStartTimes = new HashMap<>();
    /**
     * Game time at which each relay's towers began to retract. The entry is removed once the
     * towers are fully down or when the relay becomes active again.
     */
    private final Map<BlockPos, Long> antennaRetractionStartTimes = new HashMap<>();
    /**
     * Last beam colour per relay as 24-bit RGB without alpha, so the retracting towers keep the
     * colour they had while active.
     */
    private final Map<BlockPos, Integer> lastKnownAntennaColors = new HashMap<>();

    public MiningRelayRenderer(BlockEntityRendererProvider.Context context) {
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    /**
     * The structure guide comes first, then a small state machine. Inactive relays may only play
     * out a retraction, and active relays with an essence type draw the pulse, beams, towers and
     * lasers in that order.
     */
    @Override
    public void render(MiningRelayBlockEntity blockEntity,
                       float partialTick,
                       PoseStack poseStack,
                       MultiBufferSource bufferSource,
                       int packedLight,
                       int packedOverlay) {
        // Called before the level and activity checks, so the guide also shows while the relay is
        // inactive.
        renderStructureGuide(blockEntity, poseStack, bufferSource);

        Level level = blockEntity.getLevel();
        // Without a level nothing can be timed, so any animation state for this position is
        // discarded.
        if (level == null) {
            BlockPos posClean = blockEntity.getBlockPos().immutable();
            antennaExtensionStartTimes.remove(posClean);
            antennaRetractionStartTimes.remove(posClean);
            lastKnownAntennaColors.remove(posClean);
            return;
        }
        // The key must be immutable because a position that changes after insertion would no
        // longer find its map entry.
        BlockPos posKey = blockEntity.getBlockPos().immutable();
        long gameTime = level.getGameTime();

        if (!blockEntity.isClientActive()) {
            // Inactive: no beams, only the antenna retraction is played.
            boolean wasExtending = antennaExtensionStartTimes.remove(posKey) != null;
            Long retractionStart = antennaRetractionStartTimes.get(posKey);
            // Retraction starts only on the first inactive frame after an active one. A relay that
            // was never seen active has neither entry and draws no towers.
            if (wasExtending && retractionStart == null) {
                antennaRetractionStartTimes.put(posKey, gameTime);
                retractionStart = gameTime;
            }
            if (retractionStart != null) {
                // Progress runs over 14 ticks. For example, 7 ticks after the start with
                // partialTick 0 gives 0.5, which the smoothstep keeps at 0.5, so the towers are
                // half extended.
                float retractionProgress = Math.min(1F, Math.max(0F,
                        (gameTime - retractionStart.longValue() + partialTick) / 14F));
                float easedRetraction = retractionProgress * retractionProgress
                        * (3F - 2F * retractionProgress);
                float extension = 1F - easedRetraction;
                // Once the towers are essentially down, the retraction and colour entries are
                // dropped, so finished relays leave nothing in the maps. A missing colour falls
                // back to white.
                if (extension > 0.001F) {
                    int savedColor = lastKnownAntennaColors.getOrDefault(posKey, 0xFFFFFF).intValue();
                    renderAntennaTowers(blockEntity, poseStack, bufferSource, savedColor, gameTime, extension);
                } else {
                    antennaRetractionStartTimes.remove(posKey);
                    lastKnownAntennaColors.remove(posKey);
                }
            }
            return;
        }

        // Cancels a retraction still in progress. The extension entry was removed when the relay
        // went inactive, so computeIfAbsent below restarts the growth from the fully retracted
        // height.
        antennaRetractionStartTimes.remove(posKey);

        EssenceType essenceType = blockEntity.getClientEssenceType();
        // Without an essence type no colour is stored and no extension start is recorded, so no
        // towers appear until one is known.
        if (essenceType == null) {
            return;
        }
        // Alpha is masked off so that later code can OR its own alpha byte onto the colour.
        int color = DimensionEssenceResolver.beamColor(essenceType) & 0xFFFFFF;
        lastKnownAntennaColors.put(posKey, color);

        // Track when this relay started extending its towers.
        long beginTime = antennaExtensionStartTimes.computeIfAbsent(posKey, __ -> gameTime);

        // Smoothstep(3t^2-2t^3) easing over 14 ticks: starts slow, accelerates, decelerates (~0.7 s).
        float t = Math.min(1F, Math.max(0F, (gameTime - beginTime + partialTick) / 14F));
        // For example, t = 0.25 eases to 0.0625 × 2.5 = 0.15625, which gives the slow start of the
        // smoothstep.
        float extension = t * t * (3F - 2F * t);

        // For example, with a maximum build height of 320 and the relay at y = 64 this is 255. The
        // beam below starts at 1.01 with height 254.99, so its top is 256 above the relay, at y =
        // 320. Math.max keeps the height at least 1.
        int upHeight = Math.max(1,
                level.getMaxBuildHeight() - blockEntity.getBlockPos().getY() - 1);
        // With a minimum build height of -64 and the relay at y = 64 this is 128, so the lower
        // beam runs from -128 to -0.01 relative to the relay, which is from the world bottom to
        // just under the block.
        int downHeight = Math.max(1,
                blockEntity.getBlockPos().getY() - level.getMinBuildHeight());
        MiningMachinePulseRenderers.renderRelayPulse(blockEntity, poseStack, bufferSource,
                color, gameTime, partialTick);
        // Both vertical beams share this consumer because the memoized type is the same instance
        // for both.
        VertexConsumer beamConsumer = bufferSource.getBuffer(SHADER_SAFE_BEAM.apply(BeaconRenderer.BEAM_LOCATION));
        // Vertical beams up to the build limit and down to the world bottom.
        renderRelayBeaconBeam(poseStack, beamConsumer, gameTime, partialTick, 1.01F, upHeight - 0.01F, color);
        renderRelayBeaconBeam(poseStack, beamConsumer, gameTime, partialTick, -downHeight, downHeight - 0.01F, color);
        renderAntennaTowers(blockEntity, poseStack, bufferSource, color, gameTime, extension);
        // The buffer is requested again here because renderAntennaTowers has asked the same source
        // for other render types in between.
        renderLaserBeams(poseStack, bufferSource.getBuffer(SHADER_SAFE_BEAM.apply(BeaconRenderer.BEAM_LOCATION)),
                color, gameTime, partialTick);
    }

    /**
     * Walks the structure requirements around the relay. Each loaded position whose block does not
     * match gets a translucent ghost of the expected state and an outline. Unloaded positions are
     * skipped without being read.
     */
    private void renderStructureGuide(MiningRelayBlockEntity blockEntity, PoseStack poseStack,
                                      MultiBufferSource bufferSource) {
        Level level = blockEntity.getLevel();
        if (level == null || !blockEntity.isStructureGuideVisible()) {
            return;
        }
        BlockPos relayPos = blockEntity.getBlockPos();
        for (MiningRelayStructure.Requirement requirement : MiningRelayStructure.requirements(
                relayPos, blockEntity.getBlockState())) {
            if (!level.isLoaded(requirement.pos())) {
                continue;
            }
            BlockState actualState = level.getBlockState(requirement.pos());
            if (requirement.matches(actualState)) {
                continue;
            }
            // The pose stack is at the relay's origin, so the ghost and outline are placed by
            // offsets relative to the relay.
            int dx = requirement.pos().getX() - relayPos.getX();
            int dy = requirement.pos().getY() - relayPos.getY();
            int dz = requirement.pos().getZ() - relayPos.getZ();
            GhostBlockRenderer.renderBlock(blockRenderer, requirement.state(), poseStack,
                    bufferSource, GHOST_ALPHA, dx, dy, dz);
            // The outline is marked blocked when something other than air occupies the spot, which
            // switches it to red.
            renderGuideOutline(requirement.state().getBlock(), !actualState.isAir(),
                    poseStack, bufferSource, dx, dy, dz);
        }
    }

    /**
     * Draws one tower at each antenna position that is loaded and holds the mining antenna block.
     * The fixed base box stays put, while every upper part is interpolated by towerY between the
     * base top and its full height. The bulb colour and light follow the shared blink cycle.
     */
    private void renderAntennaTowers(MiningRelayBlockEntity blockEntity,
                                     PoseStack poseStack,
                                     MultiBufferSource bufferSource,
                                     int color,
                                     long gameTime,
                                     float extension) {
        Level level = blockEntity.getLevel();
        if (level == null) {
            return;
        }
        // -1 is 0xFFFFFFFF, opaque white, so the antenna texture is drawn without a tint.
        int textureColor = -1;
        for (BlockPos antennaPos : MiningRelayStructure.antennaPositions(blockEntity.getBlockPos())) {
            if (!level.isLoaded(antennaPos)
                    || !level.getBlockState(antennaPos).is(ModBlocks.MINING_ANTENNA.get())) {
                continue;
            }
            // Double-blink: two quick flashes followed by a long pause.
        int blinkPhase = Math.floorMod((int) gameTime, ANTENNA_BLINK_PERIOD_TICKS);
        int firstFlashEnd = ANTENNA_BLINK_FLASH_DURATION_TICKS;
        int secondFlashStart = firstFlashEnd + ANTENNA_BLINK_FLASH_GAP_TICKS;
        int secondFlashEnd = secondFlashStart + ANTENNA_BLINK_FLASH_DURATION_TICKS;
        // With a period of 36, a flash of 3 and a gap of 4, the bulb is lit on phases 0–2 and 7–9,
        // which is 6 of every 36 ticks.
        boolean blinkOn = blinkPhase < firstFlashEnd
                || (blinkPhase >= secondFlashStart && blinkPhase < secondFlashEnd);
            // Horizontal offset to the antenna's block centre, measured from the relay, because
            // the pose stack is at the relay's origin.
            float ax = antennaPos.getX() - blockEntity.getBlockPos().getX() + 0.5F;
            float az = antennaPos.getZ() - blockEntity.getBlockPos().getZ() + 0.5F;
            // Light is sampled at the antenna's own position, so towers take on the brightness of
            // their surroundings.
            int antennaLight = LevelRenderer.getLightColor(level, antennaPos);
            poseStack.pushPose();
            poseStack.translate(ax, 0F, az);
            // A no-cull type keeps faces visible from either side.
            VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(ANTENNA_TEXTURE));
            // The base box is not passed through towerY, so it stays in place at every extension.
            renderAntennaBox(poseStack, consumer, textureColor, antennaLight,
                    -0.24F, 0.76F, -0.24F, 0.24F, 0.96F, 0.24F,
                    ANTENNA_BODY_U0, ANTENNA_BODY_U1);
            // At extension 0 every upper part collapses to 0.96, the top of the base, and at 1
            // each reaches its listed height.
            renderAntennaBox(poseStack, consumer, textureColor, antennaLight,
                    -0.18F, towerY(0.96F, extension), -0.18F, 0.18F, towerY(1.28F, extension), 0.18F,
                    ANTENNA_BODY_U0, ANTENNA_BODY_U1);
            renderAntennaBox(poseStack, consumer, textureColor, antennaLight,
                    -0.10F, towerY(1.22F, extension), -0.10F, 0.10F, towerY(1.82F, extension), 0.10F,
                    ANTENNA_MAST_U0, ANTENNA_MAST_U1);
            renderAntennaBox(poseStack, consumer, textureColor, antennaLight,
                    -0.16F, towerY(1.78F, extension), -0.16F, 0.16F, towerY(1.96F, extension), 0.16F,
                    ANTENNA_CAP_U0, ANTENNA_CAP_U1);
            renderAntennaBox(poseStack, consumer, textureColor, antennaLight,
                    -0.04F, towerY(1.92F, extension), -0.04F, 0.04F, towerY(2.03F, extension), 0.04F,
                    ANTENNA_MAST_U0, ANTENNA_MAST_U1);
            // Bulb: brightened beam colour while lit, dimmed colour otherwise.
            int bulbRgb = blinkOn
                    ? brightenColor(color, ANTENNA_LIGHT_HOT_SCALE)
                    : scaleColor(color, ANTENNA_LIGHT_IDLE_SCALE);
            // A lit bulb ignores world light. An unlit one keeps at least block light 9 through
            // softBulbLight.
            int bulbLight = blinkOn ? FULL_BRIGHT : softBulbLight(antennaLight);
            // The bulb uses its own small texture region, tinted with the bulb colour at full
            // alpha.
            renderAntennaBox(poseStack, consumer, opaque(bulbRgb), bulbLight,
                    -0.085F, towerY(2.01F, extension), -0.085F,
                    0.085F, towerY(2.13F, extension), 0.085F,
                    ANTENNA_LIGHT_U0, ANTENNA_LIGHT_U1,
                    ANTENNA_LIGHT_V0, ANTENNA_LIGHT_V1);
            // Untextured glass shell around the bulb.
            VertexConsumer glass = bufferSource.getBuffer(RenderType.lightning());
            // The glass is drawn slightly wider than the bulb (0.086 against 0.085), so it
            // encloses it.
            int glassColor = (blinkOn ? ANTENNA_LIGHT_HOT_ALPHA : ANTENNA_LIGHT_IDLE_ALPHA) | bulbRgb;
            renderSolidBulbBox(poseStack, glass, glassColor,
                    -0.086F, towerY(2.01F, extension), -0.086F,
                    0.086F, towerY(2.13F, extension), 0.086F);
            // Larger aura only while the bulb is lit.
            if (blinkOn) {
                renderSolidBulbBox(poseStack, glass, ANTENNA_LIGHT_FLASH_ALPHA | bulbRgb,
                        -0.108F, towerY(2.00F, extension), -0.108F,
                        0.108F, towerY(2.145F, extension), 0.108F);
            }
            // Pops the pose pushed for this antenna, so the next antenna's translate starts again
            // from the relay origin.
            poseStack.popPose();
        }
    }

    /**
     * Linear interpolation from the base top at 0.96. For example, a target of 1.82 at extension
     * 0.5 gives 0.96 + 0.86 × 0.5 = 1.39.
     */
    private static float towerY(float targetY, float extension) {
        return 0.96F + (targetY - 0.96F) * extension;
    }

    /**
     * RGB components in the 0 to 1 range for the guide outlines.
     */
    private static final float[] GREEN_GUIDE = {0.20F, 0.95F, 1.0F};
    private static final float[] PINK_GUIDE = {0.84F, 0.58F, 1.0F};
    private static final float[] RED_GUIDE = {1.0F, 0.24F, 0.22F};

    private void renderGuideOutline(Block expectedBlock, boolean blocked, PoseStack poseStack,
                                    MultiBufferSource bufferSource, int dx, int dy, int dz) {
        // Blocked outlines are red at alpha 0.95. The others use the colour of the expected block
        // at 0.68.
        float[] color = blocked ? RED_GUIDE : colorFor(expectedBlock);
        GhostBlockRenderer.renderOutline(poseStack, bufferSource, dx, dy, dz,
                color[0], color[1], color[2], blocked ? 0.95F : 0.68F);
    }

    /**
     * Antennas get their own fixed colour, laser chargers use green, and every other block uses
     * pink.
     */
    private static float[] colorFor(Block block) {
        if (block == ModBlocks.MINING_ANTENNA.get()) {
            return new float[] {0.55F, 0.78F, 0.82F};
        }
        if (block == ModBlocks.LASER_CHARGER.get()) {
            return GREEN_GUIDE;
        }
        return PINK_GUIDE;
    }

    /**
     * Draws a glow box around a core box. Scroll is the negated game time modulo 32, divided by 8,
     * so it sweeps from 0 down to just above -4. For example, time 40.5 gives 8.5 / 8 = 1.0625, so
     * scroll is -1.0625. The V span is twice the absolute height, and the core scrolls 1.5 times
     * as fast as the glow.
     */
    private static void renderRelayBeaconBeam(PoseStack poseStack, VertexConsumer consumer,
                                              long gameTime, float partialTick,
                                              float yOffset, float height, int color) {
        float scroll = -(float) ((gameTime + (double) partialTick) % 32F) / 8F;
        float minY = yOffset;
        float maxY = yOffset + height;
        float length = Math.max(1F, Math.abs(height)) * 2F;
        int coreColor = 0xFF000000 | color;
        // 0x99 is alpha 153 of 255, so the glow is partly transparent while the core is opaque.
        int glowColor = 0x99000000 | color;
        renderAnimatedBeamBox(poseStack, consumer, glowColor,
                0.5F - RELAY_GLOW_RADIUS, minY,
                0.5F - RELAY_GLOW_RADIUS,
                0.5F + RELAY_GLOW_RADIUS, maxY,
                0.5F + RELAY_GLOW_RADIUS,
                scroll, scroll + length);
        renderAnimatedBeamBox(poseStack, consumer, coreColor,
                0.5F - RELAY_CORE_RADIUS, minY,
                0.5F - RELAY_CORE_RADIUS,
                0.5F + RELAY_CORE_RADIUS, maxY,
                0.5F + RELAY_CORE_RADIUS,
                scroll * 1.5F, scroll * 1.5F + length);
    }

    /**
     * Draws four two-block beams along the negative and positive X and Z axes, meeting at the
     * block centre. Each beam is a glow box around a core box, and the scroll sign differs per
     * beam, which changes the direction its texture runs.
     */
    private void renderLaserBeams(PoseStack poseStack, VertexConsumer consumer, int color,
                                  long gameTime, float partialTick) {
        float scroll = -(float) ((gameTime + (double) partialTick) % 32F) / 8F;
        int coreColor = 0xFF000000 | color;
        int glowColor = 0x99000000 | color;

        // Two-block beams towards the four sides, each a glow layer around a core.
        renderLaserBeam(poseStack, consumer, glowColor, 0.36F, 0.44F, -1.5F, 0.64F, 0.71999997F, 0.5F, scroll);
        renderLaserBeam(poseStack, consumer, coreColor, 0.445F, 0.525F, -1.5F, 0.555F, 0.635F, 0.5F, scroll * 1.5F);
        renderLaserBeam(poseStack, consumer, glowColor, 0.36F, 0.44F, 0.5F, 0.64F, 0.71999997F, 2.5F, -scroll);
        renderLaserBeam(poseStack, consumer, coreColor, 0.445F, 0.525F, 0.5F, 0.555F, 0.635F, 2.5F, -scroll * 1.5F);
        renderLaserBeam(poseStack, consumer, glowColor, -1.5F, 0.44F, 0.36F, 0.5F, 0.71999997F, 0.64F, -scroll);
        renderLaserBeam(poseStack, consumer, coreColor, -1.5F, 0.525F, 0.445F, 0.5F, 0.635F, 0.555F, -scroll * 1.5F);
        renderLaserBeam(poseStack, consumer, glowColor, 0.5F, 0.44F, 0.36F, 2.5F, 0.71999997F, 0.64F, scroll);
        renderLaserBeam(poseStack, consumer, coreColor, 0.5F, 0.525F, 0.445F, 2.5F, 0.635F, 0.555F, scroll * 1.5F);
    }

    /**
     * The V span is twice the longest side of the box. For a two-block beam that is 4, so the
     * texture repeats the same number of times along every laser.
     */
    private void renderLaserBeam(PoseStack poseStack, VertexConsumer consumer, int color,
                                 float minX, float minY, float minZ,
                                 float maxX, float maxY, float maxZ,
                                 float scroll) {
        float length = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ)) * 2F;
        renderAnimatedBeamBox(poseStack, consumer, color, minX, minY, minZ, maxX, maxY, maxZ,
                scroll, scroll + length);
    }

    /**
     * Emits the top, bottom, north, south, west and east faces in that order, each with U and V
     * covering the full 0 to 1 range through the short quad overload.
     */
    private static void renderBeamBox(PoseStack poseStack, VertexConsumer consumer, int color,
                                  float minX, float minY, float minZ,
                                  float maxX, float maxY, float maxZ) {
        PoseStack.Pose pose = poseStack.last();
        quad(pose, consumer, color, minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ);
        quad(pose, consumer, color, minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ, minX, minY, minZ);
        quad(pose, consumer, color, minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ);
        quad(pose, consumer, color, maxX, minY, maxZ, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ);
        quad(pose, consumer, color, minX, minY, maxZ, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ);
        quad(pose, consumer, color, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
    }

    /**
     * Defaults the texture region to the antenna body.
     */
    private static void renderAntennaBox(PoseStack poseStack, VertexConsumer consumer, int color,
                                         int packedLight,
                                         float minX, float minY, float minZ,
                                         float maxX, float maxY, float maxZ) {
        renderAntennaBox(poseStack, consumer, color, packedLight, minX, minY, minZ, maxX, maxY, maxZ,
                ANTENNA_BODY_U0, ANTENNA_BODY_U1);
    }

    // Every face of the box uses the same texture region.
    private static void renderAntennaBox(PoseStack poseStack, VertexConsumer consumer, int color,
                                         int packedLight,
                                         float minX, float minY, float minZ,
                                         float maxX, float maxY, float maxZ,
                                         float minU, float maxU) {
        renderAntennaBox(poseStack, consumer, color, packedLight, minX, minY, minZ,
                maxX, maxY, maxZ, minU, maxU, ANTENNA_PART_V0, ANTENNA_PART_V1);
    }

    /**
     * Emits the same six faces as the beam boxes. Each face maps the whole given UV rectangle, so
     * a part shows the same texture on all sides.
     */
    private static void renderAntennaBox(PoseStack poseStack, VertexConsumer consumer, int color,
                                         int packedLight,
                                         float minX, float minY, float minZ,
                                         float maxX, float maxY, float maxZ,
                                         float minU, float maxU,
                                         float minV, float maxV) {
        PoseStack.Pose pose = poseStack.last();
        quadAntenna(pose, consumer, color, packedLight, minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ, minU, maxU, minV, maxV);
        quadAntenna(pose, consumer, color, packedLight, minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ, minX, minY, minZ, minU, maxU, minV, maxV);
        quadAntenna(pose, consumer, color, packedLight, minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ, minU, maxU, minV, maxV);
        quadAntenna(pose, consumer, color, packedLight, maxX, minY, maxZ, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ, minU, maxU, minV, maxV);
        quadAntenna(pose, consumer, color, packedLight, minX, minY, maxZ, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ, minU, maxU, minV, maxV);
        quadAntenna(pose, consumer, color, packedLight, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minU, maxU, minV, maxV);
    }

    /**
     * Same six faces as renderBeamBox, but V comes from the caller so the texture can scroll. U
     * still spans 0 to 1 on every face.
     */
    private static void renderAnimatedBeamBox(PoseStack poseStack, VertexConsumer consumer, int color,
                                          float minX, float minY, float minZ,
                                          float maxX, float maxY, float maxZ,
                                          float minV, float maxV) {
        PoseStack.Pose pose = poseStack.last();
        quad(pose, consumer, color, minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ, minV, maxV);
        quad(pose, consumer, color, minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ, minX, minY, minZ, minV, maxV);
        quad(pose, consumer, color, minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ, minV, maxV);
        quad(pose, consumer, color, maxX, minY, maxZ, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ, minV, maxV);
        quad(pose, consumer, color, minX, minY, maxZ, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ, minV, maxV);
        quad(pose, consumer, color, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minV, maxV);
    }

    // Untextured box: only position and colour per vertex.
    private static void renderSolidBulbBox(PoseStack poseStack, VertexConsumer consumer, int color,
                                           float minX, float minY, float minZ,
                                           float maxX, float maxY, float maxZ) {
        PoseStack.Pose pose = poseStack.last();
        quadSolid(pose, consumer, color, minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ);
        quadSolid(pose, consumer, color, minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ, minX, minY, minZ);
        quadSolid(pose, consumer, color, minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ);
        quadSolid(pose, consumer, color, maxX, minY, maxZ, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ);
        quadSolid(pose, consumer, color, minX, minY, maxZ, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ);
        quadSolid(pose, consumer, color, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
    }

    /**
     * Uses the full 0 to 1 V range.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer consumer, int color,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2,
                             float x3, float y3, float z3,
                             float x4, float y4, float z4) {
        quad(pose, consumer, color, x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4, 0F, 1F);
    }

    /**
     * Corners map in order to (minU, minV), (maxU, minV), (maxU, maxV) and (minU, maxV), so the
     * first and second corners share the top texture edge.
     */
    private static void quadAntenna(PoseStack.Pose pose, VertexConsumer consumer, int color,
                                     int packedLight,
                                     float x1, float y1, float z1,
                                     float x2, float y2, float z2,
                                     float x3, float y3, float z3,
                                     float x4, float y4, float z4,
                                     float minU, float maxU,
                                     float minV, float maxV) {
        vertexAntenna(pose, consumer, color, packedLight, x1, y1, z1, minU, minV);
        vertexAntenna(pose, consumer, color, packedLight, x2, y2, z2, maxU, minV);
        vertexAntenna(pose, consumer, color, packedLight, x3, y3, z3, maxU, maxV);
        vertexAntenna(pose, consumer, color, packedLight, x4, y4, z4, minU, maxV);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer consumer, int color,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2,
                             float x3, float y3, float z3,
                             float x4, float y4, float z4,
                             float minV, float maxV) {
        // U runs from 0 to 1 across each face and V comes from the caller.
        vertex(pose, consumer, color, x1, y1, z1, 0F, minV);
        vertex(pose, consumer, color, x2, y2, z2, 1F, minV);
        vertex(pose, consumer, color, x3, y3, z3, 1F, maxV);
        vertex(pose, consumer, color, x4, y4, z4, 0F, maxV);
    }

    /**
     * Beam vertices always use full-bright light, so the beams look the same in darkness. The
     * normal points up on every face.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, int color,
                               float x, float y, float z, float u, float v) {
        consumer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(pose, 0F, 1F, 0F);
    }

    /**
     * Unlike the beam vertices, these take the caller's packed light, so antennas follow the world
     * light or the bulb's chosen light.
     */
    private static void vertexAntenna(PoseStack.Pose pose, VertexConsumer consumer, int color,
                                      int packedLight,
                                      float x, float y, float z, float u, float v) {
        consumer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, 0F, 1F, 0F);
    }

    private static void quadSolid(PoseStack.Pose pose, VertexConsumer consumer, int color,
                                  float x1, float y1, float z1,
                                  float x2, float y2, float z2,
                                  float x3, float y3, float z3,
                                  float x4, float y4, float z4) {
        vertexSolid(pose, consumer, color, x1, y1, z1);
        vertexSolid(pose, consumer, color, x2, y2, z2);
        vertexSolid(pose, consumer, color, x3, y3, z3);
        vertexSolid(pose, consumer, color, x4, y4, z4);
    }

    private static void vertexSolid(PoseStack.Pose pose, VertexConsumer consumer, int color,
                                    float x, float y, float z) {
        consumer.addVertex(pose, x, y, z).setColor(color);
    }

    // Scales the colour so its brightest channel reaches full intensity while the
    // hue is kept; black becomes white. The scale argument is not used.
    private static int brightenColor(int rgb, float scale) {
        // Example: 0x4080C0 has a maximum channel of 192, so the scale is 255 / 192 ≈ 1.328 and
        // the result is 85, 170, 255, which is 0x55AAFF.
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;
        int max = Math.max(red, Math.max(green, blue));
        if (max <= 0) {
            return 0xFFFFFF;
        }
        float huePreservingScale = 255F / max;
        return scaleColor(rgb, huePreservingScale);
    }

    /**
     * Adds full alpha to a 24-bit colour.
     */
    private static int opaque(int rgb) {
        return 0xFF000000 | rgb;
    }

    private static int scaleColor(int rgb, float scale) {
        // Reads only the low 24 bits, so any alpha is dropped. Each channel is rounded and capped
        // at 255.
        int red = Math.min(255, Math.round(((rgb >> 16) & 0xFF) * scale));
        int green = Math.min(255, Math.round(((rgb >> 8) & 0xFF) * scale));
        int blue = Math.min(255, Math.round((rgb & 0xFF) * scale));
        return (red << 16) | (green << 8) | blue;
    }

    // Raises the block light to at least ANTENNA_IDLE_BLOCK_LIGHT and keeps the sky light.
    private static int softBulbLight(int packedLight) {
        // For example, block light 4 with sky light 15 becomes block light 9 with sky light 15.
        // Light already at 9 or above is left unchanged.
        return LightTexture.pack(Math.max(ANTENNA_IDLE_BLOCK_LIGHT, LightTexture.block(packedLight)),
                LightTexture.sky(packedLight));
    }

    @Override
    public boolean shouldRenderOffScreen(MiningRelayBlockEntity blockEntity) {
        // Keeps the beams drawn when the relay's own block is outside the view, since they reach
        // far beyond it.
        return true;
    }

    @Override
    public int getViewDistance() {
        // shouldRender() applies this as a horizontal distance.
        return 256;
    }

    @Override
    public boolean shouldRender(MiningRelayBlockEntity blockEntity, Vec3 cameraPos) {
        // Both points have Y zeroed, so only horizontal distance counts. A camera 300 blocks above
        // the relay and 10 blocks away sideways still renders it.
        return Vec3.atCenterOf(blockEntity.getBlockPos()).multiply(1D, 0D, 1D)
                .closerThan(cameraPos.multiply(1D, 0D, 1D), getViewDistance());
    }

    @Override
    public AABB getRenderBoundingBox(MiningRelayBlockEntity blockEntity) {
        // Three blocks around the relay horizontally, the whole build height vertically.
        int x = blockEntity.getBlockPos().getX();
        int z = blockEntity.getBlockPos().getZ();
        // A box seven blocks wide, from x - 3 to x + 4, contains the lasers, which reach from -1.5
        // to 2.5 relative to the relay's origin. Vertically it spans the level's full build height
        // so the beams are not culled.
        return new AABB(x - 3D, blockEntity.getLevel().getMinBuildHeight(), z - 3D,
                x + 4D, blockEntity.getLevel().getMaxBuildHeight(), z + 4D);
    }
}
