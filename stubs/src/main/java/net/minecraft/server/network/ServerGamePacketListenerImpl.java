// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection, keeping every packet sent to it (plain, written from the mod's calls).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    /** Packets sent to the player, oldest first. */
    public final List<Packet<?>> sentPackets = new ArrayList<>();

    public void send(Packet<?> packet) {
        this.sentPackets.add(packet);
    }
}
