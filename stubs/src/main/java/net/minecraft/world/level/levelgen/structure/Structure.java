// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure: a data-driven structure that picks a generation point and builds its pieces (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    public static final Codec<Structure> DIRECT_CODEC = BuiltInRegistries.STRUCTURE_TYPE.byNameCodec()
            .dispatch(Structure::type, StructureType::codec);

    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** The shared settings fields, read from the same JSON object as the structure's own fields. */
    protected static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance instance) {
        return StructureSettings.CODEC.forGetter(structure -> structure.settings);
    }

    public HolderSet<Biome> biomes() {
        return settings.biomes();
    }

    public TerrainAdjustment terrainAdaptation() {
        return settings.terrainAdaptation();
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** The generation point, kept only when the biome at it is allowed. */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return findGenerationPoint(context).filter(stub -> {
            BlockPos pos = stub.position();
            // The block position is shifted down by two bits to quarter resolution; Minecraft's
            // call also passes the random state's climate sampler, which this biome source does
            // not take.
            Holder<Biome> biome = context.biomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
            return context.validBiome().test(biome);
        });
    }

    /** The start of this structure in the context's chunk, or the invalid start when it has none there. */
    public StructureStart generate(GenerationContext context) {
        Optional<GenerationStub> stub = findValidGenerationPoint(context);
        if (stub.isPresent()) {
            StructurePiecesBuilder builder = stub.get().getPiecesBuilder();
            if (!builder.isEmpty()) {
                // Minecraft's start also records the chunk position and a reference count; this
                // one holds only the structure and its pieces.
                return new StructureStart(this, builder.build());
            }
        }
        return StructureStart.INVALID_START;
    }

    public record StructureSettings(HolderSet<Biome> biomes, TerrainAdjustment terrainAdaptation) {
        private static final Codec<HolderSet<Biome>> BIOMES_CODEC = new Codec<>() {
            @Override
            public <T> DataResult<HolderSet<Biome>> parse(DynamicOps<T> ops, T input) {
                if (!(ops instanceof RegistryOps<T> registryOps)) {
                    return DataResult.error(() -> "Biomes need registry access");
                }
                Optional<HolderGetter<Biome>> getter = registryOps.getter(Registries.BIOME);
                if (getter.isEmpty()) {
                    return DataResult.error(() -> "No biome registry");
                }
                DataResult<String> single = ops.getStringValue(input);
                if (single.isSuccess() && single.getOrThrow().startsWith("#")) {
                    return ResourceLocation.read(single.getOrThrow().substring(1)).map(id -> {
                        TagKey<Biome> tag = TagKey.create(Registries.BIOME, id);
                        // A tag not loaded yet is an empty set, as a registry being loaded hands out.
                        return getter.get().get(tag).<HolderSet<Biome>>map(set -> set).orElseGet(() -> new HolderSet.Named<>(tag));
                    });
                }
                List<T> ids = single.isSuccess() ? List.of(input) : ops.getStream(input).map(s -> s.toList()).result().orElse(null);
                if (ids == null) {
                    return DataResult.error(() -> "Not a biome list: " + input);
                }
                List<Holder<Biome>> holders = new ArrayList<>();
                for (T element : ids) {
                    DataResult<Holder<Biome>> holder = ResourceLocation.CODEC.parse(ops, element).flatMap(id ->
                            getter.get().get(ResourceKey.create(Registries.BIOME, id)).<DataResult<Holder<Biome>>>map(DataResult::success)
                                    .orElseGet(() -> DataResult.error(() -> "Unknown biome " + id)));
                    if (holder.isError()) {
                        return DataResult.error(holder.error().get().messageSupplier());
                    }
                    holders.add(holder.getOrThrow());
                }
                return DataResult.success(HolderSet.direct(holders));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, HolderSet<Biome> value) {
                if (value.unwrapKey().isPresent()) {
                    return DataResult.success(ops.createString("#" + value.unwrapKey().get().location()));
                }
                return DataResult.success(ops.createList(value.stream().map(holder -> ops.createString(holder.getRegisteredName()))));
            }
        };

        /**
         * Only biomes and terrain_adaptation are read here; Minecraft's settings codec also
         * requires step and spawn_overrides fields, which this one ignores.
         */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                BIOMES_CODEC.fieldOf("biomes").forGetter(StructureSettings::biomes),
                TerrainAdjustment.CODEC.optionalFieldOf("terrain_adaptation", TerrainAdjustment.NONE).forGetter(StructureSettings::terrainAdaptation)
        ).apply(instance, StructureSettings::new));
    }

    public record GenerationContext(
            RegistryAccess registryAccess,
            ChunkGenerator chunkGenerator,
            BiomeSource biomeSource,
            RandomState randomState,
            StructureTemplateManager structureTemplateManager,
            long seed,
            ChunkPos chunkPos,
            LevelHeightAccessor heightAccessor,
            Predicate<Holder<Biome>> validBiome) {
    }

    /** Where a structure starts and how its pieces are built there. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            // Builds a fresh builder on every call; Minecraft's stub can also carry a ready
            // builder, which it returns as it is.
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }
}
