package com.obdavik.gymgen.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Antenna placed on the corners of a mining relay structure; it has no state of its own.
 */
public final class MiningAntennaBlock extends Block {
    public static final MapCodec<MiningAntennaBlock> CODEC = simpleCodec(MiningAntennaBlock::new);

    public MiningAntennaBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<MiningAntennaBlock> codec() {
        return CODEC;
    }
}
