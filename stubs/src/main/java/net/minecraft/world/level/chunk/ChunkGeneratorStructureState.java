// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGeneratorStructureState: the structure sets of a dimension and where they may start (plain, written from the mod's calls).
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final long levelSeed;
    private final List<Holder<StructureSet>> possibleStructureSets;

    public ChunkGeneratorStructureState(RandomState randomState, long levelSeed, List<Holder<StructureSet>> possibleStructureSets) {
        this.randomState = randomState;
        this.levelSeed = levelSeed;
        this.possibleStructureSets = List.copyOf(possibleStructureSets);
    }

    public RandomState randomState() {
        return randomState;
    }

    public long getLevelSeed() {
        return levelSeed;
    }

    public List<Holder<StructureSet>> possibleStructureSets() {
        return possibleStructureSets;
    }

    /** The placements of every set that lists the structure. */
    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        List<StructurePlacement> placements = new ArrayList<>();
        for (Holder<StructureSet> set : possibleStructureSets) {
            for (StructureSet.StructureSelectionEntry entry : set.value().structures()) {
                if (entry.structure().value() == structure.value()) {
                    placements.add(set.value().placement());
                    break;
                }
            }
        }
        return placements;
    }

    /** Whether the set may start in any chunk within range (a square) of the given chunk. */
    public boolean hasStructureChunkInRange(Holder<StructureSet> structureSet, int chunkX, int chunkZ, int range) {
        StructurePlacement placement = structureSet.value().placement();
        for (int x = chunkX - range; x <= chunkX + range; x++) {
            for (int z = chunkZ - range; z <= chunkZ + range; z++) {
                if (placement.isStructureChunk(this, x, z)) {
                    return true;
                }
            }
        }
        return false;
    }
}
