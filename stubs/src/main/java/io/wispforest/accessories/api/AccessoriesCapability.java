// Stand-in for Accessories' io.wispforest.accessories.api.AccessoriesCapability: the accessories an entity has equipped, by slot.
package io.wispforest.accessories.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class AccessoriesCapability {
    private static final Map<UUID, AccessoriesCapability> BY_ENTITY = new ConcurrentHashMap<>();
    private final Map<String, ItemStack> slots = new ConcurrentHashMap<>();

    /** The entity's accessories, created on first use. */
    public static Optional<AccessoriesCapability> getOptionally(LivingEntity entity) {
        return Optional.of(BY_ENTITY.computeIfAbsent(entity.getUUID(), id -> new AccessoriesCapability()));
    }

    /**
     * Puts the stack into the named slot, as the slot screen does: only an item that the slot's item tag
     * accessories:&lt;slot&gt; holds is let in; an empty stack empties the slot.
     */
    public boolean setEquipped(String slot, ItemStack stack) {
        if (stack.isEmpty()) {
            slots.remove(slot);
            return true;
        }
        if (!stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("accessories", slot)))) {
            return false;
        }
        slots.put(slot, stack);
        return true;
    }

    public boolean isEquipped(Predicate<ItemStack> predicate) {
        return slots.values().stream().anyMatch(stack -> !stack.isEmpty() && predicate.test(stack));
    }
}
