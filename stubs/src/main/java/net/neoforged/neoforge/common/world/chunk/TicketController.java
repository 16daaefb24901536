// Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.TicketController: keeps the chunks its owners force-load, per level (plain, written from the mod's calls).
package net.neoforged.neoforge.common.world.chunk;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public final class TicketController {
    private static final Map<ResourceLocation, TicketController> CONTROLLERS = new ConcurrentHashMap<>();

    private final ResourceLocation id;
    private final Map<ServerLevel, Set<Ticket>> tickets = new WeakHashMap<>();

    public TicketController(ResourceLocation id) {
        this.id = id;
    }

    static void register(TicketController controller) {
        if (CONTROLLERS.putIfAbsent(controller.id, controller) != null) {
            throw new IllegalArgumentException("Ticket controller " + controller.id + " is already registered");
        }
    }

    /** Adds or removes one owner's ticket on a chunk; returns whether the set of tickets changed. */
    public synchronized boolean forceChunk(ServerLevel level, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (CONTROLLERS.get(id) != this) {
            throw new IllegalArgumentException("Controller " + id + " has not been registered");
        }
        Ticket ticket = new Ticket(owner, chunkKey(chunkX, chunkZ), ticking);
        Set<Ticket> levelTickets = tickets.computeIfAbsent(level, l -> ConcurrentHashMap.newKeySet());
        return add ? levelTickets.add(ticket) : levelTickets.remove(ticket);
    }

    /** True when any registered controller holds a ticket on the chunk in this level. */
    public static boolean isChunkForced(ServerLevel level, int chunkX, int chunkZ) {
        long chunk = chunkKey(chunkX, chunkZ);
        for (TicketController controller : CONTROLLERS.values()) {
            synchronized (controller) {
                Set<Ticket> levelTickets = controller.tickets.get(level);
                if (levelTickets != null && levelTickets.stream().anyMatch(t -> t.chunk() == chunk)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (chunkX & 0xFFFFFFFFL) | (chunkZ & 0xFFFFFFFFL) << 32;
    }

    private record Ticket(UUID owner, long chunk, boolean ticking) {
    }
}
