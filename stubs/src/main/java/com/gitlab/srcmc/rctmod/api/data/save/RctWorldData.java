// Stand-in for RCT's per-world saved data: defeat memories by trainer id and trainer data by player.
package com.gitlab.srcmc.rctmod.api.data.save;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class RctWorldData extends SavedData {
    public static final SavedData.Factory<RctWorldData> FACTORY = new SavedData.Factory<>(RctWorldData::new, RctWorldData::load);
    public final Map<String, TrainerBattleMemory> memories = new ConcurrentHashMap<>();
    public final Map<UUID, TrainerPlayerData> players = new ConcurrentHashMap<>();

    private static RctWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        RctWorldData data = new RctWorldData();
        CompoundTag memories = tag.getCompound("memories");
        for (String trainerId : memories.getAllKeys()) {
            CompoundTag counts = memories.getCompound(trainerId);
            TrainerBattleMemory memory = data.memories.computeIfAbsent(trainerId, id -> new TrainerBattleMemory());
            counts.getAllKeys().forEach(player -> memory.defeatsBy.put(UUID.fromString(player), counts.getInt(player)));
        }
        CompoundTag players = tag.getCompound("players");
        for (String player : players.getAllKeys()) {
            TrainerPlayerData playerData = new TrainerPlayerData();
            playerData.setCurrentSeries(players.getCompound(player).getString("current"));
            CompoundTag completed = players.getCompound(player).getCompound("completed");
            completed.getAllKeys().forEach(series -> playerData.getCompletedSeries().put(series, completed.getInt(series)));
            data.players.put(UUID.fromString(player), playerData);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag memories = new CompoundTag();
        this.memories.forEach((trainerId, memory) -> {
            CompoundTag counts = new CompoundTag();
            memory.defeatsBy.forEach((player, count) -> counts.putInt(player.toString(), count));
            memories.put(trainerId, counts);
        });
        CompoundTag players = new CompoundTag();
        this.players.forEach((player, data) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("current", data.getCurrentSeries());
            CompoundTag completed = new CompoundTag();
            data.getCompletedSeries().forEach(completed::putInt);
            entry.put("completed", completed);
            players.put(player.toString(), entry);
        });
        tag.put("memories", memories);
        tag.put("players", players);
        return tag;
    }
}
