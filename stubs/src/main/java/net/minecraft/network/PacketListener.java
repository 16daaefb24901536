// Stand-in for Minecraft's net.minecraft.network.PacketListener: the receiving side of packets (plain, written from the callers).
package net.minecraft.network;

public interface PacketListener {
}
