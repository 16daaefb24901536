// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate: the blocks of a structure file, placed into a level through processors (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.obdavik.gymgen.mixin.StructureTemplateAccessor;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Implements the mod's accessor mixin directly, since mixins cannot be applied here. */
public class StructureTemplate implements StructureTemplateAccessor {
    private final List<Palette> palettes = new ArrayList<>();
    private final List<StructureEntityInfo> entities = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    @Override
    public List<Palette> gymgen$palettes() {
        return palettes;
    }

    public Vec3i getSize() {
        return size;
    }

    /** Reads the structure file format: size, palette (or palettes) and blocks with palette indices and block entity NBT. */
    public void load(CompoundTag tag) {
        palettes.clear();
        entities.clear();
        ListTag sizeTag = tag.getList("size", Tag.TAG_INT);
        size = sizeTag.size() >= 3 ? new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2)) : Vec3i.ZERO;
        ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
        if (tag.contains("palettes", Tag.TAG_LIST)) {
            ListTag lists = tag.getList("palettes", Tag.TAG_LIST);
            for (int i = 0; i < lists.size(); i++) {
                loadPalette(lists.getList(i), blocks);
            }
        } else {
            loadPalette(tag.getList("palette", Tag.TAG_COMPOUND), blocks);
        }
        ListTag entityList = tag.getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag entity = entityList.getCompound(i);
            ListTag pos = entity.getList("pos", Tag.TAG_DOUBLE);
            ListTag blockPos = entity.getList("blockPos", Tag.TAG_INT);
            if (pos.size() == 3 && blockPos.size() == 3) {
                // Only the height within the block is kept; placeEntities then centres X and Z in
                // the block, whereas Minecraft keeps the exact position and transforms it with the
                // template.
                entities.add(new StructureEntityInfo(pos.getDouble(1) - blockPos.getInt(1),
                        new BlockPos(blockPos.getInt(0), blockPos.getInt(1), blockPos.getInt(2)), entity.getCompound("nbt")));
            }
        }
    }

    private void loadPalette(ListTag paletteTag, ListTag blocks) {
        BlockState[] states = new BlockState[paletteTag.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = readState(paletteTag.getCompound(i));
        }
        List<StructureBlockInfo> infos = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            int index = block.getInt("state");
            BlockState state = index >= 0 && index < states.length ? states[index] : Blocks.AIR.defaultBlockState();
            CompoundTag nbt = block.contains("nbt", Tag.TAG_COMPOUND) ? block.getCompound("nbt") : null;
            infos.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), state, nbt));
        }
        // Blocks keep their file order here, whereas Minecraft sorts each palette's blocks by y,
        // then x, then z, and groups them by kind.
        palettes.add(new Palette(infos));
    }

    private static BlockState readState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        Block block = id == null ? Blocks.AIR : BuiltInRegistries.BLOCK.get(id);
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (String name : properties.getAllKeys()) {
            Property<?> property = block.getStateDefinition().getProperty(name);
            if (property != null) {
                state = withValue(state, property, properties.getString(name));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    /** The world box the template covers when placed at pos with the settings' mirror and rotation. */
    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos first = calculateRelativePosition(settings, BlockPos.ZERO);
        BlockPos last = calculateRelativePosition(settings, new BlockPos(Math.max(0, size.getX() - 1),
                Math.max(0, size.getY() - 1), Math.max(0, size.getZ() - 1)));
        return BoundingBox.fromCorners(first.offset(pos), last.offset(pos));
    }

    /** A template-local position mirrored and rotated (about the template origin) as the settings say. */
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        // Rotation is always about the template origin here, as these settings have no rotation
        // pivot; Minecraft turns about the settings' pivot, which defaults to the origin.
        return transform(pos, settings.getMirror(), settings.getRotation());
    }

    /** Where a template of this width and length goes so that, mirrored and turned about it, it starts at pos. */
    public static BlockPos getZeroPositionWithTransform(BlockPos pos, Mirror mirror, Rotation rotation, int sizeX, int sizeZ) {
        BlockPos far = transform(new BlockPos(sizeX - 1, 0, sizeZ - 1), mirror, rotation);
        return pos.offset(Math.max(0, -far.getX()), 0, Math.max(0, -far.getZ()));
    }

    private static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation) {
        int x = mirror == Mirror.FRONT_BACK ? -pos.getX() : pos.getX();
        int y = pos.getY();
        int z = mirror == Mirror.LEFT_RIGHT ? -pos.getZ() : pos.getZ();
        return switch (rotation) {
            case NONE -> new BlockPos(x, y, z);
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
        };
    }

    /** The blocks moved to their world positions (offset + transformed local position) and run through the settings' processors. */
    public static List<StructureBlockInfo> processBlockInfos(ServerLevelAccessor level, BlockPos offset, BlockPos pivot,
                                                             StructurePlaceSettings settings, List<StructureBlockInfo> blocks,
                                                             @Nullable StructureTemplate template) {
        List<StructureBlockInfo> result = new ArrayList<>();
        for (StructureBlockInfo original : blocks) {
            StructureBlockInfo current = new StructureBlockInfo(calculateRelativePosition(settings, original.pos()).offset(offset),
                    original.state(), original.nbt() == null ? null : original.nbt().copy());
            for (StructureProcessor processor : settings.getProcessors()) {
                current = processor.processBlock(level, offset, pivot, original, current, settings);
                if (current == null) {
                    break;
                }
            }
            if (current != null) {
                result.add(current);
            }
        }
        // No finalizeProcessing pass follows the per-block processors, unlike Minecraft, which
        // gives each processor the whole processed list afterwards.
        return result;
    }

    /**
     * Places the palette chosen for offset at offset; block entity NBT is loaded into the placed block entities and,
     * unless the settings ignore them, the template's entities are added.
     */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        // Minecraft also returns false when any size axis is below 1; random is never used here,
        // so container loot seeds are not set, and no liquid handling or neighbour shape updates
        // happen.
        if (palettes.isEmpty()) {
            return false;
        }
        BoundingBox limit = settings.getBoundingBox();
        List<StructureBlockInfo> blocks = settings.getRandomPalette(palettes, offset).blocks();
        for (StructureBlockInfo info : processBlockInfos(level, offset, pivot, settings, blocks, this)) {
            if (limit != null && !limit.isInside(info.pos())) {
                continue;
            }
            BlockState state = info.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            if (level.setBlock(info.pos(), state, flags) && info.nbt() != null) {
                BlockEntity blockEntity = level.getBlockEntity(info.pos());
                if (blockEntity != null) {
                    CompoundTag tag = info.nbt().copy();
                    tag.putInt("x", info.pos().getX());
                    tag.putInt("y", info.pos().getY());
                    tag.putInt("z", info.pos().getZ());
                    blockEntity.loadWithComponents(tag, level.registryAccess());
                    blockEntity.setChanged();
                }
            }
        }
        if (!settings.isIgnoreEntities()) {
            placeEntities(level, offset, settings, limit);
        }
        return true;
    }

    private void placeEntities(ServerLevelAccessor level, BlockPos offset, StructurePlaceSettings settings, @Nullable BoundingBox limit) {
        for (StructureEntityInfo info : entities) {
            BlockPos pos = calculateRelativePosition(settings, info.blockPos()).offset(offset);
            ResourceLocation id = ResourceLocation.tryParse(info.nbt().getString("id"));
            Optional<EntityType<?>> type = id == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(id);
            if ((limit != null && !limit.isInside(pos)) || type.isEmpty()) {
                continue;
            }
            Entity entity = type.get().create(level.getLevel());
            if (entity != null) {
                // The saved UUID is kept and the entity's facing is not mirrored or turned, unlike
                // Minecraft, which drops the UUID and turns the entity with the template.
                entity.load(info.nbt());
                entity.moveTo(pos.getX() + 0.5, pos.getY() + info.heightInBlock(), pos.getZ() + 0.5);
                level.getLevel().addFreshEntity(entity);
            }
        }
    }

    /** One set of blocks of the template. */
    public static final class Palette {
        private final List<StructureBlockInfo> blocks;

        public Palette(List<StructureBlockInfo> blocks) {
            this.blocks = List.copyOf(blocks);
        }

        public List<StructureBlockInfo> blocks() {
            return blocks;
        }
    }

    private record StructureEntityInfo(double heightInBlock, BlockPos blockPos, CompoundTag nbt) {
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }
}
