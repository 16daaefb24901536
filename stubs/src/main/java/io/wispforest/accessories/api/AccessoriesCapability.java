// Stand-in for Accessories' io.wispforest.accessories.api.AccessoriesCapability: the accessories an entity has equipped.
package io.wispforest.accessories.api;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class AccessoriesCapability {
    private static final Map<UUID, AccessoriesCapability> BY_ENTITY = new ConcurrentHashMap<>();
    private final List<ItemStack> equipped = new CopyOnWriteArrayList<>();

    /** The entity's accessories, created on first use. */
    public static Optional<AccessoriesCapability> getOptionally(LivingEntity entity) {
        return Optional.of(BY_ENTITY.computeIfAbsent(entity.getUUID(), id -> new AccessoriesCapability()));
    }

    /** The stacks worn in accessory slots; add or remove to equip or unequip. */
    public List<ItemStack> getEquipped() {
        return equipped;
    }

    public boolean isEquipped(Predicate<ItemStack> predicate) {
        return equipped.stream().anyMatch(stack -> !stack.isEmpty() && predicate.test(stack));
    }
}
