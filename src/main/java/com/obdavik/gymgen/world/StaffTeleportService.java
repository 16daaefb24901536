/*
 * Runs the server side of the Staff of the Multiverse: it builds the payload that opens the
 * destination screen, and it checks and carries out a teleport request. A request must pass hand,
 * item, cooldown, destination, lock and essence checks. It then maps the player's position into
 * the target dimension by coordinate scale and looks for a landing spot. It tries a natural floor
 * near the scaled point first, then for the End an outward ring scan for island surfaces, and
 * otherwise a spot where a 3x3 glass platform can go. Only after a spot is found is 8 essence
 * consumed, the player moved, a 1200-tick cooldown set and landing particles spawned; the class
 * keeps no state of its own.
 */
package com.obdavik.gymgen.world;

import com.obdavik.gymgen.network.OpenStaffTeleportScreenPayload;
import com.obdavik.gymgen.registry.ModItems;
import com.obdavik.gymgen.registry.StaffOfTheMultiverseItem;
import com.obdavik.gymgen.staff.StaffDestination;
import com.obdavik.gymgen.staff.StaffParticleEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;

public final class StaffTeleportService {
    /**
     * Natural search covers square rings out to 32 blocks from the scaled origin, sampling every
     * second column.
     */
    private static final int NATURAL_SEARCH_RADIUS = 32;
    /**
     * The platform search uses the same ring pattern as the natural search but stops at 16 blocks.
     */
    private static final int PLATFORM_SEARCH_RADIUS = 16;
    /**
     * Per column, both the natural and the platform searches look up to 96 blocks above and below
     * the clamped base height.
     */
    private static final int VERTICAL_SEARCH_RADIUS = 96;
    /**
     * The End scan walks rings at 32, 64, ..., 1024 blocks, sampling every 32 blocks along each
     * ring's edges, so 32 rings in all.
     */
    private static final int END_ISLAND_SEARCH_RADIUS = 1024;
    private static final int END_ISLAND_SEARCH_STEP = 32;
    /**
     * Each End sample is refined over rings of radius 0, 4 and 8 at a step of 4: 1 + 8 + 16 = 25
     * columns.
     */
    private static final int END_ISLAND_LOCAL_REFINE_RADIUS = 8;
    /**
     * Side length of the square platform; half of it (1) gives the offsets -1..1 used when
     * checking and placing.
     */
    private static final int PLATFORM_SIZE = 3;

    private StaffTeleportService() {}

