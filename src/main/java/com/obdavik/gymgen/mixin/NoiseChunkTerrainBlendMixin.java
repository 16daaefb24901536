package com.obdavik.gymgen.mixin;

import com.obdavik.gymgen.worldgen.terrain.GymBeardifier;
import com.obdavik.gymgen.worldgen.terrain.GymTerrainBlendCache;
import com.obdavik.gymgen.worldgen.terrain.GymTerrainBlendCarrier;
import com.obdavik.gymgen.worldgen.terrain.GymTerrainBlendEntry;

import java.util.List;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets each noise chunk carry the gym blend entries captured for its chunk, so the structure
 * surface rule can read them through the context's noise chunk, and adds the gym fill and carve
 * to the final density the chunk hands to its aquifer.
 */
@Mixin(NoiseChunk.class)
public abstract class NoiseChunkTerrainBlendMixin implements GymTerrainBlendCarrier {
    @Shadow
    @Final
    private DensityFunctions.BeardifierOrMarker beardifier;

    @Unique
    private List<GymTerrainBlendEntry> gymgen$terrainBlendEntries = List.of();

    /**
     * The beardifier for this chunk was built just before, on the same thread, so the entries it
     * captured are taken here; the capture is cleared so no later chunk sees it.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void gymgen$takeCapturedTerrainBlendEntries(CallbackInfo ci) {
        this.gymgen$terrainBlendEntries = GymTerrainBlendCache.takeCapturedEntries();
    }

    /**
     * The material rule built in the constructor passes the final density to
     * Aquifer.computeSubstance; a GymBeardifier adds its gym delta to that density.
     */
    @ModifyArg(method = "/^lambda\\$new\\$\\d+$/", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/levelgen/Aquifer;computeSubstance(Lnet/minecraft/world/level/levelgen/DensityFunction$FunctionContext;D)Lnet/minecraft/world/level/block/state/BlockState;"),
            index = 1)
    private double gymgen$addGymTerrainContribution(DensityFunction.FunctionContext context, double density) {
        if (this.beardifier instanceof GymBeardifier gymBeardifier) {
            return density + gymBeardifier.computeGymContribution(context, density);
        }
        return density;
    }

    @Override
    public List<GymTerrainBlendEntry> gymgen$terrainBlendEntries() {
        return this.gymgen$terrainBlendEntries;
    }

    @Override
    public void gymgen$setTerrainBlendEntries(List<GymTerrainBlendEntry> entries) {
        this.gymgen$terrainBlendEntries = List.copyOf(entries);
    }
}
