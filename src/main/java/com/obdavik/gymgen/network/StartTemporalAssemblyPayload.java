/*
 * Sends a block position and a recipe id from client to server; only the resource location crosses
 * the wire, not the recipe itself. handle checks the sender's open Temporal Assembler menu against
 * the position and then passes the id and the player to startRecipeFromPlayer on the assembler
 * found there.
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
 * Client -> server request to start the Temporal Assembler recipe picked in its screen.
 */
public record StartTemporalAssemblyPayload(BlockPos pos, ResourceLocation recipeId) implements CustomPacketPayload {
    public static final Type<StartTemporalAssemblyPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("gymgen", "start_temporal_assembly"));

    /**
     * The position goes first and the recipe id second; read must mirror that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StartTemporalAssemblyPayload> STREAM_CODEC =
            StreamCodec.ofMember(StartTemporalAssemblyPayload::write, StartTemporalAssemblyPayload::read);

    private static StartTemporalAssemblyPayload read(RegistryFriendlyByteBuf buf) {
        return new StartTemporalAssemblyPayload(buf.readBlockPos(), buf.readResourceLocation());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeResourceLocation(recipeId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Applied only when the sender's open Temporal Assembler menu belongs to the same position. The
     * assembler checks the recipe and tells the player the outcome.
     */
    public static void handle(StartTemporalAssemblyPayload payload, IPayloadContext context) {
        // The same guards as the other menu payloads apply: a server player, a
        // TemporalAssemblerMenu open, and that menu's position equal to the payload's. Any miss
        // drops the request without a reply.
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof TemporalAssemblerMenu menu)) return;
        if (!menu.gymgen$getBlockPos().equals(payload.pos())) return;
        BlockEntity blockEntity = player.level().getBlockEntity(payload.pos());
        if (blockEntity instanceof TemporalAssemblerBlockEntity machine) {
            machine.startRecipeFromPlayer(payload.recipeId(), player);
        }
    }
}
