// Stand-in for Goblin Traders's com.mrcrayfish.goblintraders.spawner.GoblinTraderSpawner: spawns one goblin type near players of its dimension (plain, written from the mod's calls).
package com.mrcrayfish.goblintraders.spawner;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import com.mrcrayfish.goblintraders.entity.AbstractGoblinEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class GoblinTraderSpawner {
    private static final Map<EntityType<?>, Registration> REGISTRATIONS = new ConcurrentHashMap<>();
    private static final Map<MinecraftServer, Map<EntityType<?>, GoblinTraderSpawner>> SPAWNERS = new WeakHashMap<>();
    private static final int SPAWN_RANGE = 24;

    private final MinecraftServer server;
    private final EntityType<? extends AbstractGoblinEntity> type;
    private final Registration registration;
    private final RandomSource random;
    private int delay;
    private UUID spawned;

    private GoblinTraderSpawner(MinecraftServer server, EntityType<? extends AbstractGoblinEntity> type, Registration registration) {
        this.server = server;
        this.type = type;
        this.registration = registration;
        // Seeded from the world, so the same world rolls the same spawns.
        this.random = RandomSource.create(server.overworld().getSeed());
        this.delay = registration.data().get().getSpawnDelay();
    }

    private record Registration(ResourceKey<Level> dimension, Supplier<IGoblinData> data) {
    }

    public static void register(EntityType<? extends AbstractGoblinEntity> type, ResourceKey<Level> dimension, Supplier<IGoblinData> data) {
        REGISTRATIONS.put(type, new Registration(dimension, data));
    }

    /** The spawner of a registered type on this server, created on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized Optional<GoblinTraderSpawner> get(MinecraftServer server, EntityType<?> type) {
        Registration registration = REGISTRATIONS.get(type);
        if (registration == null) {
            return Optional.empty();
        }
        return Optional.of(SPAWNERS.computeIfAbsent(server, s -> new ConcurrentHashMap<>()).computeIfAbsent(type,
                t -> new GoblinTraderSpawner(server, (EntityType<? extends AbstractGoblinEntity>) t, registration)));
    }

    /** Counts down; on each attempt spawns a goblin near a random player of the dimension, by chance, unless one is still there. */
    public void serverTick() {
        if (--delay > 0) {
            return;
        }
        IGoblinData data = registration.data().get();
        delay = data.getSpawnInterval();
        ServerLevel level = server.getLevel(registration.dimension());
        if (level == null || (spawned != null && level.getEntity(spawned) != null)) {
            return;
        }
        List<ServerPlayer> players = level.players();
        if (players.isEmpty() || random.nextInt(100) >= data.getSpawnChance()) {
            return;
        }
        ServerPlayer player = players.get(random.nextInt(players.size()));
        BlockPos pos = findSpawnPos(level, player.blockPosition(), data);
        if (pos == null) {
            return;
        }
        AbstractGoblinEntity goblin = type.create(level);
        if (goblin == null) {
            return;
        }
        goblin.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
        goblin.setDespawnDelay(data.getDespawnDelay());
        if (level.addFreshEntity(goblin)) {
            spawned = goblin.getUUID();
        }
    }

    /** An air block over a solid one, in the column of a random spot near the centre and within the data's Y range. */
    private BlockPos findSpawnPos(ServerLevel level, BlockPos center, IGoblinData data) {
        int x = center.getX() + random.nextInt(SPAWN_RANGE * 2 + 1) - SPAWN_RANGE;
        int z = center.getZ() + random.nextInt(SPAWN_RANGE * 2 + 1) - SPAWN_RANGE;
        int top = Math.min(data.getMaxSpawnYLevel(), center.getY() + SPAWN_RANGE);
        int bottom = Math.max(data.getMinSpawnYLevel(), center.getY() - SPAWN_RANGE);
        for (int y = top; y > bottom; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir() && !level.getBlockState(pos.below()).isAir()) {
                return pos;
            }
        }
        return null;
    }
}
