// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent: a boss bar with the players who see it; they are sent add/update/remove packets (plain, written from the mod's calls).
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override
    public void setName(Component name) {
        super.setName(name);
        broadcastUpdate();
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        broadcastUpdate();
    }

    /**
     * The game's boss event sends these only while the bar is visible, but this stub has no
     * visibility, so every listed player always gets them.
     */
    private void broadcastUpdate() {
        players.forEach(player -> player.connection.send(ClientboundBossEventPacket.createUpdatePacket(this)));
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) {
            player.connection.send(ClientboundBossEventPacket.createAddPacket(this));
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            player.connection.send(ClientboundBossEventPacket.createRemovePacket(getId()));
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }
}
