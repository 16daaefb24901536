// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.AttackEntityEvent: a player is about to attack an entity; cancelling stops the attack (plain, written from the mod's calls).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class AttackEntityEvent extends PlayerEvent implements ICancellableEvent {
    public AttackEntityEvent(Player player) {
        super(player);
    }
}
