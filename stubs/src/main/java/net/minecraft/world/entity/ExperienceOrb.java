// Stand-in for Minecraft's net.minecraft.world.entity.ExperienceOrb: an experience orb in a level (plain, written from the mod's calls).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        this.setPos(x, y, z);
        this.value = value;
    }

    /** Spawns orbs worth the amount in total, split into pieces of at most 10. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int piece = Math.min(amount, 10);
            amount -= piece;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, piece));
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        this.value = compound.getShort("Value");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        compound.putShort("Value", (short) this.value);
    }
}
