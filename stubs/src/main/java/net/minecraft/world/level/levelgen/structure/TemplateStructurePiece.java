// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.TemplateStructurePiece: a piece that places one structure template (plain, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String templateName;
    protected StructureTemplate template;
    protected StructurePlaceSettings placeSettings;
    protected BlockPos templatePosition;

    public TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplateManager templateManager,
                                  ResourceLocation location, String templateName, StructurePlaceSettings placeSettings,
                                  BlockPos templatePosition) {
        super(type, genDepth, templateManager.getOrCreate(location).getBoundingBox(placeSettings, templatePosition));
        // Orientation is left null, so createTag saves -1 under O; Minecraft's template pieces set
        // it to north in both constructors.
        this.templateName = templateName;
        this.template = templateManager.getOrCreate(location);
        this.placeSettings = placeSettings;
        this.templatePosition = templatePosition;
    }

    public TemplateStructurePiece(StructurePieceType type, CompoundTag tag, StructureTemplateManager templateManager,
                                  Function<ResourceLocation, StructurePlaceSettings> settingsFactory) {
        super(type, tag);
        this.templateName = tag.getString("Template");
        this.templatePosition = new BlockPos(tag.getInt("TPX"), tag.getInt("TPY"), tag.getInt("TPZ"));
        ResourceLocation location = ResourceLocation.parse(templateName);
        this.template = templateManager.getOrCreate(location);
        this.placeSettings = settingsFactory.apply(location);
        this.boundingBox = template.getBoundingBox(placeSettings, templatePosition);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("TPX", templatePosition.getX());
        tag.putInt("TPY", templatePosition.getY());
        tag.putInt("TPZ", templatePosition.getZ());
        tag.putString("Template", templateName);
    }

    /** Places the template's blocks inside box, then hands each data structure block inside it to handleDataMarker. */
    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        placeSettings.setBoundingBox(box);
        if (!template.placeInWorld(level, templatePosition, pos, placeSettings, random, 2)) {
            return;
        }
        var palettes = template.gymgen$palettes();
        // Markers here come from the palette after the settings' processors have run; Minecraft
        // lists structure blocks directly with filterBlocks, resets the piece's box from the
        // template, and also turns placed jigsaw blocks into their final state.
        for (StructureTemplate.StructureBlockInfo info : StructureTemplate.processBlockInfos(level, templatePosition, pos,
                placeSettings, placeSettings.getRandomPalette(palettes, templatePosition).blocks(), template)) {
            if (info.nbt() != null && info.state().is(Blocks.STRUCTURE_BLOCK) && box.isInside(info.pos())
                    && "DATA".equals(info.nbt().getString("mode"))) {
                handleDataMarker(info.nbt().getString("metadata"), info.pos(), level, random, box);
            }
        }
    }

    protected abstract void handleDataMarker(String markerName, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box);

    public Rotation getRotation() {
        return placeSettings.getRotation();
    }
}
