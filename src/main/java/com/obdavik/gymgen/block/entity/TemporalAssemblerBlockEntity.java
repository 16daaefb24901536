/*
 * Runs the controller of a multiblock machine that turns stored essence and energy into a recipe's
 * result item. Each server tick it may recheck the structure, pulls essence from the container in
 * front of the essence input part, pushes finished items into the container in front of the item
 * output part, and advances the chosen recipe. The power input, essence input and item output
 * parts get wrapper handlers from this controller, and every call on them rechecks that the part
 * is still in place. State reaches clients two ways: block update packets carrying the full saved
 * tag, and the ContainerData read by an open menu.
 */
package com.obdavik.gymgen.block.entity;

import com.obdavik.gymgen.block.AbstractMachineBlock;
import com.obdavik.gymgen.block.PlacementFacingBlock;
import com.obdavik.gymgen.machine.energy.MachineEnergyStorage;
import com.obdavik.gymgen.menu.TemporalAssemblerMenu;
import com.obdavik.gymgen.multiblock.MultiblockGuideHost;
import com.obdavik.gymgen.multiblock.TemporalAssemblerStructure;
import com.obdavik.gymgen.recipe.TemporalAssemblingRecipe;
import com.obdavik.gymgen.registry.ModBlockEntities;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModItems;
import com.obdavik.gymgen.registry.ModRecipeTypes;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.EmptyEnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Controller-side logic for the temporal assembler multiblock.
 *
 * <p>The controller keeps the menu-visible 18-slot output inventory, the
 * essence reserves, energy and recipe progress. The power input, essence
 * input and item output parts forward their capabilities to this controller.
 * Structure mismatches are stored relative to this host.</p>
 */
