package com.obdavik.gymgen.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The waste output port of the rift siphon; its item capability is resolved through the controller. It has no block entity, so capabilities cached at its position are invalidated
 * whenever the block appears or goes.
 */
public final class RiftWasteOutputBlock extends PlacementFacingBlock {
    public static final MapCodec<RiftWasteOutputBlock> CODEC = simpleCodec(RiftWasteOutputBlock::new);

    public RiftWasteOutputBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<RiftWasteOutputBlock> codec() {
        return CODEC;
    }

    @Override
    protected void onPlace(final BlockState state, final Level level, final BlockPos pos, final BlockState oldState, final boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (!oldState.is(state.getBlock())) {
            level.invalidateCapabilities(pos);
        }
    }

    @Override
    protected void onRemove(final BlockState state, final Level level, final BlockPos pos, final BlockState newState, final boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (!state.is(newState.getBlock())) {
            level.invalidateCapabilities(pos);
        }
    }
}
