/*
 * Implements a held item that records a spot in a dimension and, after a charged use, teleports
 * its holder back there, paying from an essence store kept on the stack. Left-clicking a non-air
 * block with it in the main hand binds the player's current position, yaw and pitch into the
 * stack's custom data, sneak-use refills essence from the inventory, and plain use starts a
 * 60-tick charge tracked per player in a shared map. Damage, release, a dimension change or logout
 * drops that charge. Only a charge that reaches finishUsingItem uninterrupted runs completeRecall,
 * which re-checks every condition, searches for a safe landing near the bound spot, spends essence
 * and starts the cooldown. Cooldown lengths are remembered per player so that the seconds left can
 * be recovered from the cooldown fraction.
 */
package com.obdavik.gymgen.registry;

import com.obdavik.gymgen.staff.RecallAnchorParticleEffects;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Per-stack data (binding, essence, bind cooldown) lives in the stack's custom data. Per-player
 * data lives in the two static maps keyed by UUID, which every event handler below reads or
 * clears.
 */
public final class RecallAnchorItem extends Item {
    /**
     * A full anchor holds 32 essence, so at a cost of 4 it pays for 8 recalls before it needs a
     * refill.
     */
    public static final int ESSENCE_CAPACITY = 32;
    public static final int ESSENCE_COST = 4;
    /**
     * 1800 ticks at 20 ticks per second is a 90-second recall cooldown.
     */
    public static final int RECALL_COOLDOWN_TICKS = 1_800;

    /**
     * 60 ticks gives a 3-second charge, and the same value is passed to the charging particles so
     * they can scale with progress.
     */
    private static final int USE_DURATION_TICKS = 60;
    private static final int BIND_COOLDOWN_TICKS = 60;
    /**
     * Horizontal search runs in square rings out to 24 blocks, so at most a 49 by 49 area of
     * columns is tried.
     */
    private static final int SEARCH_RADIUS = 24;
    /**
     * Each column is scanned up to 64 blocks below and above the preferred height.
     */
    private static final int VERTICAL_SEARCH_RADIUS = 64;
    /**
     * Holds the player's charge from use until finish, release, damage, dimension change or logout
     * removes it; finishUsingItem only teleports if an entry is still present and not interrupted.
     */
    private static final Map<UUID, ActiveRecall> ACTIVE_RECALLS = new ConcurrentHashMap<>();
    /** Length in ticks of each player's running recall cooldown, used to turn its fraction into ticks. */
    private static final Map<UUID, Integer> RECALL_COOLDOWN_LENGTHS = new ConcurrentHashMap<>();

    /**
     * These tag names are stored on item stacks, so renaming one makes existing anchors lose that
     * value.
     */
    private static final String DIMENSION_KEY = "RecallAnchorDimension";
    private static final String X_KEY = "RecallAnchorX";
    private static final String Y_KEY = "RecallAnchorY";
    private static final String Z_KEY = "RecallAnchorZ";
    private static final String YAW_KEY = "RecallAnchorYaw";
    private static final String PITCH_KEY = "RecallAnchorPitch";
    private static final String BIND_COOLDOWN_UNTIL_KEY = "RecallAnchorBindCooldownUntil";
    private static final String ESSENCE_KEY = "RecallAnchorDimensionalEssence";

    public RecallAnchorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        if (player.isShiftKeyDown()) {
            // Refilling needs the server inventory, so the client only reports success.
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                refillFromInventory(serverPlayer, stack);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }

