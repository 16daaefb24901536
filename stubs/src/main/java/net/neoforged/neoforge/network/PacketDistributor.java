// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends payloads to the other side, delivered in-process (plain, written from the mod's calls).
package net.neoforged.neoforge.network;

import org.jetbrains.annotations.Nullable;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Each payload is encoded, decoded and handled in process before this call returns.
        // NeoForge sends it over the connection, and the receiving side handles it later.
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload other : payloads) {
            NetworkRegistry.sendToServer(other);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload other : payloads) {
            NetworkRegistry.sendToClient(player, other);
        }
    }

    public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z, double radius,
            CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) {
            if (player != excluded && player.distanceToSqr(x, y, z) < radius * radius) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }
}
