// Stand-in for NeoForge's net.neoforged.neoforge.common.world.PieceBeardifierModifier: lets a structure piece choose the box and terrain adjustment the beardifier uses (plain, written from the mod's calls).
package net.neoforged.neoforge.common.world;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;

public interface PieceBeardifierModifier {
    BoundingBox getBeardifierBox();

    TerrainAdjustment getTerrainAdjustment();

    int getGroundLevelDelta();
}
