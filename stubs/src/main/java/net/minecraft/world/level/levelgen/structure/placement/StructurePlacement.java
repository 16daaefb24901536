// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.placement.StructurePlacement: decides in which chunks a structure set may start (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public abstract class StructurePlacement {
    public static final Codec<StructurePlacement> CODEC = BuiltInRegistries.STRUCTURE_PLACEMENT.byNameCodec()
            .dispatch(StructurePlacement::type, StructurePlacementType::codec);
    private static final Codec<Vec3i> OFFSET_CODEC = Codec.intRange(-16, 16).listOf().comapFlatMap(
            list -> list.size() == 3 ? DataResult.success(new Vec3i(list.get(0), list.get(1), list.get(2)))
                    : DataResult.error(() -> "Offset must have 3 values: " + list),
            offset -> List.of(offset.getX(), offset.getY(), offset.getZ()));

    private final Vec3i locateOffset;
    private final FrequencyReductionMethod frequencyReductionMethod;
    private final float frequency;
    private final int salt;
    private final Optional<ExclusionZone> exclusionZone;

    protected StructurePlacement(Vec3i locateOffset, FrequencyReductionMethod frequencyReductionMethod, float frequency,
                                 int salt, Optional<ExclusionZone> exclusionZone) {
        this.locateOffset = locateOffset;
        this.frequencyReductionMethod = frequencyReductionMethod;
        this.frequency = frequency;
        this.salt = salt;
        this.exclusionZone = exclusionZone;
    }

    /** The shared fields, in order: locate_offset, frequency_reduction_method, frequency, salt, exclusion_zone. */
    protected static <S extends StructurePlacement> Products.P5<S, Vec3i, FrequencyReductionMethod, Float, Integer, Optional<ExclusionZone>> placementCodec(
            RecordCodecBuilder.Instance instance) {
        return instance.group(
                OFFSET_CODEC.optionalFieldOf("locate_offset", Vec3i.ZERO).forGetter(StructurePlacement::locateOffset),
                FrequencyReductionMethod.CODEC.optionalFieldOf("frequency_reduction_method", FrequencyReductionMethod.DEFAULT).forGetter(StructurePlacement::frequencyReductionMethod),
                Codec.floatRange(0.0F, 1.0F).optionalFieldOf("frequency", 1.0F).forGetter(StructurePlacement::frequency),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("salt").forGetter(StructurePlacement::salt),
                ExclusionZone.CODEC.optionalFieldOf("exclusion_zone").forGetter(StructurePlacement::exclusionZone));
    }

    protected Vec3i locateOffset() {
        return locateOffset;
    }

    protected FrequencyReductionMethod frequencyReductionMethod() {
        return frequencyReductionMethod;
    }

    protected float frequency() {
        return frequency;
    }

    protected int salt() {
        return salt;
    }

    protected Optional<ExclusionZone> exclusionZone() {
        return exclusionZone;
    }

    /** Whether a structure of this placement may start in the chunk. */
    public boolean isStructureChunk(ChunkGeneratorStructureState structureState, int chunkX, int chunkZ) {
        if (!isPlacementChunk(structureState, chunkX, chunkZ)) {
            return false;
        }
        if (frequency < 1.0F && !frequencyReductionMethod.shouldGenerate(structureState.getLevelSeed(), salt, chunkX, chunkZ, frequency)) {
            return false;
        }
        return exclusionZone.isEmpty() || !exclusionZone.get().isPlacementForbidden(structureState, chunkX, chunkZ);
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState structureState, int chunkX, int chunkZ);

    public abstract StructurePlacementType<?> type();

    /**
     * Only DEFAULT exists in this stub, so placement data naming legacy_type_1, legacy_type_2 or
     * legacy_type_3, which Minecraft accepts, fails to decode here.
     */
    public enum FrequencyReductionMethod implements StringRepresentable {
        DEFAULT("default");

        public static final Codec<FrequencyReductionMethod> CODEC = StringRepresentable.fromEnum(FrequencyReductionMethod::values);

        private final String name;

        FrequencyReductionMethod(String name) {
            this.name = name;
        }

        /** A per-chunk roll against the frequency, the same for the same seed, salt and chunk. */
        public boolean shouldGenerate(long seed, int salt, int chunkX, int chunkZ, float frequency) {
            WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
            random.setLargeFeatureWithSalt(seed, chunkX, chunkZ, salt);
            return random.nextFloat() < frequency;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /** Keeps a placement away from the starts of another structure set. */
    public record ExclusionZone(Holder<StructureSet> otherSet, int chunkCount) {
        public static final Codec<ExclusionZone> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                RegistryFileCodec.create(Registries.STRUCTURE_SET, StructureSet.DIRECT_CODEC, false).fieldOf("other_set").forGetter(ExclusionZone::otherSet),
                Codec.intRange(1, 16).fieldOf("chunk_count").forGetter(ExclusionZone::chunkCount)
        ).apply(instance, ExclusionZone::new));

        boolean isPlacementForbidden(ChunkGeneratorStructureState structureState, int chunkX, int chunkZ) {
            return structureState.hasStructureChunkInRange(otherSet, chunkX, chunkZ, chunkCount);
        }
    }
}
