// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server dimension that ticks its block entities and entities (plain, written from the mod's calls).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager = new StructureManager();
    private final Map<Long, NoiseColumn> baseColumns = new LinkedHashMap<>(4096, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, NoiseColumn> eldest) {
            return size() > 4096;
        }
    };

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType,
                       ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState structureState) {
        super(dimension, dimensionType, server.registryAccess(), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator, randomState, structureState);
        this.dataStorage = new DimensionDataStorage();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return server.getWorldData().worldGenOptions().seed();
    }


    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getWorldData().getDifficulty();
    }

    /** The generator's base terrain, a few thousand columns kept at a time. */
    @Override
    protected BlockState getBaseState(BlockPos pos) {
        long column = ((long) pos.getX() << 32) | (pos.getZ() & 0xFFFFFFFFL);
        NoiseColumn noise = baseColumns.get(column);
        if (noise == null) {
            noise = chunkSource.getGenerator().getBaseColumn(pos.getX(), pos.getZ(), this, chunkSource.randomState());
            baseColumns.put(column, noise);
        }
        return noise.getBlock(pos.getY());
    }

    /** Sends the block entity's update packet, if it has one, to the players in this level. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The game queues a block change for players tracking the chunk and sends the block entity
        // data with it, while this stub sends only the block entity's packet, at once, to every
        // player in the level.
        BlockEntity blockEntity = getBlockEntity(pos);
        Packet<?> packet = blockEntity != null ? blockEntity.getUpdatePacket() : null;
        if (packet != null) {
            players().forEach(player -> player.connection.send(packet));
        }
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The structure starts generated in this level. */
    public StructureManager structureManager() {
        return structureManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Samples the biome source directly at quarter coordinates, with none of the game's fuzzy
        // biome zoom or stored chunk biomes.
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /**
     * The start chunk (its corner at y 0) nearest to pos, searching rings of chunks out to radius, of any
     * structure in the tag whose placement allows a start there; null when structures are off or none is found.
     */
    @Nullable
    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos pos, int radius, boolean skipKnown) {
        // Unlike the game, this stub ignores skipKnown, counts a chunk as soon as its placement
        // allows a start without checking that a structure really generates there, and applies no
        // placement locate offset.
        if (!server.getWorldData().worldGenOptions().generateStructures()) {
            return null;
        }
        Optional<HolderSet.Named<Structure>> structures = registryAccess().registryOrThrow(Registries.STRUCTURE).getTag(tag);
        if (structures.isEmpty()) {
            return null;
        }
        ChunkGeneratorStructureState state = chunkSource.getGeneratorState();
        List<StructurePlacement> placements = new ArrayList<>();
        for (Holder<Structure> structure : structures.get()) {
            placements.addAll(state.getPlacementsForStructure(structure));
        }
        int originX = pos.getX() >> 4;
        int originZ = pos.getZ() >> 4;
        for (int ring = 0; ring <= radius; ring++) {
            BlockPos nearest = null;
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    for (StructurePlacement placement : placements) {
                        if (placement.isStructureChunk(state, originX + dx, originZ + dz)) {
                            BlockPos start = new BlockPos((originX + dx) << 4, 0, (originZ + dz) << 4);
                            if (nearest == null || start.distSqr(pos) < nearest.distSqr(pos)) {
                                nearest = start;
                            }
                        }
                    }
                }
            }
            if (nearest != null) {
                return nearest;
            }
        }
        return null;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        // Sends nothing and returns 0, unlike the game, which sends the particles to each nearby
        // player and returns how many it reached.
        return 0;
    }

    // entities

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) super.players();
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity entity = entities.get(uuid);
        return entity != null && !entity.isRemoved() && entity.level() == this ? entity : null;
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    // ticking

    /** One game tick: advances the game time, runs every block entity's ticker, then ticks every entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick(BooleanSupplier hasTimeLeft) {
        // Unlike the game's level tick, nothing else advances: no day time, weather, random ticks
        // or scheduled block and fluid ticks.
        gameTime++;
        for (BlockEntity blockEntity : blockEntities()) {
            if (blockEntity.isRemoved() || getBlockEntity(blockEntity.getBlockPos()) != blockEntity) {
                continue;
            }
            BlockState state = blockEntity.getBlockState();
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved() || entity.level() != this) {
                continue;
            }
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        entities.values().removeIf(entity -> {
            boolean gone = entity.isRemoved() || entity.level() != this;
            if (gone) {
                NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
            }
            return gone;
        });
    }
}
