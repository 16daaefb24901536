// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the code-defined registries, found by key through REGISTRY (plain, written from the mod's calls).
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;

/**
 * Unlike Minecraft, whose class holds many more registries and freezes them after bootstrap,
 * nothing in this class freezes these registries.
 */
public final class BuiltInRegistries {
    /** Every registry below, by its key (look one up with {@code REGISTRY.get(key.location())}). */
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));
    public static final MappedRegistry<Block> BLOCK = create(Registries.BLOCK, "net.minecraft.world.level.block.Blocks").defaulted("air");
    public static final MappedRegistry<Item> ITEM = create(Registries.ITEM, "net.minecraft.world.item.Items").defaulted("air");
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, "net.minecraft.world.entity.EntityType").defaulted("pig");
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, "net.minecraft.world.level.block.entity.BlockEntityType");
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, "net.minecraft.sounds.SoundEvents");
    public static final MappedRegistry<MenuType<?>> MENU = create(Registries.MENU, "net.minecraft.world.inventory.MenuType");
    public static final MappedRegistry<RecipeType<?>> RECIPE_TYPE = create(Registries.RECIPE_TYPE, "net.minecraft.world.item.crafting.RecipeType");
    public static final MappedRegistry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER, "net.minecraft.world.item.crafting.RecipeSerializer");
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, "net.minecraft.core.component.DataComponents");
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE, "net.minecraft.core.particles.ParticleTypes");
    public static final MappedRegistry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT, "net.minecraft.world.effect.MobEffects");
    public static final MappedRegistry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE, "net.minecraft.world.entity.ai.attributes.Attributes");
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, "net.minecraft.world.item.CreativeModeTabs");
    public static final MappedRegistry<StructureType<?>> STRUCTURE_TYPE = create(Registries.STRUCTURE_TYPE, "net.minecraft.world.level.levelgen.structure.StructureType");
    public static final MappedRegistry<StructurePlacementType<?>> STRUCTURE_PLACEMENT = create(Registries.STRUCTURE_PLACEMENT, "net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType");
    public static final MappedRegistry<StructurePieceType> STRUCTURE_PIECE = create(Registries.STRUCTURE_PIECE, "net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType");
    public static final MappedRegistry<StructureProcessorType<?>> STRUCTURE_PROCESSOR = create(Registries.STRUCTURE_PROCESSOR, "net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType");
    public static final MappedRegistry<MapCodec<? extends SurfaceRules.RuleSource>> MATERIAL_RULE = create(Registries.MATERIAL_RULE, "net.minecraft.world.level.levelgen.SurfaceRules");

    private BuiltInRegistries() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> MappedRegistry<T> create(ResourceKey<? extends Registry<T>> key, String vanillaConstants) {
        MappedRegistry<T> registry = new MappedRegistry<T>(key).bootstrapFrom(vanillaConstants);
        REGISTRY.register((ResourceKey) key, registry);
        return registry;
    }
}
