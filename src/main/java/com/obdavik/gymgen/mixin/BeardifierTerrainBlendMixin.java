package com.obdavik.gymgen.mixin;

import com.obdavik.gymgen.worldgen.terrain.GymBeardifier;
import com.obdavik.gymgen.worldgen.terrain.GymTerrainBlendCache;
import com.obdavik.gymgen.worldgen.terrain.GymTerrainBlendEntry;

import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.Beardifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Wraps a chunk's beardifier in a GymBeardifier when anchored gyms that adapt terrain are near
 * the chunk. The capture also stores the entries for the noise chunk built next on this thread.
 */
@Mixin(Beardifier.class)
public abstract class BeardifierTerrainBlendMixin {
    @Inject(method = "forStructuresInChunk", at = @At("RETURN"), cancellable = true)
    private static void gymgen$wrapWithGymBeardifier(StructureManager structureManager, ChunkPos chunkPos,
            CallbackInfoReturnable<Beardifier> cir) {
        List<GymTerrainBlendEntry> entries = GymTerrainBlendCache.captureForChunk(structureManager, chunkPos);
        // Without entries the vanilla beardifier is kept unchanged.
        if (!entries.isEmpty()) {
            cir.setReturnValue(new GymBeardifier(cir.getReturnValue(), entries));
        }
    }
}
