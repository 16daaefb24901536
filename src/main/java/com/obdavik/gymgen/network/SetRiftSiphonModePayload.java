/*
 * Carries a block position and a numeric mode id from client to server, written as the position
 * followed by a varint. handle checks that the sender is a server player whose open Rift Siphon
 * menu is for that same position, then passes RiftSiphonMode.byId of the id, with the player, to
 * the siphon found there. Because the mode travels as an id, both sides must agree on which id
 * each mode has.
 */
package com.obdavik.gymgen.network;

import com.obdavik.gymgen.block.entity.RiftSiphonBlockEntity;
import com.obdavik.gymgen.machine.RiftSiphonMode;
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
 * Client -> server request to switch the Rift Siphon's mode, chosen in its screen's dropdown.
 */
public record SetRiftSiphonModePayload(BlockPos pos, int modeId) implements CustomPacketPayload {
    public static final Type<SetRiftSiphonModePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("gymgen", "set_rift_siphon_mode"));

    /**
     * ofMember pairs the instance write with the static read; both must keep the same field order,
     * position before id, or the id would be read from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetRiftSiphonModePayload> STREAM_CODEC =
            StreamCodec.ofMember(SetRiftSiphonModePayload::write, SetRiftSiphonModePayload::read);

    private static SetRiftSiphonModePayload read(RegistryFriendlyByteBuf buf) {
        return new SetRiftSiphonModePayload(buf.readBlockPos(), buf.readVarInt());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeVarInt(modeId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Applied only when the sender's open Rift Siphon menu belongs to the same position. The
     * siphon itself tells the player when too few vents allow the mode.
     */
    public static void handle(SetRiftSiphonModePayload payload, IPayloadContext context) {
        // Each failed check returns silently: a non-server player, another menu open, a siphon
        // menu bound to a different position, or no siphon block entity at that position. A stale
        // or mismatched request therefore changes nothing.
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof RiftSiphonMenu menu)) return;
        if (!menu.gymgen$getBlockPos().equals(payload.pos())) return;
        BlockEntity blockEntity = player.level().getBlockEntity(payload.pos());
        if (blockEntity instanceof RiftSiphonBlockEntity machine) {
            machine.setModeFromPlayer(RiftSiphonMode.byId(payload.modeId()), player);
        }
    }
}
