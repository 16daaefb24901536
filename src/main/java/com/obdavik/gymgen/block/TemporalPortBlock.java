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
 * Power input or item output port of the temporal assembler (each registered as its own block); its
 * capability is resolved through the controller. LIT is set by the controller while it runs.
 */
public class TemporalPortBlock extends CapabilityPortBlock {
    public static final MapCodec<TemporalPortBlock> CODEC = simpleCodec(TemporalPortBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public TemporalPortBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends TemporalPortBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }
}
