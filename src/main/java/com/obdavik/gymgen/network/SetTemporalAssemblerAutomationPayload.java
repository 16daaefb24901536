/*
 * Sends a block position and two toggles, essence input and item output automation, from client to
 * server as one position and two booleans. handle confirms the sender is a server player whose
 * open Temporal Assembler menu is bound to the same position, then hands both values to
 * setPartAutomation on the assembler there in a single call. The client must therefore send the
 * current state of both toggles even when only one changed.
 */
package com.obdavik.gymgen.network;

import com.obdavik.gymgen.block.entity.TemporalAssemblerBlockEntity;
import com.obdavik.gymgen.menu.TemporalAssemblerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server update for the Temporal Assembler's port automation toggles. Both flags are
 * always sent together.
 */
public record SetTemporalAssemblerAutomationPayload(BlockPos pos, boolean autoEssenceInput, boolean autoItemOutput)
        implements CustomPacketPayload {
    public static final Type<SetTemporalAssemblerAutomationPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("gymgen", "set_temporal_assembler_automation"));

    /**
     * Each boolean takes one byte on the wire; swapping the two writes without swapping the two
     * reads would turn an essence toggle into an output toggle.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetTemporalAssemblerAutomationPayload> STREAM_CODEC =
            StreamCodec.ofMember(SetTemporalAssemblerAutomationPayload::write, SetTemporalAssemblerAutomationPayload::read);

    /**
     * The order is position, essence flag, then output flag, matching write.
     */
    private static SetTemporalAssemblerAutomationPayload read(RegistryFriendlyByteBuf buf) {
        return new SetTemporalAssemblerAutomationPayload(buf.readBlockPos(), buf.readBoolean(), buf.readBoolean());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeBoolean(autoEssenceInput);
        buf.writeBoolean(autoItemOutput);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Applied only when the sender's open Temporal Assembler menu belongs to the same position.
     */
    public static void handle(SetTemporalAssemblerAutomationPayload payload, IPayloadContext context) {
        // The three early returns reject a sender that is not a server player, one with a
        // different menu open, and one whose assembler menu belongs to another block.
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof TemporalAssemblerMenu menu)) return;
        if (!menu.gymgen$getBlockPos().equals(payload.pos())) return;
        BlockEntity blockEntity = player.level().getBlockEntity(payload.pos());
        if (blockEntity instanceof TemporalAssemblerBlockEntity machine) {
            machine.setPartAutomation(payload.autoEssenceInput(), payload.autoItemOutput());
        }
    }
}
