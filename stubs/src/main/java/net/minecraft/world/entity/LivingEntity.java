// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with health, attributes, effects, equipment and item use (plain, written from the mod's calls).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Keeps health, attributes, effects, equipment and item-use state for a living entity and advances
 * them each tick; damage passes NeoForge's incoming and post events and may end in die.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<Holder<MobEffect>, Integer> effectEnds = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private float health;
    private boolean dead;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float attackAnim;
    public float oAttackAnim;
    public boolean swinging;
    public int swingTime;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : createLivingAttributes().build());
        this.health = this.getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.LUCK);
    }

    // attributes and health

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return this.attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.getAttribute(attribute);
        // Gives 0 for an attribute the map lacks, where Minecraft throws.
        return instance == null ? 0.0D : instance.getValue();
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (this.getHealth() > 0.0F) {
            this.setHealth(this.getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return this.health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !this.isDeadOrDying();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!super.hurt(source, amount) || this.isDeadOrDying() || this.level().isClientSide()) {
            return false;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) {
            return false;
        }
        float damage = incoming.getAmount();
        if (damage <= 0.0F) {
            return false;
        }
        // Damage comes straight off health, with no armour, absorption or invulnerability time and
        // no LivingDamageEvent.Pre, unlike Minecraft.
        this.setHealth(this.getHealth() - damage);
        this.hurtMarked = true;
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, damage));
        if (this.isDeadOrDying()) {
            this.die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (this.dead || this.isRemoved()) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this)).isCanceled()) {
            if (this.health <= 0.0F) {
                this.health = 1.0F;
            }
            return;
        }
        this.dead = true;
        // Removes the entity at once, where Minecraft lets the death animation play for some ticks
        // first.
        this.remove(RemovalReason.KILLED);
    }

    // effects

    public boolean addEffect(MobEffectInstance effect) {
        // Always replaces any current effect and returns true, while Minecraft merges with the
        // existing instance, checks whether the entity can be affected and posts effect events.
        this.activeEffects.put(effect.getEffect(), effect);
        this.effectEnds.put(effect.getEffect(), this.tickCount + effect.getDuration());
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect);
    }

    private void tickEffects() {
        // Effects end by their stored end tick, and the instances' own durations never count down,
        // unlike Minecraft.
        this.effectEnds.entrySet().removeIf(entry -> {
            boolean expired = entry.getValue() <= this.tickCount;
            if (expired) {
                this.activeEffects.remove(entry.getKey());
            }
            return expired;
        });
    }

    // equipment and hands

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return this.getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemInHand(InteractionHand.OFF_HAND);
    }

    // item use: startUsingItem, one onUseTick per tick, finishUsingItem when the duration runs out

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = this.getItemInHand(hand);
        if (stack.isEmpty() || this.isUsingItem()) {
            return;
        }
        this.useItem = stack;
        this.usedHand = hand;
        this.useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }

    public boolean isUsingItem() {
        return !this.useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return this.useItem;
    }

    public InteractionHand getUsedItemHand() {
        return this.usedHand != null ? this.usedHand : InteractionHand.MAIN_HAND;
    }

    /** The player lets go of the use button before the item's use duration ran out. */
    public void releaseUsingItem() {
        if (this.isUsingItem()) {
            ItemStack stack = this.useItem;
            // Passes the ticks already used, where Minecraft passes the ticks left.
            stack.getItem().releaseUsing(stack, this.level(), this, stack.getItem().getUseDuration(stack, this) - this.useItemRemaining);
        }
        this.stopUsingItem();
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
        this.usedHand = null;
    }

    private void updateUsingItem() {
        if (!this.isUsingItem()) {
            return;
        }
        InteractionHand hand = this.getUsedItemHand();
        if (!ItemStack.isSameItem(this.getItemInHand(hand), this.useItem)) {
            this.stopUsingItem();
            return;
        }
        this.useItem = this.getItemInHand(hand);
        ItemStack stack = this.useItem;
        stack.getItem().onUseTick(this.level(), this, stack, this.useItemRemaining);
        if (!this.isUsingItem()) {
            return;
        }
        if (--this.useItemRemaining <= 0 && !this.level().isClientSide()) {
            ItemStack result = stack.getItem().finishUsingItem(stack, this.level(), this);
            if (result != stack) {
                this.setItemInHand(hand, result);
            }
            this.stopUsingItem();
        }
    }

    // rotation and movement input

    @Override
    public float getYHeadRot() {
        return this.yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    @Override
    public void tick() {
        this.yHeadRotO = this.yHeadRot;
        this.yBodyRotO = this.yBodyRot;
        this.oAttackAnim = this.attackAnim;
        super.tick();
        this.tickEffects();
        this.updateUsingItem();
        // The swing always lasts 6 ticks here, where Minecraft changes its length with haste and
        // mining fatigue.
        if (this.swinging && ++this.swingTime >= 6) {
            this.swinging = false;
            this.swingTime = 0;
        }
        this.attackAnim = this.swinging ? this.swingTime / 6.0F : 0.0F;
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putFloat("Health", this.health);
        return super.saveWithoutId(tag);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.contains("Health")) {
            this.setHealth(tag.getFloat("Health"));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
    }
}
