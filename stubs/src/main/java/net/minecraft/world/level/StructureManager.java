// Stand-in for Minecraft's net.minecraft.world.level.StructureManager: the structure starts generated in a level (plain, written from the mod's calls).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new CopyOnWriteArrayList<>();

    /** Records a generated start; invalid starts are not kept. */
    public void addStart(StructureStart start) {
        if (start.isValid()) {
            starts.add(start);
        }
    }

    /** The valid starts of matching structures whose box reaches into the chunk's columns. */
    public List<StructureStart> startsForStructure(ChunkPos chunkPos, Predicate<Structure> predicate) {
        List<StructureStart> result = new ArrayList<>();
        for (StructureStart start : starts) {
            if (predicate.test(start.getStructure()) && start.getBoundingBox().intersects(chunkPos.getMinBlockX(),
                    chunkPos.getMinBlockZ(), chunkPos.getMaxBlockX(), chunkPos.getMaxBlockZ())) {
                result.add(start);
            }
        }
        return result;
    }
}
