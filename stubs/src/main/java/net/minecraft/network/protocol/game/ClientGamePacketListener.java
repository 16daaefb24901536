// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener: the client side of game packets (plain, written from the callers).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
