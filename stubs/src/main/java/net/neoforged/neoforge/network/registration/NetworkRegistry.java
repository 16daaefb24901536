// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry: the registered payload types and their in-process delivery to the other side's handler (plain, written from the mod's calls).
package net.neoforged.neoforge.network.registration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /** Payloads the server sends and the client handles. */
    public static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new ConcurrentHashMap<>();
    /** Payloads the client sends and the server handles. */
    public static final Map<ResourceLocation, Entry<?>> TO_SERVER = new ConcurrentHashMap<>();
    /** Every payload delivered (decoded, before its handler ran), oldest first, so what a side sent can be read. */
    public static final List<CustomPacketPayload> DELIVERED = new CopyOnWriteArrayList<>();
    /** Set by the loader: the client-side player connected as the given server player, or null when none is. */
    public static volatile Function<ServerPlayer, @Nullable Player> clientPlayer = player -> player;
    /** Set by the loader: the server player of the local client, or null when not connected. */
    public static volatile Supplier<@Nullable ServerPlayer> serverPlayer = () -> null;

    private NetworkRegistry() {
    }

    public record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    static <T extends CustomPacketPayload> void register(Map<ResourceLocation, Entry<?>> direction, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (direction.putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
        }
    }

    /** Encodes the payload with its codec, decodes it again and runs the client handler for the target's client player. */
    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        Entry<?> entry = entry(TO_CLIENT, payload);
        Player receiver = clientPlayer.apply(target);
        if (receiver != null) {
            deliver(entry, payload, receiver, target.registryAccess());
        }
    }

    /** Encodes the payload with its codec, decodes it again and runs the server handler for the local client's server player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Entry<?> entry = entry(TO_SERVER, payload);
        ServerPlayer receiver = serverPlayer.get();
        if (receiver != null) {
            deliver(entry, payload, receiver, receiver.registryAccess());
        }
    }

    private static Entry<?> entry(Map<ResourceLocation, Entry<?>> direction, CustomPacketPayload payload) {
        Entry<?> entry = direction.get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Entry<T> entry, CustomPacketPayload payload, Player receiver, RegistryAccess access) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(access);
        ((StreamCodec<RegistryFriendlyByteBuf, T>) entry.codec()).encode(buffer, (T) payload);
        T decoded = ((StreamCodec<RegistryFriendlyByteBuf, T>) entry.codec()).decode(buffer);
        DELIVERED.add(decoded);
        entry.handler().handle(decoded, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
