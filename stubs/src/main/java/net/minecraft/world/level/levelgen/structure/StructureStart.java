// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart: one generated structure and its pieces (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, List.of());

    private final Structure structure;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, List<StructurePiece> pieces) {
        this.structure = structure;
        this.pieces = List.copyOf(pieces);
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public Structure getStructure() {
        return structure;
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    /** The box around every piece. */
    public BoundingBox getBoundingBox() {
        // Recomputed on every call, and an empty start fails with an index error; Minecraft caches
        // the box and throws IllegalStateException when there are no pieces.
        BoundingBox box = pieces.get(0).getBoundingBox();
        for (StructurePiece piece : pieces) {
            box = box.encapsulate(piece.getBoundingBox());
        }
        return box;
    }

    /** Post-processes every piece that reaches into chunkBox, with the first piece's bottom centre as reference. */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                             RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos) {
        if (pieces.isEmpty()) {
            return;
        }
        BoundingBox first = pieces.get(0).getBoundingBox();
        BlockPos center = first.getCenter();
        BlockPos reference = new BlockPos(center.getX(), first.minY(), center.getZ());
        // Unlike Minecraft, no structure afterPlace step runs once the pieces have been placed.
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(chunkBox)) {
                piece.postProcess(level, structureManager, generator, random, chunkBox, chunkPos, reference);
            }
        }
    }
}
