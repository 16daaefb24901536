// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: a server level's generator and its state; every chunk counts as present (plain, written from the mod's calls).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState structureState;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState structureState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
        this.structureState = structureState;
    }

    public ServerLevel getLevel() {
        return level;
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
}
