// Stand-in for Minecraft's net.minecraft.world.level.Level: a dimension holding block states, block entities and entities in plain maps (written from the mod's calls).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<Long, BlockState> blockStates = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.damageSources = new DamageSources();
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public abstract RecipeManager getRecipeManager();

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public Difficulty getDifficulty() {
        // Always NORMAL here; Minecraft reads the difficulty from the level's data.
        return Difficulty.NORMAL;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    public int getLogicalHeight() {
        return dimensionType.logicalHeight();
    }

    public int getSeaLevel() {
        return 63;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) <= 30_000_000 && Math.abs(pos.getZ()) <= 30_000_000;
    }

    /** Every chunk counts as loaded; positions outside the world are not. */
    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos);
    }

    // blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            // Minecraft returns void air, not plain air, outside the build height.
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = blockStates.get(pos.asLong());
        return state != null ? state : getBaseState(pos);
    }

    /** What stands where nothing was set: air here; a server level answers its generator's terrain. */
    protected BlockState getBaseState(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state == getBaseState(pos)) {
            blockStates.remove(pos.asLong());
        } else {
            blockStates.put(pos.asLong(), state);
        }
        if (!isClientSide) {
            old.onRemove(this, pos, state, false);
        }
        BlockEntity existing = blockEntities.get(pos.asLong());
        if (existing != null && (!state.hasBlockEntity() || !existing.getType().isValid(state))) {
            removeBlockEntity(pos);
            existing = null;
        }
        if (existing != null) {
            existing.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        if (!isClientSide) {
            state.onPlace(this, pos, old, false);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        // Only neighbour-changed calls are made; Minecraft also runs shape updates on the
        // neighbours unless UPDATE_KNOWN_SHAPE is set.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, state.getBlock());
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air with UPDATE_ALL, ignoring isMoving; Minecraft leaves the position's fluid as
        // a block and uses other flags when moving.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Removes the block; when asked, drops what its loot table gives. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock) {
            Block.dropResources(state, this, pos);
        }
        // No break particles or sound, and any fluid here is replaced by air, unlike Minecraft.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbours are visited in Direction.values() order; Minecraft updates west, east, down,
        // up, north, south.
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, block, pos, false);
        }
    }

    /**
     * Empty here; Minecraft notifies comparators near the position.
     */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            // Only each neighbour's own signal counts; Minecraft also counts strong power
            // conducted through solid neighbours.
            if (getBlockState(neighbor).getSignal(this, neighbor, direction) > 0) {
                return true;
            }
        }
        return false;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            // Only WORLD_SURFACE_WG is told apart; every other type counts motion-blocking or
            // fluid blocks, so WORLD_SURFACE and OCEAN_FLOOR can differ from Minecraft.
            boolean counts = switch (type.name()) {
                case "WORLD_SURFACE_WG" -> !state.isAir();
                default -> state.blocksMotion() || !state.getFluidState().isEmpty();
            };
            if (counts) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    // block entities

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) {
            return;
        }
        BlockEntity previous = blockEntities.put(pos.asLong(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos.asLong());
        if (removed != null) {
            removed.setRemoved();
        }
    }

    protected Collection<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    /**
     * Empty here; in NeoForge this drops cached capabilities at the position.
     */
    public void invalidateCapabilities(BlockPos pos) {
    }

    // entities

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entity.setLevel(this);
        // A second entity with the same UUID replaces the first here; Minecraft's server level
        // refuses it.
        entities.put(entity.getUUID(), entity);
        return true;
    }

    private boolean present(Entity entity) {
        return !entity.isRemoved() && entity.level() == this;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity != except && present(entity) && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities(null, area, type::isInstance)) {
            if (filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }


    public List<? extends Player> players() {
        return entities.values().stream().filter(e -> e instanceof Player && present(e)).map(e -> (Player) e).toList();
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        return players().stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    /** The nearest player within distance (any distance when negative); creative and spectator players are skipped when asked. */
    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean skipCreative) {
        Player nearest = null;
        double best = distance < 0.0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            if (player.isSpectator() || (skipCreative && player.isCreative())) {
                continue;
            }
            double d = player.distanceToSqr(x, y, z);
            if (d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    /** True when no block with a collision shape overlaps the box. */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            // Any non-empty shape in a touched cell counts, even one not reaching the box, and
            // entities and the world border are not checked, unlike Minecraft.
            if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // effects (recorded nowhere: sound, particles and explosions have no lasting result here)

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // Minecraft would also break blocks and hurt entities according to the interaction.
        return new Explosion(source, x, y, z, radius, interaction);
    }

    public enum ExplosionInteraction {
        NONE
    }
}
