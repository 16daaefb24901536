package com.obdavik.gymgen.block.entity;

import com.obdavik.gymgen.GymGenMod;
import com.obdavik.gymgen.block.AbstractMachineBlock;
import com.obdavik.gymgen.block.PlacementFacingBlock;
import com.obdavik.gymgen.machine.DimensionEssenceResolver;
import com.obdavik.gymgen.machine.EssenceType;
import com.obdavik.gymgen.machine.MiningLinkingHelper;
import com.obdavik.gymgen.machine.energy.MachineEnergyOutputStorage;
import com.obdavik.gymgen.menu.MultiversalDynamoMenu;
import com.obdavik.gymgen.multiblock.MultiblockGuideHost;
import com.obdavik.gymgen.multiblock.MultiversalDynamoStructure;
import com.obdavik.gymgen.registry.ModBlockEntities;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;
import com.obdavik.gymgen.world.GymGenChunkLoading;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.ResourceLocationException;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.energy.EmptyEnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Implements MultiblockGuideHost so the structure guide can be toggled; the visibility flag is
 * saved and sent to clients through the block update packet.
 */
public final class MultiversalDynamoControllerBlockEntity extends AbstractEnergyOutputMachineBlockEntity
        implements MultiblockGuideHost {
    /**
     * Slot 0 holds essence waiting to be absorbed into the reserve; slots MODULE_SLOT_START up to
     * SLOT_COUNT-1, that is 1 to 3, hold modules, so there are four slots in total.
     */
    public static final int ESSENCE_SLOT = 0;
    public static final int MACHINE_SLOT_COUNT = 1;
    public static final int MODULE_SLOT_COUNT = 3;
    public static final int MODULE_SLOT_START = ESSENCE_SLOT + MACHINE_SLOT_COUNT;
    public static final int SLOT_COUNT = MACHINE_SLOT_COUNT + MODULE_SLOT_COUNT;
    /**
     * Matches the nineteen indices 0 to 18 handled by dataAccess.get, and is the value getCount
     * returns.
     */
    public static final int DATA_COUNT = 19;

    private static final String ENERGY_KEY = "energy";
    private static final String FUEL_ESSENCE_KEY = "fuel_essence";
    private static final String LINKS_KEY = "linked_anchors";
    private static final String DIMENSION_KEY = "dimension";
    private static final String POS_KEY = "pos";
    private static final String ESSENCE_TYPE_KEY = "essence_type";
    private static final String VALID_KEY = "valid";
    private static final String SHOW_GUIDE_KEY = "show_structure_guide";
    private static final String ESSENCE_TICKS_KEY = "essence_ticks";
    private static final String MAX_ESSENCE_TICKS_KEY = "max_essence_ticks";
    private static final String AUTO_FUEL_INPUT_KEY = "auto_fuel_input";
    private static final String FORCED_RING_CHUNKS_KEY = "forced_ring_chunks";
    private static final String TICKET_DIMENSION_KEY = "ticket_dimension";
    private static final String TICKET_OWNER_KEY = "ticket_owner";
    private static final String CHUNK_X_KEY = "chunk_x";
    private static final String CHUNK_Z_KEY = "chunk_z";
    /**
     * The countdown is tested with a post-decrement, so a check runs when the counter reaches 0
     * and the counter is then reset to this value; the next check comes 41 ticks later (40 down to
     * 1 fail, then 0 passes).
     */
    private static final int STRUCTURE_CHECK_INTERVAL = 40;
    /**
     * Uses the same countdown scheme as the structure check, so loaded linked anchors are
     * revalidated every 201 ticks.
     */
    private static final int ANCHOR_VALIDATION_INTERVAL = 200;
    /**
     * Blocks added on each side of an anchor before converting to chunk coordinates. An anchor at
     * x=14 spans blocks 10..18, and floorDiv by 16 gives chunks 0 and 1; x=8 spans 4..12 and stays
     * in chunk 0. Each ring therefore needs one to four chunks.
     */
    private static final int RING_CHUNK_RADIUS_BLOCKS = 4;
    /**
     * A power module multiplies output by 1.35 and makes the burn counter fall by 3 per tick
     * instead of 1, so one essence lasts 160 ticks instead of 480.
     */
    private static final double DYNAMO_POWER_MODULE_OUTPUT_MULTIPLIER = 1.35D;
    private static final int DYNAMO_POWER_MODULE_FUEL_DRAIN_TICKS = 3;
    /**
     * An efficiency module stretches each essence's burn from 480 to round(480 ×
     * 1.1764705882352942) = 565 ticks. loadMachineData uses the same product as the upper bound
     * for a saved burn length.
     */
    private static final double DYNAMO_EFFICIENCY_MODULE_FUEL_MULTIPLIER = 1.1764705882352942D;
    /**
     * The per-ring bonus is later divided by 1000, so 50 adds 5% output per ring, and the ring
     * module raises it to 75, or 7.5% per ring.
     */
    private static final int DYNAMO_BASE_RING_BONUS_TENTHS = 50;
    private static final int DYNAMO_RING_MODULE_EXTRA_BONUS_TENTHS = 25;

    /**
     * Shared stateless handler returned when the fuel input may not accept items, so callers
     * always get a non-null handler.
     */
    private static final IItemHandler EMPTY_ITEM_HANDLER = new EmptyItemHandler();
    /**
     * Registered through registerChunkTicketController; every ring chunk ticket this class adds or
     * removes goes through this controller.
     */
    private static final TicketController RING_CHUNK_TICKET_CONTROLLER = new TicketController(
            ResourceLocation.fromNamespaceAndPath("gymgen", "multiversal_dynamo_rings"));

    /**
     * Values for the menu. Energy and capacity can exceed 16 bits, so each is sent as a low half
     * and a high half: with 500000 stored, index 0 gives 500000 & 0xFFFF = 41248 and index 1 gives
     * 500000 >>> 16 = 7.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> energyStorage.getEnergyStored() >>> 16;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> energyStorage.getMaxEnergyStored() >>> 16;
                case 4 -> currentOutputRate;
                case 5 -> activeAnchorCount;
                case 6 -> displayedRingCount();
                case 7 -> multiblockValid ? 1 : 0;
                case 8 -> getPackedItemSideConfig();
                case 9 -> getPackedEnergySideConfig();
                case 10 -> structureGuideVisible ? 1 : 0;
                case 11 -> essenceTicks;
                case 12 -> maxEssenceTicks;
                case 13 -> localEssenceTypeId;
                case 14 -> fuelEssence;
                // Constant reserve cap, the same 128 that bounds fuelEssence throughout this
                // class.
                case 15 -> 128;
                case 16 -> fuelInputValid ? 1 : 0;
                case 17 -> energyOutputValid ? 1 : 0;
                case 18 -> autoFuelInput ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                // Each half arrives separately, so the incoming half is combined with the other
                // half read back through get. Receiving 41248 for index 0 and then 7 for index 1
                // restores 500000. Derived indices such as 2, 3, 6 and 15 fall to the empty
                // default and are ignored.
                case 0, 1 -> energyStorage.setEnergy(packShorts(
                        index == 0 ? value : get(0),
                        index == 1 ? value : get(1)));
                case 4 -> currentOutputRate = value;
                case 5 -> activeAnchorCount = value;
                case 7 -> multiblockValid = value != 0;
                case 8 -> setPackedItemSideConfig(value);
                case 9 -> setPackedEnergySideConfig(value);
                case 10 -> structureGuideVisible = value != 0;
                case 11 -> essenceTicks = value;
                case 12 -> maxEssenceTicks = value;
                case 13 -> localEssenceTypeId = value;
                // The reserve is clamped to 0..128 even for values arriving through the data sync.
                case 14 -> fuelEssence = Mth.clamp(value, 0, 128);
                case 16 -> fuelInputValid = value != 0;
                case 17 -> energyOutputValid = value != 0;
                case 18 -> autoFuelInput = value != 0;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };
    /**
     * Anchors in other dimensions that add rings. linkAnchor keeps them unique by position and by
     * essence type and stops at seven, so together with the local ring the count reaches eight at
     * most.
     */
    private final List<LinkedAnchor> linkedAnchors = new ArrayList<>();
    /**
     * Chunk tickets this controller currently holds. They are kept and saved so that later ticks,
     * or releaseForcedRingChunks, can remove exactly the tickets that were added.
     */
    private final Set<RingChunkTicket> forcedRingChunkTickets = new HashSet<>();
    /**
     * The 3000 figure matches the per-tick budget in pushEnergyFromOutlet; setChanged is handed in
     * as the storage's callback.
     */
    private final MachineEnergyOutputStorage energyStorage = new MachineEnergyOutputStorage(
            500000,
            3000,
            this::setChanged);

    /**
     * Energy added per tick while burning, and 0 when idle; whether it is positive drives the lit
     * state and the chunk tickets.
     */
    private int currentOutputRate;
    /**
     * Rings counted on the last tick, including the local ring, capped at 8.
     */
    private int activeAnchorCount;
    /**
     * Remaining burn of the current essence item; a new item is taken from the reserve only once
     * this reaches 0.
     */
    private int essenceTicks;
    /**
     * Burn length of the last consumed item, 480 or 565 depending on the efficiency module, sent
     * to the menu as index 12.
     */
    private int maxEssenceTicks = 480;
    /**
     * Essence held in reserve, kept within 0..128, fed from slot 0 and from the fuel input.
     */
    private int fuelEssence;
    /**
     * Id of the essence type of the controller's own dimension, or -1 when that dimension has
     * none.
     */
    private int localEssenceTypeId = -1;
    /**
     * These three flags are refreshed on the structure-check interval; the tick and the capability
     * wrappers read the cached values instead of rescanning the world.
     */
    private boolean multiblockValid;
    private boolean fuelInputValid;
    private boolean energyOutputValid;
    /**
     * Defaults to shown, and loadMachineData also treats a missing key as shown.
     */
    private boolean structureGuideVisible = true;
    private boolean autoFuelInput;
    /**
     * Both countdowns start at 0, so the first server tick runs the structure check and the anchor
     * check.
     */
    private int structureCheckTicks;
    private int anchorValidationTicks;

    public MultiversalDynamoControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MULTIVERSAL_DYNAMO_CONTROLLER.get(), pos, state, SLOT_COUNT,
                Component.translatable("container.gymgen.multiversal_dynamo"));
    }

    /**
     * Hooked to the ticket-controller registration event; see RING_CHUNK_TICKET_CONTROLLER.
     */
    public static void registerChunkTicketController(RegisterTicketControllersEvent event) {
        event.register(RING_CHUNK_TICKET_CONTROLLER);
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    /**
     * The controller block itself exposes no energy on any side; energy leaves only at the outlet
     * part, through getOutletEnergyStorage or the push in pushEnergyFromOutlet.
     */
    public IEnergyStorage getEnergyStorage(@Nullable Direction side) {
        return EmptyEnergyStorage.INSTANCE;
    }

    /**
     * Module slots accept only dynamo modules, slot 0 accepts only temporal essence, and any other
     * index is refused.
     */
    @Override
    protected boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot >= MODULE_SLOT_START && slot < SLOT_COUNT) {
            return ModItems.isDynamoModule(stack);
        }
        return slot == ESSENCE_SLOT && isTemporalEssence(stack);
    }

    /**
     * No slot is open to generic automation; automated essence goes through the fuel input part's
     * handler straight into the reserve.
     */
    @Override
    protected int[] getAutomationInputSlots() {
        return new int[0];
    }

    /**
     * Energy is not configured per side on the controller, because output is tied to the
     * structure's outlet position.
     */
    @Override
    public boolean hasEnergySideConfig() {
        return false;
    }

    /**
     * Called for the outlet part's position. The returned wrapper rechecks the structure on every
     * extraction, so a handler kept by a neighbour stops yielding energy once the structure or the
     * outlet breaks.
     */
    public IEnergyStorage getOutletEnergyStorage(BlockPos outletPos, @Nullable Direction side) {
        if (canOutletExtract(outletPos, side)) {
            return new OutletEnergyStorage(outletPos.immutable(), side);
        }

        return EmptyEnergyStorage.INSTANCE;
    }

    /**
     * Applies the same gatekeeping to the fuel input part: callers get a live handler only for the
     * structure's own fuel input position while it is valid, and the shared empty handler
     * otherwise.
     */
    public IItemHandler getFuelInputItemHandler(BlockPos inputPos, @Nullable Direction side) {
        if (canFuelInputInsert(inputPos)) {
            return new FuelInputItemHandler(inputPos.immutable());
        }

        return EMPTY_ITEM_HANDLER;
    }

    /**
     * Toggles pulling essence from the block in front of the fuel input. Returning early when
     * nothing changes avoids a needless save and client update.
     */
    public void setPartAutomation(boolean autoFuelInput) {
        if (this.autoFuelInput == autoFuelInput) {
            return;
        }

        this.autoFuelInput = autoFuelInput;
        setChanged();
        syncToClient();
    }

    @Override
    public boolean isStructureGuideVisible() {
        return structureGuideVisible;
    }

    /**
     * Marks the entity dirty and sends a block update so clients receive the new flag.
     */
    @Override
    public void setStructureGuideVisible(boolean visible) {
        if (structureGuideVisible == visible) {
            return;
        }

        structureGuideVisible = visible;
        setChanged();
        syncToClient();
    }

    /**
     * Only server levels run the logic, and the pattern match gives tickServer a ServerLevel.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
            MultiversalDynamoControllerBlockEntity blockEntity) {
        if (level instanceof ServerLevel serverLevel) {
            blockEntity.tickServer(serverLevel);
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state,
            MultiversalDynamoControllerBlockEntity blockEntity) {
    }

    /**
     * Checks run in a fixed order, and each failure shows an action-bar message and stops. The
     * anchor must be bound, the structure valid, the essence type known and the anchor usable. It
     * must not be this structure's own center anchor or share the local dimension's essence, must
     * not already be linked or share a linked anchor's essence, and fewer than seven may be
     * linked. Success only marks the entity dirty; no client sync is sent.
     */
    public void linkAnchor(Player player, Optional<MiningLinkingHelper.BoundAnchor> anchor) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        if (anchor.isEmpty()) {
            player.displayClientMessage(Component.translatable("block.gymgen.multiversal_dynamo.link.no_anchor")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        // validateMultiblock may also rotate the controller to the facing in which the structure
        // was found.
        if (!validateMultiblock(serverLevel)) {
            player.displayClientMessage(invalidStructureMessage(serverLevel).copy().withStyle(ChatFormatting.RED), true);
            return;
        }

        MiningLinkingHelper.BoundAnchor boundAnchor = anchor.get();
        EssenceType essenceType = EssenceType.byId(boundAnchor.essenceTypeId());
        // isAnchorUsable accepts an anchor whose chunk is not loaded; such an anchor is checked
        // later by validateLoadedAnchors.
        if (essenceType == null || !isAnchorUsable(serverLevel, boundAnchor)) {
            player.displayClientMessage(Component.translatable("block.gymgen.multiversal_dynamo.link.invalid_anchor")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        if (isLocalCenterAnchor(boundAnchor)) {
            player.displayClientMessage(Component.translatable("block.gymgen.multiversal_dynamo.link.local_anchor")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        // The local dimension's essence is already supplied by the center ring, so an anchor of
        // the same type is refused.
        EssenceType localEssenceType = DimensionEssenceResolver.resolve(serverLevel.dimension().location()).orElse(null);
        if (localEssenceType != null && localEssenceType.id() == boundAnchor.essenceTypeId()) {
            player.displayClientMessage(Component.translatable(
                    "block.gymgen.multiversal_dynamo.link.duplicate_essence",
                    essenceType.displayName()).withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        if (hasExactAnchor(boundAnchor)) {
            player.displayClientMessage(Component.translatable("block.gymgen.multiversal_dynamo.link.already_linked")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        if (hasEssenceType(boundAnchor.essenceTypeId())) {
            player.displayClientMessage(Component.translatable(
                    "block.gymgen.multiversal_dynamo.link.duplicate_essence",
                    essenceType.displayName()).withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        // Seven linked anchors plus the local ring give the cap of 8 used in tickServer and
        // displayedRingCount.
        if (linkedAnchors.size() >= 7) {
            player.displayClientMessage(Component.translatable("block.gymgen.multiversal_dynamo.link.full")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        linkedAnchors.add(new LinkedAnchor(
                boundAnchor.dimensionId().toString(),
                boundAnchor.pos().immutable(),
                boundAnchor.essenceTypeId()));
        setChanged();
        player.displayClientMessage(Component.translatable(
                "block.gymgen.multiversal_dynamo.linked",
                essenceType.displayName()).withStyle(ChatFormatting.AQUA), true);
    }

    /**
     * Runs without a server-level check and removes the first linked anchor matching by dimension
     * and position, ignoring its recorded essence type.
     */
    public void unlinkAnchor(Player player, Optional<MiningLinkingHelper.BoundAnchor> anchor) {
        if (anchor.isEmpty()) {
            player.displayClientMessage(Component.translatable("block.gymgen.multiversal_dynamo.link.no_anchor")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        MiningLinkingHelper.BoundAnchor boundAnchor = anchor.get();
        for (Iterator<LinkedAnchor> iterator = linkedAnchors.iterator(); iterator.hasNext();) {
            LinkedAnchor linkedAnchor = iterator.next();
            if (linkedAnchor.matches(boundAnchor)) {
                iterator.remove();
                setChanged();
                // An essence id that is no longer known falls back to the empty-essence label in
                // the message.
                EssenceType essenceType = EssenceType.byId(linkedAnchor.essenceTypeId());
                player.displayClientMessage(Component.translatable(
                        "block.gymgen.multiversal_dynamo.unlinked",
                        essenceType == null
                                ? Component.translatable("container.gymgen.dimensional_synthesizer.essence.empty")
                                : essenceType.displayName()).withStyle(ChatFormatting.YELLOW), true);
                return;
            }
        }

        player.displayClientMessage(Component.translatable("block.gymgen.multiversal_dynamo.link.not_linked")
                .withStyle(ChatFormatting.YELLOW), true);
    }

    /**
     * Order matters here. Pushing energy out first frees room before the full-storage test, and
     * both refill steps run before tryConsumeEssence, so an item inserted this tick can start a
     * burn in the same tick.
     */
    private void tickServer(ServerLevel level) {
        boolean changed = pushEnergyFromOutlet(level);
        // On the first tick the counter is 0, so the check passes and the counter is reset to 40;
        // after that, 40 down to 1 fail and 0 passes again.
        if (structureCheckTicks-- <= 0) {
            structureCheckTicks = STRUCTURE_CHECK_INTERVAL;
            changed |= updateStructureState(level);
        }

        if (anchorValidationTicks-- <= 0) {
            anchorValidationTicks = ANCHOR_VALIDATION_INTERVAL;
            changed |= validateLoadedAnchors(level);
        }

        changed |= absorbEssenceSlotIntoReserve();
        // pullFuelFromInput takes from at most one source slot per tick.
        changed |= pullFuelFromInput(level);

        // Resolved every tick, so the local ring follows the current dimension mapping without
        // waiting for a structure check.
        EssenceType localEssenceType = DimensionEssenceResolver.resolve(level.dimension().location()).orElse(null);
        int nextLocalEssenceTypeId = localEssenceType == null ? -1 : localEssenceType.id();
        if (localEssenceTypeId != nextLocalEssenceTypeId) {
            localEssenceTypeId = nextLocalEssenceTypeId;
            changed = true;
        }

        // The local ring counts only with a valid structure in a dimension that has an essence
        // type. Linked anchors count whenever their dimension exists, loaded or not, and the total
        // is capped at 8.
        boolean localRingActive = multiblockValid && localEssenceType != null;
        int nextActiveAnchorCount = Math.min(8,
                (localRingActive ? 1 : 0) + countActiveAnchors(level.getServer()));
        // Generation also requires a local essence type, so links alone never generate, and it
        // pauses while storage is full.
        boolean canAttemptGeneration = multiblockValid && localEssenceType != null && nextActiveAnchorCount > 0
                && energyStorage.getEnergyStored() < energyStorage.getMaxEnergyStored();
        // A new item is drawn only when the previous burn is spent; with an empty reserve,
        // essenceTicks stays 0 and the output rate below becomes 0.
        if (canAttemptGeneration && essenceTicks <= 0) {
            changed |= tryConsumeEssence();
        }

        // Three rings with no modules give 540 × (1 + 150/1000) = 621 per tick. With power and
        // ring modules, 540 × 1.225 × 1.35 = 893.025, which rounds to 893.
        int nextOutputRate = canAttemptGeneration && essenceTicks > 0
                ? outputForRingsWithModules(nextActiveAnchorCount) : 0;
        if (activeAnchorCount != nextActiveAnchorCount || currentOutputRate != nextOutputRate) {
            activeAnchorCount = nextActiveAnchorCount;
            currentOutputRate = nextOutputRate;
            changed = true;
        }

        if (currentOutputRate > 0) {
            // Burn time drains only when some energy was accepted. With efficiency and power
            // modules together, 565 ticks falling by 3 per tick last 189 ticks before the max
            // clamps the counter to 0.
            int accepted = energyStorage.addEnergy(currentOutputRate);
            if (accepted > 0) {
                essenceTicks = Math.max(0, essenceTicks - fuelDrainPerTick());
                changed = true;
            }
        }

        // Lit states and chunk tickets follow whether output is positive on this tick.
        boolean active = currentOutputRate > 0;
        setLit(active);
        changed |= setDynamoPartsLit(level, active);
        changed |= setLinkedDynamoPartsLit(level, active);
        changed |= updateRingChunkTickets(level, active);

        // setChanged is called at most once per tick, and only when some step reported a change.
        if (changed) {
            setChanged();
        }
    }

    /**
     * Lights the parts of this controller's own structure.
     */
    private boolean setDynamoPartsLit(ServerLevel level, boolean lit) {
        return setDynamoRequirementsLit(level, MultiversalDynamoStructure.requirements(worldPosition, getBlockState()), lit);
    }

    /**
     * Only anchors whose position is loaded and still surrounded by a valid ring are lit; unloaded
     * anchors are skipped rather than loaded here.
     */
    private boolean setLinkedDynamoPartsLit(ServerLevel sourceLevel, boolean lit) {
        boolean changed = false;
        for (LinkedAnchor linkedAnchor : linkedAnchors) {
            ServerLevel targetLevel = resolveAnchorLevel(sourceLevel.getServer(), linkedAnchor.dimension());
            if (targetLevel == null || !targetLevel.isLoaded(linkedAnchor.pos())) {
                continue;
            }

            Optional<MultiversalDynamoStructure.AnchorRing> ring = MultiversalDynamoStructure.findValidAnchorRing(
                    targetLevel,
                    linkedAnchor.pos());
            if (ring.isEmpty()) {
                continue;
            }

            changed |= setDynamoRequirementsLit(targetLevel, MultiversalDynamoStructure.requirements(ring.get()), lit);
        }

        return changed;
    }

    /**
     * Writes only loaded positions that hold the required block with a LIT property whose value
     * differs, so a steady state causes no block updates.
     */
    private boolean setDynamoRequirementsLit(ServerLevel level, List<MultiversalDynamoStructure.Requirement> requirements,
            boolean lit) {
        boolean changed = false;
        for (MultiversalDynamoStructure.Requirement requirement : requirements) {
            if (!level.isLoaded(requirement.pos())) {
                continue;
            }

            BlockState state = level.getBlockState(requirement.pos());
            if (!requirement.matches(state) || !state.hasProperty(AbstractMachineBlock.LIT)) {
                continue;
            }

            if (state.getValue(AbstractMachineBlock.LIT) != lit) {
                level.setBlock(requirement.pos(), state.setValue(AbstractMachineBlock.LIT, lit), Block.UPDATE_ALL);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Reconciles held tickets with the desired set, removing tickets no longer wanted before
     * adding new ones. When output is off or chunk loading is disabled, the desired set is empty,
     * so every held ticket is released.
     */
    private boolean updateRingChunkTickets(ServerLevel sourceLevel, boolean active) {
        Set<RingChunkTicket> desiredTickets = active && GymGenChunkLoading.isEnabled(sourceLevel.getServer())
                ? createDesiredRingChunkTickets(sourceLevel)
                : Set.of();

        boolean changed = false;
        for (Iterator<RingChunkTicket> iterator = forcedRingChunkTickets.iterator(); iterator.hasNext();) {
            RingChunkTicket ticket = iterator.next();
            if (desiredTickets.contains(ticket)) {
                continue;
            }

            forceRingChunk(sourceLevel.getServer(), ticket, false);
            iterator.remove();
            changed = true;
        }

        for (RingChunkTicket ticket : desiredTickets) {
            if (forcedRingChunkTickets.add(ticket)) {
                forceRingChunk(sourceLevel.getServer(), ticket, true);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Covers the local center anchor and each linked anchor whose dimension resolves. Tickets are
     * placed in the anchor's dimension, while the owner id also encodes the source dimension and
     * the controller position.
     */
    private Set<RingChunkTicket> createDesiredRingChunkTickets(ServerLevel sourceLevel) {
        Set<RingChunkTicket> tickets = new HashSet<>();
        ResourceLocation sourceDimension = sourceLevel.dimension().location();
        String localDimension = sourceDimension.toString();
        addRingChunkTickets(tickets, sourceDimension, localDimension,
                MultiversalDynamoStructure.centerAnchorPos(worldPosition, getBlockState()));

        for (LinkedAnchor linkedAnchor : linkedAnchors) {
            ServerLevel targetLevel = resolveAnchorLevel(sourceLevel.getServer(), linkedAnchor.dimension());
            if (targetLevel != null) {
                addRingChunkTickets(tickets, sourceDimension, linkedAnchor.dimension(), linkedAnchor.pos());
            }
        }

        return tickets;
    }

    /**
     * Uses one owner id per controller-and-anchor pair; the chunk range follows the radius example
     * on RING_CHUNK_RADIUS_BLOCKS.
     */
    private void addRingChunkTickets(Set<RingChunkTicket> tickets, ResourceLocation sourceDimension,
            String targetDimension, BlockPos anchorPos) {
        UUID owner = ringTicketOwner(sourceDimension, worldPosition, targetDimension, anchorPos);
        int minChunkX = Math.floorDiv(anchorPos.getX() - RING_CHUNK_RADIUS_BLOCKS, 16);
        int maxChunkX = Math.floorDiv(anchorPos.getX() + RING_CHUNK_RADIUS_BLOCKS, 16);
        int minChunkZ = Math.floorDiv(anchorPos.getZ() - RING_CHUNK_RADIUS_BLOCKS, 16);
        int maxChunkZ = Math.floorDiv(anchorPos.getZ() + RING_CHUNK_RADIUS_BLOCKS, 16);
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                tickets.add(new RingChunkTicket(targetDimension, owner, chunkX, chunkZ));
            }
        }
    }

    /**
     * The final true requests ticking tickets. The method returns false when the dimension no
     * longer resolves or when the controller rejects the request with IllegalArgumentException,
     * which is logged. Callers ignore the result, and the held set is updated either way.
     */
    private boolean forceRingChunk(MinecraftServer server, RingChunkTicket ticket, boolean add) {
        ServerLevel ticketLevel = resolveAnchorLevel(server, ticket.dimension());
        if (ticketLevel == null) {
            return false;
        }

        try {
            return RING_CHUNK_TICKET_CONTROLLER.forceChunk(ticketLevel, ticket.owner(), ticket.chunkX(),
                    ticket.chunkZ(), add, true);
        } catch (IllegalArgumentException exception) {
            GymGenMod.LOGGER.warn("Unable to {} multiversal dynamo ring chunk ticket {} in {}.",
                    add ? "add" : "remove", ticket.chunkPos(), ticket.dimension(), exception);
            return false;
        }
    }

    /**
     * Removes every held ticket and empties the set, regardless of whether output is on.
     */
    public void releaseForcedRingChunks(MinecraftServer server) {
        for (Iterator<RingChunkTicket> iterator = forcedRingChunkTickets.iterator(); iterator.hasNext();) {
            forceRingChunk(server, iterator.next(), false);
            iterator.remove();
        }
    }

    /**
     * nameUUIDFromBytes is deterministic, so the same source dimension, controller position,
     * target dimension and anchor position always map to the same owner UUID across restarts.
     */
    private static UUID ringTicketOwner(ResourceLocation sourceDimension, BlockPos controllerPos,
            String targetDimension, BlockPos anchorPos) {
        String key = sourceDimension + "|" + controllerPos.asLong() + "|" + targetDimension + "|" + anchorPos.asLong();
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Burn length is recomputed for each item, so adding or removing the efficiency module affects
     * only the next item.
     */
    private boolean tryConsumeEssence() {
        absorbEssenceSlotIntoReserve();
        if (fuelEssence <= 0) {
            return false;
        }

        fuelEssence--;
        maxEssenceTicks = effectiveEssenceTicksPerItem();
        essenceTicks = maxEssenceTicks;
        return true;
    }

    /**
     * Moves essence from slot 0 into the reserve by shrinking the stack in place. A reserve of 100
     * with 64 in the slot takes 28 and leaves 36 in the slot, while a reserve at 128 takes
     * nothing. The returned flag is how callers know to mark the entity dirty.
     */
    private boolean absorbEssenceSlotIntoReserve() {
        ItemStack essenceStack = itemHandler.getStackInSlot(ESSENCE_SLOT);
        if (!isTemporalEssence(essenceStack) || fuelEssence >= 128) {
            return false;
        }

        int accepted = Math.min(essenceStack.getCount(), 128 - fuelEssence);
        if (accepted <= 0) {
            return false;
        }

        essenceStack.shrink(accepted);
        fuelEssence += accepted;
        // An emptied stack is replaced with ItemStack.EMPTY explicitly.
        if (essenceStack.isEmpty()) {
            itemHandler.setStackInSlot(ESSENCE_SLOT, ItemStack.EMPTY);
        }

        return true;
    }

    /**
     * Pulls only when automation is on, the reserve has room, and the fuel input part is valid and
     * loaded.
     */
    private boolean pullFuelFromInput(ServerLevel level) {
        if (!autoFuelInput || fuelEssence >= 128) {
            return false;
        }

        BlockPos inputPos = MultiversalDynamoStructure.fuelInputPos(worldPosition, getBlockState());
        if (!canFuelInputInsert(inputPos)) {
            return false;
        }

        // The neighbour in front of the fuel input part, by the part's placement facing, is
        // queried from the side that faces back toward the part.
        Direction front = frontDirection(level, inputPos);
        IItemHandler source = level.getCapability(Capabilities.ItemHandler.BLOCK,
                inputPos.relative(front), front.getOpposite());
        if (source == null) {
            return false;
        }

        for (int slot = 0; slot < source.getSlots() && fuelEssence < 128; slot++) {
            ItemStack visibleStack = source.getStackInSlot(slot);
            if (!isTemporalEssence(visibleStack)) {
                continue;
            }

            int wanted = Math.min(visibleStack.getCount(), 128 - fuelEssence);
            // Simulating first and then extracting exactly the simulated count avoids asking for
            // more than the source offers. The first successful extraction ends the pull for this
            // tick.
            ItemStack simulated = source.extractItem(slot, wanted, true);
            if (!isTemporalEssence(simulated) || simulated.isEmpty()) {
                continue;
            }

            ItemStack extracted = source.extractItem(slot, simulated.getCount(), false);
            if (isTemporalEssence(extracted) && !extracted.isEmpty()) {
                fuelEssence += extracted.getCount();
                return true;
            }
        }

        return false;
    }

    private boolean isTemporalEssence(ItemStack stack) {
        return stack.is(ModItems.TEMPORAL_ESSENCE.get());
    }

    /**
     * The structure may match in a facing different from the controller's current one. In that
     * case the controller's FACING is rewritten with a full block update, and the method still
     * reports the structure as valid.
     */
    private boolean validateMultiblock(ServerLevel level) {
        BlockState state = getBlockState();
        Optional<Direction> validFacing = MultiversalDynamoStructure.findValidFacing(level, worldPosition, state);
        if (validFacing.isEmpty()) {
            return false;
        }

        if (state.hasProperty(AbstractMachineBlock.FACING)
                && state.getValue(AbstractMachineBlock.FACING) != validFacing.get()) {
            level.setBlock(worldPosition,
                    state.setValue(AbstractMachineBlock.FACING, validFacing.get()),
                    Block.UPDATE_ALL);
        }

        return true;
    }

    /**
     * Refreshes the three cached flags together. The capability wrappers read these flags, so
     * their view can lag the world by up to the check interval.
     */
    private boolean updateStructureState(ServerLevel level) {
        boolean valid = validateMultiblock(level);
        boolean fuelInputPresent = isFuelInputPresent(level);
        boolean energyOutputPresent = isEnergyOutputPresent(level);
        boolean changed = false;
        if (multiblockValid != valid) {
            multiblockValid = valid;
            changed = true;
        }

        if (fuelInputValid != fuelInputPresent) {
            fuelInputValid = fuelInputPresent;
            changed = true;
        }

        if (energyOutputValid != energyOutputPresent) {
            energyOutputValid = energyOutputPresent;
            changed = true;
        }

        return changed;
    }

    /**
     * A position in an unloaded chunk counts as absent.
     */
    private boolean isFuelInputPresent(ServerLevel level) {
        BlockPos inputPos = MultiversalDynamoStructure.fuelInputPos(worldPosition, getBlockState());
        return level.isLoaded(inputPos) && level.getBlockState(inputPos).is(ModBlocks.DYNAMO_FUEL_INPUT.get());
    }

    private boolean isEnergyOutputPresent(ServerLevel level) {
        BlockPos outputPos = MultiversalDynamoStructure.energyOutputPos(worldPosition, getBlockState());
        return level.isLoaded(outputPos) && level.getBlockState(outputPos).is(ModBlocks.DYNAMO_ENERGY_OUTPUT.get());
    }

    /**
     * Sends at most 3000 per tick in total, trying the outlet's neighbours in Direction.values()
     * order and stopping early when the budget or the storage runs out. It checks the outlet block
     * live rather than through the cached energyOutputValid.
     */
    private boolean pushEnergyFromOutlet(ServerLevel level) {
        if (!multiblockValid || energyStorage.getEnergyStored() <= 0) {
            return false;
        }

        BlockPos outletPos = MultiversalDynamoStructure.energyOutputPos(worldPosition, getBlockState());
        if (!level.isLoaded(outletPos) || !level.getBlockState(outletPos).is(ModBlocks.DYNAMO_ENERGY_OUTPUT.get())) {
            return false;
        }

        boolean changed = false;
        int remainingOutput = 3000;
        for (Direction direction : Direction.values()) {
            if (energyStorage.getEnergyStored() <= 0 || remainingOutput <= 0) {
                break;
            }

            IEnergyStorage target = level.getCapability(Capabilities.EnergyStorage.BLOCK,
                    outletPos.relative(direction), direction.getOpposite());
            if (target == null || !target.canReceive()) {
                continue;
            }

            // The offer is limited to what storage would release in simulation and to the
            // remaining budget; only what the target actually received is then extracted, so
            // nothing is lost on a partial accept.
            int available = Math.min(energyStorage.extractEnergy(remainingOutput, true), remainingOutput);
            int received = target.receiveEnergy(available, false);
            if (received > 0) {
                energyStorage.extractEnergy(received, false);
                remainingOutput -= received;
                changed = true;
            }
        }

        return changed;
    }

    /**
     * The side argument is not consulted; only the cached flags and the exact outlet position
     * decide.
     */
    private boolean canOutletExtract(BlockPos outletPos, @Nullable Direction side) {
        return level != null
                && multiblockValid
                && energyOutputValid
                && outletPos.equals(MultiversalDynamoStructure.energyOutputPos(worldPosition, getBlockState()));
    }

    /**
     * Besides the cached flags, this also confirms the fuel input block live at a loaded position.
     */
    private boolean canFuelInputInsert(BlockPos inputPos) {
        return level != null
                && multiblockValid
                && fuelInputValid
                && inputPos.equals(MultiversalDynamoStructure.fuelInputPos(worldPosition, getBlockState()))
                && level.isLoaded(inputPos)
                && level.getBlockState(inputPos).is(ModBlocks.DYNAMO_FUEL_INPUT.get());
    }

    /**
     * Falls back to north when the part has no placement facing.
     */
    private static Direction frontDirection(ServerLevel level, BlockPos proxyPos) {
        BlockState proxyState = level.getBlockState(proxyPos);
        if (proxyState.hasProperty(PlacementFacingBlock.FACING)) {
            return proxyState.getValue(PlacementFacingBlock.FACING);
        }

        return Direction.NORTH;
    }

    /**
     * Reports the first mismatch with the required block's name and coordinates, using the blocked
     * variant of the message when the mismatch says so, or a generic message when no mismatch is
     * found.
     */
    private Component invalidStructureMessage(ServerLevel level) {
        Optional<MultiversalDynamoStructure.Mismatch> mismatch = MultiversalDynamoStructure.findFirstMismatch(level,
                worldPosition, getBlockState());
        if (mismatch.isEmpty()) {
            return Component.translatable("block.gymgen.multiversal_dynamo.invalid");
        }

        MultiversalDynamoStructure.Requirement requirement = mismatch.get().requirement();
        return Component.translatable(
                mismatch.get().blocked()
                        ? "block.gymgen.multiversal_dynamo.invalid_blocked"
                        : "block.gymgen.multiversal_dynamo.invalid_detail",
                requirement.block().getName(),
                requirement.pos().getX(),
                requirement.pos().getY(),
                requirement.pos().getZ());
    }

    /**
     * Removes a link only when its anchor is loaded and fails matchesLoadedAnchor; links in
     * unloaded chunks or in unresolved dimensions are kept.
     */
    private boolean validateLoadedAnchors(ServerLevel sourceLevel) {
        boolean removed = false;
        for (Iterator<LinkedAnchor> iterator = linkedAnchors.iterator(); iterator.hasNext();) {
            LinkedAnchor linkedAnchor = iterator.next();
            ServerLevel targetLevel = resolveAnchorLevel(sourceLevel.getServer(), linkedAnchor.dimension());
            if (targetLevel == null || !targetLevel.isLoaded(linkedAnchor.pos())) {
                continue;
            }

            if (!matchesLoadedAnchor(targetLevel, linkedAnchor.pos(), linkedAnchor.essenceTypeId())) {
                iterator.remove();
                removed = true;
            }
        }

        return removed;
    }

    /**
     * An unknown dimension is rejected, but an anchor in an unloaded chunk is accepted without
     * inspection.
     */
    private boolean isAnchorUsable(ServerLevel sourceLevel, MiningLinkingHelper.BoundAnchor boundAnchor) {
        ServerLevel anchorLevel = resolveAnchorLevel(sourceLevel.getServer(), boundAnchor.dimensionId().toString());
        if (anchorLevel == null) {
            return false;
        }

        return !anchorLevel.isLoaded(boundAnchor.pos())
                || matchesLoadedAnchor(anchorLevel, boundAnchor.pos(), boundAnchor.essenceTypeId());
    }

    /**
     * The block must be a dimensional anchor with a valid ring, and its dimension must still
     * resolve to the recorded essence type; a dimension with no essence type fails.
     */
    private boolean matchesLoadedAnchor(ServerLevel anchorLevel, BlockPos pos, int essenceTypeId) {
        return anchorLevel.getBlockState(pos).is(ModBlocks.DIMENSIONAL_ANCHOR.get())
                && MultiversalDynamoStructure.hasValidAnchorRing(anchorLevel, pos)
                && DimensionEssenceResolver.resolve(anchorLevel.dimension().location())
                        .map(essenceType -> essenceType.id() == essenceTypeId)
                        .orElse(false);
    }

    /**
     * Counts by dimension existence only, so rings in unloaded chunks still add output.
     */
    private int countActiveAnchors(MinecraftServer server) {
        int count = 0;
        for (LinkedAnchor linkedAnchor : linkedAnchors) {
            if (resolveAnchorLevel(server, linkedAnchor.dimension()) != null) {
                count++;
            }
        }

        return count;
    }

    /**
     * A malformed id yields null instead of throwing, as does a dimension the server does not
     * have.
     */
    @Nullable
    private ServerLevel resolveAnchorLevel(MinecraftServer server, String dimensionId) {
        try {
            return server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimensionId)));
        } catch (IllegalArgumentException | ResourceLocationException ignored) {
            return null;
        }
    }

    private boolean hasExactAnchor(MiningLinkingHelper.BoundAnchor anchor) {
        for (LinkedAnchor linkedAnchor : linkedAnchors) {
            if (linkedAnchor.matches(anchor)) {
                return true;
            }
        }

        return false;
    }

    private boolean hasEssenceType(int essenceTypeId) {
        for (LinkedAnchor linkedAnchor : linkedAnchors) {
            if (linkedAnchor.essenceTypeId() == essenceTypeId) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for an anchor in this level's dimension at this structure's center position.
     */
    private boolean isLocalCenterAnchor(MiningLinkingHelper.BoundAnchor anchor) {
        if (level == null || !anchor.dimensionId().equals(level.dimension().location())) {
            return false;
        }

        return MultiversalDynamoStructure.centerAnchorPos(worldPosition, getBlockState()).equals(anchor.pos());
    }

    /**
     * Uses the number of links rather than the active count, so the menu can show more rings than
     * are producing; both values are capped at 8.
     */
    private int displayedRingCount() {
        int localRing = multiblockValid && localEssenceTypeId != -1 ? 1 : 0;
        return Math.min(8, localRing + linkedAnchors.size());
    }

    @Override
    protected void loadMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        // Loaded values are clamped: burn length to 1..the efficiency module's 565, remaining
        // ticks to 0..max, and the reserve to 0..128.
        energyStorage.setEnergy(tag.getInt(ENERGY_KEY));
        multiblockValid = tag.getBoolean(VALID_KEY);
        structureGuideVisible = !tag.contains(SHOW_GUIDE_KEY) || tag.getBoolean(SHOW_GUIDE_KEY);
        essenceTicks = tag.getInt(ESSENCE_TICKS_KEY);
        maxEssenceTicks = tag.getInt(MAX_ESSENCE_TICKS_KEY);
        ensureInventorySize(SLOT_COUNT);
        if (maxEssenceTicks <= 0
                || maxEssenceTicks > Math.round(480.0D * DYNAMO_EFFICIENCY_MODULE_FUEL_MULTIPLIER)) {
            maxEssenceTicks = 480;
        }

        if (essenceTicks < 0) {
            essenceTicks = 0;
        }

        if (essenceTicks > maxEssenceTicks) {
            essenceTicks = maxEssenceTicks;
        }
        fuelEssence = Mth.clamp(tag.getInt(FUEL_ESSENCE_KEY), 0, 128);
        autoFuelInput = tag.getBoolean(AUTO_FUEL_INPUT_KEY);
        // Any essence left in slot 0 is folded into the reserve during load, using the inventory
        // as it stands at this point.
        absorbEssenceSlotIntoReserve();

        linkedAnchors.clear();
        // Entries with a blank dimension, or without a position or essence key, are skipped.
        ListTag links = tag.getList(LINKS_KEY, Tag.TAG_COMPOUND);
        for (int i = 0; i < links.size(); i++) {
            CompoundTag link = links.getCompound(i);
            String dimension = link.getString(DIMENSION_KEY);
            if (!dimension.isBlank() && link.contains(POS_KEY) && link.contains(ESSENCE_TYPE_KEY)) {
                linkedAnchors.add(new LinkedAnchor(dimension, BlockPos.of(link.getLong(POS_KEY)),
                        link.getInt(ESSENCE_TYPE_KEY)));
            }
        }

        // Restoring held tickets lets the next reconcile release chunks forced before the reload.
        // Entries with a blank field or an unparsable UUID are dropped.
        forcedRingChunkTickets.clear();
        ListTag forcedChunks = tag.getList(FORCED_RING_CHUNKS_KEY, Tag.TAG_COMPOUND);
        for (int i = 0; i < forcedChunks.size(); i++) {
            CompoundTag ticketTag = forcedChunks.getCompound(i);
            String dimension = ticketTag.getString(TICKET_DIMENSION_KEY);
            String owner = ticketTag.getString(TICKET_OWNER_KEY);
            if (dimension.isBlank() || owner.isBlank()) {
                continue;
            }

            try {
                forcedRingChunkTickets.add(new RingChunkTicket(dimension, UUID.fromString(owner),
                        ticketTag.getInt(CHUNK_X_KEY), ticketTag.getInt(CHUNK_Z_KEY)));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Transient values, namely the output rate, ring count, local essence id, part flags and check
     * counters, are not saved; the first ticks after loading recompute them.
     */
    @Override
    protected void saveMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt(ENERGY_KEY, energyStorage.getEnergyStored());
        tag.putBoolean(VALID_KEY, multiblockValid);
        tag.putBoolean(SHOW_GUIDE_KEY, structureGuideVisible);
        tag.putInt(ESSENCE_TICKS_KEY, essenceTicks);
        tag.putInt(MAX_ESSENCE_TICKS_KEY, maxEssenceTicks);
        tag.putInt(FUEL_ESSENCE_KEY, fuelEssence);
        tag.putBoolean(AUTO_FUEL_INPUT_KEY, autoFuelInput);

        ListTag links = new ListTag();
        for (LinkedAnchor linkedAnchor : linkedAnchors) {
            CompoundTag link = new CompoundTag();
            link.putString(DIMENSION_KEY, linkedAnchor.dimension());
            link.putLong(POS_KEY, linkedAnchor.pos().asLong());
            link.putInt(ESSENCE_TYPE_KEY, linkedAnchor.essenceTypeId());
            links.add(link);
        }

        tag.put(LINKS_KEY, links);

        ListTag forcedChunks = new ListTag();
        for (RingChunkTicket ticket : forcedRingChunkTickets) {
            CompoundTag ticketTag = new CompoundTag();
            ticketTag.putString(TICKET_DIMENSION_KEY, ticket.dimension());
            ticketTag.putString(TICKET_OWNER_KEY, ticket.owner().toString());
            ticketTag.putInt(CHUNK_X_KEY, ticket.chunkX());
            ticketTag.putInt(CHUNK_Z_KEY, ticket.chunkZ());
            forcedChunks.add(ticketTag);
        }
        tag.put(FORCED_RING_CHUNKS_KEY, forcedChunks);
    }

    /**
     * The menu shares the live dataAccess instance.
     */
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new MultiversalDynamoMenu(containerId, playerInventory, this, dataAccess);
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Built with saveAdditional, the same path used for saving, so clients receive the links, the
     * reserve and the guide flag.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    /**
     * Server only; sendBlockUpdated makes clients receive the update packet built from
     * getUpdateTag.
     */
    private void syncToClient() {
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    /**
     * Inverse of the split in dataAccess.get: a low half of 41248 and a high half of 7 give 41248
     * | (7 << 16) = 500000.
     */
    private static int packShorts(int low, int high) {
        return (low & 0xFFFF) | ((high & 0xFFFF) << 16);
    }

    /**
     * Uses the ring count from the last tick.
     */
    public int ringBonusTenths() {
        return ringBonusTenths(activeAnchorCount);
    }

    private int outputForRingsWithModules(int ringCount) {
        int baseOutput = ringCount * 180;
        double ringMultiplier = 1.0D + (ringBonusTenths(ringCount) / 1000.0D);
        double moduleMultiplier = hasDynamoPowerModule() ? DYNAMO_POWER_MODULE_OUTPUT_MULTIPLIER : 1.0D;
        return (int) Math.round(baseOutput * ringMultiplier * moduleMultiplier);
    }

    private int ringBonusTenths(int ringCount) {
        int bonusPerRing = DYNAMO_BASE_RING_BONUS_TENTHS
                + (hasDynamoRingModule() ? DYNAMO_RING_MODULE_EXTRA_BONUS_TENTHS : 0);
        return ringCount * bonusPerRing;
    }

    private int effectiveEssenceTicksPerItem() {
        double multiplier = hasDynamoEfficiencyModule() ? DYNAMO_EFFICIENCY_MODULE_FUEL_MULTIPLIER : 1.0D;
        return Math.max(1, (int) Math.round(480.0D * multiplier));
    }

    private int fuelDrainPerTick() {
        return hasDynamoPowerModule() ? DYNAMO_POWER_MODULE_FUEL_DRAIN_TICKS : 1;
    }

    private boolean hasDynamoPowerModule() {
        return hasModule(ModItems.DYNAMO_POWER_MODULE.get());
    }

    private boolean hasDynamoEfficiencyModule() {
        return hasModule(ModItems.DYNAMO_EFFICIENCY_MODULE.get());
    }

    private boolean hasDynamoRingModule() {
        return hasModule(ModItems.DYNAMO_RING_MODULE.get());
    }

    /**
     * Presence is enough, so two copies of the same module have the same effect as one.
     */
    private boolean hasModule(Item item) {
        for (int slot = MODULE_SLOT_START; slot < SLOT_COUNT; slot++) {
            if (itemHandler.getStackInSlot(slot).is(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The dimension is kept as a string id, and matches compares dimension and position but not
     * the essence type.
     */
    private record LinkedAnchor(String dimension, BlockPos pos, int essenceTypeId) {
        boolean matches(MiningLinkingHelper.BoundAnchor anchor) {
            return dimension.equals(anchor.dimensionId().toString()) && pos.equals(anchor.pos());
        }
    }

    /**
     * Record equality over all four fields drives the set reconciliation in
     * updateRingChunkTickets.
     */
    private record RingChunkTicket(String dimension, UUID owner, int chunkX, int chunkZ) {
        ChunkPos chunkPos() {
            return new ChunkPos(chunkX, chunkZ);
        }
    }

    /**
     * Extract-only view of the shared storage for the outlet part, with permission rechecked on
     * each extraction.
     */
    private final class OutletEnergyStorage implements IEnergyStorage {
        private final BlockPos outletPos;
        @Nullable
        private final Direction side;

        private OutletEnergyStorage(BlockPos outletPos, @Nullable Direction side) {
            this.outletPos = outletPos;
            this.side = side;
        }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            return 0;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            if (!canOutletExtract(outletPos, side)) {
                return 0;
            }

            return energyStorage.extractEnergy(toExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            return energyStorage.getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return energyStorage.getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            return canOutletExtract(outletPos, side);
        }

        @Override
        public boolean canReceive() {
            return false;
        }
    }

    /**
     * Insert-only single virtual slot that feeds the reserve directly, bypassing slot 0. It
     * reports no stack, so extractors find nothing to take.
     */
    private final class FuelInputItemHandler implements IItemHandler {
        private final BlockPos inputPos;

        private FuelInputItemHandler(BlockPos inputPos) {
            this.inputPos = inputPos;
        }

        @Override
        public int getSlots() {
            // Reports no slots while the fuel input may not insert.
            return canFuelInputInsert(inputPos) ? 1 : 0;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (slot != 0 || stack.isEmpty() || !stack.is(ModItems.TEMPORAL_ESSENCE.get()) || !canFuelInputInsert(inputPos)) {
                return stack;
            }

            // A reserve of 120 and an incoming stack of 64 accepts 8 and returns a copy holding
            // 56; the caller's stack itself is not shrunk.
            int accepted = Math.min(stack.getCount(), 128 - fuelEssence);
            if (accepted <= 0) {
                return stack;
            }

            if (!simulate) {
                fuelEssence += accepted;
                setChanged();
                syncToClient();
            }

            if (accepted >= stack.getCount()) {
                return ItemStack.EMPTY;
            }

            ItemStack remainder = stack.copy();
            remainder.shrink(accepted);
            return remainder;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 128;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot == 0 && stack.is(ModItems.TEMPORAL_ESSENCE.get());
        }
    }

    /**
     * Has no slots, accepts nothing and yields nothing.
     */
    private static final class EmptyItemHandler implements IItemHandler {
        @Override
        public int getSlots() {
            return 0;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 0;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    }
}
