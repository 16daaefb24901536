// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: an item stack lying in a level (plain, written from the mod's calls).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The item starts here with no motion and no rotation, while Minecraft gives a new item a
     * small random sideways push and an upward push.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        this.setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.pickupDelay > 0 && this.pickupDelay != Short.MAX_VALUE) {
            this.pickupDelay--;
        }
        if (this.item.isEmpty()) {
            this.discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        this.pickupDelay = compound.getShort("PickupDelay");
    }

    /**
     * Only the pickup delay is written here. Minecraft also saves the item stack, age, health and
     * owner.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        compound.putShort("PickupDelay", (short) this.pickupDelay);
    }
}