    /**
     * Checks only the essence balance before opening the screen; every per-destination check is
     * done in buildOpenPayload. Messages go to the action bar because the overlay flag is true.
     */
    public static void openSelection(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        int available = StaffOfTheMultiverseItem.getStoredEssence(stack);
        if (available <= 0) {
            player.displayClientMessage(Component.translatable("item.gymgen.staff_of_the_multiverse.empty")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        // 8 is the per-teleport cost; the same value is consumed later and reported in the
        // payload.
        if (available < 8) {
            player.displayClientMessage(Component.translatable(
                            "item.gymgen.staff_of_the_multiverse.not_enough_essence",
                            available,
                            8)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        PacketDistributor.sendToPlayer(player, buildOpenPayload(player, hand, available));
    }

    /**
     * The hand index uses the encoding from buildOpenPayload (0 main, 1 off). Every check from
     * screen opening is repeated here, since the screen's snapshot may be stale.
     */
    public static void handleTeleportRequest(ServerPlayer player, int handIndex, int destinationIndex) {
        InteractionHand hand = handFromIndex(handIndex);
        // An unknown hand index is dropped silently, with no message.
        if (hand == null) {
            return;
        }

        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(ModItems.STAFF_OF_THE_MULTIVERSE.get())) {
            player.displayClientMessage(Component.translatable("item.gymgen.staff_of_the_multiverse.must_hold")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        if (player.getCooldowns().isOnCooldown(stack.getItem())) {
            int remaining = remainingCooldownTicks(player, stack.getItem());
            // Shows whole seconds rounded up, at least 1. For example, 130 ticks left gives 6.5,
            // which rounds up to 7 seconds.
            player.displayClientMessage(Component.translatable(
                            "item.gymgen.staff_of_the_multiverse.cooldown_seconds",
                            Math.max(1, Mth.ceil(remaining / 20.0F)))
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        // An out-of-range destination index is also dropped silently.
        StaffDestination destination = StaffDestination.byIndex(destinationIndex);
        if (destination == null) {
            return;
        }

        ServerLevel targetLevel = player.server.getLevel(destination.levelKey());
        if (targetLevel == null) {
            player.displayClientMessage(Component.translatable("item.gymgen.staff_of_the_multiverse.dimension_missing")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        if (player.serverLevel().dimension().equals(targetLevel.dimension())) {
            player.displayClientMessage(Component.translatable("item.gymgen.staff_of_the_multiverse.current_dimension")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        // A non-null result is the reason the gate refuses this destination; null means it is
        // allowed.
        Component blockedReason = GymDimensionGate.getLockFailureMessage(player, destination.location());
        if (blockedReason != null) {
            player.displayClientMessage(blockedReason.copy().withStyle(ChatFormatting.RED), true);
            return;
        }

        int available = StaffOfTheMultiverseItem.getStoredEssence(stack);
        if (available <= 0) {
            player.displayClientMessage(Component.translatable("item.gymgen.staff_of_the_multiverse.empty")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        if (available < 8) {
            player.displayClientMessage(Component.translatable(
                            "item.gymgen.staff_of_the_multiverse.not_enough_essence",
                            available,
                            8)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // The search starts from the player's position scaled into the target dimension, clamped
        // in height and to the world border.
        BlockPos target = scaledTargetOrigin(player, targetLevel);
        boolean endDestination = isEndDimension(targetLevel);
        // The End fallback is an island scan and never a platform. Every other dimension falls
        // back to a platform and never to the island scan.
        Optional<BlockPos> natural = findNaturalSafePosition(targetLevel, target, player);
        if (natural.isEmpty() && endDestination) {
            natural = findEndIslandSafePosition(targetLevel, target, player);
        }
        Optional<BlockPos> safe = natural;
        if (safe.isEmpty() && !endDestination) {
            safe = findPlatformPosition(targetLevel, target);
        }
        if (safe.isEmpty()) {
            player.displayClientMessage(Component.translatable("item.gymgen.staff_of_the_multiverse.no_safe_location")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // True only on the platform path, because an island found in the End counts as natural.
        boolean usedPlatform = natural.isEmpty();
        if (usedPlatform) {
            // The platform is placed before essence is consumed, so consumption is the last check
            // that can stop the teleport.
            createPlatform(targetLevel, safe.get());
        }

        if (!StaffOfTheMultiverseItem.consumeEssence(stack, 8)) {
            player.displayClientMessage(Component.translatable(
                            "item.gymgen.staff_of_the_multiverse.not_enough_essence_short")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Dismounting and clearing motion and fall distance both before and after the move keeps
        // the player from carrying velocity or pending fall damage into the new dimension.
        player.stopRiding();
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        player.fallDistance = 0.0F;
        BlockPos targetPosition = safe.get();
        // Adding 0.5 centres the player on the block. An empty relative set makes every coordinate
        // and rotation absolute, and the current yaw and pitch are kept.
        player.teleportTo(targetLevel, targetPosition.getX() + 0.5D, targetPosition.getY(),
                targetPosition.getZ() + 0.5D, Set.of(), player.getYRot(), player.getXRot());
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        player.fallDistance = 0.0F;
        // 1200 ticks is 60 seconds. remainingCooldownTicks and the payload assume this same
        // length.
        player.getCooldowns().addCooldown(stack.getItem(), 1200);
        StaffParticleEffects.spawnLanding(targetLevel, targetPosition.getX() + 0.5D,
                targetPosition.getY(), targetPosition.getZ() + 0.5D);

        player.displayClientMessage(Component.translatable("item.gymgen.staff_of_the_multiverse.teleported",
                        Component.translatable(destination.translationKey()))
                .withStyle(ChatFormatting.AQUA), true);
    }

    /**
     * Builds one enabled bit and one reason string per destination in index order. The reasons
     * list always has COUNT entries, with an empty string for enabled ones. For example, if only
     * destinations 0 and 2 are usable, the mask is 0b101 = 5.
     */
    private static OpenStaffTeleportScreenPayload buildOpenPayload(ServerPlayer player,
                                                                   InteractionHand hand,
                                                                   int availableCharge) {
        MinecraftServer server = player.server;
        // Encodes the hand as the inverse of handFromIndex.
        int handIndex = hand == InteractionHand.OFF_HAND ? 1 : 0;
        int currentIndex = currentDestinationIndex(player.serverLevel());
        int enabledMask = 0;
        List<String> reasons = new ArrayList<>(StaffDestination.COUNT);

        for (int index = 0; index < StaffDestination.COUNT; index++) {
            StaffDestination destination = StaffDestination.VALUES.get(index);
            ServerLevel level = server.getLevel(destination.levelKey());
            boolean enabled = true;
            String reason = "";

            // Checks run in priority order: a missing level first, then the current dimension, and
            // only then the gate's lock check.
            if (level == null) {
                enabled = false;
                // Reasons are flattened to plain strings with getString before they go into the
                // payload.
                reason = Component.translatable("item.gymgen.staff_of_the_multiverse.dimension_missing").getString();
            } else if (index == currentIndex) {
                enabled = false;
                reason = Component.translatable("item.gymgen.staff_of_the_multiverse.current_dimension").getString();
            } else {
                Component blockedReason = GymDimensionGate.getLockFailureMessage(player, destination.location());
                if (blockedReason != null) {
                    enabled = false;
                    reason = blockedReason.getString();
                }
            }

            if (enabled) {
                enabledMask |= 1 << index;
            }
            reasons.add(reason);
        }

        // The 8 and 1200 here match the cost and cooldown applied in handleTeleportRequest.
        return new OpenStaffTeleportScreenPayload(
                handIndex,
                availableCharge,
                64,
                8,
                1200,
                currentIndex,
                enabledMask,
                reasons
        );
    }

    /**
     * Returns -1 when the player's dimension is not a destination, so no entry gets disabled as
     * the current one.
     */
    private static int currentDestinationIndex(ServerLevel level) {
        for (int i = 0; i < StaffDestination.COUNT; i++) {
            if (StaffDestination.VALUES.get(i).levelKey().equals(level.dimension())) {
                return i;
            }
        }
        return -1;
    }

    private static InteractionHand handFromIndex(int handIndex) {
        return switch (handIndex) {
            case 0 -> InteractionHand.MAIN_HAND;
            case 1 -> InteractionHand.OFF_HAND;
            default -> null;
        };
    }

    /**
     * getCooldownPercent is the remaining fraction, and scaling it by 1200 assumes the full
     * cooldown set above. For example, 0.25 gives 300 ticks, shown as 15 seconds. The result is at
     * least 1.
     */
    private static int remainingCooldownTicks(ServerPlayer player, Item item) {
        return Math.max(1, Mth.ceil(player.getCooldowns().getCooldownPercent(item, 0.0F)
                * 1200.0F));
    }

    private static boolean isEndDimension(ServerLevel level) {
        return level.dimension().equals(Level.END);
    }

    /**
     * Horizontal position is scaled by the ratio of the two dimensions' coordinate scales, so
     * going from the Nether to the Overworld turns x = 100 into 800. Height is not scaled, only
     * clamped.
     */
    private static BlockPos scaledTargetOrigin(ServerPlayer player, ServerLevel targetLevel) {
        ServerLevel source = player.serverLevel();
        double scale = DimensionType.getTeleportationScale(source.dimensionType(), targetLevel.dimensionType());
        double x = player.getX() * scale;
        double z = player.getZ() * scale;
        int minFeetY = safeFeetMinY(targetLevel);
        // Forcing max to be at least min keeps the clamp range valid when the level is too short
        // to have any usable feet height.
        int maxFeetY = Math.max(minFeetY, safeFeetMaxY(targetLevel));
        int y = Mth.clamp(Mth.floor(player.getY()), minFeetY, maxFeetY);
        // Clamping to the world border keeps the scaled point reachable even when scaling pushes
        // it far outside.
        return targetLevel.getWorldBorder().clampToBounds(x, y, z);
    }

    /**
     * Returns the first hit, so nearer rings win. In each column, a vertical scan near the origin
     * height runs first, and the heightmap top is tried after it.
     */
    private static Optional<BlockPos> findNaturalSafePosition(ServerLevel level, BlockPos origin, ServerPlayer player) {
        if (!hasUsableVerticalSpace(level)) {
            return Optional.empty();
        }

        for (int radius = 0; radius <= NATURAL_SEARCH_RADIUS; radius += 2) {
            for (int x = origin.getX() - radius; x <= origin.getX() + radius; x += 2) {
                for (int z = origin.getZ() - radius; z <= origin.getZ() + radius; z += 2) {
                    // Skips interior columns already covered by smaller rings. For example, radius
                    // 2 checks the 8 outer cells of the 3x3 step-2 grid.
                    if (radius > 0
                            && Math.abs(x - origin.getX()) != radius
                            && Math.abs(z - origin.getZ()) != radius) {
                        continue;
                    }

                    Optional<BlockPos> nearSource = findSafeYAt(level, x, z, origin.getY(), player);
                    if (nearSource.isPresent()) {
                        return nearSource;
                    }

                    // Fallback for columns whose vertical scan found nothing within 96 blocks. The
                    // heightmap top is clamped into the feet range and then tested like any other
                    // spot.
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    y = Mth.clamp(y, safeFeetMinY(level), safeFeetMaxY(level));
                    BlockPos feet = new BlockPos(x, y, z);
                    if (isSafeNaturalLanding(level, feet, player)) {
                        return Optional.of(feet);
                    }
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Rings start at 32 because the natural search has already covered that area. The x loop
     * covers the top and bottom edges including corners, and the z loop skips the corners so they
     * are not sampled twice.
     */
    private static Optional<BlockPos> findEndIslandSafePosition(ServerLevel level, BlockPos origin, ServerPlayer player) {
        for (int radius = END_ISLAND_SEARCH_STEP; radius <= END_ISLAND_SEARCH_RADIUS; radius += END_ISLAND_SEARCH_STEP) {
            int minX = origin.getX() - radius;
            int maxX = origin.getX() + radius;
            int minZ = origin.getZ() - radius;
            int maxZ = origin.getZ() + radius;

            for (int x = minX; x <= maxX; x += END_ISLAND_SEARCH_STEP) {
                Optional<BlockPos> found = findEndSurfaceNear(level, x, minZ, player);
                if (found.isPresent()) {
                    return found;
                }

                found = findEndSurfaceNear(level, x, maxZ, player);
                if (found.isPresent()) {
                    return found;
                }
            }

            for (int z = minZ + END_ISLAND_SEARCH_STEP; z <= maxZ - END_ISLAND_SEARCH_STEP; z += END_ISLAND_SEARCH_STEP) {
                Optional<BlockPos> found = findEndSurfaceNear(level, minX, z, player);
                if (found.isPresent()) {
                    return found;
                }

                found = findEndSurfaceNear(level, maxX, z, player);
                if (found.isPresent()) {
                    return found;
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Checks a small diamond-free square neighbourhood around one ring sample, nearest ring first,
     * trying only surface heights.
     */
    private static Optional<BlockPos> findEndSurfaceNear(ServerLevel level, int centerX, int centerZ, ServerPlayer player) {
        for (int radius = 0; radius <= END_ISLAND_LOCAL_REFINE_RADIUS; radius += 4) {
            for (int x = centerX - radius; x <= centerX + radius; x += 4) {
                for (int z = centerZ - radius; z <= centerZ + radius; z += 4) {
                    if (radius > 0
                            && Math.abs(x - centerX) != radius
                            && Math.abs(z - centerZ) != radius) {
                        continue;
                    }

                    Optional<BlockPos> surface = findSurfaceSafePosition(level, x, z, player);
                    if (surface.isPresent()) {
                        return surface;
                    }
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Tests only the heightmap top. Unlike the natural search, a height outside the feet range is
     * rejected rather than clamped.
     */
    private static Optional<BlockPos> findSurfaceSafePosition(ServerLevel level, int x, int z, ServerPlayer player) {
        int minFeetY = safeFeetMinY(level);
        int maxFeetY = safeFeetMaxY(level);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        if (y < minFeetY || y > maxFeetY) {
            return Optional.empty();
        }

        BlockPos feet = new BlockPos(x, y, z);
        return isSafeNaturalLanding(level, feet, player) ? Optional.of(feet) : Optional.empty();
    }

    /**
     * Alternates downward and upward from the clamped base: for base 70 the order is 70, 69, 71,
     * 68, 72. Offset 0 is tested once, and at equal distance the lower spot is preferred.
     */
    private static Optional<BlockPos> findSafeYAt(ServerLevel level, int x, int z, int baseY, ServerPlayer player) {
        int minFeetY = safeFeetMinY(level);
        int maxFeetY = safeFeetMaxY(level);
        if (minFeetY > maxFeetY) {
            return Optional.empty();
        }
        baseY = Mth.clamp(baseY, minFeetY, maxFeetY);
        for (int offset = 0; offset <= VERTICAL_SEARCH_RADIUS; offset++) {
            int down = baseY - offset;
            if (down >= minFeetY) {
                BlockPos feetDown = new BlockPos(x, down, z);
                if (isSafeNaturalLanding(level, feetDown, player)) {
                    return Optional.of(feetDown);
                }
            }
            int up = baseY + offset;
            if (offset > 0 && up <= maxFeetY) {
                BlockPos feetUp = new BlockPos(x, up, z);
                if (isSafeNaturalLanding(level, feetUp, player)) {
                    return Optional.of(feetUp);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * A landing needs a floor with a sturdy top face and no fluid. The feet and head cells must
     * have no collision and no fluid, and the feet must lie inside the usable height range and the
     * world border.
     */
    private static boolean isSafeNaturalLanding(ServerLevel level, BlockPos feet, ServerPlayer player) {
        if (!isWithinUsableFeetBounds(level, feet) || !level.getWorldBorder().isWithinBounds(feet)) {
            return false;
        }

        BlockPos below = feet.below();
        BlockState floor = level.getBlockState(below);
        return floor.getFluidState().isEmpty()
                && floor.isFaceSturdy(level, below, Direction.UP)
                && isEmptyBodySpace(level, feet)
                && isEmptyBodySpace(level, feet.above());
    }

    /**
     * At each offset this tries upward before downward, the reverse of findSafeYAt, so at equal
     * distance the higher spot is chosen.
     */
    private static Optional<BlockPos> findPlatformPosition(ServerLevel level, BlockPos origin) {
        int minFeetY = safeFeetMinY(level);
        int maxFeetY = safeFeetMaxY(level);
        if (minFeetY > maxFeetY) {
            return Optional.empty();
        }
        int baseY = Mth.clamp(origin.getY(), minFeetY, maxFeetY);
        for (int radius = 0; radius <= PLATFORM_SEARCH_RADIUS; radius += 2) {
            for (int x = origin.getX() - radius; x <= origin.getX() + radius; x += 2) {
                for (int z = origin.getZ() - radius; z <= origin.getZ() + radius; z += 2) {
                    if (radius > 0
                            && Math.abs(x - origin.getX()) != radius
                            && Math.abs(z - origin.getZ()) != radius) {
                        continue;
                    }

                    for (int offset = 0; offset <= VERTICAL_SEARCH_RADIUS; offset++) {
                        int up = baseY + offset;
                        if (up <= maxFeetY) {
                            BlockPos feetUp = new BlockPos(x, up, z);
                            if (canCreatePlatform(level, feetUp)) {
                                return Optional.of(feetUp);
                            }
                        }

                        int down = baseY - offset;
                        if (offset > 0 && down >= minFeetY) {
                            BlockPos feetDown = new BlockPos(x, down, z);
                            if (canCreatePlatform(level, feetDown)) {
                                return Optional.of(feetDown);
                            }
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Besides clear feet and head cells, all nine cells of the 3x3 layer under the feet, centre
     * included, must be inside the border and free of collision and fluid. Placement therefore
     * only fills cells without collision or fluid.
     */
    private static boolean canCreatePlatform(ServerLevel level, BlockPos feet) {
        if (!isWithinUsableFeetBounds(level, feet) || !level.getWorldBorder().isWithinBounds(feet)) {
            return false;
        }

        if (!isEmptyBodySpace(level, feet) || !isEmptyBodySpace(level, feet.above())) {
            return false;
        }

        int half = PLATFORM_SIZE / 2;
        BlockPos platformY = feet.below();
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                BlockPos target = platformY.offset(x, 0, z);
                if (!level.getWorldBorder().isWithinBounds(target) || !isEmptyBodySpace(level, target)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Assumes canCreatePlatform has already approved the same footprint. Flag 3 both notifies
     * neighbours and sends the change to clients.
     */
    private static void createPlatform(ServerLevel level, BlockPos feet) {
        int half = PLATFORM_SIZE / 2;
        BlockPos platformY = feet.below();
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                level.setBlock(platformY.offset(x, 0, z),
                        Blocks.PURPLE_STAINED_GLASS.defaultBlockState(),
                        3);
            }
        }
    }

    /**
     * Cells outside the level's build range count as occupied, so any search near the top or
     * bottom fails instead of reading past the limits.
     */
    private static boolean isEmptyBodySpace(ServerLevel level, BlockPos pos) {
        if (!level.isInWorldBounds(pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        return state.getFluidState().isEmpty() && state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * False when the level's usable band is empty, for example when the build range is too short.
     */
    private static boolean hasUsableVerticalSpace(ServerLevel level) {
        return safeFeetMinY(level) <= safeFeetMaxY(level);
    }

    private static int safeFeetMinY(ServerLevel level) {
        // The +2 leaves room for a floor block at one above the minimum. For example, a minimum
        // build height of -64 gives a lowest feet height of -62.
        return level.getMinBuildHeight() + 2;
    }

    /**
     * Uses the logical height when it is above the minimum build height, else the maximum build
     * height, then subtracts 3. For example, a level with build range 0–256 and logical height 128
     * gets 128 - 3 = 125.
     */
    private static int safeFeetMaxY(ServerLevel level) {
        int logicalHeight = level.getLogicalHeight();
        int topExclusive = logicalHeight > level.getMinBuildHeight()
                ? Math.min(level.getMaxBuildHeight(), logicalHeight)
                : level.getMaxBuildHeight();
        return topExclusive - 3;
    }

    /**
     * Covers the floor, feet and head cells, so all three blocks a landing relies on lie inside
     * the level.
     */
    private static boolean isWithinUsableFeetBounds(ServerLevel level, BlockPos feet) {
        return feet.getY() >= safeFeetMinY(level)
                && feet.getY() <= safeFeetMaxY(level)
                && level.isInWorldBounds(feet.below())
                && level.isInWorldBounds(feet)
                && level.isInWorldBounds(feet.above());
    }
}
