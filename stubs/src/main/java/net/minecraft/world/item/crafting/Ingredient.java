// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient: items or item tags a recipe slot accepts (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private static final Codec<Value> VALUE_CODEC = Codec.either(
            RecordCodecBuilder.<Value>create(instance -> instance.group(
                    BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter((Value value) -> value.item)
            ).apply(instance, item -> new Value(item, null))),
            RecordCodecBuilder.<Value>create(instance -> instance.group(
                    TagKey.codec(Registries.ITEM).fieldOf("tag").forGetter((Value value) -> value.tag)
            ).apply(instance, tag -> new Value(null, tag)))
    ).xmap(either -> either.map(value -> value, value -> value), value -> value.item != null ? Either.left(value) : Either.right(value));
    /** One value object or a list of them; an empty list is the empty ingredient. */
    public static final Codec<Ingredient> CODEC = Codec.either(VALUE_CODEC.listOf(), VALUE_CODEC).xmap(
            either -> new Ingredient(either.map(list -> list, List::of)),
            ingredient -> ingredient.values.size() == 1 ? Either.right(ingredient.values.get(0)) : Either.left(ingredient.values));
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(ingredient ->
            ingredient.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(ingredient));
    /** The ingredient as the list of stacks it accepts. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buffer, ingredient) -> {
                ItemStack[] items = ingredient.getItems();
                buffer.writeVarInt(items.length);
                for (ItemStack stack : items) {
                    ItemStack.STREAM_CODEC.encode(buffer, stack);
                }
            },
            buffer -> {
                int size = buffer.readVarInt();
                List<Value> values = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    // Only the item of each decoded stack is kept, so count and components are
                    // lost; Minecraft's ingredient keeps each stack whole.
                    values.add(new Value(ItemStack.STREAM_CODEC.decode(buffer).getItem(), null));
                }
                return new Ingredient(values);
            });

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (isEmpty()) {
            return stack.isEmpty();
        }
        for (Value value : values) {
            if (value.item != null ? stack.is(value.item) : !stack.isEmpty() && stack.is(value.tag)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /**
     * A fresh array is built on every call from the tag's contents at that moment; Minecraft
     * builds it once and reuses it.
     */
    public ItemStack[] getItems() {
        List<ItemStack> stacks = new ArrayList<>();
        for (Value value : values) {
            if (value.item != null) {
                stacks.add(new ItemStack(value.item));
            } else {
                for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(value.tag)) {
                    stacks.add(new ItemStack(holder.value()));
                }
            }
        }
        return stacks.toArray(ItemStack[]::new);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ingredient ingredient && values.equals(ingredient.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    private record Value(@Nullable Item item, @Nullable TagKey<Item> tag) {
    }
}
