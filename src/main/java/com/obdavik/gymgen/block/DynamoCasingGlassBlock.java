/*
 * Glass casing block whose state holds a facing and a lit flag on top of NorthLockedFacingBlock;
 * it starts unlit, facing north.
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
 * Glass casing of the multiversal dynamo: north-locked with a LIT flag, like
 * LockedSimpleFacingBlock.
 */
public final class DynamoCasingGlassBlock extends NorthLockedFacingBlock {
    /**
     * Built from the constructor, so the codec carries only block properties and no extra fields.
     */
    public static final MapCodec<DynamoCasingGlassBlock> CODEC = simpleCodec(DynamoCasingGlassBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public DynamoCasingGlassBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // Replaces any default set by the superclass constructor, since only this one includes
        // LIT.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false));
    }

    @Override
    protected MapCodec<DynamoCasingGlassBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // Does not call super, so FACING and LIT are the complete property set.
        builder.add(FACING, LIT);
    }
}
