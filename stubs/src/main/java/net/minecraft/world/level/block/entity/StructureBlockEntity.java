// Stand-in for Minecraft's net.minecraft.world.level.block.entity.StructureBlockEntity: keeps a structure block's name, mode and metadata (plain, written from the mod's calls).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only name, mode and metadata are kept in this stub; Minecraft's structure block entity also
 * saves author, offset, size, rotation, mirror and more.
 */
public class StructureBlockEntity extends BlockEntity {
    private String name = "";
    private String mode = "DATA";
    private String metadata = "";

    public StructureBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.STRUCTURE_BLOCK, pos, state);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.name = tag.getString("name");
        this.mode = tag.contains("mode") ? tag.getString("mode") : "DATA";
        this.metadata = tag.getString("metadata");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("name", name);
        tag.putString("mode", mode);
        tag.putString("metadata", metadata);
    }
}
