// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructurePiece: one part of a structure start, placed chunk by chunk (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;
    @Nullable
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Reads what createTag wrote. */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), boxOf(tag.getIntArray("BB")));
        int orientation = tag.getInt("O");
        this.orientation = orientation < 0 ? null : Direction.from2DDataValue(orientation);
    }

    private static BoundingBox boxOf(int[] values) {
        // A missing or malformed BB array gives a one-block box at the origin here, where
        // Minecraft fails with an invalid bounding box error.
        return values.length == 6 ? new BoundingBox(values[0], values[1], values[2], values[3], values[4], values[5])
                : new BoundingBox(0, 0, 0, 0, 0, 0);
    }

    /** The saved form of this piece; its "id" names the piece type that loads it back. */
    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.STRUCTURE_PIECE.getKey(type).toString());
        tag.putIntArray("BB", boundingBox.toIntArray());
        tag.putInt("O", orientation == null ? -1 : orientation.get2DDataValue());
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    /** Places the part of this piece inside box (the chunk being generated). */
    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                     RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos);

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public void setOrientation(@Nullable Direction orientation) {
        // Only stores the direction; Minecraft's setOrientation also sets the piece's mirror and
        // rotation from it.
        this.orientation = orientation;
    }
}
