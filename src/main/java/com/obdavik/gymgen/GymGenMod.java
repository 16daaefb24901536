/*
 * Sets up the mod when NeoForge loads it: the constructor registers the deferred content
 * registries on the mod's own event bus, then subscribes lifecycle handlers there and gameplay
 * handlers on the game-wide NeoForge bus. Nothing subscribed here runs during construction; each
 * handler runs later, when its bus posts a matching event. Common setup loads the config and
 * queues each compat class's runtime hooks for the main thread. The remaining handlers add five
 * data reload listeners, the command tree, extra tooltip lines and creative-tab entries, including
 * a steel ingot shown only when the item registry has no mekanism:ingot_steel.
 */
package com.obdavik.gymgen;

import com.obdavik.gymgen.block.entity.MiningRelayBlockEntity;
import com.obdavik.gymgen.block.entity.MultiversalDynamoControllerBlockEntity;
import com.obdavik.gymgen.command.GymCommands;
import com.obdavik.gymgen.config.GymGenConfig;
import com.obdavik.gymgen.data.ArcDefinitions;
import com.obdavik.gymgen.data.GymDefinitions;
import com.obdavik.gymgen.data.LeaderDefinitions;
import com.obdavik.gymgen.data.RiftPoolDefinitions;
import com.obdavik.gymgen.data.RiftProfiles;
import com.obdavik.gymgen.integration.goblin.DimensionalGoblinIntegration;
import com.obdavik.gymgen.registry.CobblemonBallCompat;
import com.obdavik.gymgen.registry.CobblemonRecoveryCharmCompat;
import com.obdavik.gymgen.registry.CobblemonTrainerQuestCompat;
import com.obdavik.gymgen.registry.LevelAttractorCompat;
import com.obdavik.gymgen.registry.LuckyRingCompat;
import com.obdavik.gymgen.registry.LureModuleCompat;
import com.obdavik.gymgen.registry.ModBlockEntities;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModCapabilities;
import com.obdavik.gymgen.registry.ModEntityTypes;
import com.obdavik.gymgen.registry.ModItems;
import com.obdavik.gymgen.registry.ModMenus;
import com.obdavik.gymgen.registry.ModNetworking;
import com.obdavik.gymgen.registry.ModRecipeSerializers;
import com.obdavik.gymgen.registry.ModRecipeTypes;
import com.obdavik.gymgen.registry.RecallAnchorItem;
import com.obdavik.gymgen.world.GymDimensionGate;
import com.obdavik.gymgen.world.GymLeaderManager;
import com.obdavik.gymgen.world.RctPathGate;
import com.obdavik.gymgen.world.RiftEventManager;
import com.obdavik.gymgen.world.TemporalStasisManager;
import com.obdavik.gymgen.worldgen.GymWorldgenRegistry;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.slf4j.Logger;

/**
 * The annotation value ties this class to the mod id, and the loader constructs it once, passing
 * the mod event bus that the constructor needs.
 */
@Mod(GymGenMod.MOD_ID)
public final class GymGenMod {
    public static final String MOD_ID = "gymgen";
    /**
     * Shared static logger, public so other classes can log through it; in this class only
     * commonSetup writes to it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Used only as a key for BuiltInRegistries.ITEM.containsKey in the ingredients tab; it is
     * never resolved to an item, so the other mod does not need to be present.
     */
    private static final ResourceLocation MEKANISM_STEEL_INGOT = ResourceLocation.fromNamespaceAndPath("mekanism", "ingot_steel");

