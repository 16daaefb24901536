// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a message to a listener; the stand-in packets are plain records of their content.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
