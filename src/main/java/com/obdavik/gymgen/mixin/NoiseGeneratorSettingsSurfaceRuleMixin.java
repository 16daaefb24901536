package com.obdavik.gymgen.mixin;

import com.obdavik.gymgen.worldgen.surface.GymStructureSurfaceRuleSource;

import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every surface rule handed out by noise settings is wrapped, so gym blend entries on the noise
 * chunk can swap in the gym's surface palette. Already wrapped rules are returned unchanged.
 */
@Mixin(NoiseGeneratorSettings.class)
public abstract class NoiseGeneratorSettingsSurfaceRuleMixin {
    @Inject(method = "surfaceRule", at = @At("RETURN"), cancellable = true)
    private void gymgen$wrapSurfaceRule(CallbackInfoReturnable<SurfaceRules.RuleSource> cir) {
        cir.setReturnValue(GymStructureSurfaceRuleSource.wrap(cir.getReturnValue()));
    }
}
