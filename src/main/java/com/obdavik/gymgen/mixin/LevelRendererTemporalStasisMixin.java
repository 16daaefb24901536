/*
 * Rewrites the partial-tick argument that renderLevel passes to each renderEntity call, so the
 * value used to interpolate every entity's pose comes from TemporalStasisClient.renderPartialTick
 * instead of the frame's shared value.
 */
package com.obdavik.gymgen.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.obdavik.gymgen.client.TemporalStasisClient;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Draws entities frozen by a temporal stasis at their pinned pose: the partial tick of each
 * per-entity render call goes through TemporalStasisClient.renderPartialTick.
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererTemporalStasisMixin {
    /**
     * index 4 is the float after the entity and the three camera doubles; the handler lists the
     * whole renderEntity parameter list to receive every argument, and only its return value
     * replaces that float.
     */
    @ModifyArg(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;renderEntity(Lnet/minecraft/world/entity/Entity;DDDFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;)V"),
            index = 4)
    private float gymgen$stasisPartialTick(Entity entity, double cameraX, double cameraY, double cameraZ, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource) {
        return TemporalStasisClient.renderPartialTick(entity, partialTick);
    }
}
