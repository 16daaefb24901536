// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: a server level's generator and its state; every chunk counts as present (plain, written from the mod's calls).
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState structureState;
    private final Set<ChunkPos> startsDone = new HashSet<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState structureState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
        this.structureState = structureState;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        return structureState;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    /**
     * Generates the chunk's structures as the chunk pipeline does: first the starts of every chunk within 8 chunks
     * (each set whose placement allows a start there; its first structure with a valid start), then every start
     * reaching into this chunk places its part of its pieces.
     */
    public void generateChunk(ChunkPos pos) {
        for (int x = pos.x - 8; x <= pos.x + 8; x++) {
            for (int z = pos.z - 8; z <= pos.z + 8; z++) {
                ChunkPos chunk = new ChunkPos(x, z);
                if (startsDone.add(chunk)) {
                    createStarts(chunk);
                }
            }
        }
        BoundingBox box = new BoundingBox(pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ(),
                pos.getMaxBlockX(), level.getMaxBuildHeight() - 1, pos.getMaxBlockZ());
        for (StructureStart start : level.structureManager().startsForStructure(pos, structure -> true)) {
            start.placeInChunk(level, level.structureManager(), generator, level.random, box, pos);
        }
    }

    private void createStarts(ChunkPos chunk) {
        for (Holder<StructureSet> set : structureState.possibleStructureSets()) {
            if (!set.value().placement().isStructureChunk(structureState, chunk.x, chunk.z)) {
                continue;
            }
            for (StructureSet.StructureSelectionEntry entry : set.value().structures()) {
                Structure structure = entry.structure().value();
                StructureStart start = structure.generate(new Structure.GenerationContext(level.registryAccess(), generator,
                        generator.getBiomeSource(), randomState, level.getStructureManager(), structureState.getLevelSeed(), chunk,
                        level, structure.biomes()::contains));
                if (start.isValid()) {
                    level.structureManager().addStart(start);
                    break;
                }
            }
        }
    }
}
