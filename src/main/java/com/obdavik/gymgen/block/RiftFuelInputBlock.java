package com.obdavik.gymgen.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The fuel input port of the rift siphon; its item capability is resolved through the controller.
 */
public final class RiftFuelInputBlock extends CapabilityPortBlock {
    public static final MapCodec<RiftFuelInputBlock> CODEC = simpleCodec(RiftFuelInputBlock::new);

    public RiftFuelInputBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<RiftFuelInputBlock> codec() {
        return CODEC;
    }
}
