/*
 * Block with a horizontal facing and a lit flag for the relay's laser charger. It repeats the
 * placement, rotation and mirror rules of AbstractMachineBlock but extends BaseEntityBlock
 * directly, so use opens no menu, this class drops nothing on removal and comparators get no
 * signal. It overrides no getTicker and keeps the inherited default.
 */
package com.obdavik.gymgen.block;

import com.obdavik.gymgen.block.entity.LaserChargerBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Laser charger of a mining relay structure. It must face the relay; its entity stores the energy
 * the relay draws and has no ticker of its own.
 */
public final class LaserChargerBlock extends BaseEntityBlock {
    /**
     * Constructor-based codec with no fields beyond block properties.
     */
    public static final MapCodec<LaserChargerBlock> CODEC = simpleCodec(LaserChargerBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public LaserChargerBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // New chargers start facing north and unlit; getStateForPlacement keeps LIT false.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false));
    }

    @Override
    protected MapCodec<LaserChargerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The front faces the player who places it, e.g. looking east gives FACING west.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        // Keeps FACING right when a structure holding the charger is rotated, e.g. CLOCKWISE_180
        // takes NORTH to SOUTH.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        // A mirror across FACING's axis flips it 180 degrees; across the other axis it stays as it
        // is.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        // BaseEntityBlock's default shape draws no model, so the charger would be invisible
        // without this.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Each placed charger gets its own entity; this class never reads the energy it stores.
        return new LaserChargerBlockEntity(pos, state);
    }
}
