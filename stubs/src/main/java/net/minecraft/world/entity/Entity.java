// Stand-in for Minecraft's net.minecraft.world.entity.Entity: an entity in a level (plain, written from the mod's calls).
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public boolean noCulling;
    public boolean blocksBuilding = true;
    public int tickCount;
    public float fallDistance;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public float walkDist;
    public float walkDistO;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean customNameVisible;
    private boolean shiftKeyDown;
    @Nullable
    private Component customName;
    @Nullable
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    @Nullable
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag compound);

    protected abstract void addAdditionalSaveData(CompoundTag compound);

    public EntityType<?> getType() {
        return this.type;
    }

    public Level level() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return this.level.getServer();
    }

    public int getId() {
        return this.id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    // position and rotation

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public Vec3 position() {
        return this.position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.position.x, this.position.y, this.position.z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(this.blockPosition());
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.setPos(x, y, z);
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) {
        this.moveTo(x, y, z, this.yRot, this.xRot);
    }

    public void teleportTo(double x, double y, double z) {
        this.moveTo(x, y, z);
    }

    /**
     * Teleports; into another level (cancelled by EntityTravelToDimensionEvent) a copy of this entity goes, and this
     * one is removed as having changed dimension.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        double tx = relative.contains(RelativeMovement.X) ? this.getX() + x : x;
        double ty = relative.contains(RelativeMovement.Y) ? this.getY() + y : y;
        double tz = relative.contains(RelativeMovement.Z) ? this.getZ() + z : z;
        float tyRot = relative.contains(RelativeMovement.Y_ROT) ? this.yRot + yRot : yRot;
        float txRot = relative.contains(RelativeMovement.X_ROT) ? this.xRot + xRot : xRot;
        if (level != this.level) {
            if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, level.dimension())).isCanceled()) {
                return false;
            }
            return this.changeLevel(level, tx, ty, tz, tyRot, txRot);
        }
        this.moveTo(tx, ty, tz, tyRot, txRot);
        return true;
    }

    /** The move into another level once it is allowed: a copy goes there and this entity is removed. */
    protected boolean changeLevel(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        Entity moved = this.getType().create(level);
        if (moved == null) {
            return false;
        }
        moved.restoreFrom(this);
        moved.moveTo(x, y, z, yRot, xRot);
        moved.setYHeadRot(yRot);
        this.setRemoved(RemovalReason.CHANGED_DIMENSION);
        level.addDuringTeleport(moved);
        return true;
    }

    public void setOldPosAndRot() {
        this.xo = this.getX();
        this.yo = this.getY();
        this.zo = this.getZ();
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Direction getDirection() {
        return Direction.fromYRot(this.yRot);
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        this.setDeltaMovement(this.deltaMovement.add(x, y, z));
        this.hasImpulse = true;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.getX() - x;
        double dy = this.getY() - y;
        double dz = this.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float getBbWidth() {
        return this.type.getWidth();
    }

    public float getBbHeight() {
        return this.type.getHeight();
    }

    public float getEyeHeight() {
        return this.getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.getX(), this.getY() + this.getEyeHeight(), this.getZ());
    }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(this.xRot);
        double yaw = Math.toRadians(-this.yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public AABB getBoundingBox() {
        double half = this.getBbWidth() / 2.0D;
        return new AABB(this.getX() - half, this.getY(), this.getZ() - half,
                this.getX() + half, this.getY() + this.getBbHeight(), this.getZ() + half);
    }

    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    public RegistryAccess registryAccess() {
        return this.level.registryAccess();
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    // ticking and simple motion: gravity, landing on the first non-air block, ground friction

    public void tick() {
        this.baseTick();
        this.applyMotion();
    }

    public void baseTick() {
        this.setOldPosAndRot();
        this.walkDistO = this.walkDist;
        this.tickCount++;
    }

    protected void applyMotion() {
        Vec3 motion = this.deltaMovement;
        if (!this.noGravity && !this.onGround) {
            motion = motion.add(0.0D, -0.08D, 0.0D);
        }
        if (motion.lengthSqr() < 1.0E-10D) {
            this.deltaMovement = Vec3.ZERO;
            return;
        }
        double x = this.getX() + motion.x;
        double y = this.getY() + motion.y;
        double z = this.getZ() + motion.z;
        this.onGround = false;
        if (motion.y < 0.0D) {
            BlockPos below = BlockPos.containing(x, y, z);
            if (!this.level.getBlockState(below).isAir()) {
                y = below.getY() + 1.0D;
                motion = new Vec3(motion.x, 0.0D, motion.z);
                this.onGround = true;
                this.fallDistance = 0.0F;
            } else {
                this.fallDistance -= (float) motion.y;
            }
        }
        this.walkDist += (float) Math.sqrt(motion.x * motion.x + motion.z * motion.z) * 0.6F;
        this.setPos(x, y, z);
        double friction = this.onGround ? 0.6D : 0.98D;
        this.deltaMovement = new Vec3(motion.x * friction, motion.y * 0.98D, motion.z * friction);
    }

    // removal

    public boolean isRemoved() {
        return this.removalReason != null;
    }

    /**
     * Only the first reason is kept, and nothing else happens here. In Minecraft, the level is
     * also told and then drops the entity.
     */
    public void remove(RemovalReason reason) {
        this.setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
    }

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    public boolean isAlive() {
        return !this.isRemoved();
    }

    // riding (nothing rides here)

    public boolean isPassenger() {
        return false;
    }

    public void stopRiding() {
    }

    // combat hooks

    public boolean hurt(DamageSource source, float amount) {
        // Returns true unless the entity is invulnerable or removed, and changes nothing.
        // Minecraft's base Entity.hurt returns false and leaves damage to subclasses, and there
        // some damage sources pass invulnerability.
        return !this.isInvulnerable() && !this.isRemoved();
    }

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    /**
     * Always false, as this stub keeps no fire state. In Minecraft, a burning entity that is not a
     * spectator shows flames.
     */
    public boolean displayFireAnimation() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public void gameEvent(net.minecraft.core.Holder<GameEvent> event) {
    }

    public void sendSystemMessage(Component message) {
    }

    // names and tags

    @Nullable
    public Component getCustomName() {
        return this.customName;
    }

    public void setCustomName(@Nullable Component customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    /**
     * Without a custom name, this gives the literal short type id, where Minecraft gives the
     * type's translatable description.
     */
    public Component getName() {
        return this.customName != null ? this.customName : Component.literal(this.type.toShortString());
    }

    public Set<String> getTags() {
        return this.tags;
    }

    public boolean addTag(String tag) {
        return this.tags.size() < 1024 && this.tags.add(tag);
    }

    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    // saving

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(this.getX(), this.getY(), this.getZ()));
        tag.put("Motion", doubles(this.deltaMovement.x, this.deltaMovement.y, this.deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(this.yRot));
        rotation.add(FloatTag.valueOf(this.xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", this.fallDistance);
        tag.putBoolean("OnGround", this.onGround);
        tag.putBoolean("Invulnerable", this.invulnerable);
        tag.putUUID("UUID", this.uuid);
        if (this.customName != null) {
            tag.putString("CustomName", this.customName.getString());
        }
        if (this.customNameVisible) {
            tag.putBoolean("CustomNameVisible", true);
        }
        if (this.noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (!this.tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : this.tags) {
                list.add(StringTag.valueOf(t));
            }
            tag.put("Tags", list);
        }
        if (this.persistentData != null) {
            tag.put("NeoForgeData", this.persistentData.copy());
        }
        this.addAdditionalSaveData(tag);
        return tag;
    }

    /** Takes over the saved data of the entity this one replaces. */
    public void restoreFrom(Entity entity) {
        this.load(entity.saveWithoutId(new CompoundTag()));
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            this.setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
            this.setOldPosAndRot();
        }
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        if (motion.size() == 3) {
            this.setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        }
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (rotation.size() == 2) {
            this.yRot = rotation.getFloat(0);
            this.xRot = rotation.getFloat(1);
        }
        this.fallDistance = tag.getFloat("FallDistance");
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) {
            this.uuid = tag.getUUID("UUID");
        }
        // The custom name is read back as a plain literal, where Minecraft parses it from JSON
        // text.
        this.customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        this.customNameVisible = tag.getBoolean("CustomNameVisible");
        this.noGravity = tag.getBoolean("NoGravity");
        this.tags.clear();
        ListTag tagList = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < tagList.size(); i++) {
            this.tags.add(tagList.getString(i));
        }
        if (tag.contains("NeoForgeData")) {
            this.persistentData = tag.getCompound("NeoForgeData").copy();
        }
        this.readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[" + this.getName().getString() + ", id=" + this.id
                + ", pos=" + this.position + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
