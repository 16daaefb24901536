package com.obdavik.gymgen.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The energy output port of the rift siphon; its energy capability is resolved through the controller.
 */
public final class RiftEnergyOutputBlock extends CapabilityPortBlock {
    public static final MapCodec<RiftEnergyOutputBlock> CODEC = simpleCodec(RiftEnergyOutputBlock::new);

    public RiftEnergyOutputBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<RiftEnergyOutputBlock> codec() {
        return CODEC;
    }
}
