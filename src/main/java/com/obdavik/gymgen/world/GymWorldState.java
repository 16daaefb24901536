/*
 * Keeps one server-wide record of generated gyms, leader and spawn cooldowns, gym arc progress,
 * per-player trainer victories and dimension-bypass settings, and persists it through the vanilla
 * SavedData mechanism. Callers obtain the shared instance with get, which loads it from the
 * overworld data storage or creates an empty one. Every mutator calls setDirty so the storage
 * writes the state back through save. Gyms are identified by dimension id, gym id and block
 * position, and per-gym maps use the pipe-joined leaderKey string for the same tuple.
 */
package com.obdavik.gymgen.world;

import com.obdavik.gymgen.config.GymGenConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Holds all state in plain collections that load fills and save writes, using the same tag names
 * in both directions, so a tag name changed in one method must also change in the other.
 */
public final class GymWorldState extends SavedData {
    private static final String DATA_NAME = "gymgen_state";

    /**
     * May hold duplicates when addPlacedGym is used directly; only addPlacedGymIfAbsent checks for
     * an exact match first.
     */
    private final List<PlacedGym> placedGyms = new ArrayList<>();
    /**
     * Maps a leaderKey to the absolute game time at which that leader may respawn, not to a
     * remaining duration.
     */
    private final Map<String, Long> leaderRespawnTimes = new HashMap<>();
    private final Map<String, ArcProgress> gymArcProgress = new HashMap<>();
    /**
     * Keyed by player UUID string; each list holds distinct, non-blank trainer ids, and load and
     * markPlayerTrainerVictory both keep that rule.
     */
    private final Map<String, List<String>> playerTrainerVictories = new HashMap<>();
    private final Map<String, Boolean> playerDimensionBypassOverrides = new HashMap<>();
    /**
     * Absolute game time before which the global spawn cooldown is active; 0 means no cooldown for
     * any non-negative game time.
     */
    private long nextSpawnGameTime = 0L;
    private boolean dimensionBypassEnabled = GymGenConfig.defaultDimensionBypass();

    public static GymWorldState create() {
        return new GymWorldState();
    }

    /**
     * Rebuilds state from a saved tag, dropping malformed entries instead of failing on them. A
     * missing list yields an empty ListTag, so an older tag without a section just leaves that
     * collection empty.
     */
    public static GymWorldState load(CompoundTag tag, HolderLookup.Provider registries) {
        GymWorldState data = create();

        ListTag placed = tag.getList("placed_gyms", Tag.TAG_STRING);
        for (int i = 0; i < placed.size(); i++) {
            // fromString returns null when the string does not split into exactly five parts, and
            // such entries are skipped.
            PlacedGym gym = PlacedGym.fromString(placed.getString(i));
            if (gym != null) {
                data.placedGyms.add(gym);
            }
        }

        ListTag respawnTimes = tag.getList("leader_respawn_times", Tag.TAG_COMPOUND);
        for (int i = 0; i < respawnTimes.size(); i++) {
            CompoundTag entry = respawnTimes.getCompound(i);
            String key = entry.getString("key");
            long time = entry.getLong("time");
            // A blank key cannot match any leaderKey, which always contains pipes, so it is
            // skipped; a repeated key keeps the later time.
            if (!key.isBlank()) {
                data.leaderRespawnTimes.put(key, time);
            }
        }

        ListTag progressEntries = tag.getList("gym_arc_progress", Tag.TAG_COMPOUND);
        for (int i = 0; i < progressEntries.size(); i++) {
            CompoundTag entry = progressEntries.getCompound(i);
            String key = entry.getString("key");
            String stageId = entry.getString("stage_id");
            int baselineDefeatTotal = entry.getInt("baseline_defeat_total");
            boolean rewardGranted = entry.getBoolean("reward_granted");
            // LinkedHashMap keeps the saved order of player baselines, and save writes them back
            // in that same order.
            Map<String, Integer> playerBaselines = new LinkedHashMap<>();
            ListTag playerEntries = entry.getList("player_defeat_baselines", Tag.TAG_COMPOUND);
            for (int p = 0; p < playerEntries.size(); p++) {
                CompoundTag playerTag = playerEntries.getCompound(p);
                String uuid = playerTag.getString("uuid");
                if (!uuid.isBlank()) {
                    playerBaselines.put(uuid, playerTag.getInt("count"));
                }
            }
            // An entry needs both a key and a stage to be usable, so one missing either is dropped
            // along with its baselines.
            if (!key.isBlank() && !stageId.isBlank()) {
                data.gymArcProgress.put(key, new ArcProgress(stageId, baselineDefeatTotal, rewardGranted, playerBaselines));
            }
        }

        ListTag victoryEntries = tag.getList("player_trainer_victories", Tag.TAG_COMPOUND);
        for (int i = 0; i < victoryEntries.size(); i++) {
            CompoundTag entry = victoryEntries.getCompound(i);
            String uuid = entry.getString("uuid");
            if (!uuid.isBlank()) {
                List<String> trainerIds = new ArrayList<>();
                ListTag trainerList = entry.getList("trainer_ids", Tag.TAG_STRING);
                for (int t = 0; t < trainerList.size(); t++) {
                    String trainerId = trainerList.getString(t);
                    // Deduplicates while reading, so a tag listing the same trainer twice yields a
                    // single victory.
                    if (!trainerId.isBlank() && !trainerIds.contains(trainerId)) {
                        trainerIds.add(trainerId);
                    }
                }
                // A player with no valid trainer ids gets no map entry, which keeps
                // hasPlayerTrainerVictory returning false for them.
                if (!trainerIds.isEmpty()) {
                    data.playerTrainerVictories.put(uuid, trainerIds);
                }
            }
        }

        data.nextSpawnGameTime = tag.getLong("next_spawn_game_time");
        // The contains check separates a saved false from an absent key; tags written before this
        // flag existed fall back to the config default instead of false.
        data.dimensionBypassEnabled = tag.contains("dimension_bypass_enabled")
            ? tag.getBoolean("dimension_bypass_enabled")
            : GymGenConfig.defaultDimensionBypass();
        ListTag playerBypassEntries = tag.getList("player_dimension_bypass_overrides", Tag.TAG_COMPOUND);
        for (int i = 0; i < playerBypassEntries.size(); i++) {
            CompoundTag entry = playerBypassEntries.getCompound(i);
            String uuid = entry.getString("uuid");
            // Without the contains check a missing "enabled" would read as false and create an
            // override that disables bypass for that player.
            if (!uuid.isBlank() && entry.contains("enabled")) {
                data.playerDimensionBypassOverrides.put(uuid, entry.getBoolean("enabled"));
            }
        }
        return data;
    }

