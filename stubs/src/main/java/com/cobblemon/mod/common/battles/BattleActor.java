// Stand-in for a Cobblemon battle actor: one side of a battle, a player or an NPC, by UUID.
package com.cobblemon.mod.common.battles;

import java.util.UUID;

public final class BattleActor {
    public enum Type { PLAYER, NPC, WILD }

    private final UUID uuid;
    private final Type type;

    public BattleActor(UUID uuid, Type type) {
        this.uuid = uuid;
        this.type = type;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Type getType() {
        return type;
    }
}
