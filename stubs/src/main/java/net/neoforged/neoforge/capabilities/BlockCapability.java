// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.BlockCapability: a named block capability with its registered providers (plain, written from the mod's calls).
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> CAPABILITIES = new ConcurrentHashMap<>();

    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> blockProviders = new IdentityHashMap<>();
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> blockEntityProviders = new IdentityHashMap<>();

    private BlockCapability(Class<T> typeClass, Class<C> contextClass) {
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        BlockCapability<?, ?> existing = CAPABILITIES.get(name);
        if (existing != null) {
            if (existing.typeClass != typeClass || existing.contextClass != contextClass) {
                throw new IllegalStateException("Capability " + name + " already exists with other classes");
            }
            return (BlockCapability<T, C>) existing;
        }
        BlockCapability<T, C> created = new BlockCapability<>(typeClass, contextClass);
        CAPABILITIES.put(name, created);
        return created;
    }

    public static <T> BlockCapability<T, @Nullable Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    synchronized void addBlockProvider(Block block, IBlockCapabilityProvider<T, C> provider) {
        blockProviders.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    @SuppressWarnings("unchecked")
    synchronized void addBlockEntityProvider(BlockEntityType<?> type, ICapabilityProvider<?, C, T> provider) {
        blockEntityProviders.computeIfAbsent(type, t -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    /** Asks the providers of the block at pos, then those of its block entity type; the first non-null answer wins. */
    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        // A null state is read from the level even when a block entity is passed, and the block
        // entity is always fetched; NeoForge takes the state from the block entity and fetches one
        // only when the state has a block entity.
        if (state == null) {
            state = level.getBlockState(pos);
        }
        List<IBlockCapabilityProvider<T, C>> forBlock;
        synchronized (this) {
            forBlock = List.copyOf(blockProviders.getOrDefault(state.getBlock(), List.of()));
        }
        if (blockEntity == null) {
            blockEntity = level.getBlockEntity(pos);
        }
        for (IBlockCapabilityProvider<T, C> provider : forBlock) {
            T result = provider.getCapability(level, pos, state, blockEntity, context);
            if (result != null) {
                return result;
            }
        }
        if (blockEntity == null) {
            return null;
        }
        // Block entity providers are asked only after every block provider here; in NeoForge both
        // kinds share one per-block list and run in registration order.
        List<ICapabilityProvider<BlockEntity, C, T>> forType;
        synchronized (this) {
            forType = List.copyOf(blockEntityProviders.getOrDefault(blockEntity.getType(), List.of()));
        }
        for (ICapabilityProvider<BlockEntity, C, T> provider : forType) {
            T result = provider.getCapability(blockEntity, context);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