    /**
     * Always resolves through the overworld, so every dimension shares one instance under
     * DATA_NAME. computeIfAbsent loads it with load on first access, or builds an empty one with
     * create when nothing is stored.
     */
    public static GymWorldState get(ServerLevel anyLevel) {
        ServerLevel root = anyLevel.getServer().overworld();
        return root.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(GymWorldState::create, GymWorldState::load),
            DATA_NAME
        );
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag placed = new ListTag();
        for (PlacedGym gym : placedGyms) {
            placed.add(StringTag.valueOf(gym.asString()));
        }
        tag.put("placed_gyms", placed);

        ListTag respawnTimes = new ListTag();
        for (Map.Entry<String, Long> entry : leaderRespawnTimes.entrySet()) {
            CompoundTag respawn = new CompoundTag();
            respawn.putString("key", entry.getKey());
            respawn.putLong("time", entry.getValue());
            respawnTimes.add(respawn);
        }
        tag.put("leader_respawn_times", respawnTimes);

        ListTag progressEntries = new ListTag();
        for (Map.Entry<String, ArcProgress> entry : gymArcProgress.entrySet()) {
            CompoundTag progress = new CompoundTag();
            progress.putString("key", entry.getKey());
            progress.putString("stage_id", entry.getValue().stageId());
            progress.putInt("baseline_defeat_total", entry.getValue().baselineDefeatTotal());
            progress.putBoolean("reward_granted", entry.getValue().rewardGranted());
            ListTag playerEntries = new ListTag();
            for (Map.Entry<String, Integer> baseline : entry.getValue().playerDefeatBaselines().entrySet()) {
                CompoundTag playerTag = new CompoundTag();
                playerTag.putString("uuid", baseline.getKey());
                playerTag.putInt("count", baseline.getValue());
                playerEntries.add(playerTag);
            }
            progress.put("player_defeat_baselines", playerEntries);
            progressEntries.add(progress);
        }
        tag.put("gym_arc_progress", progressEntries);

        ListTag victoryEntries = new ListTag();
        for (Map.Entry<String, List<String>> entry : playerTrainerVictories.entrySet()) {
            // Skips null or blank keys and empty lists, matching what load would discard anyway.
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            CompoundTag victory = new CompoundTag();
            victory.putString("uuid", entry.getKey());
            ListTag trainerIds = new ListTag();
            for (String trainerId : entry.getValue()) {
                if (trainerId != null && !trainerId.isBlank()) {
                    trainerIds.add(StringTag.valueOf(trainerId));
                }
            }
            victory.put("trainer_ids", trainerIds);
            victoryEntries.add(victory);
        }
        tag.put("player_trainer_victories", victoryEntries);

