// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType: the blocks a kind of block entity is valid for (plain, written from the mod's calls).
package net.minecraft.world.level.block.entity;

import com.mojang.datafixers.types.Type;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BlockEntityType<T extends BlockEntity> {
    /**
     * The factory passed to Builder.of is dropped in this stub, and build ignores its data type;
     * Minecraft's type keeps both and uses the factory to create block entities.
     */
    public static final BlockEntityType<StructureBlockEntity> STRUCTURE_BLOCK = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            "structure_block", Builder.of(StructureBlockEntity::new, Blocks.STRUCTURE_BLOCK).build(null));

    private final Set<Block> validBlocks;

    public BlockEntityType(Set<Block> validBlocks) {
        this.validBlocks = Set.copyOf(validBlocks);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final Set<Block> validBlocks;

        private Builder(Set<Block> validBlocks) {
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            return new Builder<>(Set.of(validBlocks));
        }

        public BlockEntityType<T> build(@Nullable Type<?> dataType) {
            return new BlockEntityType<>(validBlocks);
        }
    }
}
