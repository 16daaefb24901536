/*
 * A JUnit test that loads the mod through StandinGame.loader and checks its registrations end to
 * end. It walks the public static fields of the registry holder classes by reflection, checks that
 * each goblin entity type has default attributes, then inspects creative tab contents. Partway
 * through it registers one extra item, so the later tab rebuild can differ from the first listing.
 */
package com.obdavik.gymgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import com.obdavik.gymgen.registry.ModBlockEntities;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModEntityTypes;
import com.obdavik.gymgen.registry.ModItems;
import com.obdavik.gymgen.registry.ModMenus;
import com.obdavik.gymgen.registry.ModRecipeSerializers;
import com.obdavik.gymgen.registry.ModRecipeTypes;
import com.obdavik.gymgen.worldgen.GymWorldgenRegistry;

import org.junit.jupiter.api.Test;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import standin.Loader;

class J01ModLoadsTest {
    @Test
    @SuppressWarnings("unchecked")
    void loadsTheModAndRegistersEverything() throws ReflectiveOperationException {
        Loader loader = StandinGame.loader();
        assertInstanceOf(GymGenMod.class, loader.mods.get(GymGenMod.MOD_ID));

        // Every deferred entry is bound and sits in its registry under gymgen:.
        for (Class<?> owner : List.of(ModBlocks.class, ModItems.class, ModBlockEntities.class, ModEntityTypes.class, ModMenus.class,
                ModRecipeTypes.class, ModRecipeSerializers.class, GymWorldgenRegistry.class)) {
            // getFields returns only public fields, inherited ones included; non-static fields and
            // static values that are not DeferredHolders are skipped, so other constants in those
            // classes do not fail the check.
            for (Field field : owner.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof DeferredHolder<?, ?> holder) {
                    ResourceLocation id = holder.getId();
                    Object value = holder.get();
                    assertEquals(GymGenMod.MOD_ID, id.getNamespace());
                    // The value must be the entry registered under that exact id in some built-in
                    // registry; searching every registry avoids naming each holder's registry
                    // type. The raw cast here is why the method suppresses unchecked warnings.
                    assertTrue(BuiltInRegistries.REGISTRY.stream().anyMatch(r -> id.equals(((Registry<Object>) r).getKey(value))), id::toString);
                }
            }
        }

        // The goblins' attributes (capabilities, payloads, ticket controllers and goblin trades show in J06-J19, J43, J50).
        for (var type : ModEntityTypes.dimensionalGoblinTypes()) {
            assertNotNull(DefaultAttributes.getSupplier(type));
        }

        // Creative tabs; the steel ingot is listed only while Mekanism's is not registered.
        assertTrue(contains(loader.tabContents.get(CreativeModeTabs.TOOLS_AND_UTILITIES), ModItems.GYM_COMPASS.get()));
        assertTrue(contains(loader.tabContents.get(CreativeModeTabs.FUNCTIONAL_BLOCKS), ModBlocks.DIMENSIONAL_ESSENCE_PROCESSOR_ITEM.get()));
        // This check reads the stored tab contents, gathered before the extra item below is
        // registered.
        assertTrue(contains(loader.tabContents.get(CreativeModeTabs.INGREDIENTS), ModItems.STEEL_INGOT.get()));
        // The assertion after this must call buildCreativeTabs, because the stored contents were
        // collected before this id existed.
        Registry.register(BuiltInRegistries.ITEM, "mekanism:ingot_steel", new Item(new Item.Properties()));
        assertFalse(contains(loader.buildCreativeTabs().get(CreativeModeTabs.INGREDIENTS), ModItems.STEEL_INGOT.get()));
    }

    private static boolean contains(List<ItemStack> stacks, Item item) {
        return stacks.stream().anyMatch(stack -> stack.is(item));
    }
}
