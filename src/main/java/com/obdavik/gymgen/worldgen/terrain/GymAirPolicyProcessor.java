/*
 * A structure processor that asks GymTerrainDevPolicies for its gym's air policy on each template
 * block and keeps or drops the block by that policy. It is stored through CODEC as a gym id and a
 * template id. getType ties it to the processor type registered in GymWorldgenRegistry, which is
 * how structure data naming this processor finds its codec.
 */
package com.obdavik.gymgen.worldgen.terrain;

import com.obdavik.gymgen.worldgen.GymWorldgenRegistry;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Applies the gym's air policy while its template is placed. Under STRUCTURE_VOID_ONLY only
 * structure void cells are dropped; template air and structure blocks (leader markers) are kept.
 */
public final class GymAirPolicyProcessor extends StructureProcessor {
    /**
     * Both keys, gym_id and template_id, are required; a processor entry missing either one fails
     * to decode.
     */
    public static final MapCodec<GymAirPolicyProcessor> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        ResourceLocation.CODEC.fieldOf("gym_id").forGetter(GymAirPolicyProcessor::gymId),
        ResourceLocation.CODEC.fieldOf("template_id").forGetter(GymAirPolicyProcessor::templateId)
    ).apply(instance, GymAirPolicyProcessor::new));

    private final ResourceLocation gymId;
    private final ResourceLocation templateId;

    public GymAirPolicyProcessor(ResourceLocation gymId, ResourceLocation templateId) {
        this.gymId = gymId;
        this.templateId = templateId;
    }

    public ResourceLocation gymId() {
        return this.gymId;
    }

    public ResourceLocation templateId() {
        return this.templateId;
    }

    @Nullable
    @Override
    public StructureTemplate.StructureBlockInfo processBlock(
        LevelReader level,
        BlockPos offset,
        BlockPos pivot,
        StructureTemplate.StructureBlockInfo original,
        StructureTemplate.StructureBlockInfo current,
        StructurePlaceSettings settings
    ) {
        // The policy is looked up on every block call rather than stored in the processor, so it
        // follows whatever GymTerrainDevPolicies returns when the template is placed.
        return switch (GymTerrainDevPolicies.airPolicy(this.gymId)) {
            // Returning null removes the block from placement; every other block, air included,
            // passes on as current, which keeps changes made by earlier processors in the list.
            case STRUCTURE_VOID_ONLY -> current.state().is(Blocks.STRUCTURE_VOID) ? null : current;
        };
    }

    @Override
    protected StructureProcessorType<?> getType() {
        return GymWorldgenRegistry.AIR_POLICY_PROCESSOR.get();
    }
}
