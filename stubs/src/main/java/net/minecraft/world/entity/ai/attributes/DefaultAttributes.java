// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes: attribute suppliers per entity type (plain, written from the mod's calls).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;

public final class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        // Zombie, skeleton and creeper share this one supplier, so their movement speed is the
        // generic default. In Minecraft each type has its own values, such as 0.23 for zombies and
        // 0.25 for skeletons and creepers.
        AttributeSupplier monster = Monster.createMonsterAttributes().add(Attributes.ATTACK_DAMAGE, 3.0D).build();
        SUPPLIERS.put(EntityType.ZOMBIE, monster);
        SUPPLIERS.put(EntityType.SKELETON, monster);
        SUPPLIERS.put(EntityType.CREEPER, monster);
        SUPPLIERS.put(EntityType.SLIME, Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE, 1.0D).build());
        SUPPLIERS.put(EntityType.VILLAGER, Mob.createMobAttributes().build());
        SUPPLIERS.put(EntityType.WITHER, Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 300.0D).build());
        SUPPLIERS.put(EntityType.ENDER_DRAGON, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 200.0D).build());
        SUPPLIERS.put(EntityType.PLAYER, LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0D).build());
    }

    private DefaultAttributes() {
    }

    @Nullable
    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }

    /** The host's part after EntityAttributeCreationEvent: the suppliers the mods put for their types. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
