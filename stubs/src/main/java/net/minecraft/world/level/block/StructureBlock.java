// Stand-in for Minecraft's net.minecraft.world.level.block.StructureBlock: the structure block, whose block entity keeps its marker data (plain, written from the mod's calls).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class StructureBlock extends BaseEntityBlock {
    public static final MapCodec<StructureBlock> CODEC = simpleCodec(StructureBlock::new);

    protected StructureBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<StructureBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StructureBlockEntity(pos, state);
    }
}
