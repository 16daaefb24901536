/*
 * Sends a block position and an integer power level from client to server, encoded as the position
 * followed by a varint. handle checks that the sender is a server player whose open Rift Siphon
 * menu is for that same position, then passes the received level unchanged to setPowerLevel on the
 * siphon found there.
 */
package com.obdavik.gymgen.network;

import com.obdavik.gymgen.block.entity.RiftSiphonBlockEntity;
import com.obdavik.gymgen.menu.RiftSiphonMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server power level for the Rift Siphon; the siphon maps the level onto its mode.
 */
public record SetRiftSiphonPowerPayload(BlockPos pos, int powerLevel) implements CustomPacketPayload {
    public static final Type<SetRiftSiphonPowerPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("gymgen", "set_rift_siphon_power"));

    /**
     * write and read must keep the same order, position first and level second, or the level would
     * be read from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetRiftSiphonPowerPayload> STREAM_CODEC =
            StreamCodec.ofMember(SetRiftSiphonPowerPayload::write, SetRiftSiphonPowerPayload::read);

    private static SetRiftSiphonPowerPayload read(RegistryFriendlyByteBuf buf) {
        return new SetRiftSiphonPowerPayload(buf.readBlockPos(), buf.readVarInt());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeVarInt(powerLevel);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Applied only when the sender's open Rift Siphon menu belongs to the same position.
     */
    public static void handle(SetRiftSiphonPowerPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof RiftSiphonMenu menu)) return;
        if (!menu.gymgen$getBlockPos().equals(payload.pos())) return;
        // The block entity is looked up in the sender's own level at the requested position, and
        // only a RiftSiphonBlockEntity is acted on; any other block there ends the handler with no
        // effect.
        BlockEntity blockEntity = player.level().getBlockEntity(payload.pos());
        if (blockEntity instanceof RiftSiphonBlockEntity machine) {
            machine.setPowerLevel(payload.powerLevel());
        }
    }
}
