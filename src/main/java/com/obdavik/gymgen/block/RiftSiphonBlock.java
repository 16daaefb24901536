/*
 * Adds the shared LIT boolean to the FACING property used by the parent class, so each siphon
 * state carries a direction and an on/off flag, starting north and off.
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
 * Core of the rift siphon structure. The controller sets LIT while the siphon runs.
 */
public final class RiftSiphonBlock extends PlacementFacingBlock {
    public static final MapCodec<RiftSiphonBlock> CODEC = simpleCodec(RiftSiphonBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public RiftSiphonBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // Both values must belong to the state definition built below, because setValue on a
        // property the block does not declare throws.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false));
    }

    @Override
    protected MapCodec<RiftSiphonBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // This override does not call super, so FACING is listed again here; leaving it out would
        // break the default state set in the constructor.
        builder.add(FACING, LIT);
    }
}
