package com.obdavik.gymgen.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The waste output port of the rift siphon; its item capability is resolved through the controller.
 */
public final class RiftWasteOutputBlock extends CapabilityPortBlock {
    public static final MapCodec<RiftWasteOutputBlock> CODEC = simpleCodec(RiftWasteOutputBlock::new);

    public RiftWasteOutputBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<RiftWasteOutputBlock> codec() {
        return CODEC;
    }
}
