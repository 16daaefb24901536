/*
 * Fuel port block with the same state layout as the energy port: FACING set on placement plus LIT,
 * default NORTH and unlit. Its inherited place and remove hooks refresh capabilities at this
 * position only when the block type changes, so lighting it keeps cached lookups valid.
 */
package com.obdavik.gymgen.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Fuel input port of the multiversal dynamo; its item capability is resolved through the controller.
 * LIT is set by the controller while it runs.
 */
public final class DynamoFuelInputBlock extends CapabilityPortBlock {
    public static final MapCodec<DynamoFuelInputBlock> CODEC = simpleCodec(DynamoFuelInputBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public DynamoFuelInputBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // Overrides the FACING-only default of PlacementFacingBlock; getStateForPlacement builds
        // on this one.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false));
    }

    @Override
    protected MapCodec<DynamoFuelInputBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // Without LIT listed here, setValue(LIT, ...) in the constructor would throw.
        builder.add(FACING, LIT);
    }
}
