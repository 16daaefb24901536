/*
 * Ties the temporal assembler block to its block entity. It creates a TemporalAssemblerBlockEntity
 * for each placed controller and hands ticking to that entity's static serverTick on the server
 * only. On removal it tells the entity to invalidate its ports before the parent removal logic
 * runs.
 */
package com.obdavik.gymgen.block;

import com.obdavik.gymgen.block.entity.TemporalAssemblerBlockEntity;
import com.obdavik.gymgen.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Controller block of the temporal assembler. Removing it drops the capabilities cached at its
 * port positions.
 */
public final class TemporalAssemblerControllerBlock extends AbstractMachineBlock {
    /**
     * simpleCodec rebuilds the block through the constructor that takes only properties.
     */
    public static final MapCodec<TemporalAssemblerControllerBlock> CODEC = simpleCodec(TemporalAssemblerControllerBlock::new);

    public TemporalAssemblerControllerBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<TemporalAssemblerControllerBlock> codec() {
        return CODEC;
    }

    /**
     * Only a change to a different block counts as removal here; a state change of this same
     * block, such as a property update, leaves the ports alone.
     */
    @Override
    protected void onRemove(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final BlockState newState,
            final boolean movedByPiston
    ) {
        // The ports are invalidated while the block entity still exists to name their positions.
        if (!state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof TemporalAssemblerBlockEntity assembler) {
            assembler.invalidatePorts();
        }
        // The parent handler runs whether or not the ports were invalidated, and only after that
        // step.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Every placed controller gets a fresh assembler entity built from its own position and
        // state.
        return new TemporalAssemblerBlockEntity(pos, state);
    }

    /**
     * createTickerHelper also returns null when the requested type is not the registered assembler
     * type, so no ticker is attached to a block entity of another type.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            final Level level,
            final BlockState state,
            final BlockEntityType<T> type
    ) {
        // Ticks only on the server. The cast relies on createTickerHelper matching type against
        // the registered assembler type.
        return level.isClientSide()
                ? null
                : createTickerHelper(
                type,
                ModBlockEntities.TEMPORAL_ASSEMBLER.get(),
                (tickLevel, pos, tickState, entity) -> TemporalAssemblerBlockEntity.serverTick(tickLevel, pos, tickState, (TemporalAssemblerBlockEntity) entity)
        );
    }
}