    /**
     * Registries go on the mod bus first so that every ModItems and ModBlocks holder is registered
     * before later events, such as the creative-tab build, call get() on them.
     */
    public GymGenMod(IEventBus modEventBus) {
        // Register deferred registries first.
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntityTypes.register(modEventBus);
        ModMenus.register(modEventBus);
        ModRecipeTypes.register(modEventBus);
        ModRecipeSerializers.register(modEventBus);
        GymWorldgenRegistry.register(modEventBus);
        // Both block entity classes supply their own chunk ticket controller, and each must be
        // registered on the mod bus during its registration event.
        modEventBus.addListener(MultiversalDynamoControllerBlockEntity::registerChunkTicketController);
        modEventBus.addListener(MiningRelayBlockEntity::registerChunkTicketController);

        // The only instance-method listener; every other handler here is a static method
        // reference, and the bus infers each handler's event type from its parameter.
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(DimensionalGoblinIntegration::onEntityAttributeCreation);
        modEventBus.addListener(GymGenMod::onBuildCreativeTabContents);

        // Capability and network payload registration run on mod-bus events, so they go on
        // modEventBus rather than on the game bus.
        modEventBus.addListener(ModCapabilities::register);
        modEventBus.addListener(ModNetworking::register);

        // NeoForge event-bus listeners.
        NeoForge.EVENT_BUS.addListener(GymGenMod::onAddReloadListener);
        NeoForge.EVENT_BUS.addListener(GymGenMod::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(GymGenMod::onItemTooltip);

        // The ball compat class watches both entities joining a level and every server tick.
        NeoForge.EVENT_BUS.addListener(CobblemonBallCompat::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(CobblemonBallCompat::onServerTick);

        NeoForge.EVENT_BUS.addListener(CobblemonRecoveryCharmCompat::onPlayerTick);

        // The recall anchor reacts to damage, block left-clicks, dimension changes and logouts.
        NeoForge.EVENT_BUS.addListener(RecallAnchorItem::onLivingDamage);
        NeoForge.EVENT_BUS.addListener(RecallAnchorItem::onLeftClickBlock);
        NeoForge.EVENT_BUS.addListener(RecallAnchorItem::onPlayerChangedDimension);
        NeoForge.EVENT_BUS.addListener(RecallAnchorItem::onPlayerLoggedOut);

        // The leader manager gets per-player ticks, server ticks and both the general and the
        // position-specific entity interaction events; RctPathGate also runs on each player tick.
        NeoForge.EVENT_BUS.addListener(GymLeaderManager::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(RctPathGate::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(GymLeaderManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(GymLeaderManager::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(GymLeaderManager::onEntityInteractSpecific);

        // Sees each attempt by an entity to travel to another dimension before the move happens.
        NeoForge.EVENT_BUS.addListener(GymDimensionGate::onEntityTravelToDimension);

        // Rift events are driven by server ticks plus entity deaths and entities leaving a level.
        NeoForge.EVENT_BUS.addListener(RiftEventManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(RiftEventManager::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(RiftEventManager::onEntityLeaveLevel);

        NeoForge.EVENT_BUS.addListener(DimensionalGoblinIntegration::onServerTick);
        // Temporal stasis subscribes to ticks, clicks, block breaks and placements, attacks,
        // incoming damage, dimension changes, logouts and respawns, so player actions of many
        // kinds pass through its handlers.
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onEntityTick);
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onLeftClickBlock);
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onRightClickItem);
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onBlockPlace);
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onAttackEntity);
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onPlayerChangedDimension);
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(TemporalStasisManager::onPlayerRespawn);
    }

    /**
     * Runs during common setup, which may run in parallel with other mods' setup, so each compat
     * initializer is passed to enqueueWork to run later on the main thread, in the order queued.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Called directly instead of queued, so the config is loaded before any queued hook runs;
        // its return value is discarded.
        GymGenConfig.get();
        event.enqueueWork(CobblemonBallCompat::initializeRuntimeHooks);
        event.enqueueWork(CobblemonTrainerQuestCompat::initializeRuntimeHooks);
        event.enqueueWork(LuckyRingCompat::initializeRuntimeHooks);
        event.enqueueWork(LevelAttractorCompat::initializeRuntimeHooks);
        event.enqueueWork(LureModuleCompat::initializeRuntimeHooks);
        event.enqueueWork(DimensionalGoblinIntegration::initializeRuntimeHooks);
        // Logs as soon as the tasks are queued, which can be before any of the queued hooks has
        // run.
        LOGGER.info("Cobblemensions Core v0.11.0 loaded.");
    }

    /**
     * Fires each time server data is loaded or reloaded, and the five definition listeners are
     * added in the order written here.
     */
    private static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(LeaderDefinitions.RELOAD_LISTENER);
        event.addListener(GymDefinitions.RELOAD_LISTENER);
        event.addListener(ArcDefinitions.RELOAD_LISTENER);
        event.addListener(RiftProfiles.RELOAD_LISTENER);
        event.addListener(RiftPoolDefinitions.RELOAD_LISTENER);
    }

    /**
     * GymCommands adds its command tree to the dispatcher that the event provides, and the event
     * fires again whenever commands are re-registered.
     */
    private static void onRegisterCommands(RegisterCommandsEvent event) {
        GymCommands.register(event.getDispatcher());
    }

    /**
     * Fires for every item stack whose tooltip is built, so appendTooltip gets the stack and the
     * mutable tooltip list and decides which stacks get extra lines.
     */
    private static void onItemTooltip(ItemTooltipEvent event) {
        CobblemonBallCompat.appendTooltip(event.getItemStack(), event.getToolTip());
    }

    /**
     * The event fires once per creative tab, and the three independent tab-key checks mean entries
     * go only into the tools, functional blocks and ingredients tabs; the order of accept calls
     * sets the order in each tab.
     */
    private static void onBuildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared with equals, so a tab other than these three skips the block and
        // gains no entries.
        if (CreativeModeTabs.TOOLS_AND_UTILITIES.equals(event.getTabKey())) {
            event.accept(ModItems.GYM_COMPASS.get());
            event.accept(ModItems.DIMENSIONAL_BALL.get());
            event.accept(ModItems.STAFF_OF_THE_MULTIVERSE.get());
            event.accept(ModItems.TEMPORAL_STASIS_CORE.get());
            event.accept(ModItems.RECALL_ANCHOR.get());
            event.accept(ModItems.RECOVERY_CHARM.get());
            event.accept(ModItems.POCKET_HEALER.get());
            event.accept(ModItems.ESSENCE_SALVE.get());
            event.accept(ModItems.DIMENSIONAL_PULSE_ROD.get());
            event.accept(ModItems.AETHER_LIFT_CHARM.get());
            event.accept(ModItems.PHASE_WARD.get());
            event.accept(ModItems.SHARDSTEP_CHARM.get());
            event.accept(ModItems.RIFT_SNARE_CHARGE.get());
            event.accept(ModItems.STARLIGHT_FLARE.get());
            event.accept(ModItems.DEEPSOIL_CULTIVATOR.get());
            event.accept(ModItems.RIFT_SUMMONER.get());
            event.accept(ModItems.RIFT_SEAL.get());
            event.accept(ModItems.LUCKY_RING.get());
            event.accept(ModItems.LEVEL_ATTRACTOR.get());
            // Dimensional Lures.
            event.accept(ModItems.WORLD_LURE.get());
            event.accept(ModItems.NETHER_LURE.get());
            event.accept(ModItems.AETHER_LURE.get());
            event.accept(ModItems.BUMBLEZONE_LURE.get());
            event.accept(ModItems.OTHERSIDE_LURE.get());
            event.accept(ModItems.STARLIGHT_LURE.get());
            event.accept(ModItems.UNDERGARDEN_LURE.get());
            event.accept(ModItems.END_LURE.get());
            event.accept(ModItems.SHINY_LURE.get());
            // Dimensional Poke Balls.
            event.accept(ModItems.OVERWORLD_BALL.get());
            event.accept(ModItems.EMBER_BALL.get());
            event.accept(ModItems.HALO_BALL.get());
            event.accept(ModItems.BUMBLEZONE_BALL.get());
            event.accept(ModItems.ECHO_BALL.get());
            event.accept(ModItems.UNDERGARDEN_BALL.get());
            event.accept(ModItems.ETERNAL_STARLIGHT_BALL.get());
            event.accept(ModItems.END_BALL.get());
        }

        // Block entries add the registered BlockItem holders from ModBlocks, not the blocks
        // themselves.
        if (CreativeModeTabs.FUNCTIONAL_BLOCKS.equals(event.getTabKey())) {
            event.accept(ModBlocks.DIMENSIONAL_ESSENCE_PROCESSOR_ITEM.get());
            event.accept(ModBlocks.DIMENSIONAL_SYNTHESIZER_ITEM.get());
            event.accept(ModBlocks.POWERED_DIMENSIONAL_ESSENCE_PROCESSOR_ITEM.get());
            event.accept(ModBlocks.ESSENCE_BURNER_ITEM.get());
            event.accept(ModBlocks.ESSENCE_REFINERY_ITEM.get());
            event.accept(ModBlocks.ESSENCE_MINING_CORE_ITEM.get());
            event.accept(ModBlocks.MINING_RELAY_ITEM.get());
            event.accept(ModBlocks.LASER_CHARGER_ITEM.get());
            event.accept(ModBlocks.MINING_ANTENNA_ITEM.get());
            event.accept(ModBlocks.RIFT_SIPHON_ITEM.get());
            event.accept(ModBlocks.RIFT_SIPHON_CONTROLLER_ITEM.get());
            event.accept(ModBlocks.RIFT_CASING_ITEM.get());
            event.accept(ModBlocks.RIFT_GLASS_CASING_ITEM.get());
            // Rift Siphon access components.
            event.accept(ModBlocks.RIFT_ENERGY_OUTPUT_ITEM.get());
            event.accept(ModBlocks.RIFT_WASTE_OUTPUT_ITEM.get());
            event.accept(ModBlocks.RIFT_FUEL_INPUT_ITEM.get());
            event.accept(ModBlocks.RIFT_PRESSURE_VENT_ITEM.get());
            event.accept(ModBlocks.DIMENSIONAL_ANCHOR_ITEM.get());
            // Multiversal Dynamo.
            event.accept(ModBlocks.DYNAMO_CASING_ITEM.get());
            event.accept(ModBlocks.DYNAMO_CASING_GLASS_ITEM.get());
            event.accept(ModBlocks.DIMENSIONAL_COIL_ITEM.get());
            event.accept(ModBlocks.ANCHOR_PYLON_ITEM.get());
            // Dynamo access components.
            event.accept(ModBlocks.DYNAMO_FUEL_INPUT_ITEM.get());
            event.accept(ModBlocks.DYNAMO_ENERGY_OUTPUT_ITEM.get());
            event.accept(ModBlocks.MULTIVERSAL_DYNAMO_CONTROLLER_ITEM.get());
            // Temporal Assembler.
            event.accept(ModBlocks.TEMPORAL_CASING_ITEM.get());
            event.accept(ModBlocks.TEMPORAL_ASSEMBLER_ITEM.get());
            event.accept(ModBlocks.TEMPORAL_CONDUIT_ITEM.get());
            event.accept(ModBlocks.TEMPORAL_POWER_INPUT_ITEM.get());
            event.accept(ModBlocks.TEMPORAL_ESSENCE_INPUT_ITEM.get());
            event.accept(ModBlocks.TEMPORAL_ITEM_OUTPUT_ITEM.get());
            event.accept(ModBlocks.TEMPORAL_ASSEMBLER_CONTROLLER_ITEM.get());
        }

        // Holds the essences, ingots, modules, cores and gym badges, in that order.
        if (CreativeModeTabs.INGREDIENTS.equals(event.getTabKey())) {
            event.accept(ModItems.DIMENSIONAL_ESSENCE.get());
            event.accept(ModItems.WORLD_ESSENCE.get());
            event.accept(ModItems.NETHER_ESSENCE.get());
            event.accept(ModItems.HOLY_ESSENCE.get());
            event.accept(ModItems.BUMBLE_ESSENCE.get());
            event.accept(ModItems.DARK_ESSENCE.get());
            event.accept(ModItems.STARLIGHT_ESSENCE.get());
            event.accept(ModItems.DECAYING_ESSENCE.get());
            event.accept(ModItems.END_ESSENCE.get());
            // Per-dimension ingots.
            event.accept(ModItems.WORLD_INGOT.get());
            event.accept(ModItems.NETHER_INGOT.get());
            event.accept(ModItems.HOLY_INGOT.get());
            event.accept(ModItems.BUMBLE_INGOT.get());
            event.accept(ModItems.DARK_INGOT.get());
            event.accept(ModItems.STARLIGHT_INGOT.get());
            event.accept(ModItems.DECAYING_INGOT.get());
            event.accept(ModItems.END_INGOT.get());
            event.accept(ModItems.RIFT_ESSENCE.get());
            event.accept(ModItems.RUPTURED_ESSENCE.get());
            event.accept(ModItems.TEMPORAL_ESSENCE.get());
            event.accept(ModItems.MODULE_TEMPLATE.get());
            event.accept(ModItems.RIFT_MODULE_TEMPLATE.get());
            event.accept(ModItems.RIFT_SAFETY_MODULE.get());
            event.accept(ModItems.RIFT_POWER_MODULE.get());
            event.accept(ModItems.RIFT_PRESSURE_STABILIZER.get());
            event.accept(ModItems.DYNAMO_MODULE_TEMPLATE.get());
            event.accept(ModItems.DYNAMO_POWER_MODULE.get());
            event.accept(ModItems.DYNAMO_EFFICIENCY_MODULE.get());
            event.accept(ModItems.DYNAMO_RING_MODULE.get());
            event.accept(ModItems.MINING_MODULE_TEMPLATE.get());
            event.accept(ModItems.MINING_EXTRACTION_MODULE.get());
            event.accept(ModItems.MINING_FORTUNE_MODULE.get());
            event.accept(ModItems.MINING_EFFICIENCY_MODULE.get());
            event.accept(ModItems.EFFICIENCY_MODULE.get());
            event.accept(ModItems.CAPACITY_MODULE.get());
            event.accept(ModItems.SPEED_MODULE.get());
            event.accept(ModItems.DIMENSIONAL_SHARD.get());
            // Only list our own steel ingot when Mekanism's is not registered.
            if (!BuiltInRegistries.ITEM.containsKey(MEKANISM_STEEL_INGOT)) {
                event.accept(ModItems.STEEL_INGOT.get());
            }
            event.accept(ModItems.DIMENSIONAL_CORE.get());
            event.accept(ModItems.TELEPORTATION_CORE.get());
            event.accept(ModItems.TEMPORAL_CORE.get());
            event.accept(ModItems.DIMENSIONAL_ROD.get());
            event.accept(ModItems.DIMENSIONAL_LINKER.get());
            event.accept(ModItems.RIFT_CRYSTAL.get());
            event.accept(ModItems.ANCHORED_RELAY.get());
            event.accept(ModItems.COBBLEMENSIONS_NORMAL_GYM_BADGE.get());
            event.accept(ModItems.COBBLEMENSIONS_FIRE_GYM_BADGE.get());
            event.accept(ModItems.COBBLEMENSIONS_AETHER_GYM_BADGE.get());
            event.accept(ModItems.COBBLEMENSIONS_BUG_GYM_BADGE.get());
            event.accept(ModItems.COBBLEMENSIONS_DARK_GYM_BADGE.get());
            event.accept(ModItems.COBBLEMENSIONS_ETERNAL_STARLIGHT_GYM_BADGE.get());
            event.accept(ModItems.COBBLEMENSIONS_UNDERGARDEN_GYM_BADGE.get());
            event.accept(ModItems.COBBLEMENSIONS_END_GYM_BADGE.get());
        }
    }
}