        tag.putLong("next_spawn_game_time", nextSpawnGameTime);
        // Always written, even when it equals the config default, so a later change to the default
        // does not alter worlds that already saved a value.
        tag.putBoolean("dimension_bypass_enabled", dimensionBypassEnabled);
        ListTag playerBypassEntries = new ListTag();
        for (Map.Entry<String, Boolean> entry : playerDimensionBypassOverrides.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) {
                continue;
            }
            CompoundTag playerBypass = new CompoundTag();
            playerBypass.putString("uuid", entry.getKey());
            playerBypass.putBoolean("enabled", entry.getValue());
            playerBypassEntries.add(playerBypass);
        }
        tag.put("player_dimension_bypass_overrides", playerBypassEntries);
        return tag;
    }

    /**
     * Returns the same instance as get(ServerLevel); the boolean has no effect.
     */
    public static GymWorldState get(ServerLevel anyLevel, boolean ignored) {
        return get(anyLevel);
    }

    /**
     * Tests for a gym with the same dimension and gym id strictly inside minDistance on the XZ
     * plane, ignoring y. Squares are computed in long so large coordinates cannot overflow int.
     * Example: minDistance 100 with a gym at dx 60, dz 80 gives 3600 + 6400 = 10000, which is not
     * below 10000, so a gym exactly 100 blocks away does not count as near.
     */
    public boolean hasPlacedGymNear(String dimensionId, String gymId, int x, int z, int minDistance) {
        long minDistanceSq = (long) minDistance * minDistance;
        for (PlacedGym gym : placedGyms) {
            if (!gym.dimensionId.equals(dimensionId) || !gym.gymId.equals(gymId)) {
                continue;
            }
            long dx = (long) gym.x - x;
            long dz = (long) gym.z - z;
            if (dx * dx + dz * dz < minDistanceSq) {
                return true;
            }
        }
        return false;
    }

    public void addPlacedGym(String dimensionId, String gymId, int x, int y, int z) {
        placedGyms.add(new PlacedGym(dimensionId, gymId, x, y, z));
        setDirty();
    }

    /**
     * Matches only when all five fields are equal, so two copies of the same gym id a block apart
     * are different entries.
     */
    public boolean hasPlacedGymExact(String dimensionId, String gymId, int x, int y, int z) {
        for (PlacedGym gym : placedGyms) {
            if (!gym.dimensionId.equals(dimensionId)
                || !gym.gymId.equals(gymId)
                || gym.x != x
                || gym.y != y
                || gym.z != z) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a new entry was added and the state marked dirty; an exact duplicate
     * leaves everything unchanged.
     */
    public boolean addPlacedGymIfAbsent(String dimensionId, String gymId, int x, int y, int z) {
        if (hasPlacedGymExact(dimensionId, gymId, x, y, z)) {
            return false;
        }
        addPlacedGym(dimensionId, gymId, x, y, z);
        return true;
    }

    /**
     * Uses the same pipe-joined format as PlacedGym.asString, so a placed gym's string doubles as
     * its key in the respawn and arc-progress maps.
     */
    public String leaderKey(String dimensionId, String gymId, int x, int y, int z) {
        return dimensionId + "|" + gymId + "|" + x + "|" + y + "|" + z;
    }

    /**
     * An unknown leader reads as time 0, so isLeaderOnCooldown is false for it at any non-negative
     * game time.
     */
    public long getLeaderRespawnTime(String dimensionId, String gymId, int x, int y, int z) {
        return leaderRespawnTimes.getOrDefault(leaderKey(dimensionId, gymId, x, y, z), 0L);
    }

    public boolean isLeaderOnCooldown(String dimensionId, String gymId, int x, int y, int z, long gameTime) {
        return gameTime < getLeaderRespawnTime(dimensionId, gymId, x, y, z);
    }

    /**
     * Stores gameTime plus cooldownTicks. Example: gameTime 1000 and 600 ticks give 1600, so the
     * leader is on cooldown for game times 1000 through 1599.
     */
    public void setLeaderRespawnCooldown(String dimensionId, String gymId, int x, int y, int z, long gameTime, int cooldownTicks) {
        leaderRespawnTimes.put(leaderKey(dimensionId, gymId, x, y, z), gameTime + cooldownTicks);
        setDirty();
    }

    public void clearLeaderRespawnCooldown(String dimensionId, String gymId, int x, int y, int z) {
        leaderRespawnTimes.remove(leaderKey(dimensionId, gymId, x, y, z));
        setDirty();
    }

    public ArcProgress getGymArcProgress(String key) {
        return gymArcProgress.get(key);
    }

    public ArcProgress getGymArcProgress(String dimensionId, String gymId, int x, int y, int z) {
        return gymArcProgress.get(leaderKey(dimensionId, gymId, x, y, z));
    }

    /**
     * Carries the earlier rewardGranted flag forward only while the stage id stays the same.
     * Example: a granted reward on stage "a" stays granted when set to "a" again, but becomes
     * false when set to "b". Player baselines are carried over from the earlier entry and are
     * empty when there was none.
     */
    public void setGymArcProgress(String key, String stageId, int baselineDefeatTotal) {
        ArcProgress previous = gymArcProgress.get(key);
        boolean rewardGranted = previous != null && previous.rewardGranted() && previous.stageId().equals(stageId);
        Map<String, Integer> baselines = previous != null ? previous.playerDefeatBaselines() : Map.of();
        gymArcProgress.put(key, new ArcProgress(stageId, baselineDefeatTotal, rewardGranted, baselines));
        setDirty();
    }

    /**
     * Replaces the entry outright and starts from empty player baselines, discarding any earlier
     * ones.
     */
    public void setGymArcProgress(String key, String stageId, int baselineDefeatTotal, boolean rewardGranted) {
        gymArcProgress.put(key, new ArcProgress(stageId, baselineDefeatTotal, rewardGranted, Map.of()));
        setDirty();
    }

    public void setGymArcProgress(String key, String stageId, int baselineDefeatTotal, boolean rewardGranted, Map<String, Integer> playerDefeatBaselines) {
        // Copies the caller's map, so later changes to that map do not reach the stored progress.
        gymArcProgress.put(key, new ArcProgress(stageId, baselineDefeatTotal, rewardGranted, new LinkedHashMap<>(playerDefeatBaselines)));
        setDirty();
    }

    public void setGymArcProgress(String dimensionId, String gymId, int x, int y, int z, String stageId, int baselineDefeatTotal) {
        setGymArcProgress(leaderKey(dimensionId, gymId, x, y, z), stageId, baselineDefeatTotal);
    }

    public void clearGymArcProgress(String key) {
        gymArcProgress.remove(key);
        setDirty();
    }

    public void clearGymArcProgress(String dimensionId, String gymId, int x, int y, int z) {
        clearGymArcProgress(leaderKey(dimensionId, gymId, x, y, z));
    }

    /**
     * Returns the first match in insertion order, or null if that gym id was never placed in the
     * dimension; position is not considered.
     */
    public PlacedGym findPlacedGym(String dimensionId, String gymId) {
        for (PlacedGym gym : placedGyms) {
            if (gym.dimensionId.equals(dimensionId) && gym.gymId.equals(gymId)) {
                return gym;
            }
        }
        return null;
    }

    /**
     * Chooses by squared XZ distance computed in long. On a tie the earlier-added gym stays, since
     * only a strictly smaller distance replaces it. Returns null when the dimension has no gyms.
     */
    public PlacedGym getClosestPlacedGym(String dimensionId, int x, int z) {
        PlacedGym best = null;
        long bestDistSq = Long.MAX_VALUE;
        for (PlacedGym gym : placedGyms) {
            if (!gym.dimensionId.equals(dimensionId)) {
                continue;
            }
            long dx = (long) gym.x - (long) x;
            long dz = (long) gym.z - (long) z;
            long distSq = dx * dx + dz * dz;
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = gym;
            }
        }
        return best;
    }

    /**
     * Returns a fresh list, so the caller can modify it without changing the stored gyms.
     */
    public List<PlacedGym> getPlacedGymsInDimension(String dimensionId) {
        List<PlacedGym> out = new ArrayList<>();
        for (PlacedGym gym : placedGyms) {
            if (gym.dimensionId.equals(dimensionId)) {
                out.add(gym);
            }
        }
        return out;
    }

    public int getPlacedGymCount() {
        return placedGyms.size();
    }

    public long getNextSpawnGameTime() {
        return nextSpawnGameTime;
    }

    public boolean isOnCooldown(long gameTime) {
        return gameTime < nextSpawnGameTime;
    }

    /**
     * Same absolute-time scheme as leader cooldowns: isOnCooldown is true until gameTime reaches
     * gameTime plus cooldownTicks.
     */
    public void setCooldownFrom(long gameTime, int cooldownTicks) {
        this.nextSpawnGameTime = gameTime + cooldownTicks;
        setDirty();
    }

    public boolean isDimensionBypassEnabled() {
        return dimensionBypassEnabled;
    }

    public void setDimensionBypassEnabled(boolean enabled) {
        this.dimensionBypassEnabled = enabled;
        setDirty();
    }

    public boolean isDimensionBypassEnabledFor(ServerPlayer player) {
        if (player != null) {
            Boolean override = getPlayerDimensionBypassOverride(player);
            if (override != null) {
                return override;
            }
        }
        // A per-player override wins even when it is false. Without one, the result is the world
        // flag, which a new state, load and clearAll seed from the config default.
        return dimensionBypassEnabled;
    }

    /**
     * Returns null both for a null player and for a player without an override, which
     * isDimensionBypassEnabledFor reads as "use the world flag".
     */
    public Boolean getPlayerDimensionBypassOverride(ServerPlayer player) {
        if (player == null) {
            return null;
        }
        return playerDimensionBypassOverrides.get(player.getUUID().toString());
    }

    public void setPlayerDimensionBypassEnabled(ServerPlayer player, boolean enabled) {
        if (player == null) {
            return;
        }
        playerDimensionBypassOverrides.put(player.getUUID().toString(), enabled);
        setDirty();
    }

    /**
     * Marks the state dirty only when an override actually existed, and reports whether one did.
     */
    public boolean clearPlayerDimensionBypassOverride(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        boolean removed = playerDimensionBypassOverrides.remove(player.getUUID().toString()) != null;
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public int getPlayerDimensionBypassOverrideCount() {
        return playerDimensionBypassOverrides.size();
    }

    /**
     * Resets everything to a freshly created state, re-reading the config default for the bypass
     * flag, and marks it dirty so the reset is written out.
     */
    public void clearAll() {
        placedGyms.clear();
        leaderRespawnTimes.clear();
        gymArcProgress.clear();
        playerTrainerVictories.clear();
        playerDimensionBypassOverrides.clear();
        nextSpawnGameTime = 0L;
        dimensionBypassEnabled = GymGenConfig.defaultDimensionBypass();
        setDirty();
    }

    /**
     * Null or blank arguments count as no victory rather than throwing.
     */
    public boolean hasPlayerTrainerVictory(String playerUuid, String trainerId) {
        if (playerUuid == null || playerUuid.isBlank() || trainerId == null || trainerId.isBlank()) {
            return false;
        }
        List<String> victories = playerTrainerVictories.get(playerUuid);
        return victories != null && victories.contains(trainerId);
    }

    public boolean hasPlayerTrainerVictory(ServerPlayer player, String trainerId) {
        return player != null && hasPlayerTrainerVictory(player.getUUID().toString(), trainerId);
    }

    public void markPlayerTrainerVictory(String playerUuid, String trainerId) {
        if (playerUuid == null || playerUuid.isBlank() || trainerId == null || trainerId.isBlank()) {
            return;
        }

        // computeIfAbsent creates the player's list on first use; setDirty runs only when a new
        // trainer id is actually added, so repeated wins do not trigger a save.
        List<String> victories = playerTrainerVictories.computeIfAbsent(playerUuid, ignored -> new ArrayList<>());
        if (!victories.contains(trainerId)) {
            victories.add(trainerId);
            setDirty();
        }
    }

    public void markPlayerTrainerVictory(ServerPlayer player, String trainerId) {
        if (player != null) {
            markPlayerTrainerVictory(player.getUUID().toString(), trainerId);
        }
    }

    /**
     * A placed gym's location, stored as a single pipe-joined string.
     */
    public record PlacedGym(String dimensionId, String gymId, int x, int y, int z) {
        public String asString() {
            return dimensionId + "|" + gymId + "|" + x + "|" + y + "|" + z;
        }

        /**
         * Splits on the literal pipe, so an entry reads back only when neither id contains a pipe;
         * otherwise the part count differs from five and null is returned. A non-numeric
         * coordinate part makes Integer.parseInt throw.
         */
        public static PlacedGym fromString(String value) {
            String[] parts = value.split("\\|");
            if (parts.length != 5) {
                return null;
            }
            return new PlacedGym(
                parts[0],
                parts[1],
                Integer.parseInt(parts[2]),
                Integer.parseInt(parts[3]),
                Integer.parseInt(parts[4])
            );
        }
    }

    /**
     * Progress through a gym's stages, holding the defeat total the stage started from, whether
     * its reward was given, and per-player defeat counts keyed by UUID string.
     */
    public record ArcProgress(String stageId, int baselineDefeatTotal, boolean rewardGranted, Map<String, Integer> playerDefeatBaselines) {
    }
}
