// Stand-in for RCT's com.gitlab.srcmc.rctmod.api.data.save.TrainerBattleMemory: how often each player beat one trainer.
package com.gitlab.srcmc.rctmod.api.data.save;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.player.Player;

public final class TrainerBattleMemory {
    final Map<UUID, Integer> defeatsBy = new ConcurrentHashMap<>();

    public void addDefeatBy(Player player) {
        defeatsBy.merge(player.getUUID(), 1, Integer::sum);
    }

    public int getDefeatByCount(String trainerId, Player player) {
        return defeatsBy.getOrDefault(player.getUUID(), 0);
    }
}
