/*
 * Short-lived block whose state records a LureType and a horizontal facing, both written by the
 * item that places it. The server ticks its entity through serverTick. Any removal, whether by the
 * entity or otherwise, passes through onRemove, which takes the position out of the tracker kept
 * by LureModuleBlockEntity. A state change that keeps the block, such as a new TYPE, leaves the
 * entry in place.
 */
package com.obdavik.gymgen.block;

import com.obdavik.gymgen.block.entity.LureModuleBlockEntity;
import com.obdavik.gymgen.lure.LureType;
import com.obdavik.gymgen.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Temporary lure placed by a lure module item, which sets TYPE and FACING. Its entity ticks the
 * lure and removes the block when it expires.
 */
public final class LureModuleBlock extends BaseEntityBlock {
    public static final MapCodec<LureModuleBlock> CODEC = simpleCodec(LureModuleBlock::new);
    /**
     * Its values are LureType's constants under the state name "type"; EnumProperty needs a
     * serialized name for each constant.
     */
    public static final EnumProperty<LureType> TYPE = EnumProperty.create("type", LureType.class);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public LureModuleBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // OVERWORLD and NORTH are only fallbacks, since the class has no getStateForPlacement of
        // its own and relies on the placing item.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(TYPE, LureType.OVERWORLD)
                .setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<LureModuleBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // Both must be listed for the default state above to be valid.
        builder.add(TYPE, FACING);
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * However the lure goes (expiry, breaking, replacement), its tracker entry goes with it.
     */
    @Override
    protected void onRemove(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final BlockState newState,
            final boolean movedByPiston
    ) {
        // unregister takes a ServerLevel, so removals on the client are skipped; the same-block
        // test keeps the entry across TYPE or FACING updates.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
            // Unregistered before super.onRemove discards the block entity.
            LureModuleBlockEntity.unregister(serverLevel, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new LureModuleBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            final Level level,
            final BlockState state,
            final BlockEntityType<T> type
    ) {
        // Client levels get no ticker; the cast in the lambda holds because createTickerHelper
        // returns null unless type is the registered lure module type.
        return level.isClientSide()
                ? null
                : createTickerHelper(
                type,
                ModBlockEntities.LURE_MODULE.get(),
                (tickLevel, pos, tickState, entity) -> LureModuleBlockEntity.serverTick(tickLevel, pos, tickState, (LureModuleBlockEntity) entity)
        );
    }
}
