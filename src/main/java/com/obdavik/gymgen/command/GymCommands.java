/*
 * Builds the /gymgen command tree and routes each leaf to a private handler that reads
 * definitions, world state or config, calls one backend, and reports back in chat. Every handler
 * returns Command.SINGLE_SUCCESS after a success message and 0 after sendFailure, though
 * player-only commands throw CommandSyntaxException for a non-player source. The boolean passed to
 * sendSuccess decides whether the message is also broadcast to other operators: handlers that
 * change something pass true, pure reports pass false. Handlers that act on a gym share
 * closestGym, which yields the nearest placed gym with its loaded definition or sends the reason
 * and returns null.
 */
package com.obdavik.gymgen.command;

import com.obdavik.gymgen.config.GymGenConfig;
import com.obdavik.gymgen.data.ArcDefinitions;
import com.obdavik.gymgen.data.GymDefinition;
import com.obdavik.gymgen.data.GymDefinitions;
import com.obdavik.gymgen.data.LeaderDefinition;
import com.obdavik.gymgen.data.LeaderDefinitions;
import com.obdavik.gymgen.data.RiftPoolDefinitions;
import com.obdavik.gymgen.data.RiftProfileDefinition;
import com.obdavik.gymgen.data.RiftProfiles;
import com.obdavik.gymgen.registry.CobblemonBallCompat;
import com.obdavik.gymgen.world.GymArcController;
import com.obdavik.gymgen.world.GymDimensionGate;
import com.obdavik.gymgen.world.GymGenChunkLoading;
import com.obdavik.gymgen.world.GymLeaderManager;
import com.obdavik.gymgen.world.GymLocator;
import com.obdavik.gymgen.world.GymNaturalSpawner;
import com.obdavik.gymgen.world.GymWorldState;
import com.obdavik.gymgen.world.RiftEventManager;
import com.obdavik.gymgen.world.RiftWorldState;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The /gymgen admin commands (permission level 2). Each subcommand calls one backend and reports
 * its result in chat. Commands about "the gym" act on the placed gym closest to the source.
 */
public final class GymCommands {
    /**
     * Radius used by /gymgen locate without an argument; the locator clamps any radius to 1..256.
     */
    private static final int DEFAULT_LOCATE_RADIUS_CHUNKS = 192;

    /**
     * No instances; the class only holds the static register entry point and its handlers.
     */
    private GymCommands() {
    }

