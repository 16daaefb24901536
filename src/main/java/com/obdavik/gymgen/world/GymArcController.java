/*
 * Tracks each placed gym's position in an ordered arc of stages, where each stage resolves to a
 * leader, and advances a stage once the leader's RCT trainer shows more total defeats than the
 * baseline stored for the gym. resolveStage is the main path: it reads or creates the
 * GymWorldState progress for the gym key, and on a new defeat it removes leader entities, clears
 * cooldowns and credits the detected winner. It then moves to the first next stage, or keeps the
 * final stage for rematches and grants the victory item once. Player gating uses a progression arc
 * (a global arc when it is usable, otherwise the gym's own) and checks stored and RctBridge
 * victories in stage order. Local badge grants are flagged in the player's persistent data.
 */
package com.obdavik.gymgen.world;

import com.obdavik.gymgen.GymGenMod;
import com.obdavik.gymgen.data.ArcDefinition;
import com.obdavik.gymgen.data.ArcDefinitions;
import com.obdavik.gymgen.data.GymDefinition;
import com.obdavik.gymgen.data.LeaderDefinition;
import com.obdavik.gymgen.data.LeaderDefinitions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public final class GymArcController {
    /**
     * Key of a compound in the player's persistent data that maps an arc id string to true once
     * that arc's badge has been given or found in the inventory, so later syncs do not grant it
     * again.
     */
    private static final String BADGE_AWARDS_KEY = "gymgen_badge_awards";
    /**
     * Arc that getProgressionArc prefers for player gating and advancements, but only when it is
     * registered, enabled and has stages.
     */
    private static final String GLOBAL_PROGRESSION_ARC_ID = "gymgen:radical_cobblemon_arc";

    private GymArcController() {
    }

    /**
     * Returns the gym's current stage and leader, updating stored progress on the way. It returns
     * null when the gym has no arc, the arc is missing, disabled or stageless, no root stage
     * exists, or the stage's leader is not registered. Callers should expect side effects: a
     * detected defeat removes entities, clears cooldowns, awards advancements and may drop an
     * item.
     */
    @Nullable
    public static ResolvedStage resolveStage(ServerLevel level, GymDefinition definition, BlockPos gymOrigin) {
        if (!definition.hasArc()) {
            return null;
        }

        ArcDefinition arc = getArc(definition);
        if (arc == null || !arc.enabled() || !arc.hasStages()) {
            return null;
        }

        String gymKey = gymKey(level, definition, gymOrigin);
        GymWorldState state = GymWorldState.get(level);
        GymWorldState.ArcProgress progress = state.getGymArcProgress(gymKey);
        // A stored stage id that no longer matches any stage in the arc yields null here, and the
        // gym restarts at the root stage.
        ArcDefinition.Stage stage = progress != null
                ? findStageById(arc, progress.stageId())
                : null;

        if (stage == null) {
            stage = findRootStage(arc);
            if (stage == null) {
                return null;
            }

            // A fresh start takes the trainer's current defeat total as the baseline, so defeats
            // recorded before this moment never count as a win for this gym.
            progress = initializeStageProgress(level, state, gymKey, definition, stage, false);
            GymGenMod.LOGGER.info("Initialized gym arc {} for {} at stage {} (baseline defeats={})",
                    arc.id(),
                    definition.id(),
                    stage.id(),
                    progress.baselineDefeatTotal());
        }

        LeaderDefinition currentLeader = resolveStageLeader(definition, stage);
        if (currentLeader == null) {
            return null;
        }

        // Only RCT-backed leaders can advance the arc. Any other backend keeps the stage unchanged
        // here.
        if (currentLeader.usesRctTrainer()) {
            int currentTotal = RctBridge.getTotalDefeatCount(level, currentLeader.rctTrainerId());
            int baseline = progress != null ? progress.baselineDefeatTotal() : 0;
            boolean rewardGranted = progress != null && progress.rewardGranted();

            // Example: a baseline of 3 and a current total of 4 means one new defeat. Both
            // branches below re-snapshot the baseline, so the same defeat is not counted again on
            // the next call.
            if (currentTotal > baseline) {
                // The winner must be detected before progress is re-initialized, because detection
                // compares against the per-player baselines held in the old progress.
                ServerPlayer winner = detectWinner(level, currentLeader, progress);
                discardLeaderEntities(level, gymOrigin, List.of(currentLeader));
                clearGymCooldown(level, definition, gymOrigin);

                ArcDefinition.Stage nextStage = firstNextStage(arc, stage);

                // With no identifiable winner, no victory or advancement is recorded, but the gym
                // still advances.
                if (winner != null) {
                    state.markPlayerTrainerVictory(winner, currentLeader.rctTrainerId());
                    awardProgressionStage(winner, definition, stage, currentLeader);
                }

                if (nextStage != null) {
                    String previousStageId = stage.id();
                    // The reward flag is carried into the new stage's progress, so it stays with
                    // the gym key across stages.
                    progress = initializeStageProgress(level, state, gymKey, definition, nextStage, rewardGranted);
                    stage = nextStage;
                    GymGenMod.LOGGER.info("Advanced gym {} from stage {} to {} after confirmed RCT defeat ({} -> {}, winner={}).",
                            definition.id(),
                            previousStageId,
                            nextStage.id(),
                            baseline,
                            currentTotal,
                            winner != null ? winner.getScoreboardName() : "unknown");
                } else {
                    // The reward call is skipped once the flag is true. On the first final-stage
                    // defeat it returns true when the item was given or dropped.
                    rewardGranted = rewardGranted || awardVictoryReward(level, gymOrigin, arc, progress, stage, winner);
                    if (winner != null) {
                        awardProgressionCompleteIfFinal(winner, definition, stage, currentLeader);
                    }
                    // Re-initializing the same final stage resets the baseline to the current
                    // total. A rematch therefore needs one more defeat before this branch runs
                    // again.
                    progress = initializeStageProgress(level, state, gymKey, definition, stage, rewardGranted);
                    GymGenMod.LOGGER.info("Final stage {} for gym {} was defeated in battle. Keeping final stage active for rematches (baseline now {}, rewardGranted={}, winner={}).",
                            stage.id(),
                            definition.id(),
                            progress.baselineDefeatTotal(),
                            rewardGranted,
                            winner != null ? winner.getScoreboardName() : "unknown");
                }
            }
        }

        // Progress is read again because the branches above may have replaced it. With no stored
        // progress, the stage chosen above is kept.
        progress = state.getGymArcProgress(gymKey);
        stage = progress != null ? findStageById(arc, progress.stageId()) : stage;
        if (stage == null) {
            return null;
        }

        // The leader is resolved again because the stage may have just changed.
        LeaderDefinition resolvedLeader = resolveStageLeader(definition, stage);
        if (resolvedLeader == null) {
            return null;
        }

        return new ResolvedStage(
                arc,
                stage,
                resolvedLeader,
                gymKey,
                progress != null ? progress.baselineDefeatTotal() : 0,
                progress != null && progress.rewardGranted()
        );
    }

    /**
     * Builds a one-line status string. It goes through resolveStage, so asking for status can
     * itself advance the gym when a new defeat is pending.
     */
    public static String describeProgress(ServerLevel level, GymDefinition definition, BlockPos gymOrigin) {
        if (!definition.hasArc()) {
            return "Gym " + definition.id() + " has no arc configured.";
        }

        ResolvedStage resolved = resolveStage(level, definition, gymOrigin);
        if (resolved == null) {
            return "Gym " + definition.id() + " arc could not be resolved.";
        }

        // RCT leaders are described by trainer id; other backends are described by their entity
        // type.
        String trainerInfo = resolved.leader().usesRctTrainer()
                ? resolved.leader().rctTrainerId()
                : resolved.leader().entityType();
        return String.format(Locale.ROOT,
                "Gym %s -> arc=%s, stage=%s, leader=%s, backend=%s, trainer=%s, baselineDefeats=%d, rewardGranted=%s",
                definition.id(),
                resolved.arc().id(),
                resolved.stage().id(),
                resolved.leader().id(),
                resolved.leader().backend(),
                trainerInfo,
                resolved.baselineDefeatTotal(),
                resolved.rewardGranted());
    }

    /**
     * Clears the gym's stored arc progress so the next resolveStage starts at the root with a
     * fresh baseline. It also clears cooldowns and removes tagged entities for every possible
     * leader. Player victories and badge flags are left as they are.
     */
    public static void resetProgress(ServerLevel level, GymDefinition definition, BlockPos gymOrigin) {
        String gymKey = gymKey(level, definition, gymOrigin);
        GymWorldState state = GymWorldState.get(level);
        state.clearGymArcProgress(gymKey);
        clearGymCooldown(level, definition, gymOrigin);
        discardLeaderEntities(level, gymOrigin, collectPossibleLeaders(definition));
    }

    /**
     * Marks a stage as defeated without a real battle. When a winner is given, their first
     * unbeaten progression stage takes priority over the gym's current stage. The method then
     * advances to the next stage, or re-arms the final stage and tries to grant the reward. Fails
     * only when neither stage can be found.
     */
    public static ForceDefeatResult forceDefeatCurrentStage(ServerLevel level, GymDefinition definition, BlockPos gymOrigin, @Nullable ServerPlayer forcedWinner) {
        if (!definition.hasArc()) {
            return new ForceDefeatResult(false, "Closest gym has no ordered arc configured.", false, false);
        }

        // This is null when there is no winner, no progression arc, or the player has beaten every
        // RCT stage.
        ArcDefinition.Stage forcedStage = getRequiredStageForPlayer(level, definition, forcedWinner);
        ResolvedStage resolved = resolveStage(level, definition, gymOrigin);
        if (forcedStage == null && resolved == null) {
            return new ForceDefeatResult(false, "Could not resolve current gym progression.", false, false);
        }

        GymWorldState state = GymWorldState.get(level);
        ArcDefinition arc = resolved != null ? resolved.arc() : getProgressionArc(definition);
        ArcDefinition.Stage stageToDefeat = forcedStage != null ? forcedStage : resolved.stage();
        LeaderDefinition defeatedLeader = resolveStageLeader(definition, stageToDefeat);

        if (defeatedLeader != null) {
            discardLeaderEntities(level, gymOrigin, List.of(defeatedLeader));
        }
        clearGymCooldown(level, definition, gymOrigin);

        // A victory is recorded only for an RCT leader with a named winner, matching what a real
        // battle would credit.
        if (forcedWinner != null && defeatedLeader != null && defeatedLeader.usesRctTrainer()) {
            state.markPlayerTrainerVictory(forcedWinner, defeatedLeader.rctTrainerId());
            awardProgressionStage(forcedWinner, definition, stageToDefeat, defeatedLeader);
        }

        ArcDefinition.Stage nextStage = firstNextStage(arc, stageToDefeat);
        // When a next stage exists, the result reports progressed=true and rewardDropped=false,
        // and GymLeaderManager.ensureLeaders is called for the gym.
        if (nextStage != null) {
            initializeStageProgress(level, state, gymKey(level, definition, gymOrigin), definition, nextStage, resolved != null && resolved.rewardGranted());
            GymLeaderManager.ensureLeaders(level, definition, gymOrigin);
            return new ForceDefeatResult(true,
                    "Marked stage '" + stageToDefeat.displayName() + "' as defeated for "
                            + (forcedWinner != null ? forcedWinner.getScoreboardName() : "debug")
                            + ". Next required stage is '" + nextStage.displayName() + "'.",
                    true,
                    false);
        }

        // The reward is attempted only when resolveStage did not already report it as granted.
        // awardVictoryReward also checks the flag in the stored progress.
        boolean rewardGranted = (resolved != null && resolved.rewardGranted())
                || awardVictoryReward(level, gymOrigin, arc, state.getGymArcProgress(gymKey(level, definition, gymOrigin)), stageToDefeat, forcedWinner);
        if (forcedWinner != null) {
            awardProgressionCompleteIfFinal(forcedWinner, definition, stageToDefeat, defeatedLeader);
        }
        initializeStageProgress(level, state, gymKey(level, definition, gymOrigin), definition, stageToDefeat, rewardGranted);
        GymLeaderManager.ensureLeaders(level, definition, gymOrigin);
        // rewardDropped is true only when this call granted the reward, not when an earlier defeat
        // already had.
        return new ForceDefeatResult(true,
                "Marked final stage '" + stageToDefeat.displayName() + "' as defeated.",
                false,
                rewardGranted && (resolved == null || !resolved.rewardGranted()));
    }

    /**
     * Overload with no winner: no player is credited, so the stage to defeat always comes from
     * resolveStage.
     */
    public static ForceDefeatResult forceDefeatCurrentStage(ServerLevel level, GymDefinition definition, BlockPos gymOrigin) {
        return forceDefeatCurrentStage(level, definition, gymOrigin, null);
    }

    /**
     * Removes entities carrying any scoreboard tag of the given leaders. The search box is the
     * origin block inflated 48 blocks on each horizontal side and 24 vertically, about 97 by 49 by
     * 97 blocks. Leaders that are null or have a blank tag are ignored, and an empty tag set
     * removes nothing.
     */
    public static void discardLeaderEntities(ServerLevel level, BlockPos gymOrigin, List<LeaderDefinition> leaders) {
        if (leaders.isEmpty()) {
            return;
        }

        Set<String> tags = new HashSet<>();
        for (LeaderDefinition leader : leaders) {
            if (leader != null && leader.entityTag() != null && !leader.entityTag().isBlank()) {
                tags.add(leader.entityTag());
            }
        }

        if (tags.isEmpty()) {
            return;
        }

        AABB box = new AABB(gymOrigin).inflate(48.0D, 24.0D, 48.0D);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, box, candidate -> tags.stream()
                .anyMatch(tag -> candidate.getTags().contains(tag)))) {
            entity.discard();
        }
    }

    /**
     * Gathers the gym's own leader first, then each stage leader in chain order, skipping ids that
     * are not registered and duplicates found by equals.
     */
    public static List<LeaderDefinition> collectPossibleLeaders(GymDefinition definition) {
        List<LeaderDefinition> leaders = new ArrayList<>();

        if (definition.hasLeader()) {
            LeaderDefinition gymLeader = LeaderDefinitions.get(normalizeId(definition.leaderId())).orElse(null);
            if (gymLeader != null) {
                leaders.add(gymLeader);
            }
        }

        ArcDefinition arc = getArc(definition);
        if (arc != null) {
            // orderedStages follows only the first next id of each stage, so stages off that main
            // chain are not collected here.
            for (ArcDefinition.Stage stage : orderedStages(arc)) {
                LeaderDefinition resolvedLeader = resolveStageLeader(definition, stage);
                if (resolvedLeader != null && !leaders.contains(resolvedLeader)) {
                    leaders.add(resolvedLeader);
                }
            }
        }

        return leaders;
    }

    /**
     * Looks up the gym's own arc, adding the gymgen namespace to bare ids. Returns null when the
     * gym has no arc or the id is not registered.
     */
    @Nullable
    public static ArcDefinition getArc(GymDefinition definition) {
        return definition.hasArc()
                ? ArcDefinitions.get(normalizeId(definition.arcId())).orElse(null)
                : null;
    }

    /**
     * Uses the global progression arc when it is registered, enabled and has stages; otherwise
     * falls back to the gym's own arc, which may be null.
     */
    @Nullable
    public static ArcDefinition getProgressionArc(GymDefinition definition) {
        ArcDefinition progressionArc = ArcDefinitions.get(GLOBAL_PROGRESSION_ARC_ID).orElse(null);
        if (progressionArc != null && progressionArc.enabled() && progressionArc.hasStages()) {
            return progressionArc;
        }
        return getArc(definition);
    }

    /**
     * Lists the stages from the root by following each stage's first next id. The seen set stops
     * at a repeated id, so a cycle A→B→A yields [A, B]. A null or stageless arc gives an empty
     * list.
     */
    public static List<ArcDefinition.Stage> orderedStages(ArcDefinition arc) {
        List<ArcDefinition.Stage> ordered = new ArrayList<>();
        if (arc == null || !arc.hasStages()) {
            return ordered;
        }

        ArcDefinition.Stage current = findRootStage(arc);
        Set<String> seen = new HashSet<>();
        while (current != null && seen.add(current.id())) {
            ordered.add(current);
            current = firstNextStage(arc, current);
        }
        return ordered;
    }

    /**
     * Returns the first stage, in progression order, whose RCT leader the player has not yet
     * beaten, checking both stored victories and RctBridge. Stages with no leader or a non-RCT
     * leader are skipped. Example: stages A, B, C with only A beaten returns B. Returns null for
     * no arc, no player, or all stages beaten.
     */
    @Nullable
    public static ArcDefinition.Stage getRequiredStageForPlayer(ServerLevel level, GymDefinition definition, @Nullable ServerPlayer player) {
        ArcDefinition arc = getProgressionArc(definition);
        if (arc == null || player == null) {
            return null;
        }

        GymWorldState state = GymWorldState.get(level);
        for (ArcDefinition.Stage stage : orderedStages(arc)) {
            LeaderDefinition leader = resolveStageLeader(definition, stage);
            if (leader == null || !leader.usesRctTrainer()) {
                continue;
            }

            boolean won = state.hasPlayerTrainerVictory(player, leader.rctTrainerId())
                    || RctBridge.hasPlayerDefeatedTrainer(level, leader.rctTrainerId(), player);
            if (!won) {
                return stage;
            }
        }

        return null;
    }

    /**
     * Allows a challenge when there is no player, no leader or no arc. Otherwise it syncs
     * victories first, always allows rematches of beaten leaders, and permits a new leader only
     * when its id matches the player's required stage leader.
     */
    public static boolean isPlayerEligibleForLeader(ServerLevel level, GymDefinition definition, @Nullable ServerPlayer player, @Nullable LeaderDefinition leader) {
        if (player == null || leader == null || !definition.hasArc()) {
            return true;
        }

        // Syncing can also grant the local badge and advancements before the eligibility check.
        syncPlayerVictories(level, definition, player);

        if (hasPlayerDefeatedLeader(level, player, leader)) {
            return true;
        }

        ArcDefinition.Stage required = getRequiredStageForPlayer(level, definition, player);
        if (required == null) {
            return true;
        }

        LeaderDefinition requiredLeader = resolveStageLeader(definition, required);
        return requiredLeader != null && requiredLeader.id().equals(leader.id());
    }

    /**
     * Explains why a challenge is allowed or refused. It does not sync victories itself, so it
     * depends on isPlayerEligibleForLeader having run first. A null player is never treated as
     * having beaten anyone, and gets the "any trainer" reply.
     */
    public static String refusalMessage(ServerLevel level, GymDefinition definition, @Nullable ServerPlayer player, @Nullable LeaderDefinition targetLeader) {
        if (targetLeader != null && hasPlayerDefeatedLeader(level, player, targetLeader)) {
            ArcDefinition.Stage requiredAfterRematch = getRequiredStageForPlayer(level, definition, player);
            if (requiredAfterRematch == null) {
                return "You may challenge any trainer here.";
            }
            LeaderDefinition requiredLeaderAfterRematch = resolveStageLeader(definition, requiredAfterRematch);
            return "You have already cleared " + targetLeader.displayName()
                    + ". Your next required battle is "
                    + (requiredLeaderAfterRematch != null ? requiredLeaderAfterRematch.displayName() : requiredAfterRematch.displayName())
                    + ".";
        }

        ArcDefinition.Stage required = getRequiredStageForPlayer(level, definition, player);
        if (required == null) {
            return "You may challenge any trainer here.";
        }

        LeaderDefinition requiredLeader = resolveStageLeader(definition, required);
        if (requiredLeader != null && targetLeader != null && requiredLeader.id().equals(targetLeader.id())) {
            return "You may challenge " + requiredLeader.displayName() + ".";
        }

        return "You must defeat " + (requiredLeader != null ? requiredLeader.displayName() : required.displayName()) + " first.";
    }

    /**
     * Copies RctBridge victories over progression leaders into GymWorldState, so later checks can
     * use the stored state. It then runs the local badge check and the advancement sync.
     */
    public static void syncPlayerVictories(ServerLevel level, GymDefinition definition, @Nullable ServerPlayer player) {
        if (player == null) {
            return;
        }

        GymWorldState state = GymWorldState.get(level);
        for (LeaderDefinition leader : collectPossibleProgressionLeaders(definition)) {
            if (leader == null || !leader.usesRctTrainer()) {
                continue;
            }

            if (RctBridge.hasPlayerDefeatedTrainer(level, leader.rctTrainerId(), player)) {
                state.markPlayerTrainerVictory(player, leader.rctTrainerId());
            }
        }

        awardLocalGymBadgeIfEarned(level, definition, player);
        GymAdvancementBridge.syncPlayerArcProgress(level, definition, player);
    }

    /**
     * Gives the gym arc's reward item once per player, after RctBridge confirms a win over the
     * final stage's RCT leader. The final stage is the last stage of the ordered chain. Only
     * RctBridge is consulted here, not the stored victories.
     */
    private static void awardLocalGymBadgeIfEarned(ServerLevel level, GymDefinition definition, ServerPlayer player) {
        ArcDefinition arc = getArc(definition);
        if (arc == null || !arc.enabled() || !arc.hasStages() || !arc.hasVictoryRewardItem()) {
            return;
        }

        List<ArcDefinition.Stage> orderedStages = orderedStages(arc);
        if (orderedStages.isEmpty()) {
            return;
        }

        ArcDefinition.Stage finalStage = orderedStages.get(orderedStages.size() - 1);
        LeaderDefinition finalLeader = resolveStageLeader(definition, finalStage);
        if (finalLeader == null || !finalLeader.usesRctTrainer()) {
            return;
        }
        if (!RctBridge.hasPlayerDefeatedTrainer(level, finalLeader.rctTrainerId(), player)) {
            return;
        }
        if (hasBadgeAward(player, arc)) {
            return;
        }

        try {
            ResourceLocation itemId = ResourceLocation.parse(arc.victoryRewardItemId());
            Item item = BuiltInRegistries.ITEM.getOptional(itemId).orElse(null);
            if (item == null) {
                GymGenMod.LOGGER.error("Configured victory badge {} for arc {} does not exist.", itemId, arc.id());
                return;
            }
            // A player already holding the item gets the flag and advancements without receiving a
            // second copy.
            if (playerHasItem(player, item)) {
                markBadgeAward(player, arc);
                GymAdvancementBridge.awardStage(player, arc, finalStage);
                GymAdvancementBridge.awardComplete(player, arc);
                return;
            }

            ItemStack stack = new ItemStack(item);
            // A copy is passed so the original stack stays whole for the drop fallback.
            if (player.addItem(stack.copy())) {
                GymGenMod.LOGGER.info("Granted gym badge {} to {} after confirmed leader victory for arc {}.",
                        itemId,
                        player.getScoreboardName(),
                        arc.id());
            } else {
                ItemEntity rewardEntity = new ItemEntity(level, player.getX(), player.getY() + 0.75D, player.getZ(), stack);
                // A short pickup delay, in ticks, before the dropped item can be collected.
                rewardEntity.setPickUpDelay(10);
                level.addFreshEntity(rewardEntity);
                GymGenMod.LOGGER.info("Dropped gym badge {} for {} after confirmed leader victory for arc {} because their inventory was full.",
                        itemId,
                        player.getScoreboardName(),
                        arc.id());
            }

            // The flag is set whether the item was inserted or dropped at the player.
            markBadgeAward(player, arc);
            GymAdvancementBridge.awardStage(player, arc, finalStage);
            GymAdvancementBridge.awardComplete(player, arc);
        } catch (Exception exception) {
            GymGenMod.LOGGER.error("Failed to grant victory badge '{}' for arc {}", arc.victoryRewardItemId(), arc.id(), exception);
        }
    }

    /**
     * A missing compound or key reads as false, so a player with no stored data has not received
     * the badge.
     */
    private static boolean hasBadgeAward(ServerPlayer player, ArcDefinition arc) {
        return player.getPersistentData().getCompound(BADGE_AWARDS_KEY).getBoolean(arc.id().toString());
    }

    /**
     * The compound is put back into persistent data because getCompound can return a new empty tag
     * that is not yet attached.
     */
    private static void markBadgeAward(ServerPlayer player, ArcDefinition arc) {
        CompoundTag persistent = player.getPersistentData();
        CompoundTag awards = persistent.getCompound(BADGE_AWARDS_KEY);
        awards.putBoolean(arc.id().toString(), true);
        persistent.put(BADGE_AWARDS_KEY, awards);
    }

    /**
     * Inventory.contains is given a one-item stack of this item.
     */
    private static boolean playerHasItem(ServerPlayer player, Item item) {
        return player.getInventory().contains(new ItemStack(item));
    }

    /**
     * Overwrites the gym's stored progress with the stage id, the reward flag and a baseline: the
     * RCT trainer's current total defeats plus per-online-player counts. A leader that is missing
     * or not RCT stores 0 and an empty map. Returns the value read back from state.
     */
    private static GymWorldState.ArcProgress initializeStageProgress(ServerLevel level, GymWorldState state, String gymKey, GymDefinition definition, ArcDefinition.Stage stage, boolean rewardGranted) {
        LeaderDefinition leader = resolveStageLeader(definition, stage);
        int baseline = leader != null && leader.usesRctTrainer()
                ? RctBridge.getTotalDefeatCount(level, leader.rctTrainerId())
                : 0;
        Map<String, Integer> playerBaselines = leader != null && leader.usesRctTrainer()
                ? RctBridge.snapshotOnlinePlayerDefeatCounts(level, leader.rctTrainerId())
                : Map.of();
        state.setGymArcProgress(gymKey, stage.id(), baseline, rewardGranted, playerBaselines);
        return state.getGymArcProgress(gymKey);
    }

    /**
     * Passes the per-player baselines saved at stage start, so RctBridge can compare them with
     * current counts. Returns null for a leader that is not RCT.
     */
    @Nullable
    private static ServerPlayer detectWinner(ServerLevel level, LeaderDefinition leader, GymWorldState.ArcProgress progress) {
        if (leader == null || !leader.usesRctTrainer()) {
            return null;
        }

        return RctBridge.detectLikelyWinner(
                level,
                leader.rctTrainerId(),
                progress != null ? progress.playerDefeatBaselines() : Map.of());
    }

    /**
     * A stage's own leader override wins; otherwise the gym's leader id is used. Returns null when
     * no definition is registered under the normalized id.
     */
    @Nullable
    private static LeaderDefinition resolveStageLeader(GymDefinition definition, ArcDefinition.Stage stage) {
        String leaderId = stage.hasLeaderOverride()
                ? normalizeId(stage.leaderId())
                : normalizeId(definition.leaderId());
        return LeaderDefinitions.get(leaderId).orElse(null);
    }

    /**
     * Collects the leaders along the progression arc's chain, falling back to every leader of the
     * gym when that gives none.
     */
    private static List<LeaderDefinition> collectPossibleProgressionLeaders(GymDefinition definition) {
        List<LeaderDefinition> leaders = new ArrayList<>();
        ArcDefinition progressionArc = getProgressionArc(definition);

        if (progressionArc != null) {
            for (ArcDefinition.Stage stage : orderedStages(progressionArc)) {
                LeaderDefinition resolvedLeader = resolveStageLeader(definition, stage);
                if (resolvedLeader != null && !leaders.contains(resolvedLeader)) {
                    leaders.add(resolvedLeader);
                }
            }
        }

        if (leaders.isEmpty()) {
            leaders.addAll(collectPossibleLeaders(definition));
        }

        return leaders;
    }

    /**
     * True only for an RCT leader whose trainer the player has beaten, by stored state or by
     * RctBridge.
     */
    private static boolean hasPlayerDefeatedLeader(ServerLevel level, @Nullable ServerPlayer player, @Nullable LeaderDefinition leader) {
        if (level == null || player == null || leader == null || !leader.usesRctTrainer()) {
            return false;
        }

        GymWorldState state = GymWorldState.get(level);
        return state.hasPlayerTrainerVictory(player, leader.rctTrainerId())
                || RctBridge.hasPlayerDefeatedTrainer(level, leader.rctTrainerId(), player);
    }

    /**
     * Awards the advancement for the progression stage that matches the local stage, if any
     * matches.
     */
    private static void awardProgressionStage(ServerPlayer player, GymDefinition definition, ArcDefinition.Stage localStage, @Nullable LeaderDefinition defeatedLeader) {
        ArcDefinition progressionArc = getProgressionArc(definition);
        if (player == null || progressionArc == null) {
            return;
        }

        ArcDefinition.Stage progressionStage = resolveProgressionStage(progressionArc, definition, localStage, defeatedLeader);
        if (progressionStage != null) {
            GymAdvancementBridge.awardStage(player, progressionArc, progressionStage);
        }
    }

    /**
     * Awards arc completion only when the matched progression stage is the last stage of the
     * progression chain.
     */
    private static void awardProgressionCompleteIfFinal(ServerPlayer player, GymDefinition definition, ArcDefinition.Stage localStage, @Nullable LeaderDefinition defeatedLeader) {
        ArcDefinition progressionArc = getProgressionArc(definition);
        if (player == null || progressionArc == null) {
            return;
        }

        ArcDefinition.Stage progressionStage = resolveProgressionStage(progressionArc, definition, localStage, defeatedLeader);
        List<ArcDefinition.Stage> orderedProgressionStages = orderedStages(progressionArc);
        if (progressionStage != null
                && !orderedProgressionStages.isEmpty()
                && orderedProgressionStages.get(orderedProgressionStages.size() - 1).id().equals(progressionStage.id())) {
            GymAdvancementBridge.awardComplete(player, progressionArc);
        }
    }

    /**
     * Maps a local stage onto the progression arc, first by equal stage id, then by the first
     * chain stage whose leader id equals the defeated leader's. Example: local stage "x" is
     * absent, but its leader L leads the third chain stage, so that stage is returned.
     */
    @Nullable
    private static ArcDefinition.Stage resolveProgressionStage(ArcDefinition progressionArc, GymDefinition definition, ArcDefinition.Stage localStage, @Nullable LeaderDefinition defeatedLeader) {
        if (progressionArc == null) {
            return null;
        }

        if (localStage != null) {
            ArcDefinition.Stage byId = findStageById(progressionArc, localStage.id());
            if (byId != null) {
                return byId;
            }
        }

        if (defeatedLeader != null) {
            for (ArcDefinition.Stage stage : orderedStages(progressionArc)) {
                LeaderDefinition stageLeader = resolveStageLeader(definition, stage);
                if (stageLeader != null && stageLeader.id().equals(defeatedLeader.id())) {
                    return stage;
                }
            }
        }

        return null;
    }

    /**
     * Scans every listed stage, including stages off the main chain. A null or blank id returns
     * null.
     */
    @Nullable
    private static ArcDefinition.Stage findStageById(ArcDefinition arc, @Nullable String stageId) {
        if (stageId == null || stageId.isBlank()) {
            return null;
        }

        for (ArcDefinition.Stage stage : arc.stages()) {
            if (stage.id().equals(stageId)) {
                return stage;
            }
        }

        return null;
    }

    /**
     * The root is the first listed stage that no stage names as a next stage. If every stage is
     * referenced, as in a cycle A→B→A, the first listed stage is used. An empty arc gives null.
     */
    @Nullable
    private static ArcDefinition.Stage findRootStage(ArcDefinition arc) {
        Set<String> referenced = new HashSet<>();
        for (ArcDefinition.Stage stage : arc.stages()) {
            referenced.addAll(stage.nextStageIds());
        }

        for (ArcDefinition.Stage stage : arc.stages()) {
            if (!referenced.contains(stage.id())) {
                return stage;
            }
        }

        return arc.stages().isEmpty() ? null : arc.stages().getFirst();
    }

    /**
     * Only the first next id is followed. Other branches are ignored, and an unknown id ends the
     * chain as if the stage were final.
     */
    @Nullable
    private static ArcDefinition.Stage firstNextStage(ArcDefinition arc, ArcDefinition.Stage stage) {
        if (stage.nextStageIds().isEmpty()) {
            return null;
        }

        return findStageById(arc, stage.nextStageIds().getFirst());
    }

    /**
     * Returns whether the final reward now counts as granted. An earlier grant returns true
     * without giving anything, and an arc with no reward item returns false. The recipient is the
     * given player, else the nearest ServerPlayer within 96 blocks of a point above the origin.
     */
    private static boolean awardVictoryReward(ServerLevel level, BlockPos gymOrigin, ArcDefinition arc, GymWorldState.ArcProgress progress, ArcDefinition.Stage stage, @Nullable ServerPlayer rewardPlayer) {
        if ((progress != null && progress.rewardGranted()) || !arc.hasVictoryRewardItem()) {
            return progress != null && progress.rewardGranted();
        }

        try {
            ResourceLocation itemId = ResourceLocation.parse(arc.victoryRewardItemId());
            Item item = BuiltInRegistries.ITEM.getOptional(itemId).orElse(null);
            if (item == null) {
                GymGenMod.LOGGER.error("Configured victory reward item {} for arc {} does not exist.", itemId, arc.id());
                return false;
            }

            ItemStack stack = new ItemStack(item);
            Player nearestPlayer = level.getNearestPlayer(gymOrigin.getX() + 0.5D, gymOrigin.getY() + 1.0D, gymOrigin.getZ() + 0.5D, 96.0D, false);
            ServerPlayer actualWinner = rewardPlayer != null
                    ? rewardPlayer
                    : nearestPlayer instanceof ServerPlayer serverPlayer ? serverPlayer : null;

            // When there is no recipient or their inventory is full, the item is dropped instead,
            // and that drop still counts as granted.
            if (actualWinner != null && actualWinner.addItem(stack.copy())) {
                GymGenMod.LOGGER.info("Granted victory reward {} for final stage {} of arc {} directly to battle winner {}",
                        itemId,
                        stage.id(),
                        arc.id(),
                        actualWinner.getScoreboardName());
                return true;
            }

            // Drops at the recipient's position when there is one, otherwise just above the centre
            // of the origin block.
            double dropX = actualWinner != null ? actualWinner.getX() : gymOrigin.getX() + 0.5D;
            double dropY = actualWinner != null ? actualWinner.getY() + 0.75D : gymOrigin.getY() + 1.25D;
            double dropZ = actualWinner != null ? actualWinner.getZ() : gymOrigin.getZ() + 0.5D;

            ItemEntity rewardEntity = new ItemEntity(level, dropX, dropY, dropZ, stack);
            rewardEntity.setPickUpDelay(10);
            level.addFreshEntity(rewardEntity);
            GymGenMod.LOGGER.info("Dropped victory reward {} for final stage {} of arc {} at {} (winner={})",
                    itemId,
                    stage.id(),
                    arc.id(),
                    gymOrigin,
                    actualWinner != null ? actualWinner.getScoreboardName() : "none");
            return true;
        } catch (Exception exception) {
            GymGenMod.LOGGER.error("Failed to drop victory reward '{}' for arc {}", arc.victoryRewardItemId(), arc.id(), exception);
            return false;
        }
    }

    /**
     * Bare ids get the gymgen namespace: "leader" becomes "gymgen:leader", while "other:leader" is
     * kept. Null or blank input gives an empty id.
     */
    private static String normalizeId(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }

        return raw.contains(":") ? raw : "gymgen:" + raw;
    }

    /**
     * The key combines dimension, gym id and origin coordinates, so the same gym definition placed
     * at two positions keeps separate progress.
     */
    private static String gymKey(ServerLevel level, GymDefinition definition, BlockPos gymOrigin) {
        return GymWorldState.get(level).leaderKey(level.dimension().location().toString(), definition.id().toString(), gymOrigin.getX(), gymOrigin.getY(), gymOrigin.getZ());
    }

    /**
     * Clears the cooldown of every possible leader of the gym, not only the one just defeated.
     */
    private static void clearGymCooldown(ServerLevel level, GymDefinition definition, BlockPos gymOrigin) {
        // Cooldowns are kept per leader, under gymId + ":" + leaderId (GymLeaderManager.leaderCooldownKey).
        for (LeaderDefinition leader : collectPossibleLeaders(definition)) {
            GymWorldState.get(level).clearLeaderRespawnCooldown(level.dimension().location().toString(), definition.id() + ":" + leader.id(), gymOrigin.getX(), gymOrigin.getY(), gymOrigin.getZ());
        }
    }

    /**
     * Snapshot after any advancement. The baseline and reward flag come from stored progress, or 0
     * and false when none is stored.
     */
    public record ResolvedStage(ArcDefinition arc, ArcDefinition.Stage stage, LeaderDefinition leader, String gymKey, int baselineDefeatTotal, boolean rewardGranted) {
    }

    /**
     * progressed is true only when a next stage was entered. rewardDropped is true only when this
     * call granted the final reward.
     */
    public record ForceDefeatResult(boolean success, String message, boolean progressed, boolean rewardDropped) {
    }
}
