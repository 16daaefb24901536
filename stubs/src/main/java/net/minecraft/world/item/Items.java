// Stand-in for Minecraft's net.minecraft.world.item.Items: vanilla items, registered under minecraft: (plain, written from the mod's calls).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /** Furnace burn times in ticks, read by ItemStack.getBurnTime. */
    static final Map<Item, Integer> BURN_TIMES = new HashMap<>();

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * Minecraft's apple carries food properties; this one has none.
     */
    public static final Item APPLE = register("apple", new Item(new Item.Properties()));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    /**
     * A plain Item here; in Minecraft the leather helmet is an ArmorItem built from the leather
     * armor material.
     */
    public static final Item LEATHER_HELMET = register("leather_helmet", new Item(new Item.Properties().durability(55)));
    public static final Item MAGMA_CREAM = register("magma_cream", new Item(new Item.Properties()));
    public static final Item COAL = fuel(register("coal", new Item(new Item.Properties())), 1600);

    private Items() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    private static Item fuel(Item item, int burnTime) {
        BURN_TIMES.put(item, burnTime);
        return item;
    }
}
