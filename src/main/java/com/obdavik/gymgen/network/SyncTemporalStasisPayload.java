/*
 * Carries a stasis field's owner id, centre coordinates, radius and duration from server to
 * client; the codec writes a UUID, three doubles and two varints in that order. handle forwards
 * all six values unchanged to TemporalStasisClient.activate.
 */
package com.obdavik.gymgen.network;

import com.obdavik.gymgen.client.TemporalStasisClient;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> client notice that a temporal stasis field opened: its owner, centre, radius and
 * duration in ticks.
 */
public record SyncTemporalStasisPayload(UUID ownerId, double x, double y, double z, int radius, int durationTicks)
        implements CustomPacketPayload {
    public static final Type<SyncTemporalStasisPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("gymgen", "sync_temporal_stasis"));

    /**
     * The read order must match write exactly, UUID, x, y, z, radius, duration; the two ints are
     * varints, so small radii and durations take fewer bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncTemporalStasisPayload> STREAM_CODEC =
            StreamCodec.ofMember(SyncTemporalStasisPayload::write, SyncTemporalStasisPayload::read);

    private static SyncTemporalStasisPayload read(RegistryFriendlyByteBuf buf) {
        return new SyncTemporalStasisPayload(buf.readUUID(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readVarInt(), buf.readVarInt());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(ownerId);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeVarInt(radius);
        buf.writeVarInt(durationTicks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncTemporalStasisPayload payload, IPayloadContext context) {
        // Ignored outside the client distribution; the field is started on the main thread.
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        // enqueueWork defers the activate call instead of running it on the thread that received
        // the packet; the lambda reads its values from the payload record captured here.
        context.enqueueWork(() -> TemporalStasisClient.activate(payload.ownerId(), payload.x(), payload.y(), payload.z(),
                payload.radius(), payload.durationTicks()));
    }
}
