package com.obdavik.gymgen.mixin;

import com.obdavik.gymgen.worldgen.terrain.GymTerrainBlendCache;
import com.obdavik.gymgen.worldgen.terrain.GymTerrainBlendCarrier;
import com.obdavik.gymgen.worldgen.terrain.GymTerrainBlendEntry;

import java.util.List;

import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets each noise chunk carry the gym blend entries captured for its chunk, so the structure
 * surface rule can read them through the context's noise chunk.
 */
@Mixin(NoiseChunk.class)
public abstract class NoiseChunkTerrainBlendMixin implements GymTerrainBlendCarrier {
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

    @Override
    public List<GymTerrainBlendEntry> gymgen$terrainBlendEntries() {
        return this.gymgen$terrainBlendEntries;
    }

    @Override
    public void gymgen$setTerrainBlendEntries(List<GymTerrainBlendEntry> entries) {
        this.gymgen$terrainBlendEntries = List.copyOf(entries);
    }
}
