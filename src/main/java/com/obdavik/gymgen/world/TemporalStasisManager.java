/*
 * Runs a server-side time stop around a player. `activate` records a field under the owner's UUID,
 * gives the owner speed and jump, tells nearby clients, and plays a sound and a particle burst.
 * While a field covers a non-player entity, that entity's tick is cancelled and it is held in
 * place. Each server tick counts the fields down and drops any whose owner is gone, dead, expired
 * or in another dimension. It also re-pins each frozen entity and thaws it once no field covers
 * it. The two static maps are the shared state, and the event handlers stop the field's owner from
 * acting on blocks, items or other entities.
 */
package com.obdavik.gymgen.world;

import com.obdavik.gymgen.network.SyncTemporalStasisPayload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class TemporalStasisManager {
    /**
     * Dust particle options built once from packed colours through `dust`. The second argument is
     * the particle scale.
     */
    private static final DustParticleOptions STASIS_BLUE = dust(0x6FCBFF, 0.72F);
    private static final DustParticleOptions STASIS_WHITE = dust(0xF2FBFF, 0.62F);
    private static final DustParticleOptions STASIS_DEEP_BLUE = dust(0x347DFF, 0.58F);
    /**
     * Added to the field's duration for the owner's speed and jump effects. With a 200-tick field
     * they last 210 ticks, outliving the field's own countdown by 10 ticks.
     */
    private static final int STASIS_PLAYER_EFFECT_PADDING_TICKS = 10;
    // The flags from before the freeze, kept on the entity itself so that one saved while frozen
    // (its chunk unloaded or the server stopped) gets them back when it loads again.
    private static final String PRE_FREEZE_FLAGS_KEY = "gymgen_stasis_pre_freeze";

    /**
     * Keyed by owner UUID, so a player has at most one field, and a new activation replaces the
     * old one and restarts its countdown. A key's presence alone is what blocks the owner's
     * interactions.
     */
    private static final Map<UUID, ActiveStasis> ACTIVE_STASIS = new HashMap<>();
    /**
     * Keyed by entity UUID. An entry means the entity is currently held, and its value is the
     * snapshot taken the first time it froze. Entries leave when the entity thaws or can no longer
     * be found.
     */
    private static final Map<UUID, FrozenEntityState> FROZEN_ENTITIES = new HashMap<>();

    private TemporalStasisManager() {
    }

    /**
     * The field is centred on the owner's current position every tick, not on where it was
     * activated. Only the sync payload carries the activation position.
     */
    public static void activate(ServerLevel level, ServerPlayer owner, int radius, int durationTicks) {
        ACTIVE_STASIS.put(owner.getUUID(), new ActiveStasis(owner.getUUID(), level.dimension(), radius, durationTicks));
        owner.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, durationTicks + STASIS_PLAYER_EFFECT_PADDING_TICKS, 0, false, true));
        owner.addEffect(new MobEffectInstance(MobEffects.JUMP, durationTicks + STASIS_PLAYER_EFFECT_PADDING_TICKS, 0, false, true));
        // The sync range is at least 96 blocks and grows with large fields. For example, radius 20
        // gives max(96, 84) = 96, while radius 40 gives 104.
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                owner.getX(),
                owner.getY(),
                owner.getZ(),
                Math.max(96.0, radius + 64.0),
                new SyncTemporalStasisPayload(owner.getUUID(), owner.getX(), owner.getY(), owner.getZ(), radius, durationTicks)
        );
        level.playSound(null, owner.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.75F, 1.65F);
        spawnActivationBurst(level, owner.position(), radius);
    }

    public static boolean isPlayerInStasis(Player player) {
        return ACTIVE_STASIS.containsKey(player.getUUID());
    }

    /**
     * Fields are counted down before frozen entities are checked. A field that expires this tick
     * is therefore already gone, and the entities it held thaw in the same tick.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        tickActiveStasis(server);
        tickFrozenEntities(server);
    }

    /**
     * Players are skipped, so neither the owner nor anyone else is ever frozen. A covered entity
     * runs through `freezeEntity` on every one of its ticks, and cancelling the event stops its
     * normal update for that tick.
     */
    public static void onEntityTick(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide() || entity instanceof Player) {
            return;
        }
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        if (coveringStasis(level, entity.position()) == null) {
            return;
        }

        freezeEntity(level, entity);
        event.setCanceled(true);
    }

    /**
     * An entity that loads still carrying its pre-freeze flags was saved while frozen and is no
     * longer tracked, so it thaws here. If a field still covers it, the next entity tick freezes
     * it again.
     */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        // A UUID still in the map is handled by `tickFrozenEntities` instead. An entity without
        // the tag was never saved while frozen, so nothing needs undoing.
        if (event.getLevel().isClientSide() || FROZEN_ENTITIES.containsKey(entity.getUUID())
                || !entity.getPersistentData().contains(PRE_FREEZE_FLAGS_KEY)) {
            return;
        }
        // The in-memory snapshot no longer exists here, so only the two flags kept on the entity
        // can be restored. Velocity and fall distance stay as they were saved.
        CompoundTag preFreezeFlags = entity.getPersistentData().getCompound(PRE_FREEZE_FLAGS_KEY);
        if (entity instanceof Mob mob) {
            mob.setNoAi(preFreezeFlags.getBoolean("NoAI"));
        }
        entity.setNoGravity(preFreezeFlags.getBoolean("NoGravity"));
        entity.getPersistentData().remove(PRE_FREEZE_FLAGS_KEY);
    }

    /**
     * Denying both block use and item use, then cancelling, stops a left click on a block from
     * doing anything while the player's field is up.
     */
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!isPlayerInStasis(event.getEntity())) {
            return;
        }
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);
        event.setCanceled(true);
    }

    /**
     * Same treatment as left clicks, so the owner can neither open or use a block nor use the held
     * item on it.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!isPlayerInStasis(event.getEntity())) {
            return;
        }
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);
        event.setCanceled(true);
    }

    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (isPlayerInStasis(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Together with the place, attack and damage handlers below, this keeps the owner from
     * changing the world or hurting anything while the field lasts.
     */
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (isPlayerInStasis(event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof Player player && isPlayerInStasis(player)) {
            event.setCanceled(true);
        }
    }

    public static void onAttackEntity(AttackEntityEvent event) {
        if (isPlayerInStasis(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Checks the entity the damage is credited to, so damage the owner causes is cancelled even
     * when something else delivers it.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof Player player && isPlayerInStasis(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Ends the field at once rather than waiting for the dimension check in `tickActiveStasis`.
     * The entities it held thaw on the next server tick.
     */
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        clearPlayerStasis(event.getEntity().getUUID());
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        clearPlayerStasis(event.getEntity().getUUID());
    }

    /**
     * Clears the field even if the owner respawns in the same dimension, so it never outlives a
     * death.
     */
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        clearPlayerStasis(event.getEntity().getUUID());
    }

    /**
     * Removal goes through the iterator because entries are dropped mid-loop. A field with
     * `remainingTicks` 3 shows particles on three ticks, counting down 3, 2, 1, and is removed
     * with the deactivate sound on the fourth tick. A duration of zero or less is removed on the
     * first tick without particles.
     */
    private static void tickActiveStasis(MinecraftServer server) {
        Iterator<ActiveStasis> iterator = ACTIVE_STASIS.values().iterator();
        while (iterator.hasNext()) {
            ActiveStasis stasis = iterator.next();
            ServerPlayer owner = server.getPlayerList().getPlayer(stasis.ownerId());
            if (owner == null || !owner.isAlive() || !owner.level().dimension().equals(stasis.dimension())) {
                iterator.remove();
                continue;
            }
            if (stasis.remainingTicks() <= 0) {
                owner.serverLevel().playSound(null, owner.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.55F, 1.80F);
                iterator.remove();
                continue;
            }

            spawnStasisSpaceParticles(owner.serverLevel(), owner, stasis);
            stasis.tick();
        }
    }

    private static void tickFrozenEntities(MinecraftServer server) {
        Iterator<FrozenEntityState> iterator = FROZEN_ENTITIES.values().iterator();
        while (iterator.hasNext()) {
            FrozenEntityState state = iterator.next();
            Entity entity = resolveEntity(server, state);
            // Entities that are gone are dropped without restoring anything here. One that was
            // only unloaded thaws in onEntityJoinLevel when it loads again.
            if (entity == null || entity.isRemoved()) {
                iterator.remove();
                continue;
            }

            // The cast holds because `resolveEntity` only looks entities up in server levels.
            if (coveringStasis((ServerLevel) entity.level(), entity.position()) == null) {
                restoreEntity(entity, state);
                iterator.remove();
                continue;
            }

            // Pinned again every tick because the entity's own tick is cancelled, yet other code
            // can still move or rotate it. Particles appear on every sixth server tick.
            pinFrozenEntity(entity, state);
            if (server.getTickCount() % 6 == 0 && entity.level() instanceof ServerLevel level) {
                spawnFrozenEntityParticles(level, entity);
            }
        }
    }

    private static void clearPlayerStasis(UUID ownerId) {
        ACTIVE_STASIS.remove(ownerId);
    }

    /**
     * `computeIfAbsent` captures state only on the first freeze. Later calls keep that snapshot,
     * so `restoreEntity` later gets the real pre-freeze values and not the NoAI and no-gravity
     * values forced below.
     */
    private static void freezeEntity(ServerLevel level, Entity entity) {
        FROZEN_ENTITIES.computeIfAbsent(entity.getUUID(), id -> {
            boolean mobNoAi = entity instanceof Mob mob && mob.isNoAi();
            SlimeSnapshot slimeSnapshot = SlimeSnapshot.capture(entity);
            FrozenEntityState frozenState = new FrozenEntityState(
                    id,
                    level.dimension(),
                    entity.position(),
                    entity.getDeltaMovement(),
                    entity.isNoGravity(),
                    entity.fallDistance,
                    mobNoAi,
                    entity.getYRot(),
                    entity.getXRot(),
                    entity instanceof LivingEntity living ? living.getYHeadRot() : entity.getYRot(),
                    entity instanceof LivingEntity living ? living.yBodyRot : entity.getYRot(),
                    entity instanceof LivingEntity living ? living.attackAnim : 0.0F,
                    entity instanceof LivingEntity living && living.swinging,
                    entity instanceof LivingEntity living ? living.swingTime : 0,
                    entity.walkDist,
                    slimeSnapshot.targetSquish(),
                    slimeSnapshot.squish(),
                    slimeSnapshot.oSquish(),
                    entity.tickCount
            );
            // The flags are read before they are overwritten, so they hold the original values.
            // They are stored on the entity so that `onEntityJoinLevel` can undo the freeze after
            // a save.
            CompoundTag preFreezeFlags = new CompoundTag();
            preFreezeFlags.putBoolean("NoAI", mobNoAi);
            preFreezeFlags.putBoolean("NoGravity", entity.isNoGravity());
            entity.getPersistentData().put(PRE_FREEZE_FLAGS_KEY, preFreezeFlags);
            if (entity instanceof Mob mob) {
                mob.setNoAi(true);
            }
            entity.setNoGravity(true);
            entity.setDeltaMovement(Vec3.ZERO);
            entity.fallDistance = 0.0F;
            return frozenState;
        });

        // Pinning at once means the entity is already held on the tick it is first caught, not
        // only from the next server tick.
        FrozenEntityState state = FROZEN_ENTITIES.get(entity.getUUID());
        if (state != null) {
            pinFrozenEntity(entity, state);
        }
    }

    /**
     * Teleports only when the entity has drifted more than 1.0E-4 blocks, since 1.0E-8 is that
     * distance squared. Setting old position and rotation to the current ones, and copying the
     * captured values into both the current and previous rotation, walk and animation fields,
     * leaves no change between ticks.
     */
    private static void pinFrozenEntity(Entity entity, FrozenEntityState state) {
        if (entity.position().distanceToSqr(state.position()) > 1.0E-8D) {
            entity.teleportTo(state.position().x, state.position().y, state.position().z);
        }
        entity.setYRot(state.yRot());
        entity.setXRot(state.xRot());
        // Must follow the rotation setters so the previous-tick values match the pinned rotation.
        entity.setOldPosAndRot();
        entity.tickCount = state.tickCount();
        entity.setDeltaMovement(Vec3.ZERO);
        entity.setNoGravity(true);
        entity.fallDistance = 0.0F;
        entity.walkDist = state.walkDist();
        entity.walkDistO = state.walkDist();
        entity.hasImpulse = false;
        entity.hurtMarked = false;

        if (entity instanceof LivingEntity livingEntity) {
            livingEntity.setYHeadRot(state.yHeadRot());
            livingEntity.setYBodyRot(state.yBodyRot());
            livingEntity.yHeadRotO = state.yHeadRot();
            livingEntity.yBodyRotO = state.yBodyRot();
            livingEntity.attackAnim = state.attackAnim();
            livingEntity.oAttackAnim = state.attackAnim();
            livingEntity.swinging = state.swinging();
            livingEntity.swingTime = state.swingTime();
            livingEntity.xxa = 0.0F;
            livingEntity.yya = 0.0F;
            livingEntity.zza = 0.0F;
            livingEntity.setJumping(false);
            // A walk animation speed of zero, then an update with zero movement, holds the limb
            // swing where it stands.
            livingEntity.walkAnimation.setSpeed(0.0F);
            livingEntity.walkAnimation.update(0.0F, 1.0F);
        }

        if (entity instanceof Mob mob) {
            mob.setNoAi(true);
            mob.setSpeed(0.0F);
        }

        if (entity instanceof Slime slime) {
            slime.targetSquish = state.slimeTargetSquish();
            slime.squish = state.slimeSquish();
            slime.oSquish = state.slimeOSquish();
        }
    }

    /**
     * Position and rotation are not restored, so the entity resumes from where it was pinned. It
     * gets back its saved velocity, fall distance and flags, and the tag is removed so a later
     * load does not thaw it twice.
     */
    private static void restoreEntity(Entity entity, FrozenEntityState state) {
        if (entity instanceof Mob mob) {
            mob.setNoAi(state.mobNoAi());
        }
        entity.setNoGravity(state.noGravity());
        entity.setDeltaMovement(state.deltaMovement());
        entity.fallDistance = state.fallDistance();
        entity.getPersistentData().remove(PRE_FREEZE_FLAGS_KEY);
    }

    /**
     * Returns null when the dimension is not loaded or the entity is not loaded in it. The caller
     * treats both as gone.
     */
    private static Entity resolveEntity(MinecraftServer server, FrozenEntityState state) {
        ServerLevel level = server.getLevel(state.dimension());
        return level == null ? null : level.getEntity(state.entityId());
    }

    /**
     * Returns the first matching field in map iteration order. The test compares squared
     * distances: radius 8 gives 64, and a point 6 blocks east and 5 north of the owner's feet
     * gives 36 + 25 = 61, so it is covered. An owner who is missing, dead or in another level
     * covers nothing.
     */
    private static ActiveStasis coveringStasis(ServerLevel level, Vec3 position) {
        for (ActiveStasis stasis : ACTIVE_STASIS.values()) {
            if (!stasis.dimension().equals(level.dimension())) {
                continue;
            }
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(stasis.ownerId());
            if (owner == null || !owner.isAlive() || owner.serverLevel() != level) {
                continue;
            }
            if (owner.position().distanceToSqr(position) <= stasis.radius() * stasis.radius()) {
                return stasis;
            }
        }
        return null;
    }

    /**
     * Two puffs at chest height, then a ring of 18 points at the field's radius, spaced 2π/18 (20
     * degrees) apart, outlining the field's edge.
     */
    private static void spawnActivationBurst(ServerLevel level, Vec3 center, int radius) {
        level.sendParticles(STASIS_WHITE,
                center.x,
                center.y + 1.0D,
                center.z,
                40,
                1.0D,
                0.80D,
                1.0D,
                0.02D);
        level.sendParticles(ParticleTypes.END_ROD,
                center.x,
                center.y + 1.0D,
                center.z,
                28,
                1.2D,
                0.90D,
                1.2D,
                0.025D);
        for (int i = 0; i < 18; i++) {
            double angle = (Math.PI * 2.0D * i) / 18.0D;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            level.sendParticles(STASIS_BLUE, x, center.y + 1.0D, z, 2, 0.12D, 0.25D, 0.12D, 0.0D);
        }
    }

    /**
     * On every second owner tick, 14 random points in the field are lit, with height scaled by
     * 0.65 and raised one block. Each point is a coin flip between dust and an end rod. On every
     * fourth tick, an afterimage is added.
     */
    private static void spawnStasisSpaceParticles(ServerLevel level, ServerPlayer owner, ActiveStasis stasis) {
        RandomSource random = level.random;
        if (owner.tickCount % 2 == 0) {
            for (int i = 0; i < 14; i++) {
                Vec3 offset = randomPointInSphere(random, stasis.radius());
                double x = owner.getX() + offset.x;
                double y = owner.getY() + 1.0D + offset.y * 0.65D;
                double z = owner.getZ() + offset.z;
                if (random.nextBoolean()) {
                    level.sendParticles(random.nextBoolean() ? STASIS_BLUE : STASIS_WHITE, x, y, z, 1, 0.012D, 0.012D, 0.012D, 0.0D);
                } else {
                    level.sendParticles(ParticleTypes.END_ROD, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }
        }

        if (owner.tickCount % 4 == 0) {
            spawnPlayerAfterimageParticles(level, owner);
        }
    }

    /**
     * For yaw 0, `backX` is 0 and `backZ` is -1, the opposite of the direction the player faces.
     * The three layers sit 0.45, 0.83 and 1.21 blocks behind at heights 0.25, 0.73 and 1.21,
     * alternating deep blue, white and deep blue.
     */
    private static void spawnPlayerAfterimageParticles(ServerLevel level, ServerPlayer owner) {
        double yaw = Math.toRadians(owner.getYRot());
        double backX = Math.sin(yaw);
        double backZ = -Math.cos(yaw);
        for (int layer = 0; layer < 3; layer++) {
            double distance = 0.45D + layer * 0.38D;
            double x = owner.getX() + backX * distance;
            double z = owner.getZ() + backZ * distance;
            double y = owner.getY() + 0.25D + layer * 0.48D;
            level.sendParticles(layer % 2 == 0 ? STASIS_DEEP_BLUE : STASIS_WHITE, x, y, z, 3, 0.18D, 0.18D, 0.18D, 0.0D);
        }
    }

    /**
     * Both puffs are spread in proportion to the entity's bounding box, so large and small mobs
     * get a matching glow.
     */
    private static void spawnFrozenEntityParticles(ServerLevel level, Entity entity) {
        level.sendParticles(STASIS_WHITE,
                entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.55D,
                entity.getZ(),
                2,
                entity.getBbWidth() * 0.35D,
                entity.getBbHeight() * 0.30D,
                entity.getBbWidth() * 0.35D,
                0.0D);
        level.sendParticles(STASIS_BLUE,
                entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.45D,
                entity.getZ(),
                2,
                entity.getBbWidth() * 0.25D,
                entity.getBbHeight() * 0.25D,
                entity.getBbWidth() * 0.25D,
                0.0D);
    }

    /**
     * Rejection sampling picks points in the cube from -1 to 1 until one lies in the unit ball,
     * then scales it by the radius. This gives a uniform spread through the volume, with about 1.9
     * tries on average (6/π).
     */
    private static Vec3 randomPointInSphere(RandomSource random, double radius) {
        double x;
        double y;
        double z;
        do {
            x = random.nextDouble() * 2.0D - 1.0D;
            y = random.nextDouble() * 2.0D - 1.0D;
            z = random.nextDouble() * 2.0D - 1.0D;
        } while (x * x + y * y + z * z > 1.0D);
        return new Vec3(x * radius, y * radius, z * radius);
    }

    /**
     * Splits a packed 0xRRGGBB value into channels from 0 to 1. For example, 0xFF8000 gives red
     * 255/255 = 1.0, green 128/255 ≈ 0.502 and blue 0.0.
     */
    private static DustParticleOptions dust(int rgb, float scale) {
        float red = ((rgb >> 16) & 255) / 255.0F;
        float green = ((rgb >> 8) & 255) / 255.0F;
        float blue = (rgb & 255) / 255.0F;
        return new DustParticleOptions(new Vector3f(red, green, blue), scale);
    }

    private static ResourceKey<Level> dimensionKey(String id) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id));
    }

    /**
     * A mutable class rather than a record, because `tick` lowers the remaining count in place
     * each server tick.
     */
    private static final class ActiveStasis {
        private final UUID ownerId;
        private final ResourceKey<Level> dimension;
        private final int radius;
        private int remainingTicks;

        private ActiveStasis(UUID ownerId, ResourceKey<Level> dimension, int radius, int remainingTicks) {
            this.ownerId = ownerId;
            this.dimension = dimension;
            this.radius = radius;
            this.remainingTicks = remainingTicks;
        }

        private UUID ownerId() {
            return ownerId;
        }

        private ResourceKey<Level> dimension() {
            return dimension;
        }

        private int radius() {
            return radius;
        }

        private int remainingTicks() {
            return remainingTicks;
        }

        private void tick() {
            remainingTicks--;
        }
    }

    /**
     * The pinning fields (position, rotations, swing, walk distance, slime values, tickCount) are
     * reapplied every tick by `pinFrozenEntity`. The flags, velocity and fall distance are used
     * only by `restoreEntity` when the entity thaws.
     */
    private record FrozenEntityState(
            UUID entityId,
            ResourceKey<Level> dimension,
            Vec3 position,
            Vec3 deltaMovement,
            boolean noGravity,
            float fallDistance,
            boolean mobNoAi,
            float yRot,
            float xRot,
            float yHeadRot,
            float yBodyRot,
            float attackAnim,
            boolean swinging,
            int swingTime,
            float walkDist,
            float slimeTargetSquish,
            float slimeSquish,
            float slimeOSquish,
            int tickCount
    ) {
    }

    /**
     * Non-slimes get zeros, which are never applied because `pinFrozenEntity` writes these values
     * back only to slimes.
     */
    private record SlimeSnapshot(float targetSquish, float squish, float oSquish) {
        private static SlimeSnapshot capture(Entity entity) {
            if (entity instanceof Slime slime) {
                return new SlimeSnapshot(slime.targetSquish, slime.squish, slime.oSquish);
            }
            return new SlimeSnapshot(0.0F, 0.0F, 0.0F);
        }
    }
}
