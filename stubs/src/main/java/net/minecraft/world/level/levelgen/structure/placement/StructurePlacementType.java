// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType: a registered kind of structure placement, known by its codec (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructurePlacementType<SP extends StructurePlacement> {
    MapCodec<SP> codec();
}
