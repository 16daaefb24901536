/*
 * Controller machine of the dynamo, built on AbstractMachineBlock for facing, lit state, menu,
 * drops and comparator output. On removal it first releases the chunk tickets kept by its entity,
 * then lets the inherited onRemove drop the inventory and discard the entity. Its entity ticks on
 * the server through serverTick.
 */
package com.obdavik.gymgen.block;

import com.obdavik.gymgen.block.entity.MultiversalDynamoControllerBlockEntity;
import com.obdavik.gymgen.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Controller block of the multiversal dynamo. Removing it releases the chunk tickets its entity
 * holds for linked anchor rings.
 */
public final class MultiversalDynamoControllerBlock extends AbstractMachineBlock {
    /**
     * Constructor-based codec with no extra fields.
     */
    public static final MapCodec<MultiversalDynamoControllerBlock> CODEC = simpleCodec(MultiversalDynamoControllerBlock::new);

    public MultiversalDynamoControllerBlock(final BlockBehaviour.Properties properties) {
        // All state handling is inherited from AbstractMachineBlock.
        super(properties);
    }

    @Override
    protected MapCodec<MultiversalDynamoControllerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void onRemove(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final BlockState newState,
            final boolean movedByPiston
    ) {
        // Released before super removes the block entity that remembers the tickets.
        if (!state.is(newState.getBlock())
                && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof MultiversalDynamoControllerBlockEntity controller) {
            // Gets the whole server rather than this level; a LIT or FACING change keeps the
            // block, so the tickets stay held.
            controller.releaseForcedRingChunks(serverLevel.getServer());
        }
        // super drops the contents and then removes the entity, so it must come after the release.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // One controller entity per placed block, created with its position and state.
        return new MultiversalDynamoControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            final Level level,
            final BlockState state,
            final BlockEntityType<T> type
    ) {
        // Ticks only on the server. The cast relies on createTickerHelper matching type against
        // the registered controller type.
        return level.isClientSide()
                ? null
                : createTickerHelper(
                type,
                ModBlockEntities.MULTIVERSAL_DYNAMO_CONTROLLER.get(),
                (tickLevel, pos, tickState, entity) -> MultiversalDynamoControllerBlockEntity.serverTick(tickLevel, pos, tickState, (MultiversalDynamoControllerBlockEntity) entity)
        );
    }
}
