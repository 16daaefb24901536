// Stand-in for RCT's com.gitlab.srcmc.rctmod.api.service.TrainerManager: the known trainer ids, defeat memory per trainer and data per player, per world.
package com.gitlab.srcmc.rctmod.api.service;

import com.gitlab.srcmc.rctapi.api.battle.BattleState;
import com.gitlab.srcmc.rctapi.api.events.Events;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctmod.ModCommon;
import com.gitlab.srcmc.rctmod.api.data.save.RctWorldData;
import com.gitlab.srcmc.rctmod.api.data.save.TrainerBattleMemory;
import com.gitlab.srcmc.rctmod.api.data.save.TrainerPlayerData;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public final class TrainerManager {
    /** Known trainer ids, from data/rctmod/trainers/&lt;id&gt;.json (loaded by ModCommon on each data reload). */
    private final Set<String> trainerIds = ConcurrentHashMap.newKeySet();

    /** Every battle that ends unforced counts one defeat of each losing trainer by each winning player. */
    public TrainerManager() {
        ModCommon.RCT.getEventContext().register(Events.BATTLE_ENDED, event -> {
            BattleState state = event.getValue();
            if (state.isEndForced()) {
                return;
            }
            for (Trainer winner : state.getWinners()) {
                for (Trainer loser : state.getLosers()) {
                    String trainerId = ModCommon.RCT.getTrainerRegistry().getId(loser.getEntity());
                    if (winner.getEntity() instanceof Player player && trainerId != null && player.getServer() != null) {
                        data(player.getServer()).memories.computeIfAbsent(trainerId, id -> new TrainerBattleMemory()).addDefeatBy(player);
                    }
                }
            }
        });
    }

    public Set<String> getTrainerIds() {
        return trainerIds;
    }

    /** The trainer's defeat memory (one per world, for all its levels). */
    public TrainerBattleMemory getBattleMemory(ServerLevel level, String trainerId) {
        return data(level.getServer()).memories.computeIfAbsent(trainerId, id -> new TrainerBattleMemory());
    }

    public TrainerPlayerData getData(Player player) {
        return data(player.getServer()).players.computeIfAbsent(player.getUUID(), id -> new TrainerPlayerData());
    }

    private static RctWorldData data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(RctWorldData.FACTORY, "rctmod");
    }
}
