// Stand-in for Cobblemon's com.cobblemon.mod.common.entity.fishing.PokeRodFishingBobberEntity: a fishing bobber and its player.
package com.cobblemon.mod.common.entity.fishing;

import net.minecraft.world.entity.player.Player;

public final class PokeRodFishingBobberEntity {
    private final Player owner;

    public PokeRodFishingBobberEntity(Player owner) {
        this.owner = owner;
    }

    public Player getPlayerOwner() {
        return owner;
    }
}
