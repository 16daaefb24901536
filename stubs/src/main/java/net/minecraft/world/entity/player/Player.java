// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a player with inventory, abilities, cooldowns, menus and received messages (plain, written from the mod's calls).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    /** Chat and system messages this player received, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    /** Messages shown above this player's hotbar (overlay), oldest first. */
    public final List<Component> overlayMessages = new ArrayList<>();

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.setUUID(uuid);
        this.name = name;
        this.inventoryMenu = new InventoryMenu(this.inventory, !level.isClientSide(), this);
        this.containerMenu = this.inventoryMenu;
    }

    public String getScoreboardName() {
        return this.name;
    }

    @Override
    public Component getName() {
        return Component.literal(this.name);
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    public boolean isCreative() {
        return this.abilities.instabuild;
    }

    public boolean isSecondaryUseActive() {
        return this.isShiftKeyDown();
    }

    public float getLuck() {
        return (float) this.getAttributeValue(Attributes.LUCK);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.inventory.getSelected();
            case OFFHAND -> this.inventory.offhand.get(0);
            default -> this.inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> this.inventory.items.set(this.inventory.selected, stack);
            case OFFHAND -> this.inventory.offhand.set(0, stack);
            default -> this.inventory.armor.set(slot.getIndex(), stack);
        }
    }

    public boolean addItem(ItemStack stack) {
        return this.inventory.add(stack);
    }

    /** Throws the stack into the level in front of the player. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // The motion is exactly 0.3 along the look vector with no random spread, and
        // includeThrowerName is ignored. In Minecraft, true records the player as the item's
        // thrower.
        ItemEntity entity = new ItemEntity(this.level(), this.getX(), this.getEyePosition().y - 0.3D, this.getZ(), stack);
        entity.setPickUpDelay(40);
        entity.setDeltaMovement(this.getLookAngle().scale(0.3D));
        this.level().addFreshEntity(entity);
        return entity;
    }

    /** A left-click on an entity: AttackEntityEvent, then a player-attack hit with the attack damage. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this)).isCanceled() || !target.isAttackable()) {
            return;
        }
        // The damage is the bare attack-damage attribute here. Minecraft also scales it by the
        // attack cooldown and adds critical hits, sweeping, knockback and enchantment bonuses.
        target.hurt(this.level().damageSources().playerAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
        this.swinging = true;
        this.swingTime = 0;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        (overlay ? this.overlayMessages : this.messages).add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        this.messages.add(message);
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        this.inventory.tick();
        this.cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** Players are moved by their owner (client input, teleports), not by server-side physics; on ground as the client reports: standing on a block. */
    @Override
    protected void applyMotion() {
        this.setOnGround(!this.level().getBlockState(BlockPos.containing(this.getX(), this.getY() - 0.01D, this.getZ())).isAir());
    }
}