    /**
     * Called on every dispatcher rebuild, so it only adds the tree and keeps no state.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission requirement sits on the root literal, so every subcommand below it is
        // hidden from and refused to sources under level 2. Nodes that both execute and have
        // children make arguments optional: forcedefeat alone passes a null player, bypass player
        // NAME alone passes a null action, and locate alone uses DEFAULT_LOCATE_RADIUS_CHUNKS. A
        // typed radius outside 1..256 is rejected by Brigadier before locate runs.
        dispatcher.register(Commands.literal("gymgen")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("status").executes(context -> status(context.getSource())))
                .then(Commands.literal("arc")
                        .then(Commands.literal("status").executes(context -> arcStatus(context.getSource())))
                        .then(Commands.literal("reset").executes(context -> arcReset(context.getSource())))
                        .then(Commands.literal("forcedefeat")
                                .executes(context -> arcForceDefeat(context.getSource(), null))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> arcForceDefeat(context.getSource(),
                                                EntityArgument.getPlayer(context, "player"))))))
                .then(Commands.literal("leaders")
                        .then(Commands.literal("ensure").executes(context -> leadersEnsure(context.getSource())))
                        .then(Commands.literal("summon")
                                .then(Commands.argument("leaderId", ResourceLocationArgument.id())
                                        .executes(context -> leadersSummon(context.getSource(),
                                                ResourceLocationArgument.getId(context, "leaderId"))))))
                .then(Commands.literal("locate")
                        .executes(context -> locate(context.getSource(), DEFAULT_LOCATE_RADIUS_CHUNKS))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 256))
                                .executes(context -> locate(context.getSource(),
                                        IntegerArgumentType.getInteger(context, "radius")))))
                .then(Commands.literal("spawn")
                        .then(Commands.literal("evaluate")
                                .then(Commands.argument("gymId", ResourceLocationArgument.id())
                                        .executes(context -> spawn(context, false))))
                        .then(Commands.literal("try")
                                .then(Commands.argument("gymId", ResourceLocationArgument.id())
                                        .executes(context -> spawn(context, true)))))
                .then(Commands.literal("bypass")
                        .executes(context -> bypassStatus(context.getSource()))
                        .then(Commands.literal("on").executes(context -> setBypass(context.getSource(), true)))
                        .then(Commands.literal("off").executes(context -> setBypass(context.getSource(), false)))
                        .then(Commands.literal("player")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> playerBypass(context, null))
                                        .then(Commands.literal("on").executes(context -> playerBypass(context, "on")))
                                        .then(Commands.literal("off").executes(context -> playerBypass(context, "off")))
                                        .then(Commands.literal("clear").executes(context -> playerBypass(context, "clear"))))))
                .then(Commands.literal("state")
                        .then(Commands.literal("clear").executes(context -> stateClear(context.getSource()))))
                .then(Commands.literal("config")
                        .then(Commands.literal("reload").executes(context -> configReload(context.getSource()))))
                .then(Commands.literal("chunkloading")
                        .executes(context -> chunkLoading(context.getSource(), false))
                        .then(Commands.literal("toggle").executes(context -> chunkLoading(context.getSource(), true))))
                .then(Commands.literal("rift")
                        .then(Commands.literal("status").executes(context -> riftStatus(context.getSource())))
                        .then(Commands.literal("spawn")
                                .executes(context -> riftSpawn(context.getSource(),
                                        RiftProfiles.forDimension(context.getSource().getLevel().dimension().location()),
                                        "this dimension"))
                                .then(Commands.literal("tier")
                                        .then(Commands.argument("tier", IntegerArgumentType.integer(0))
                                                .executes(context -> {
                                                    // The argument's minimum of 0 makes Brigadier reject
                                                    // negative tiers; any larger value reaches
                                                    // RiftProfiles.forTier unchanged.
                                                    int tier = IntegerArgumentType.getInteger(context, "tier");
                                                    // The label feeds only the failure text, giving for
                                                    // example "No enabled rift profile for tier 3."
                                                    return riftSpawn(context.getSource(), RiftProfiles.forTier(tier), "tier " + tier);
                                                })))
                                .then(Commands.argument("profile", ResourceLocationArgument.id())
                                        .executes(context -> {
                                            // An id typed without a namespace is parsed into the
                                            // minecraft namespace, so typing cave looks up the
                                            // profile "minecraft:cave".
                                            ResourceLocation id = ResourceLocationArgument.getId(context, "profile");
                                            return riftSpawn(context.getSource(), RiftProfiles.get(id.toString()), id.toString());
                                        })))
                        .then(Commands.literal("clear").executes(context -> riftClear(context.getSource()))))
                .then(Commands.literal("balldebug")
                        .executes(context -> ballDebug(context.getSource(), null))
                        .then(Commands.literal("on").executes(context -> ballDebug(context.getSource(), true)))
                        .then(Commands.literal("off").executes(context -> ballDebug(context.getSource(), false)))
                        .then(Commands.literal("held").executes(context -> ballDebugHeld(context.getSource())))));
    }

    private static int status(CommandSourceStack source) {
        // The loaded-definition counts come from static registries, while the placed count comes
        // from the GymWorldState obtained for the source's level.
        int placed = GymWorldState.get(source.getLevel()).getPlacedGymCount();
        // Locale.ROOT keeps the number formatting fixed, giving for example "GymGen: 5 gym(s), 8
        // leader(s), 2 arc(s), 3 rift profile(s), 4 rift pool(s) loaded; 1 placed gym(s)."
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                "GymGen: %d gym(s), %d leader(s), %d arc(s), %d rift profile(s), %d rift pool(s) loaded; %d placed gym(s).",
                GymDefinitions.count(), LeaderDefinitions.count(), ArcDefinitions.count(),
                RiftProfiles.all().size(), RiftPoolDefinitions.all().size(), placed)), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int arcStatus(CommandSourceStack source) {
        ClosestGym gym = closestGym(source);
        // closestGym has already sent the failure message, so the handler only returns 0.
        if (gym == null) {
            return 0;
        }
        // Progress is described from the closest gym's definition and its stored origin, not from
        // where the source stands.
        String description = GymLeaderManager.describeProgress(source.getLevel(), gym.definition(), gym.origin());
        source.sendSuccess(() -> Component.literal(description), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int arcReset(CommandSourceStack source) {
        ClosestGym gym = closestGym(source);
        if (gym == null) {
            return 0;
        }
        GymLeaderManager.resetProgress(source.getLevel(), gym.definition(), gym.origin());
        source.sendSuccess(() -> Component.literal("Reset arc progress of " + gym.describe() + "."), true);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * With a player, that player is recorded as the winner of the stage they still need.
     */
    private static int arcForceDefeat(CommandSourceStack source, ServerPlayer player) {
        ClosestGym gym = closestGym(source);
        if (gym == null) {
            return 0;
        }
        // The overload is chosen by whether a player was named; without one, no winner is passed
        // to the backend.
        GymArcController.ForceDefeatResult result = player == null
                ? GymLeaderManager.forceDefeatCurrentStage(source.getLevel(), gym.definition(), gym.origin())
                : GymLeaderManager.forceDefeatCurrentStage(source.getLevel(), gym.definition(), gym.origin(), player);
        // A refused force-defeat relays the backend's own message as the failure text.
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }
        // The reward sentence is appended to the backend message only when the result reports that
        // a reward was dropped.
        String message = result.message() + (result.rewardDropped() ? " The victory reward was dropped." : "");
        source.sendSuccess(() -> Component.literal(message), true);
        return Command.SINGLE_SUCCESS;
    }

    private static int leadersEnsure(CommandSourceStack source) {
        ClosestGym gym = closestGym(source);
        if (gym == null) {
            return 0;
        }
        // ensureLeader gives no result back, so success is reported whenever a closest gym was
        // found.
        GymLeaderManager.ensureLeader(source.getLevel(), gym.definition(), gym.origin());
        source.sendSuccess(() -> Component.literal("Ensured the leaders of " + gym.describe() + "."), true);
        return Command.SINGLE_SUCCESS;
    }

    private static int leadersSummon(CommandSourceStack source, ResourceLocation leaderId) {
        // Leader definitions are looked up by the id's full "namespace:path" string.
        Optional<LeaderDefinition> leader = LeaderDefinitions.get(leaderId.toString());
        if (leader.isEmpty()) {
            source.sendFailure(Component.literal("Unknown leader definition: " + leaderId));
            return 0;
        }
        // containing floors each coordinate, so a source at 10.7, 64.0, -3.2 uses block 10, 64,
        // -4.
        BlockPos preferred = BlockPos.containing(source.getPosition());
        // The backend returns only true or false, so the failure message cannot say which cause
        // applied.
        if (!GymLeaderManager.summonLeaderForTesting(source.getLevel(), leader.get(), preferred)) {
            source.sendFailure(Component.literal("Could not summon leader " + leaderId
                    + " (disabled, no safe spot near " + formatPos(preferred) + ", or the spawn failed)."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Summoned leader " + leaderId + " near " + formatPos(preferred) + "."), true);
        return Command.SINGLE_SUCCESS;
    }

    private static int locate(CommandSourceStack source, int radiusChunks) {
        BlockPos origin = BlockPos.containing(source.getPosition());
        // The search starts from the source's block position, using the typed radius or the
        // default, in chunks.
        GymLocator.LocatedGym located = GymLocator.findNearestGymInCurrentDimensionUnsafeWorldgen(
                source.getLevel(), origin, radiusChunks);
        if (located == null) {
            source.sendFailure(Component.literal("No gym found within " + radiusChunks + " chunks."));
            return 0;
        }
        // A structure search result is named first, then a reserved target, and anything else is
        // reported as a placed gym.
        String how = located.structureLocated() ? "structure search"
                : located.reservedTarget() ? "reserved target" : "placed gym";
        // distSqr is the full 3D squared distance, so a gym 30 blocks east and 40 south at the
        // same height gives sqrt(2500) = 50.
        int distance = (int) Math.round(Math.sqrt(origin.distSqr(located.pos())));
        // A located gym may carry no id, which is printed as "(unknown id)".
        source.sendSuccess(() -> Component.literal("Nearest gym " + (located.gymId() == null ? "(unknown id)" : located.gymId())
                + " at " + formatPos(located.pos()) + ", " + distance + " blocks away (" + how + ")."), false);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Evaluates, or evaluates and places, the gym around the chunk the source stands in.
     */
    private static int spawn(CommandContext<CommandSourceStack> context, boolean place) {
        CommandSourceStack source = context.getSource();
        ResourceLocation gymId = ResourceLocationArgument.getId(context, "gymId");
        // The gym id is looked up as a ResourceLocation here, while leader and rift profile ids
        // are looked up by their string form.
        Optional<GymDefinition> gym = GymDefinitions.get(gymId);
        if (gym.isEmpty()) {
            source.sendFailure(Component.literal("Unknown gym definition: " + gymId));
            return 0;
        }
        BlockPos pos = BlockPos.containing(source.getPosition());
        // An arithmetic shift by 4 divides by 16 rounding toward negative infinity, so x = 35
        // gives chunk 2 and x = -1 gives chunk -1.
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        ServerLevel level = source.getLevel();
        // The place flag picks between a real attempt and a dry evaluation; both return the same
        // result record.
        GymNaturalSpawner.NaturalSpawnResult result = place
                ? GymNaturalSpawner.tryNaturalSpawnNearChunk(level, gym.get(), chunkX, chunkZ, true)
                : GymNaturalSpawner.evaluateNaturalSpawnNearChunk(level, gym.get(), chunkX, chunkZ);
        // %.3f rounds the score to three decimals, so 0.41236 prints as 0.412, and a null origin
        // prints as none.
        String message = String.format(Locale.ROOT, "%s %s near chunk %d,%d: placed=%s, reason=%s, score=%.3f, origin=%s",
                place ? "Spawn attempt" : "Spawn evaluation", gymId, chunkX, chunkZ, result.placed(), result.reason(),
                result.bestScore(), result.origin() == null ? "none" : formatPos(result.origin()));
        // Only a failed placement attempt counts as a command failure; an evaluation is reported
        // as success even when it shows placed=false.
        if (place && !result.placed()) {
            source.sendFailure(Component.literal(message));
            return 0;
        }
        // The place flag doubles as the broadcast flag, so only real placement attempts are
        // announced to other operators.
        source.sendSuccess(() -> Component.literal(message), place);
        return Command.SINGLE_SUCCESS;
    }

    private static int bypassStatus(CommandSourceStack source) {
        GymWorldState state = GymWorldState.get(source.getLevel());
        // Reports the global switch together with how many players have their own override.
        source.sendSuccess(() -> Component.literal("Dimension lock bypass: " + onOff(state.isDimensionBypassEnabled())
                + " (" + state.getPlayerDimensionBypassOverrideCount() + " player override(s))."), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int setBypass(CommandSourceStack source, boolean enabled) {
        GymWorldState.get(source.getLevel()).setDimensionBypassEnabled(enabled);
        source.sendSuccess(() -> Component.literal("Dimension lock bypass turned " + onOff(enabled) + "."), true);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * A null action only reports the player's override and whether they are bypassed in the end.
     */
    private static int playerBypass(CommandContext<CommandSourceStack> context, String action) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // Throws CommandSyntaxException when the selector does not resolve to a player, before any
        // state is read.
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        GymWorldState state = GymWorldState.get(source.getLevel());
        String name = player.getScoreboardName();
        if (action == null) {
            // The override is a nullable Boolean: null means the player has none, which prints as
            // "none".
            Boolean override = state.getPlayerDimensionBypassOverride(player);
            // The bypassed answer is asked of GymDimensionGate separately rather than derived from
            // the override shown beside it.
            source.sendSuccess(() -> Component.literal("Bypass override for " + name + ": "
                    + (override == null ? "none" : onOff(override))
                    + "; bypassed: " + (GymDimensionGate.isBypassed(player) ? "yes" : "no") + "."), false);
            return Command.SINGLE_SUCCESS;
        }
        if (action.equals("clear")) {
            // clear reports whether an override existed, so clearing a player without one still
            // succeeds, with a different message.
            boolean removed = state.clearPlayerDimensionBypassOverride(player);
            source.sendSuccess(() -> Component.literal(removed
                    ? "Cleared the bypass override for " + name + "."
                    : name + " had no bypass override."), true);
            return Command.SINGLE_SUCCESS;
        }
        // The tree passes only null, "clear", "on" or "off", so after the two checks above "on"
        // maps to true and "off" to false.
        boolean enabled = action.equals("on");
        state.setPlayerDimensionBypassEnabled(player, enabled);
        source.sendSuccess(() -> Component.literal("Dimension lock bypass for " + name + " turned " + onOff(enabled) + "."), true);
        return Command.SINGLE_SUCCESS;
    }

    private static int stateClear(CommandSourceStack source) {
        // Acts on the GymWorldState obtained for the source's level, the same object that status
        // and the bypass commands read.
        GymWorldState.get(source.getLevel()).clearAll();
        source.sendSuccess(() -> Component.literal("Cleared all gym world state."), true);
        return Command.SINGLE_SUCCESS;
    }

    private static int configReload(CommandSourceStack source) {
        // The reload runs before the message, so an exception from it ends the command without a
        // success message.
        GymGenConfig.reload();
        source.sendSuccess(() -> Component.literal("Reloaded the GymGen server config."), true);
        return Command.SINGLE_SUCCESS;
    }

    private static int chunkLoading(CommandSourceStack source, boolean toggle) {
        // toggle returns the setting after flipping and the plain form only reads it, so both
        // report the current value.
        boolean enabled = toggle
                ? GymGenChunkLoading.toggle(source.getServer())
                : GymGenChunkLoading.isEnabled(source.getServer());
        // Broadcast only when the command toggled the setting.
        source.sendSuccess(() -> Component.literal("Machine chunk loading is " + onOff(enabled) + "."), toggle);
        return Command.SINGLE_SUCCESS;
    }

    private static int riftStatus(CommandSourceStack source) {
        // The status line is built for the source's block position in its level.
        String line = RiftEventManager.statusLine(source.getLevel(), BlockPos.containing(source.getPosition()));
        source.sendSuccess(() -> Component.literal(line), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int riftSpawn(CommandSourceStack source, Optional<RiftProfileDefinition> profile, String wanted)
            throws CommandSyntaxException {
        // The player is fetched before the profile check, so a console source fails with a
        // CommandSyntaxException even when the profile is also missing.
        ServerPlayer player = source.getPlayerOrException();
        // wanted names what was asked for, either this dimension, a tier or a profile id, so the
        // failure says which lookup came up empty.
        if (profile.isEmpty()) {
            source.sendFailure(Component.literal("No enabled rift profile for " + wanted + "."));
            return 0;
        }
        RiftWorldState.ActiveRift rift = RiftEventManager.spawnDebugRift(source.getLevel(), player, profile.get());
        if (rift == null) {
            source.sendFailure(Component.literal("Could not open a rift with profile " + profile.get().id()
                    + " (no safe location, or another rift is too close)."));
            return 0;
        }
        // Reports the rift's id, the profile id on the returned rift, and its centre.
        source.sendSuccess(() -> Component.literal("Opened rift " + rift.id() + " with profile " + rift.profileId()
                + " at " + formatPos(rift.center()) + "."), true);
        return Command.SINGLE_SUCCESS;
    }

    private static int riftClear(CommandSourceStack source) {
        // Takes the whole server rather than the source's level, and reports the count the backend
        // returns.
        int cleared = RiftEventManager.clearAllRifts(source.getServer());
        source.sendSuccess(() -> Component.literal("Cleared " + cleared + " rift(s)."), true);
        return Command.SINGLE_SUCCESS;
    }

    private static int ballDebug(CommandSourceStack source, Boolean enabled) {
        // A null choice leaves the flag alone, so the bare command only reports it.
        if (enabled != null) {
            CobblemonBallCompat.setDebugLogging(enabled);
        }
        // The value is read back after any change, so the message shows the flag as stored.
        boolean current = CobblemonBallCompat.isDebugLogging();
        // Broadcast only when the command changed the flag.
        source.sendSuccess(() -> Component.literal("Ball debug logging is " + onOff(current) + "."), enabled != null);
        return Command.SINGLE_SUCCESS;
    }

    private static int ballDebugHeld(CommandSourceStack source) throws CommandSyntaxException {
        // Needs a player source, since it inspects the main-hand item; the backend's component is
        // sent as it is.
        ServerPlayer player = source.getPlayerOrException();
        Component description = CobblemonBallCompat.describeHeldBall(player, player.getMainHandItem().getItem());
        source.sendSuccess(() -> description, false);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * The placed gym closest to the source in its dimension (by x and z), with its definition.
     * Reports the failure and returns null when there is none.
     */
    private static ClosestGym closestGym(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        BlockPos pos = BlockPos.containing(source.getPosition());
        // The dimension is passed as its id string, such as "minecraft:overworld", so only gyms
        // recorded under that key are candidates.
        GymWorldState.PlacedGym placed = GymWorldState.get(level)
                .getClosestPlacedGym(level.dimension().location().toString(), pos.getX(), pos.getZ());
        if (placed == null) {
            source.sendFailure(Component.literal("No placed gym in this dimension."));
            return null;
        }
        // A closest gym whose definition is no longer loaded is reported rather than skipped, so a
        // farther gym with a loaded definition is not tried.
        Optional<GymDefinition> definition = GymDefinitions.get(placed.gymId());
        if (definition.isEmpty()) {
            source.sendFailure(Component.literal("The closest placed gym " + placed.gymId() + " has no loaded definition."));
            return null;
        }
        // The origin is rebuilt from the stored x, y and z of the placed record.
        return new ClosestGym(definition.get(), new BlockPos(placed.x(), placed.y(), placed.z()));
    }

    private static String formatPos(BlockPos pos) {
        // Space-separated like command coordinates, so block 10, 64, -4 prints as "10 64 -4".
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static String onOff(boolean enabled) {
        return enabled ? "on" : "off";
    }

    /**
     * Pairs the resolved definition with the placed origin; describe gives text such as "gym"
     * followed by the id, then "at 10 64 -4".
     */
    private record ClosestGym(GymDefinition definition, BlockPos origin) {
        String describe() {
            return "gym " + definition.id() + " at " + formatPos(origin);
        }
    }
}
