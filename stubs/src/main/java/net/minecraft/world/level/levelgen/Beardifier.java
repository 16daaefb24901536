// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Beardifier: terrain density added around the structure pieces of a chunk (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectListIterator;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.neoforged.neoforge.common.world.PieceBeardifierModifier;

public class Beardifier implements DensityFunctions.BeardifierOrMarker {
    private static final int REACH = 12;
    private final List<Rigid> pieces = new ArrayList<>();

    public Beardifier(ObjectListIterator<Rigid> pieceIterator, ObjectListIterator<Rigid> junctionIterator) {
        pieceIterator.forEachRemaining(pieces::add);
        junctionIterator.forEachRemaining(pieces::add);
    }

    /** The beardifier of a chunk: every piece of a terrain-adapting structure start near it. */
    public static Beardifier forStructuresInChunk(StructureManager structureManager, ChunkPos chunkPos) {
        // Pieces are taken without a distance check and no junctions are collected in this stub;
        // Minecraft keeps only pieces within 12 blocks of the chunk and adds jigsaw junctions.
        ObjectArrayList<Rigid> rigids = new ObjectArrayList<>();
        for (StructureStart start : structureManager.startsForStructure(chunkPos,
                structure -> structure.terrainAdaptation() != TerrainAdjustment.NONE)) {
            TerrainAdjustment adjustment = start.getStructure().terrainAdaptation();
            for (StructurePiece piece : start.getPieces()) {
                if (piece instanceof PieceBeardifierModifier modifier) {
                    if (modifier.getTerrainAdjustment() != TerrainAdjustment.NONE) {
                        rigids.add(new Rigid(modifier.getBeardifierBox(), modifier.getTerrainAdjustment(), modifier.getGroundLevelDelta()));
                    }
                } else {
                    rigids.add(new Rigid(piece.getBoundingBox(), adjustment, 0));
                }
            }
        }
        return new Beardifier(rigids.iterator(), new ObjectArrayList<Rigid>().iterator());
    }

    @Override
    public double compute(FunctionContext context) {
        int x = context.blockX();
        int y = context.blockY();
        int z = context.blockZ();
        // Density fades linearly within 12 blocks in this stub; Minecraft samples precomputed
        // beard and bury kernels, scaled per adjustment.
        double density = 0.0;
        for (Rigid rigid : pieces) {
            BoundingBox box = rigid.box();
            int dx = Math.max(0, Math.max(box.minX() - x, x - box.maxX()));
            int dz = Math.max(0, Math.max(box.minZ() - z, z - box.maxZ()));
            int ground = box.minY() + rigid.groundLevelDelta();
            int dy = switch (rigid.terrainAdjustment()) {
                case ENCAPSULATE -> Math.max(0, Math.max(box.minY() - y, y - box.maxY()));
                case BURY, BEARD_THIN, BEARD_BOX -> y < ground ? 0 : y - ground;
                case NONE -> REACH;
            };
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance < REACH) {
                // Fill below the piece, carve beside and above it, fading with distance.
                double weight = 1.0 - distance / REACH;
                density += (y < ground && rigid.terrainAdjustment() != TerrainAdjustment.ENCAPSULATE ? 1.0 : -1.0) * weight;
            }
        }
        return density;
    }

    @Override
    public void fillArray(double[] values, ContextProvider contextProvider) {
        contextProvider.fillAllDirectly(values, this);
    }

    /**
     * Bounds are the piece count with either sign in this stub; Minecraft's beardifier reports
     * infinite bounds.
     */
    @Override
    public double minValue() {
        return -pieces.size();
    }

    @Override
    public double maxValue() {
        return pieces.size();
    }

    /** One box that shapes terrain. */
    public record Rigid(BoundingBox box, TerrainAdjustment terrainAdjustment, int groundLevelDelta) {
    }
}