        if (player.getCooldowns().isOnCooldown(this)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable(
                        "item.gymgen.recall_anchor.cooldown_seconds",
                        cooldownSecondsLeft(player)
                ).withStyle(ChatFormatting.YELLOW), true);
            }
            return InteractionResultHolder.fail(stack);
        }

        if (!isBound(stack)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.no_bound")
                        .withStyle(ChatFormatting.YELLOW), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        // A binding in another dimension is erased at this point rather than kept, so the player
        // must bind again here.
        if (!isBoundToCurrentDimension(stack, player.level())) {
            if (!level.isClientSide) {
                clearBoundData(stack);
                player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.other_dimension_cleared")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        if (getStoredEssence(stack) < ESSENCE_COST) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.need_essence")
                        .withStyle(ChatFormatting.YELLOW), true);
            }
            return InteractionResultHolder.fail(stack);
        }

        // Only the server records the charge; the client still calls startUsingItem below so the
        // bow-style pull animation plays.
        if (player instanceof ServerPlayer serverPlayer) {
            ACTIVE_RECALLS.put(serverPlayer.getUUID(), new ActiveRecall(usedHand));
        }
        player.startUsingItem(usedHand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
        if (!level.isClientSide && livingEntity instanceof ServerPlayer player) {
            ActiveRecall activeRecall = ACTIVE_RECALLS.remove(player.getUUID());
            if (activeRecall != null && !activeRecall.interrupted()) {
                completeRecall(player, activeRecall.hand(), stack);
            }
        }

        return stack;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity livingEntity, int timeCharged) {
        if (!level.isClientSide && livingEntity instanceof ServerPlayer player) {
            ACTIVE_RECALLS.remove(player.getUUID());
        }
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION_TICKS;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return 0.0F;
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (level instanceof ServerLevel serverLevel) {
            RecallAnchorParticleEffects.spawnCharging(
                    serverLevel,
                    livingEntity,
                    USE_DURATION_TICKS,
                    remainingUseDuration
            );
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // A bound anchor shows the enchantment glint, so bound and unbound stacks differ at a
        // glance.
        return isBound(stack) || super.isFoil(stack);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar only appears when at least one essence is stored.
        return getStoredEssence(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Maps essence onto the 13-pixel item bar: 16 of 32 gives 6.5, which rounds to 7, and a
        // full 32 gives 13.
        return Math.round(13.0F * getStoredEssence(stack) / (float) ESSENCE_CAPACITY);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // The bar colour is fixed and does not change with the fill level.
        return Mth.hsvToRgb(0.63F, 0.72F, 1.0F);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltipComponents,
            TooltipFlag tooltipFlag
    ) {
        // The tooltip reads the same binding as getBoundPosition, so a stack whose dimension text
        // is blank or unparsable shows as unbound.
        Optional<BoundPosition> boundPosition = getBoundPosition(stack);
        if (boundPosition.isPresent()) {
            BoundPosition bound = boundPosition.get();
            tooltipComponents.add(Component.translatable(
                    "item.gymgen.recall_anchor.tooltip.bound",
                    bound.pos().getX(),
                    bound.pos().getY(),
                    bound.pos().getZ(),
                    bound.dimension()
            ).withStyle(ChatFormatting.AQUA));
        } else {
            tooltipComponents.add(Component.translatable(
                    "item.gymgen.recall_anchor.tooltip.unbound"
            ).withStyle(ChatFormatting.GRAY));
        }
        tooltipComponents.add(Component.translatable(
                "item.gymgen.recall_anchor.tooltip.essence",
                getStoredEssence(stack),
                ESSENCE_CAPACITY
        ).withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable(
                "item.gymgen.recall_anchor.tooltip.cost"
        ).withStyle(ChatFormatting.DARK_GRAY));
        tooltipComponents.add(Component.translatable(
                "item.gymgen.recall_anchor.tooltip.refill"
        ).withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Any damage above zero cancels a charge in progress. The entry is marked interrupted before
     * use is stopped and then removed, so no recall can complete from this charge.
     */
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        // A hit whose final damage is zero, for example one fully absorbed, does not interrupt.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getNewDamage() <= 0.0F) {
            return;
        }

        ActiveRecall activeRecall = ACTIVE_RECALLS.get(player.getUUID());
        if (activeRecall == null) {
            return;
        }

        ACTIVE_RECALLS.put(player.getUUID(), activeRecall.interrupt());
        player.stopUsingItem();
        ACTIVE_RECALLS.remove(player.getUUID());
        player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.interrupted")
                .withStyle(ChatFormatting.RED), true);
    }

    /**
     * Only an anchor in the main hand reacts. The event is cancelled on both sides so the click
     * neither mines nor uses the block.
     */
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        ItemStack stack = player.getMainHandItem();
        if (!stack.is(ModItems.RECALL_ANCHOR.get())) {
            return;
        }

        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);
        event.setCanceled(true);

        // Binding happens only on the first tick of a click and only on a non-air block. It stores
        // the player's own position rather than the clicked block, and stays silent while the bind
        // cooldown runs so holding the button does not spam messages.
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START
                && player instanceof ServerPlayer serverPlayer
                && !serverPlayer.serverLevel().getBlockState(event.getPos()).is(Blocks.AIR)) {
            bindToCurrentPosition(serverPlayer, stack, true);
        }
    }

    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Any charge is dropped and every bound anchor in the inventory is cleared, because a
            // binding only counts in the dimension it was made in.
            ACTIVE_RECALLS.remove(player.getUUID());
            player.stopUsingItem();
            if (clearCarriedAnchors(player)) {
                player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.other_dimension_cleared")
                        .withStyle(ChatFormatting.RED), true);
            }
            // Re-adding the remaining ticks restarts the cooldown with the same time left. The new
            // length is remembered so later fractions are read against it.
            resyncRecallCooldown(player);
        }
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both per-player entries are dropped, so after relogging the seconds-left estimate falls
        // back to the full 1800-tick length.
        ACTIVE_RECALLS.remove(event.getEntity().getUUID());
        RECALL_COOLDOWN_LENGTHS.remove(event.getEntity().getUUID());
    }

    /**
     * Pulls Dimensional Essence from inventory slots in slot order until the anchor is full.
     * Example: with 10 stored, 22 are needed; stacks of 16 and 64 give all 16 and then 6, leaving
     * 58.
     */
    public static void refillFromInventory(ServerPlayer player, ItemStack stack) {
        int stored = getStoredEssence(stack);
        if (stored >= ESSENCE_CAPACITY) {
            player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.full")
                    .withStyle(ChatFormatting.AQUA), true);
            return;
        }

        int needed = ESSENCE_CAPACITY - stored;
        int added = 0;
        // The loop stops as soon as the need reaches zero, so later stacks are not touched.
        for (int slot = 0; slot < player.getInventory().getContainerSize() && needed > 0; slot++) {
            ItemStack inventoryStack = player.getInventory().getItem(slot);
            if (!inventoryStack.is(ModItems.DIMENSIONAL_ESSENCE.get())) {
                continue;
            }

            int taken = Math.min(needed, inventoryStack.getCount());
            inventoryStack.shrink(taken);
            needed -= taken;
            added += taken;
        }

        if (added <= 0) {
            player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.no_essence")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        // Inventory and menu are flagged changed so the client sees the shrunk essence stacks and
        // the updated anchor.
        setStoredEssence(stack, stored + added);
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        player.displayClientMessage(Component.translatable(
                "item.gymgen.recall_anchor.refilled",
                added,
                getStoredEssence(stack),
                ESSENCE_CAPACITY
        ).withStyle(ChatFormatting.AQUA), true);
    }

    /**
     * Writes dimension, block position, yaw and pitch in one update, together with a bind cooldown
     * 60 ticks ahead. Rebinding inside that window is refused, which keeps a held click from
     * moving the anchor again at once.
     */
    private static void bindToCurrentPosition(ServerPlayer player, ItemStack stack, boolean silentWhenCoolingDown) {
        // The cooldown is compared against game time of the current level, stored as an absolute
        // tick on the stack.
        long now = player.serverLevel().getGameTime();
        long cooldownUntil = getBindCooldownUntil(stack);
        if (now < cooldownUntil) {
            if (!silentWhenCoolingDown) {
                player.displayClientMessage(Component.translatable(
                        "item.gymgen.recall_anchor.stabilizing",
                        secondsLeft(cooldownUntil - now)
                ).withStyle(ChatFormatting.YELLOW), true);
            }
            return;
        }

        BlockPos pos = player.blockPosition();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(DIMENSION_KEY, player.serverLevel().dimension().location().toString());
            tag.putInt(X_KEY, pos.getX());
            tag.putInt(Y_KEY, pos.getY());
            tag.putInt(Z_KEY, pos.getZ());
            tag.putFloat(YAW_KEY, player.getYRot());
            tag.putFloat(PITCH_KEY, player.getXRot());
            tag.putLong(BIND_COOLDOWN_UNTIL_KEY, now + BIND_COOLDOWN_TICKS);
        });
        player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.bound")
                .withStyle(ChatFormatting.AQUA), true);
    }

    /**
     * Every check from use() is repeated here because the 60 ticks of charging leave room for
     * changes: the hand may now hold something else, or the cooldown, binding, dimension or
     * essence may have changed. Essence is spent only after a safe landing is found, so a failed
     * search costs nothing.
     */
    private static void completeRecall(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Both the finished stack and the item now in the charged hand must be anchors.
        if (!stack.is(ModItems.RECALL_ANCHOR.get()) || !player.getItemInHand(hand).is(ModItems.RECALL_ANCHOR.get())) {
            return;
        }
        if (player.getCooldowns().isOnCooldown(stack.getItem())) {
            player.displayClientMessage(Component.translatable(
                    "item.gymgen.recall_anchor.cooldown_seconds",
                    cooldownSecondsLeft(player)
            ).withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        Optional<BoundPosition> boundPosition = getBoundPosition(stack);
        if (boundPosition.isEmpty()) {
            player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.no_bound")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        BoundPosition bound = boundPosition.get();
        if (!bound.dimension().equals(player.serverLevel().dimension().location().toString())) {
            clearBoundData(stack);
            player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.other_dimension_cleared")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (getStoredEssence(stack) < ESSENCE_COST) {
            player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.need_essence")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        Optional<BlockPos> safePosition = findSafeRecallPosition(player.serverLevel(), bound.pos(), player);
        if (safePosition.isEmpty()) {
            player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.no_safe_location")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!consumeStoredEssence(stack)) {
            player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.need_essence")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        BlockPos pos = safePosition.get();
        // Motion and fall distance are zeroed before and after the teleport, so momentum and a
        // fall in progress do not carry to the landing spot.
        player.stopRiding();
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        player.fallDistance = 0.0F;
        // An empty relative-movement set makes every coordinate absolute. The half-block offsets
        // centre the player in the block, and the saved yaw and pitch restore the facing at bind
        // time.
        player.teleportTo(
                player.serverLevel(),
                pos.getX() + 0.5D,
                pos.getY(),
                pos.getZ() + 0.5D,
                Set.of(),
                bound.yaw(),
                bound.pitch()
        );
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        player.fallDistance = 0.0F;
        player.getCooldowns().addCooldown(stack.getItem(), RECALL_COOLDOWN_TICKS);
        // The length is stored next to the cooldown so cooldownSecondsLeft and
        // resyncRecallCooldown can turn the cooldown fraction back into ticks.
        RECALL_COOLDOWN_LENGTHS.put(player.getUUID(), RECALL_COOLDOWN_TICKS);

        RecallAnchorParticleEffects.spawnLanding(
                player.serverLevel(),
                pos.getX() + 0.5D,
                pos.getY(),
                pos.getZ() + 0.5D
        );
        player.displayClientMessage(Component.translatable("item.gymgen.recall_anchor.recalled")
                .withStyle(ChatFormatting.AQUA), true);
    }

    private static boolean isBound(ItemStack stack) {
        return getBoundPosition(stack).isPresent();
    }

    /**
     * A binding exists only when the dimension key is present and holds a non-blank, parsable
     * resource location; coordinates and angles are read without checks, so a missing one reads as
     * zero.
     */
    private static Optional<BoundPosition> getBoundPosition(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (!customData.contains(DIMENSION_KEY)) {
            return Optional.empty();
        }

        CompoundTag tag = customData.copyTag();
        String dimension = tag.getString(DIMENSION_KEY);
        if (dimension.isBlank() || ResourceLocation.tryParse(dimension) == null) {
            return Optional.empty();
        }

        return Optional.of(new BoundPosition(
                dimension,
                new BlockPos(tag.getInt(X_KEY), tag.getInt(Y_KEY), tag.getInt(Z_KEY)),
                tag.getFloat(YAW_KEY),
                tag.getFloat(PITCH_KEY)
        ));
    }

    private static boolean isBoundToCurrentDimension(ItemStack stack, Level level) {
        return getBoundPosition(stack)
                .map(bound -> bound.dimension().equals(level.dimension().location().toString()))
                .orElse(false);
    }

    /**
     * Zero for stacks never bound, which is always earlier than the current game time, so the
     * first bind goes through.
     */
    private static long getBindCooldownUntil(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (!customData.contains(BIND_COOLDOWN_UNTIL_KEY)) {
            return 0L;
        }
        return customData.copyTag().getLong(BIND_COOLDOWN_UNTIL_KEY);
    }

    /**
     * Removes only the binding; stored essence and the bind cooldown stay on the stack.
     */
    private static void clearBoundData(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove(DIMENSION_KEY);
            tag.remove(X_KEY);
            tag.remove(Y_KEY);
            tag.remove(Z_KEY);
            tag.remove(YAW_KEY);
            tag.remove(PITCH_KEY);
        });
    }

    /**
     * Scans every inventory slot and reports whether any anchor was actually cleared, so the
     * caller only messages the player when something changed.
     */
    private static boolean clearCarriedAnchors(ServerPlayer player) {
        boolean cleared = false;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(ModItems.RECALL_ANCHOR.get()) && isBound(stack)) {
                clearBoundData(stack);
                cleared = true;
            }
        }
        if (cleared) {
            inventory.setChanged();
            player.containerMenu.broadcastChanges();
        }
        return cleared;
    }

    /**
     * Values outside 0 to 32 are clamped when read, and a missing key counts as empty.
     */
    public static int getStoredEssence(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (!customData.contains(ESSENCE_KEY)) {
            return 0;
        }
        return Mth.clamp(customData.copyTag().getInt(ESSENCE_KEY), 0, ESSENCE_CAPACITY);
    }

    private static boolean consumeStoredEssence(ItemStack stack) {
        int stored = getStoredEssence(stack);
        if (stored < ESSENCE_COST) {
            return false;
        }

        // Example: 6 stored leaves 2 after one recall, which is below the cost of 4, so the next
        // use reports that essence is needed.
        setStoredEssence(stack, stored - ESSENCE_COST);
        return true;
    }

    private static void setStoredEssence(ItemStack stack, int amount) {
        int clamped = Mth.clamp(amount, 0, ESSENCE_CAPACITY);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // An empty store removes the key instead of writing zero, so an empty anchor carries
            // no essence tag.
            if (clamped <= 0) {
                tag.remove(ESSENCE_KEY);
            } else {
                tag.putInt(ESSENCE_KEY, clamped);
            }
        });
    }

    /**
     * Tries the bound spot itself first. Otherwise the origin is clamped to the usable height and
     * the world border, and the search walks square rings outward from radius 0. For each column
     * it first tries a vertical scan around the origin height, then the top of the heightmap, and
     * returns the first safe spot found.
     */
    private static Optional<BlockPos> findSafeRecallPosition(ServerLevel level, BlockPos origin, ServerPlayer player) {
        // If the level leaves no usable feet height at all, the search is skipped.
        if (!hasUsableVerticalSpace(level)) {
            return Optional.empty();
        }
        if (isSafeNaturalLanding(level, origin, player)) {
            return Optional.of(origin);
        }

        int minY = safeFeetMinY(level);
        int maxY = safeFeetMaxY(level);
        BlockPos clampedOrigin = level.getWorldBorder().clampToBounds(
                origin.getX() + 0.5D,
                Mth.clamp(origin.getY(), minY, maxY),
                origin.getZ() + 0.5D
        );
        for (int radius = 0; radius <= SEARCH_RADIUS; radius++) {
            for (int x = clampedOrigin.getX() - radius; x <= clampedOrigin.getX() + radius; x++) {
                for (int z = clampedOrigin.getZ() - radius; z <= clampedOrigin.getZ() + radius; z++) {
                    // Only cells on the ring's edge are tried. Inner cells were already tried at
                    // smaller radii, so each column is visited once.
                    if (radius > 0
                            && Math.abs(x - clampedOrigin.getX()) != radius
                            && Math.abs(z - clampedOrigin.getZ()) != radius) {
                        continue;
                    }

                    Optional<BlockPos> nearY = findSafeYAt(level, x, z, clampedOrigin.getY(), player);
                    if (nearY.isPresent()) {
                        return nearY;
                    }

                    // The heightmap ignores leaves, so the surface fallback lands on the solid top
                    // of the column rather than on a canopy.
                    int surfaceY = Mth.clamp(
                            level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z),
                            minY,
                            maxY
                    );
                    BlockPos surface = new BlockPos(x, surfaceY, z);
                    if (isSafeNaturalLanding(level, surface, player)) {
                        return Optional.of(surface);
                    }
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Alternates around the preferred height: offset 0 tries the base itself, and each later
     * offset tries below first and then above. With base 70 the order is 70, 69, 71, 68, 72 and so
     * on, skipping heights outside the usable range.
     */
    private static Optional<BlockPos> findSafeYAt(ServerLevel level, int x, int z, int preferredY, ServerPlayer player) {
        int minY = safeFeetMinY(level);
        int maxY = safeFeetMaxY(level);
        if (minY > maxY) {
            return Optional.empty();
        }
        int baseY = Mth.clamp(preferredY, minY, maxY);
        for (int offset = 0; offset <= VERTICAL_SEARCH_RADIUS; offset++) {
            int down = baseY - offset;
            if (down >= minY) {
                BlockPos pos = new BlockPos(x, down, z);
                if (isSafeNaturalLanding(level, pos, player)) {
                    return Optional.of(pos);
                }
            }

            int up = baseY + offset;
            if (offset > 0 && up <= maxY) {
                BlockPos pos = new BlockPos(x, up, z);
                if (isSafeNaturalLanding(level, pos, player)) {
                    return Optional.of(pos);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * A landing needs feet inside the usable range and the world border, ground with no fluid and
     * a sturdy top face, and two stacked cells free of fluid and collision for the body.
     */
    private static boolean isSafeNaturalLanding(ServerLevel level, BlockPos feet, ServerPlayer player) {
        if (!isWithinUsableFeetBounds(level, feet) || !level.getWorldBorder().isWithinBounds(feet)) {
            return false;
        }

        BlockPos ground = feet.below();
        BlockState groundState = level.getBlockState(ground);
        return groundState.getFluidState().isEmpty()
                && groundState.isFaceSturdy(level, ground, Direction.UP)
                && isEmptyBodySpace(level, feet)
                && isEmptyBodySpace(level, feet.above());
    }

    /**
     * Blocks with no collision shape and no fluid, such as air, count as free space.
     */
    private static boolean isEmptyBodySpace(ServerLevel level, BlockPos pos) {
        if (!level.isInWorldBounds(pos)) {
            return false;
        }

        BlockState state = level.getBlockState(pos);
        return state.getFluidState().isEmpty()
                && state.getCollisionShape(level, pos).isEmpty();
    }

    private static boolean hasUsableVerticalSpace(ServerLevel level) {
        return safeFeetMinY(level) <= safeFeetMaxY(level);
    }

    /**
     * Two blocks above the bottom of the build height keep room for the ground block under the
     * feet.
     */
    private static int safeFeetMinY(ServerLevel level) {
        return level.getMinBuildHeight() + 2;
    }

    /**
     * Uses the logical height capped by the maximum build height, then leaves three blocks for the
     * head and the space above it. Example: minimum 0, maximum 256 and logical height 128 give
     * 125. The comparison with the minimum build height decides whether the logical height is used
     * or the build top is taken directly.
     */
    private static int safeFeetMaxY(ServerLevel level) {
        int logicalTop = level.getLogicalHeight();
        int cappedTop = logicalTop > level.getMinBuildHeight()
                ? Math.min(level.getMaxBuildHeight(), logicalTop)
                : level.getMaxBuildHeight();
        return cappedTop - 3;
    }

    private static boolean isWithinUsableFeetBounds(ServerLevel level, BlockPos feet) {
        return feet.getY() >= safeFeetMinY(level)
                && feet.getY() <= safeFeetMaxY(level)
                && level.isInWorldBounds(feet.below())
                && level.isInWorldBounds(feet)
                && level.isInWorldBounds(feet.above());
    }

    /**
     * The cooldown fraction times the stored length gives ticks left. Example: a fraction of 0.5
     * of 1800 ticks is 900 ticks, shown as 45 seconds; any remainder shows as at least 1.
     */
    private static int cooldownSecondsLeft(Player player) {
        return Math.max(1, Mth.ceil(player.getCooldowns().getCooldownPercent(
                ModItems.RECALL_ANCHOR.get(),
                0.0F
        ) * recallCooldownLength(player) / 20.0F));
    }

    private static int recallCooldownLength(Player player) {
        return RECALL_COOLDOWN_LENGTHS.getOrDefault(player.getUUID(), RECALL_COOLDOWN_TICKS);
    }

    /**
     * Example: a fraction of 0.25 of 1800 leaves 450 ticks, so a new 450-tick cooldown is added
     * and 450 becomes the length. Half of that cooldown later then reads as 225 ticks.
     */
    private static void resyncRecallCooldown(ServerPlayer player) {
        float cooldownPercent = player.getCooldowns().getCooldownPercent(ModItems.RECALL_ANCHOR.get(), 0.0F);
        // With no cooldown running there is nothing to carry over, and the stored length is left
        // as it is.
        if (cooldownPercent <= 0.0F) {
            return;
        }

        int remainingTicks = Math.max(1, Mth.ceil(cooldownPercent * recallCooldownLength(player)));
        player.getCooldowns().addCooldown(ModItems.RECALL_ANCHOR.get(), remainingTicks);
        RECALL_COOLDOWN_LENGTHS.put(player.getUUID(), remainingTicks);
    }

    /**
     * Rounds up, so 21 ticks shows as 2 seconds, and any positive amount shows at least 1.
     */
    private static int secondsLeft(long ticks) {
        return Math.max(1, Mth.ceil(ticks / 20.0F));
    }

    /**
     * Records which hand started the charge and whether damage interrupted it. The record is
     * immutable, so interrupt returns a new copy that must be put back into the map.
     */
    private record ActiveRecall(InteractionHand hand, boolean interrupted) {
        ActiveRecall(InteractionHand hand) {
            this(hand, false);
        }

        ActiveRecall interrupt() {
            return new ActiveRecall(hand, true);
        }
    }

    /**
     * The dimension is kept as resource location text and compared as text with the player's
     * current level.
     */
    private record BoundPosition(String dimension, BlockPos pos, float yaw, float pitch) {
    }
}
