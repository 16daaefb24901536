/*
 * A casing block that adds nothing to its parent class except a codec, which simpleCodec builds
 * from the constructor that takes only block properties.
 */
package com.obdavik.gymgen.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Glass casing of the rift siphon; FACING stays NORTH.
 */
public final class RiftGlassCasingBlock extends NorthLockedFacingBlock {
    public static final MapCodec<RiftGlassCasingBlock> CODEC = simpleCodec(RiftGlassCasingBlock::new);

    public RiftGlassCasingBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<RiftGlassCasingBlock> codec() {
        return CODEC;
    }
}
