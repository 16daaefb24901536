// Stand-in for RCT's com.gitlab.srcmc.rctapi.api.battle.BattleState: how an RCT battle ended.
package com.gitlab.srcmc.rctapi.api.battle;

import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import java.util.List;

public record BattleState(List<Trainer> winners, List<Trainer> losers, boolean endForced) {
    public List<Trainer> getWinners() {
        return winners;
    }

    public List<Trainer> getLosers() {
        return losers;
    }

    public boolean isEndForced() {
        return endForced;
    }
}
