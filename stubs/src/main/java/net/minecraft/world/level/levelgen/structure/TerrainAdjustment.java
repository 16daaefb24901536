// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.TerrainAdjustment: how a structure shapes terrain around it (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

public enum TerrainAdjustment implements StringRepresentable {
    NONE("none"),
    BURY("bury"),
    BEARD_THIN("beard_thin"),
    BEARD_BOX("beard_box"),
    ENCAPSULATE("encapsulate");

    public static final Codec<TerrainAdjustment> CODEC = StringRepresentable.fromEnum(TerrainAdjustment::values);

    private final String id;

    TerrainAdjustment(String id) {
        this.id = id;
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
