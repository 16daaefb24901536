// Stand-in for Minecraft's net.minecraft.world.entity.Mob: a living entity with AI flags, a target and persistence (plain, written from the mod's calls).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    @Nullable
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    /**
     * Returns the group data unchanged and does nothing else, while Minecraft's Mob also gives a
     * random follow-range spawn bonus and may make the mob left-handed.
     */
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData) {
        return spawnGroupData;
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public boolean isNoAi() {
        return this.noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    /** Ticks between ambient sounds; sound is not played here. */
    public int getAmbientSoundInterval() {
        return 80;
    }

    /**
     * The speed is ignored here, while Minecraft stores it and sets the mob's forward movement
     * from it.
     */
    public void setSpeed(float speed) {
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        this.dropChances.put(slot, chance);
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putBoolean("PersistenceRequired", this.persistenceRequired);
        if (this.noAi) {
            tag.putBoolean("NoAI", true);
        }
        return super.saveWithoutId(tag);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        this.noAi = tag.getBoolean("NoAI");
    }
}
