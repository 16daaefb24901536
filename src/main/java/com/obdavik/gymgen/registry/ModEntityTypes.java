/*
 * Registers the mod's entity types in a NeoForge deferred entity-type register under the "gymgen"
 * namespace: six goblin trader types, one per variant, built by a shared helper, plus one rift
 * anchor type. The holders bind only after register attaches the register to the mod event bus and
 * registration fires, so both lookup methods need registration to have completed first.
 */
package com.obdavik.gymgen.registry;

import com.obdavik.gymgen.entity.DimensionalGoblinTrader;
import com.obdavik.gymgen.entity.RiftAnchorEntity;
import com.obdavik.gymgen.integration.goblin.DimensionalGoblinVariant;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntityTypes {
  public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
    DeferredRegister.create(Registries.ENTITY_TYPE, "gymgen");

  /**
   * Static initializers run in declaration order, so ENTITY_TYPES must stay declared above these
   * helper calls.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<DimensionalGoblinTrader>> AETHER_GOBLIN_TRADER =
    registerDimensionalGoblin(DimensionalGoblinVariant.AETHER);
  public static final DeferredHolder<EntityType<?>, EntityType<DimensionalGoblinTrader>> BUMBLEZONE_GOBLIN_TRADER =
    registerDimensionalGoblin(DimensionalGoblinVariant.BUMBLEZONE);
  public static final DeferredHolder<EntityType<?>, EntityType<DimensionalGoblinTrader>> OTHERSIDE_GOBLIN_TRADER =
    registerDimensionalGoblin(DimensionalGoblinVariant.OTHERSIDE);
  public static final DeferredHolder<EntityType<?>, EntityType<DimensionalGoblinTrader>> STARLIGHT_GOBLIN_TRADER =
    registerDimensionalGoblin(DimensionalGoblinVariant.STARLIGHT);

  public static final DeferredHolder<EntityType<?>, EntityType<DimensionalGoblinTrader>> UNDERGARDEN_GOBLIN_TRADER =
    registerDimensionalGoblin(DimensionalGoblinVariant.UNDERGARDEN);
  public static final DeferredHolder<EntityType<?>, EntityType<DimensionalGoblinTrader>> END_GOBLIN_TRADER =
    registerDimensionalGoblin(DimensionalGoblinVariant.END);

  /**
   * One block wide and three tall, with position updates sent every tick; noSave keeps anchors out
   * of saved chunk data, so they do not survive a reload.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<RiftAnchorEntity>> RIFT_ANCHOR =
    ENTITY_TYPES.register(
      "rift_anchor",
      () -> EntityType.Builder.<RiftAnchorEntity>of(RiftAnchorEntity::new, MobCategory.MISC)
        .sized(1.0F, 3.0F)
        .clientTrackingRange(10)
        .updateInterval(1)
        .noSave()
        .build("rift_anchor")
    );

  private ModEntityTypes() {
  }

  /**
   * A switch expression over the enum with no default must cover every constant, so a new variant
   * fails to compile until it gets a case here.
   */
  public static EntityType<DimensionalGoblinTrader> getDimensionalGoblinType(DimensionalGoblinVariant variant) {
    return switch (variant) {
      case AETHER -> AETHER_GOBLIN_TRADER.get();
      case BUMBLEZONE -> BUMBLEZONE_GOBLIN_TRADER.get();
      case OTHERSIDE -> OTHERSIDE_GOBLIN_TRADER.get();
      case STARLIGHT -> STARLIGHT_GOBLIN_TRADER.get();
      case UNDERGARDEN -> UNDERGARDEN_GOBLIN_TRADER.get();
      case END -> END_GOBLIN_TRADER.get();
    };
  }

  /**
   * Keeps the same order as the field declarations; each get resolves its holder at call time.
   */
  public static List<EntityType<DimensionalGoblinTrader>> dimensionalGoblinTypes() {
    return List.of(
      AETHER_GOBLIN_TRADER.get(),
      BUMBLEZONE_GOBLIN_TRADER.get(),
      OTHERSIDE_GOBLIN_TRADER.get(),
      STARLIGHT_GOBLIN_TRADER.get(),
      UNDERGARDEN_GOBLIN_TRADER.get(),
      END_GOBLIN_TRADER.get()
    );
  }

  /**
   * The factory lambda captures variant, so every trader this type spawns gets that variant.
   * entityPath serves as both the registry name and the build id.
   */
  private static DeferredHolder<EntityType<?>, EntityType<DimensionalGoblinTrader>> registerDimensionalGoblin(
      DimensionalGoblinVariant variant) {
    return ENTITY_TYPES.register(
      variant.entityPath(),
      () -> EntityType.Builder.<DimensionalGoblinTrader>of(
        (type, level) -> new DimensionalGoblinTrader(type, level, variant),
        MobCategory.CREATURE
          )
          .sized(0.5F, 1.0F)
          .clientTrackingRange(10)
          .updateInterval(3)
          .build(variant.entityPath())
    );
  }

  /**
   * Call this once with the mod event bus; until then no holder is bound.
   */
  public static void register(IEventBus modEventBus) {
    ENTITY_TYPES.register(modEventBus);
  }
}
