// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundBossEventPacket: a boss bar shown to, changed for or taken from a player (plain record of its content).
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.BossEvent;
import org.jetbrains.annotations.Nullable;

public record ClientboundBossEventPacket(UUID id, Operation operation, @Nullable Component name, float progress)
        implements Packet<ClientGamePacketListener> {
    public static ClientboundBossEventPacket createAddPacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), Operation.ADD, event.getName(), event.getProgress());
    }

    /**
     * Minecraft has no single update packet; it sends separate name, progress, style and
     * properties updates.
     */
    public static ClientboundBossEventPacket createUpdatePacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), Operation.UPDATE, event.getName(), event.getProgress());
    }

    public static ClientboundBossEventPacket createRemovePacket(UUID id) {
        return new ClientboundBossEventPacket(id, Operation.REMOVE, null, 0.0F);
    }

    public enum Operation {
        ADD,
        UPDATE,
        REMOVE
    }
}