public final class TemporalAssemblerBlockEntity extends AbstractMachineBlockEntity
        implements MultiblockGuideHost {
    /**
     * Sizes the output inventory, the automation output slot list and every output slot loop in
     * this class; slots run 0 to 17.
     */
    public static final int OUTPUT_SLOT_COUNT = 18;
    public static final int SLOT_COUNT = 18;
    /**
     * Length of essenceReserves; it matches the nine entries of ESSENCE_IDS, so an index from
     * essenceIndexFor is always a valid reserve index.
     */
    public static final int ESSENCE_SLOT_COUNT = 9;
    /**
     * Slot of the temporal essence in ESSENCE_IDS and essenceReserves. Every recipe draws
     * temporalCost from here on top of its own essence, and readinessStatus refuses a recipe whose
     * own essence is temporal.
     */
    public static final int TEMPORAL_INDEX = 8;
    /**
     * Matches the 24 indices 0 to 23 handled by dataAccess.
     */
    public static final int DATA_COUNT = 24;

    /**
     * Values held in statusCode and exposed at data index 20; statusMessage maps them to player
     * messages, and STATUS_READY and STATUS_CRAFTING both fall through to the ready text.
     */
    public static final int STATUS_READY = 0;
    public static final int STATUS_INCOMPLETE = 1;
    public static final int STATUS_MISSING_ESSENCE = 2;
    public static final int STATUS_MISSING_TEMPORAL = 3;
    public static final int STATUS_MISSING_ENERGY = 4;
    public static final int STATUS_OUTPUT_BLOCKED = 5;
    public static final int STATUS_CRAFTING = 6;
    public static final int STATUS_NO_RECIPE = 7;

    /**
     * Base countdown for structure checks; the post-decrement in tickServer makes the real gap 41
     * ticks.
     */
    private static final int STRUCTURE_CHECK_INTERVAL = 40;
    /**
     * Value written to all three mismatch axes when no mismatch is stored; real offsets are stored
     * shifted by +128 in setMismatch.
     */
    private static final int NO_MISMATCH = 128;
    private static final String ENERGY_KEY = "energy";
    private static final String ESSENCE_KEY = "essence_reserves";
    private static final String ACTIVE_RECIPE_KEY = "active_recipe";
    private static final String PROGRESS_KEY = "progress";
    private static final String MAX_PROGRESS_KEY = "max_progress";
    private static final String ENERGY_SPENT_KEY = "energy_spent";
    private static final String VALID_KEY = "valid";
    private static final String SHOW_GUIDE_KEY = "show_structure_guide";
    private static final String STATUS_KEY = "status";
    private static final String MISMATCH_DX_KEY = "mismatch_dx";
    private static final String MISMATCH_DY_KEY = "mismatch_dy";
    private static final String MISMATCH_DZ_KEY = "mismatch_dz";
    private static final String AUTO_ESSENCE_INPUT_KEY = "auto_essence_input";
    private static final String AUTO_ITEM_OUTPUT_KEY = "auto_item_output";

    private static final ResourceLocation WORLD_ESSENCE_ID =
            ResourceLocation.fromNamespaceAndPath("gymgen", "world_essence");
    private static final ResourceLocation NETHER_ESSENCE_ID =
            ResourceLocation.fromNamespaceAndPath("gymgen", "nether_essence");
    private static final ResourceLocation HOLY_ESSENCE_ID =
            ResourceLocation.fromNamespaceAndPath("gymgen", "holy_essence");
    private static final ResourceLocation BUMBLE_ESSENCE_ID =
            ResourceLocation.fromNamespaceAndPath("gymgen", "bumble_essence");
    private static final ResourceLocation DARK_ESSENCE_ID =
            ResourceLocation.fromNamespaceAndPath("gymgen", "dark_essence");
    private static final ResourceLocation STARLIGHT_ESSENCE_ID =
            ResourceLocation.fromNamespaceAndPath("gymgen", "starlight_essence");
    private static final ResourceLocation DECAYING_ESSENCE_ID =
            ResourceLocation.fromNamespaceAndPath("gymgen", "decaying_essence");
    private static final ResourceLocation END_ESSENCE_ID =
            ResourceLocation.fromNamespaceAndPath("gymgen", "end_essence");
    private static final ResourceLocation TEMPORAL_ESSENCE_ID =
            ResourceLocation.fromNamespaceAndPath("gymgen", "temporal_essence");
    /**
     * The order here defines the essence index used by essenceReserves, data indices 10 to 18 and
     * essenceItem, so the switch in essenceItem must list the items in the same order.
     */
    private static final ResourceLocation[] ESSENCE_IDS = {
            WORLD_ESSENCE_ID,
            NETHER_ESSENCE_ID,
            HOLY_ESSENCE_ID,
            BUMBLE_ESSENCE_ID,
            DARK_ESSENCE_ID,
            STARLIGHT_ESSENCE_ID,
            DECAYING_ESSENCE_ID,
            END_ESSENCE_ID,
            TEMPORAL_ESSENCE_ID
    };
    /**
     * One shared handler with no slots, returned to parts that may not currently act for this
     * controller.
     */
    private static final IItemHandler EMPTY_ITEM_HANDLER = new EmptyItemHandler();

    /**
     * Stored amount of each essence kind by ESSENCE_IDS index; acceptEssence and loadMachineData
     * keep each value between 0 and 128.
     */
    private final int[] essenceReserves = new int[ESSENCE_SLOT_COUNT];
    /**
     * Calls setChanged whenever the stored energy changes.
     */
    private final MachineEnergyStorage energyStorage =
            new MachineEnergyStorage(100_000, 1_000, this::setChanged);
    /**
     * Ticks done on the active recipe; maxProgress is at least 1 while a recipe runs and 0 when
     * idle.
     */
    private int progress;
    private int maxProgress;
    /**
     * Energy already drawn for the active recipe; tickActiveRecipe and readinessStatus subtract it
     * from the recipe's energyCost to get what is still owed.
     */
    private int energySpent;
    private int statusCode = STATUS_READY;
    /**
     * Countdown to the next structure check; it starts at 0, so the first server tick after load
     * checks at once.
     */
    private int structureCheckTicks;
    /**
     * Offset of the first wrong block from the controller, stored per axis as offset + 128 for the
     * menu's structure guide.
     */
    private int mismatchDx = NO_MISMATCH;
    private int mismatchDy = NO_MISMATCH;
    private int mismatchDz = NO_MISMATCH;
    /**
     * Result of the last structure check; all three part capabilities and recipe readiness depend
     * on it.
     */
    private boolean multiblockValid;
    /**
     * Whether a TEMPORAL_ITEM_OUTPUT block stands at the expected output position; it is tracked
     * apart from multiblockValid and only gates item extraction.
     */
    private boolean itemOutputValid;
    /**
     * Starts true, and loadMachineData also reads it as true when the key is absent.
     */
    private boolean structureGuideVisible = true;
    /**
     * Toggles set by setPartAutomation; they gate pullEssenceFromInput and pushItemsToOutput
     * respectively.
     */
    private boolean autoEssenceInput;
    private boolean autoItemOutput;
    /**
     * Id of the chosen recipe, or null when idle; findRecipe resolves it again each tick rather
     * than caching the recipe.
     */
    @Nullable
    private ResourceLocation activeRecipeId;

    /**
     * Live controller state synced to the menu: energy, progress, structure
     * state, essence reserves and automation toggles.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            // Indices 0 to 9 carry energy, progress, structure state and whether a recipe is
            // active; 10 to 18 carry one essence reserve each; 19 is the fixed reserve cap; 20 to
            // 23 carry status and the part flags.
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored();
                case 1 -> energyStorage.getMaxEnergyStored();
                case 2 -> progress;
                case 3 -> maxProgress;
                case 4 -> multiblockValid ? 1 : 0;
                case 5 -> structureGuideVisible ? 1 : 0;
                case 6 -> mismatchDx;
                case 7 -> mismatchDy;
                case 8 -> mismatchDz;
                case 9 -> activeRecipeId == null ? 0 : 1;
                case 10 -> essenceReserves[0];
                case 11 -> essenceReserves[1];
                case 12 -> essenceReserves[2];
                case 13 -> essenceReserves[3];
                case 14 -> essenceReserves[4];
                case 15 -> essenceReserves[5];
                case 16 -> essenceReserves[6];
                case 17 -> essenceReserves[7];
                case 18 -> essenceReserves[8];
                // Constant per-kind reserve capacity, the same 128 limit that acceptEssence
                // enforces.
                case 19 -> 128;
                case 20 -> statusCode;
                case 21 -> autoEssenceInput ? 1 : 0;
                case 22 -> itemOutputValid ? 1 : 0;
                case 23 -> autoItemOutput ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Applies values received by the menu; it mirrors get except that the constant indices
            // 1 and 19 have nothing to store.
            switch (index) {
                case 0 -> energyStorage.setEnergy(value);
                case 2 -> progress = value;
                case 3 -> maxProgress = value;
                case 4 -> multiblockValid = value != 0;
                case 5 -> structureGuideVisible = value != 0;
                case 6 -> mismatchDx = value;
                case 7 -> mismatchDy = value;
                case 8 -> mismatchDz = value;
                case 9 -> { if (value == 0) activeRecipeId = null; } // menu checks presence only
                // Subtracting 10 maps data indices 10 to 18 back onto reserve slots 0 to 8, for
                // example index 18 to the temporal slot 8.
                case 10, 11, 12, 13, 14, 15, 16, 17, 18 -> essenceReserves[index - 10] = value;
                case 20 -> statusCode = value;
                case 21 -> autoEssenceInput = value != 0;
                case 22 -> itemOutputValid = value != 0;
                case 23 -> autoItemOutput = value != 0;
                default -> {
                    // Capacities at indices 1 and 19 are constant and ignored.
                }
            }
        }

        @Override
        public int getCount() {
            // Must stay equal to DATA_COUNT and cover every index handled by get.
            return 24;
        }
    };

    /**
     * Creates the machine with an 18-slot inventory and the translated container title.
     */
    public TemporalAssemblerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TEMPORAL_ASSEMBLER.get(), pos, state, OUTPUT_SLOT_COUNT,
                Component.translatable("container.gymgen.temporal_assembler"));
    }

    /**
     * Returns the same ContainerData instance that createMenu hands to the server-side menu.
     */
    public ContainerData getDataAccess() {
        return dataAccess;
    }

    /**
     * Maps an essence index to its item id; any index outside 0 to 8 returns the temporal id
     * instead of throwing.
     */
    public static ResourceLocation essenceId(int index) {
        return index >= 0 && index < ESSENCE_IDS.length
                ? ESSENCE_IDS[index] : TEMPORAL_ESSENCE_ID;
    }

    /**
     * Linear search over the nine ids; returns -1 for any item that is not an essence, and callers
     * treat a negative result as a rejection.
     */
    public static int essenceIndexFor(ResourceLocation itemId) {
        for (int index = 0; index < ESSENCE_IDS.length; index++) {
            if (ESSENCE_IDS[index].equals(itemId)) return index;
        }
        return -1;
    }

    /**
     * Follows the ESSENCE_IDS order; index 8 and any out-of-range index both give the temporal
     * essence item.
     */
    public static Item essenceItem(int index) {
        return switch (index) {
            case 0 -> ModItems.WORLD_ESSENCE.get();
            case 1 -> ModItems.NETHER_ESSENCE.get();
            case 2 -> ModItems.HOLY_ESSENCE.get();
            case 3 -> ModItems.BUMBLE_ESSENCE.get();
            case 4 -> ModItems.DARK_ESSENCE.get();
            case 5 -> ModItems.STARLIGHT_ESSENCE.get();
            case 6 -> ModItems.DECAYING_ESSENCE.get();
            case 7 -> ModItems.END_ESSENCE.get();
            default -> ModItems.TEMPORAL_ESSENCE.get();
        };
    }

    /**
     * Builds a one-item stack only to read the item's display name.
     */
    public static Component essenceName(int index) {
        return new ItemStack(essenceItem(index)).getHoverName();
    }

    /**
     * No slot accepts placed items; the output slots are filled only by insertOutput, which writes
     * through itemHandler.setStackInSlot.
     */
    @Override
    protected boolean canPlaceItem(int slot, ItemStack stack) {
        return false;
    }

    @Override
    protected int[] getAutomationInputSlots() {
        // Input is exposed through the separate essence input proxy capability.
        return new int[0];
    }

    /**
     * Offers all 18 output slots, 0 to 17, for extraction.
     */
    @Override
    protected int[] getAutomationOutputSlots() {
        int[] slots = new int[OUTPUT_SLOT_COUNT];
        for (int slot = 0; slot < OUTPUT_SLOT_COUNT; slot++) slots[slot] = slot;
        return slots;
    }

    /**
     * Energy enters only through the power input part, so the controller has no per-side energy
     * settings.
     */
    @Override
    public boolean hasEnergySideConfig() {
        return false;
    }

    @Override
    public boolean isStructureGuideVisible() {
        return structureGuideVisible;
    }

    /**
     * Returns early when the value is unchanged, so toggling to the same state causes no save and
     * no block update.
     */
    @Override
    public void setStructureGuideVisible(boolean visible) {
        if (structureGuideVisible == visible) return;
        structureGuideVisible = visible;
        setChanged();
        syncToClient();
    }

    public boolean isMultiblockValid() {
        return multiblockValid;
    }

    public int getClientStatusCode() {
        return statusCode;
    }

    /**
     * Returns a live wrapper when the asking position is this controller's current power input
     * part; otherwise it returns the empty storage, so a stray or misplaced part receives nothing.
     */
    public IEnergyStorage getPowerInputEnergyStorage(BlockPos inputPos, @Nullable Direction side) {
        if (!canPowerInputReceive(inputPos)) return EmptyEnergyStorage.INSTANCE;
        return new PowerInputEnergyStorage(inputPos.immutable());
    }

    /**
     * Same position and validity gate as the power input, but it yields the one-slot essence
     * handler or EMPTY_ITEM_HANDLER.
     */
    public IItemHandler getEssenceInputItemHandler(BlockPos inputPos, @Nullable Direction side) {
        if (!canEssenceInputReceive(inputPos)) return EMPTY_ITEM_HANDLER;
        return new EssenceInputItemHandler(inputPos.immutable());
    }

    /**
     * Also requires itemOutputValid, so a valid structure still gives no output access when the
     * output block is missing.
     */
    public IItemHandler getItemOutputItemHandler(BlockPos outputPos, @Nullable Direction side) {
        if (!canItemOutputExtract(outputPos)) return EMPTY_ITEM_HANDLER;
        return new ItemOutputItemHandler(outputPos.immutable());
    }

    /**
     * Skips the save and sync when both flags already match.
     */
    public void setPartAutomation(boolean autoEssenceInput, boolean autoItemOutput) {
        if (this.autoEssenceInput == autoEssenceInput && this.autoItemOutput == autoItemOutput) {
            return;
        }
        this.autoEssenceInput = autoEssenceInput;
        this.autoItemOutput = autoItemOutput;
        setChanged();
        syncToClient();
    }

    /**
     * Returns how many items of the stack fit, without counting stack limits. For example, with
     * 120 nether essence stored and a stack of 16, it accepts min(16, 128 - 120) = 8. When
     * simulate is false it adds them to the reserve and syncs. Non-essence and empty stacks give
     * 0.
     */
    public int acceptEssence(ItemStack stack, boolean simulate) {
        int index = essenceIndexForStack(stack);
        if (index < 0) return 0;
        int accepted = Math.min(stack.getCount(), 128 - essenceReserves[index]);
        if (accepted <= 0) return 0;
        if (!simulate) {
            essenceReserves[index] += accepted;
            setChanged();
            syncToClient();
        }
        return accepted;
    }

    /**
     * Called with a player's chosen recipe id. It rejects unknown recipes, a recipe already in
     * progress, and any readiness problem, and on each rejection tells the player why. On success
     * it resets progress and energySpent and marks the machine as crafting; the first tick happens
     * in tickActiveRecipe.
     */
    public boolean startRecipeFromPlayer(ResourceLocation recipeId, ServerPlayer player) {
        Optional<RecipeHolder<TemporalAssemblingRecipe>> recipe = findRecipe(recipeId);
        if (recipe.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "container.gymgen.temporal_assembler.status.no_recipe"), true);
            return false;
        }
        // Only counts as busy once progress has started; a chosen recipe at progress 0 can still
        // be replaced by another.
        if (activeRecipeId != null && progress > 0) {
            player.displayClientMessage(Component.translatable(
                    "container.gymgen.temporal_assembler.status.busy"), true);
            return false;
        }
        TemporalAssemblingRecipe value = recipe.get().value();
        int readiness = readinessStatus(value);
        // STATUS_CRAFTING is accepted because readinessStatus returns it whenever activeRecipeId
        // is already set, such as a replaceable recipe at progress 0.
        if (readiness != STATUS_READY && readiness != STATUS_CRAFTING) {
            statusCode = readiness;
            setChanged();
            player.displayClientMessage(statusMessage(readiness), true);
            return false;
        }

        activeRecipeId = recipe.get().id();
        progress = 0;
        energySpent = 0;
        // A processingTime of 0 or less still takes one tick.
        maxProgress = Math.max(1, value.processingTime());
        statusCode = STATUS_CRAFTING;
        setChanged();
        syncToClient();
        player.displayClientMessage(Component.translatable(
                "container.gymgen.temporal_assembler.status.started",
                value.result().getHoverName()), true);
        return true;
    }

    /**
     * Ticker entry point; client-side levels are ignored, so all machine logic runs on the server
     * only.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  TemporalAssemblerBlockEntity blockEntity) {
        if (level instanceof ServerLevel serverLevel) {
            blockEntity.tickServer(serverLevel);
        }
    }

    /**
     * Order per tick is structure check, essence pull, item push, then recipe tick. A structure
     * change therefore affects the same tick's part transfers and readiness. Changes are saved and
     * synced at most once per tick.
     */
    private void tickServer(ServerLevel level) {
        boolean changed = false;
        // Post-decrement compares before lowering, so after a reset to 40 the check runs again
        // when the counter has gone 40, 39, … 0, that is 41 ticks later.
        if (structureCheckTicks-- <= 0) {
            structureCheckTicks = STRUCTURE_CHECK_INTERVAL;
            changed |= updateStructureState(level);
        }
        changed |= pullEssenceFromInput(level);
        changed |= pushItemsToOutput(level);
        changed |= tickActiveRecipe(level);
        if (changed) {
            setChanged();
            syncToClient();
        }
    }

    /**
     * Advances the active recipe by one tick and returns whether state changed in a way worth
     * syncing. When idle it clears the work counters and shows READY or INCOMPLETE. A recipe that
     * fails readiness pauses with its progress and energySpent kept, and the lit state is turned
     * off.
     */
    private boolean tickActiveRecipe(ServerLevel level) {
        if (activeRecipeId == null) {
            maxProgress = 0;
            energySpent = 0;
            statusCode = multiblockValid ? STATUS_READY : STATUS_INCOMPLETE;
            setLit(false);
            setPartLit(level, false);
            return false;
        }
        Optional<RecipeHolder<TemporalAssemblingRecipe>> holder = findRecipe(activeRecipeId);
        // The recipe may have disappeared, for example after a data reload; the job is dropped
        // with status NO_RECIPE.
        if (holder.isEmpty()) {
            resetActiveRecipe(STATUS_NO_RECIPE);
            setLit(false);
            setPartLit(level, false);
            return true;
        }
        TemporalAssemblingRecipe recipe = holder.get().value();
        // Refreshed from the recipe each tick, so a reload that changes processingTime takes
        // effect mid-craft.
        maxProgress = Math.max(1, recipe.processingTime());
        int readiness = readinessStatus(recipe);
        if (readiness != STATUS_READY && readiness != STATUS_CRAFTING) {
            statusCode = readiness;
            setLit(false);
            setPartLit(level, false);
            return false;
        }
        // Energy is spread over the remaining ticks by rounding up. Example: cost 1001, 200 ticks,
        // nothing spent yet: ceil(1001 / 200) = 6 on the first tick. On the last tick
        // ticksRemaining is 1, so it asks for everything still owed, which keeps the finish check
        // below reachable.
        int remaining = Math.max(0, recipe.energyCost() - energySpent);
        int ticksRemaining = Math.max(1, maxProgress - progress);
        if (remaining > 0) {
            int required = Math.max(1, (remaining + ticksRemaining - 1) / ticksRemaining);
            // If this tick's share cannot be drawn, no progress is made, but earlier energy stays
            // counted in energySpent.
            if (!energyStorage.consumeEnergy(required)) {
                statusCode = STATUS_MISSING_ENERGY;
                setLit(false);
                setPartLit(level, false);
                return false;
            }
            energySpent += required;
        }
        progress++;
        statusCode = STATUS_CRAFTING;
        setLit(true);
        setPartLit(level, true);
        // Both conditions hold together because the final tick draws all remaining energy;
        // finishing spends the essence, inserts the result and leaves the machine idle.
        if (progress >= maxProgress && energySpent >= recipe.energyCost()) {
            finishRecipe(recipe);
            resetActiveRecipe(multiblockValid ? STATUS_READY : STATUS_INCOMPLETE);
        }
        return true;
    }

    /**
     * Runs only in the same tick that readinessStatus succeeded, so the essence index is valid,
     * both reserves cover their costs and canAcceptOutput confirmed room; there are no checks
     * here.
     */
    private void finishRecipe(TemporalAssemblingRecipe recipe) {
        int index = essenceIndexFor(recipe.essence());
        essenceReserves[index] -= recipe.essenceCost();
        essenceReserves[TEMPORAL_INDEX] -= recipe.temporalCost();
        insertOutput(recipe.result().copy());
    }

    /**
     * Checks run in a fixed order and the first failure wins: structure, own essence, temporal
     * essence, energy, output room. Energy counts what is stored plus what was already spent on
     * this job, so a half-done recipe needs only the rest.
     */
    private int readinessStatus(TemporalAssemblingRecipe recipe) {
        if (!multiblockValid) return STATUS_INCOMPLETE;
        int dimension = essenceIndexFor(recipe.essence());
        if (dimension < 0 || dimension == TEMPORAL_INDEX
                || essenceReserves[dimension] < recipe.essenceCost()) {
            return STATUS_MISSING_ESSENCE;
        }
        if (essenceReserves[TEMPORAL_INDEX] < recipe.temporalCost()) {
            return STATUS_MISSING_TEMPORAL;
        }
        if (energyStorage.getEnergyStored() + energySpent < recipe.energyCost()) {
            return STATUS_MISSING_ENERGY;
        }
        if (!canAcceptOutput(recipe.result())) return STATUS_OUTPUT_BLOCKED;
        return activeRecipeId == null ? STATUS_READY : STATUS_CRAFTING;
    }

    /**
     * Scans all recipes of the temporal assembling type for a matching id; an empty result also
     * comes back when the block entity has no level yet.
     */
    private Optional<RecipeHolder<TemporalAssemblingRecipe>> findRecipe(ResourceLocation recipeId) {
        if (level == null) return Optional.empty();
        return level.getRecipeManager().getAllRecipesFor(ModRecipeTypes.TEMPORAL_ASSEMBLING.get())
                .stream()
                .filter(holder -> holder.id().equals(recipeId))
                .findFirst();
    }

    /**
     * Dry run of insertOutput that changes no slot. Example: a 20-item result with max stack 64,
     * slot 0 holding 60 of the same item: 4 fit there, leaving 16; an empty slot 1 takes the rest,
     * so it returns true.
     */
    private boolean canAcceptOutput(ItemStack result) {
        ItemStack remaining = result.copy();
        for (int slot = 0; slot < OUTPUT_SLOT_COUNT; slot++) {
            ItemStack existing = itemHandler.getStackInSlot(slot);
            if (existing.isEmpty()) {
                remaining.shrink(Math.min(remaining.getCount(), remaining.getMaxStackSize()));
            } else if (ItemStack.isSameItemSameComponents(existing, remaining)) {
                int space = existing.getMaxStackSize() - existing.getCount();
                remaining.shrink(Math.min(remaining.getCount(), space));
            }
            if (remaining.isEmpty()) return true;
        }
        return false;
    }

    /**
     * Fills matching and empty slots in slot order until the stack is used up. Any count that
     * still does not fit is discarded, so callers check canAcceptOutput first. Each change is
     * written back through setStackInSlot with a new stack rather than growing the stored stack in
     * place.
     */
    private void insertOutput(ItemStack result) {
        ItemStack remaining = result.copy();
        for (int slot = 0; slot < OUTPUT_SLOT_COUNT && !remaining.isEmpty(); slot++) {
            ItemStack existing = itemHandler.getStackInSlot(slot);
            if (existing.isEmpty()) {
                ItemStack placed = remaining.copy();
                placed.setCount(Math.min(remaining.getCount(), remaining.getMaxStackSize()));
                itemHandler.setStackInSlot(slot, placed);
                remaining.shrink(placed.getCount());
            } else if (ItemStack.isSameItemSameComponents(existing, remaining)) {
                int moved = Math.min(remaining.getCount(),
                        existing.getMaxStackSize() - existing.getCount());
                if (moved > 0) {
                    ItemStack grown = existing.copy();
                    grown.grow(moved);
                    itemHandler.setStackInSlot(slot, grown);
                    remaining.shrink(moved);
                }
            }
        }
    }

    /**
     * Clears the job and sets the status the caller picks.
     */
    private void resetActiveRecipe(int nextStatus) {
        activeRecipeId = null;
        progress = 0;
        maxProgress = 0;
        energySpent = 0;
        statusCode = nextStatus;
    }

    /**
     * Recomputes structure validity, output part presence and the mismatch to report. It returns
     * true if any of these changed. Only then are the parts' cached capabilities invalidated.
     */
    private boolean updateStructureState(ServerLevel level) {
        boolean changed = false;
        BlockState state = getBlockState();
        Optional<Direction> facing = TemporalAssemblerStructure.findValidFacing(
                level, worldPosition, state);
        // When the structure matches at another horizontal facing, the controller block is turned
        // to that facing, so later part positions are computed for the working orientation.
        if (facing.isPresent()
                && state.hasProperty(AbstractMachineBlock.FACING)
                && state.getValue(AbstractMachineBlock.FACING) != facing.get()) {
            level.setBlock(worldPosition,
                    state.setValue(AbstractMachineBlock.FACING, facing.get()), Block.UPDATE_ALL);
        }
        boolean valid = facing.isPresent();
        if (multiblockValid != valid) {
            multiblockValid = valid;
            changed = true;
        }
        // Reads getBlockState() again instead of the local state so the facing just written by
        // setBlock is used.
        BlockPos outputPos = TemporalAssemblerStructure.itemOutputPos(worldPosition, getBlockState());
        boolean outputPartValid = level.isLoaded(outputPos)
                && level.getBlockState(outputPos).is(ModBlocks.TEMPORAL_ITEM_OUTPUT.get());
        if (itemOutputValid != outputPartValid) {
            itemOutputValid = outputPartValid;
            changed = true;
        }
        // A valid structure clears the mismatch. An invalid one with no reported mismatch keeps
        // whatever was stored before.
        if (valid) {
            changed |= setMismatch(BlockPos.ZERO, false);
        } else {
            Optional<TemporalAssemblerStructure.Mismatch> mismatch =
                    TemporalAssemblerStructure.findFirstMismatch(level, worldPosition, getBlockState());
            if (mismatch.isPresent()) {
                // The requirement's world position becomes an offset from the controller before it
                // is encoded.
                BlockPos relative = mismatch.get().requirement().pos().subtract(worldPosition);
                changed |= setMismatch(relative, true);
            }
        }
        // Parts are invalidated only on a change, so handlers cached by neighbours are not dropped
        // every 41 ticks.
        if (changed) invalidatePorts();
        return changed;
    }

    /**
     * Invalidates the part positions for all four horizontal facings, not just the current one,
     * because the facing may have just changed and neighbours could still hold handlers looked up
     * at the old positions.
     */
    public void invalidatePorts() {
        if (level == null) return;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockState state = getBlockState().setValue(AbstractMachineBlock.FACING, direction);
            level.invalidateCapabilities(TemporalAssemblerStructure.powerInputPos(worldPosition, state));
            level.invalidateCapabilities(TemporalAssemblerStructure.essenceInputPos(worldPosition, state));
            level.invalidateCapabilities(TemporalAssemblerStructure.itemOutputPos(worldPosition, state));
        }
    }

    /**
     * Encodes each axis as offset + 128 and reports whether anything changed. Example: an offset
     * of (-3, 1, 0) is stored as (125, 129, 128). Clearing writes NO_MISMATCH to all three axes.
     */
    private boolean setMismatch(BlockPos relative, boolean active) {
        int nextDx = active ? relative.getX() + 128 : NO_MISMATCH;
        int nextDy = active ? relative.getY() + 128 : NO_MISMATCH;
        int nextDz = active ? relative.getZ() + 128 : NO_MISMATCH;
        if (mismatchDx == nextDx && mismatchDy == nextDy && mismatchDz == nextDz) {
            return false;
        }
        mismatchDx = nextDx;
        mismatchDy = nextDy;
        mismatchDz = nextDz;
        return true;
    }

    /**
     * Mirrors the LIT state onto the core blocks and the proxy parts.
     */
    private void setPartLit(ServerLevel level, boolean lit) {
        for (BlockPos pos : new BlockPos[]{
                TemporalAssemblerStructure.corePos(worldPosition, getBlockState()),
                TemporalAssemblerStructure.corePos(worldPosition, getBlockState()).above(),
                TemporalAssemblerStructure.powerInputPos(worldPosition, getBlockState()),
                TemporalAssemblerStructure.essenceInputPos(worldPosition, getBlockState()),
                TemporalAssemblerStructure.itemOutputPos(worldPosition, getBlockState())}) {
            // Unloaded positions are skipped so lighting the parts never loads chunks; blocks
            // without a LIT property are left alone.
            if (!level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (state.hasProperty(AbstractMachineBlock.LIT)
                    && state.getValue(AbstractMachineBlock.LIT) != lit) {
                level.setBlock(pos, state.setValue(AbstractMachineBlock.LIT, lit), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Rechecked on every call, so a handler handed out earlier stops working as soon as the
     * structure breaks or the part moves.
     */
    private boolean canPowerInputReceive(BlockPos inputPos) {
        return level != null && multiblockValid
                && inputPos.equals(TemporalAssemblerStructure.powerInputPos(worldPosition, getBlockState()))
                && level.isLoaded(inputPos)
                && level.getBlockState(inputPos).is(ModBlocks.TEMPORAL_POWER_INPUT.get());
    }

    private boolean canEssenceInputReceive(BlockPos inputPos) {
        return level != null && multiblockValid
                && inputPos.equals(TemporalAssemblerStructure.essenceInputPos(worldPosition, getBlockState()))
                && level.isLoaded(inputPos)
                && level.getBlockState(inputPos).is(ModBlocks.TEMPORAL_ESSENCE_INPUT.get());
    }

    /**
     * Output extraction needs the general structure flag and the separately tracked output block
     * flag.
     */
    private boolean canItemOutputExtract(BlockPos outputPos) {
        return level != null && multiblockValid && itemOutputValid
                && outputPos.equals(TemporalAssemblerStructure.itemOutputPos(worldPosition, getBlockState()))
                && level.isLoaded(outputPos)
                && level.getBlockState(outputPos).is(ModBlocks.TEMPORAL_ITEM_OUTPUT.get());
    }

    /**
     * Moves essence from the container the essence input part faces, asked from the side facing
     * back at the part. It simulates twice, first with the visible stack and then with what
     * extraction would really yield, before the real extract. At most one slot is moved per tick,
     * and it returns true once any essence was stored.
     */
    private boolean pullEssenceFromInput(ServerLevel level) {
        if (!autoEssenceInput) return false;
        BlockPos inputPos = TemporalAssemblerStructure.essenceInputPos(worldPosition, getBlockState());
        if (!canEssenceInputReceive(inputPos)) return false;
        Direction partFacing = frontDirection(level, inputPos);
        IItemHandler source = level.getCapability(Capabilities.ItemHandler.BLOCK,
                inputPos.relative(partFacing), partFacing.getOpposite());
        if (source == null) return false;

        for (int slot = 0; slot < source.getSlots(); slot++) {
            ItemStack visible = source.getStackInSlot(slot);
            if (essenceIndexForStack(visible) < 0) continue;
            int maxInsert = acceptEssence(visible, true);
            if (maxInsert <= 0) continue;
            // The source may hand back fewer items or a different stack than getStackInSlot
            // showed, so the simulated result is checked again.
            ItemStack simulated = source.extractItem(slot, maxInsert, true);
            if (essenceIndexForStack(simulated) < 0 || simulated.isEmpty()) continue;
            int simulatedInsert = acceptEssence(simulated, true);
            if (simulatedInsert <= 0) continue;
            // Extracts exactly the amount the second simulation said the reserve can take.
            ItemStack extracted = source.extractItem(slot, simulatedInsert, false);
            int inserted = acceptEssence(extracted, false);
            if (inserted > 0) return true;
        }
        return false;
    }

    /**
     * Pushes output into the container the item output part faces, one slot per tick. It simulates
     * the extract and the stacked insert first, then extracts only what fits.
     */
    private boolean pushItemsToOutput(ServerLevel level) {
        BlockPos outputPos = TemporalAssemblerStructure.itemOutputPos(worldPosition, getBlockState());
        if (!autoItemOutput || !canItemOutputExtract(outputPos)) return false;
        Direction partFacing = frontDirection(level, outputPos);
        IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK,
                outputPos.relative(partFacing), partFacing.getOpposite());
        if (target == null) return false;

        for (int slot = 0; slot < OUTPUT_SLOT_COUNT; slot++) {
            // Asks for up to the slot's full limit, so a whole stack is offered at once.
            ItemStack simulatedExtract = itemHandler.extractItem(slot, itemHandler.getSlotLimit(slot), true);
            if (simulatedExtract.isEmpty()) continue;
            ItemStack remainder = ItemHandlerHelper.insertItemStacked(target, simulatedExtract.copy(), true);
            int movable = simulatedExtract.getCount() - remainder.getCount();
            if (movable <= 0) continue;
            ItemStack extracted = itemHandler.extractItem(slot, movable, false);
            ItemStack failed = ItemHandlerHelper.insertItemStacked(target, extracted, false);
            // Items the target refuses on the real insert are put back into the output slots.
            if (!failed.isEmpty()) insertOutput(failed);
            // True only when some items actually left the machine.
            return failed.getCount() < extracted.getCount();
        }
        return false;
    }

    /**
     * The container a part feeds from or into is the one in front of it; a part without a FACING
     * property counts as facing north.
     */
    private static Direction frontDirection(ServerLevel level, BlockPos proxyPos) {
        BlockState state = level.getBlockState(proxyPos);
        return state.hasProperty(PlacementFacingBlock.FACING)
                ? state.getValue(PlacementFacingBlock.FACING)
                : Direction.NORTH;
    }

    /**
     * Empty stacks are rejected before the registry lookup.
     */
    private static int essenceIndexForStack(ItemStack stack) {
        if (stack.isEmpty()) return -1;
        return essenceIndexFor(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    private static Component statusMessage(int status) {
        return switch (status) {
            case STATUS_INCOMPLETE -> Component.translatable(
                    "container.gymgen.temporal_assembler.status.incomplete");
            case STATUS_MISSING_ESSENCE -> Component.translatable(
                    "container.gymgen.temporal_assembler.status.missing_essence");
            case STATUS_MISSING_TEMPORAL -> Component.translatable(
                    "container.gymgen.temporal_assembler.status.missing_temporal");
            case STATUS_MISSING_ENERGY -> Component.translatable(
                    "container.gymgen.temporal_assembler.status.missing_energy");
            case STATUS_OUTPUT_BLOCKED -> Component.translatable(
                    "container.gymgen.temporal_assembler.status.output_blocked");
            case STATUS_NO_RECIPE -> Component.translatable(
                    "container.gymgen.temporal_assembler.status.no_recipe");
            default -> Component.translatable("container.gymgen.temporal_assembler.status.ready");
        };
    }

    /**
     * Missing keys read as 0 or false, except the guide flag, status and mismatch axes, which get
     * their own defaults. Counters are clamped to zero or more.
     */
    @Override
    protected void loadMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        ensureInventorySize(OUTPUT_SLOT_COUNT);
        energyStorage.setEnergy(tag.getInt(ENERGY_KEY));
        int[] saved = tag.getIntArray(ESSENCE_KEY);
        Arrays.fill(essenceReserves, 0);
        // A saved array that is shorter or longer than nine is cut to fit; each reserve is clamped
        // to 0 to 128.
        for (int index = 0; index < Math.min(saved.length, ESSENCE_SLOT_COUNT); index++) {
            essenceReserves[index] = Math.max(0, Math.min(128, saved[index]));
        }
        // An unparsable id comes back from tryParse as null, which leaves the machine idle.
        activeRecipeId = tag.contains(ACTIVE_RECIPE_KEY)
                ? ResourceLocation.tryParse(tag.getString(ACTIVE_RECIPE_KEY)) : null;
        progress = Math.max(0, tag.getInt(PROGRESS_KEY));
        maxProgress = Math.max(0, tag.getInt(MAX_PROGRESS_KEY));
        energySpent = Math.max(0, tag.getInt(ENERGY_SPENT_KEY));
        multiblockValid = tag.getBoolean(VALID_KEY);
        structureGuideVisible = !tag.contains(SHOW_GUIDE_KEY) || tag.getBoolean(SHOW_GUIDE_KEY);
        statusCode = tag.contains(STATUS_KEY) ? tag.getInt(STATUS_KEY) : STATUS_READY;
        mismatchDx = tag.contains(MISMATCH_DX_KEY) ? tag.getInt(MISMATCH_DX_KEY) : NO_MISMATCH;
        mismatchDy = tag.contains(MISMATCH_DY_KEY) ? tag.getInt(MISMATCH_DY_KEY) : NO_MISMATCH;
        mismatchDz = tag.contains(MISMATCH_DZ_KEY) ? tag.getInt(MISMATCH_DZ_KEY) : NO_MISMATCH;
        autoEssenceInput = tag.getBoolean(AUTO_ESSENCE_INPUT_KEY);
        autoItemOutput = tag.getBoolean(AUTO_ITEM_OUTPUT_KEY);
    }

    /**
     * Writes every field that loadMachineData reads. The active recipe key is omitted when idle,
     * so loading yields null.
     */
    @Override
    protected void saveMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt(ENERGY_KEY, energyStorage.getEnergyStored());
        tag.putIntArray(ESSENCE_KEY, essenceReserves);
        if (activeRecipeId != null) tag.putString(ACTIVE_RECIPE_KEY, activeRecipeId.toString());
        tag.putInt(PROGRESS_KEY, progress);
        tag.putInt(MAX_PROGRESS_KEY, maxProgress);
        tag.putInt(ENERGY_SPENT_KEY, energySpent);
        tag.putBoolean(VALID_KEY, multiblockValid);
        tag.putBoolean(SHOW_GUIDE_KEY, structureGuideVisible);
        tag.putInt(STATUS_KEY, statusCode);
        tag.putInt(MISMATCH_DX_KEY, mismatchDx);
        tag.putInt(MISMATCH_DY_KEY, mismatchDy);
        tag.putInt(MISMATCH_DZ_KEY, mismatchDz);
        tag.putBoolean(AUTO_ESSENCE_INPUT_KEY, autoEssenceInput);
        tag.putBoolean(AUTO_ITEM_OUTPUT_KEY, autoItemOutput);
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu reads this block entity's live dataAccess on the server side.
        return new TemporalAssemblerMenu(containerId, playerInventory, this, dataAccess);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients receive the full saved state.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the same data as a save, so client copies see reserves, progress and flags after
        // each sync.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    /**
     * Does nothing on the client or before a level is set; on the server it triggers the block
     * update that sends getUpdatePacket.
     */
    private void syncToClient() {
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    /**
     * Energy view handed to the power input part. It only receives, and passes energy into the
     * controller's storage while the part is still valid.
     */
    private final class PowerInputEnergyStorage implements IEnergyStorage {
        private final BlockPos inputPos;

        private PowerInputEnergyStorage(BlockPos inputPos) {
            this.inputPos = inputPos;
        }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // Checked again per transfer because neighbours may keep this wrapper after the
            // structure changes.
            if (!canPowerInputReceive(inputPos)) return 0;
            return energyStorage.receiveEnergy(toReceive, simulate);
        }

        /**
         * Stored energy cannot be pulled out through the part.
         */
        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            return 0;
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
            return false;
        }

        @Override
        public boolean canReceive() {
            return canPowerInputReceive(inputPos);
        }
    }

    /**
     * A handler with no slots that rejects every insert and yields nothing.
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

    /**
     * One virtual slot that turns inserted essence straight into reserves. Nothing is ever held in
     * the slot, so it always reads as empty and nothing can be extracted.
     */
    private final class EssenceInputItemHandler implements IItemHandler {
        private final BlockPos inputPos;

        private EssenceInputItemHandler(BlockPos inputPos) {
            this.inputPos = inputPos;
        }

        @Override
        public int getSlots() {
            // Reports zero slots while the part is not valid, so automation skips it.
            return canEssenceInputReceive(inputPos) ? 1 : 0;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Reserves are not exposed as a stack here; they are read through the menu data.
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (slot != 0 || stack.isEmpty() || !canEssenceInputReceive(inputPos)) return stack;
            int accepted = acceptEssence(stack, simulate);
            if (accepted <= 0) return stack;
            // Uses the count from acceptEssence to return the part that did not fit. Example:
            // inserting 16 with room for 8 returns a stack of 8.
            if (accepted >= stack.getCount()) return ItemStack.EMPTY;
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
            // Matches the 128-per-kind reserve cap.
            return 128;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot == 0 && essenceIndexForStack(stack) >= 0;
        }
    }

    /**
     * Extract-only view of the 18 output slots. Every call rechecks that the output part is valid,
     * and inserts are refused so outside automation cannot fill result slots.
     */
    private final class ItemOutputItemHandler implements IItemHandler {
        private final BlockPos outputPos;

        private ItemOutputItemHandler(BlockPos outputPos) {
            this.outputPos = outputPos;
        }

        @Override
        public int getSlots() {
            // Reports zero slots while the output part is invalid, so automation sees nothing to
            // pull.
            return canItemOutputExtract(outputPos) ? OUTPUT_SLOT_COUNT : 0;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            if (!canItemOutputExtract(outputPos) || slot < 0 || slot >= OUTPUT_SLOT_COUNT) {
                return ItemStack.EMPTY;
            }
            return itemHandler.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Returns the whole stack, so nothing can be inserted through the output part.
            return stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (!canItemOutputExtract(outputPos) || slot < 0 || slot >= OUTPUT_SLOT_COUNT) {
                return ItemStack.EMPTY;
            }
            return itemHandler.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            // Slots outside 0 to 17 report a limit of 0; valid slots use the inner handler's
            // limit.
            return slot < 0 || slot >= OUTPUT_SLOT_COUNT ? 0 : itemHandler.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    }
}
