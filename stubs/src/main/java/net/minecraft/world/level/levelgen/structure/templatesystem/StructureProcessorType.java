// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType: a registered kind of template processor, known by its codec (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructureProcessorType<P extends StructureProcessor> {
    MapCodec<P> codec();
}
