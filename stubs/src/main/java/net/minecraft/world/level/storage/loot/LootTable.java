// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable: pools of weighted item entries that really roll (plain, written from the mod's calls).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Reads the vanilla loot table JSON subset: pools with rolls/bonus_rolls, "minecraft:item" and "minecraft:empty"
 * entries with weights, the "minecraft:set_count" function and the "minecraft:random_chance" condition. Numbers are
 * constants or {min, max} uniform ranges. Unknown functions and conditions are ignored, unknown items skipped.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private static final Codec<Range> RANGE_CODEC = Codec.either(Codec.FLOAT,
            RecordCodecBuilder.<Range>create(instance -> instance.group(
                    Codec.FLOAT.optionalFieldOf("value").forGetter(range -> Optional.empty()),
                    Codec.FLOAT.optionalFieldOf("min", 0.0F).forGetter(Range::min),
                    Codec.FLOAT.optionalFieldOf("max", 0.0F).forGetter(Range::max)
            ).apply(instance, (value, min, max) -> value.map(v -> new Range(v, v)).orElse(new Range(min, max)))))
            .xmap(either -> either.map(value -> new Range(value, value), range -> range), Either::right);
    private static final Codec<Modifier> MODIFIER_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("function", "").forGetter(Modifier::function),
            Codec.STRING.optionalFieldOf("condition", "").forGetter(Modifier::condition),
            RANGE_CODEC.optionalFieldOf("count").forGetter(Modifier::count),
            Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Modifier::chance)
    ).apply(instance, Modifier::new));
    private static final Codec<Entry> ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("type").forGetter(Entry::type),
            ResourceLocation.CODEC.optionalFieldOf("name").forGetter(Entry::name),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(Entry::weight),
            MODIFIER_CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(Entry::functions),
            MODIFIER_CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(Entry::conditions)
    ).apply(instance, Entry::new));
    private static final Codec<Pool> POOL_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RANGE_CODEC.fieldOf("rolls").forGetter(Pool::rolls),
            Codec.FLOAT.optionalFieldOf("bonus_rolls", 0.0F).forGetter(Pool::bonusRolls),
            ENTRY_CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(Pool::entries),
            MODIFIER_CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(Pool::conditions)
    ).apply(instance, Pool::new));
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            POOL_CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter((LootTable table) -> table.pools)
    ).apply(instance, LootTable::new));

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = List.copyOf(pools);
    }

    /** Hands every stack to the output, split into stacks no larger than the item's maximum. */
    public static Consumer<ItemStack> createStackSplitter(ServerLevel level, Consumer<ItemStack> output) {
        // The level is ignored here; in Minecraft the splitter first drops stacks whose item is
        // not enabled in the level and hands out copies instead of splitting the given stack.
        return stack -> {
            while (stack.getCount() > stack.getMaxStackSize()) {
                output.accept(stack.split(stack.getMaxStackSize()));
            }
            output.accept(stack);
        };
    }

    /**
     * Stacks reach the output unsplit here, so a set_count above the maximum arrives as one stack;
     * Minecraft's version routes every stack through createStackSplitter.
     */
    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        RandomSource random = params.getLevel().getRandom();
        for (Pool pool : pools) {
            if (!passes(pool.conditions(), random)) {
                continue;
            }
            int rolls = pool.rolls().roll(random) + (int) Math.floor(pool.bonusRolls() * params.getLuck());
            for (int i = 0; i < rolls; i++) {
                rollEntry(pool, random, output);
            }
        }
    }

    private static void rollEntry(Pool pool, RandomSource random, Consumer<ItemStack> output) {
        List<Entry> candidates = new ArrayList<>();
        int totalWeight = 0;
        // Only the weight is read; Minecraft also adds quality times luck to each entry's weight.
        for (Entry entry : pool.entries()) {
            if (entry.weight() > 0 && passes(entry.conditions(), random)) {
                candidates.add(entry);
                totalWeight += entry.weight();
            }
        }
        if (totalWeight <= 0) {
            return;
        }
        int pick = random.nextInt(totalWeight);
        for (Entry entry : candidates) {
            pick -= entry.weight();
            if (pick < 0) {
                entry.create(random).ifPresent(output);
                return;
            }
        }
    }

    private static boolean passes(List<Modifier> conditions, RandomSource random) {
        for (Modifier condition : conditions) {
            if (id(condition.condition()).equals("random_chance") && random.nextFloat() >= condition.chance()) {
                return false;
            }
        }
        return true;
    }

    private static String id(String name) {
        return name.startsWith("minecraft:") ? name.substring("minecraft:".length()) : name;
    }

    private record Range(float min, float max) {
        int roll(RandomSource random) {
            // Rounding a continuous draw differs from Minecraft's uniform provider, which picks
            // each integer from min to max with equal odds: for {1, 3} this gives 1 and 3 a
            // quarter each and 2 a half.
            float value = max > min ? min + random.nextFloat() * (max - min) : min;
            return Math.round(value);
        }
    }

    private record Modifier(String function, String condition, Optional<Range> count, float chance) {
    }

    private record Entry(String type, Optional<ResourceLocation> name, int weight, List<Modifier> functions, List<Modifier> conditions) {
        Optional<ItemStack> create(RandomSource random) {
            if (!id(type).equals("item") || name.isEmpty()) {
                return Optional.empty();
            }
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(name.get());
            if (item.isEmpty()) {
                return Optional.empty();
            }
            ItemStack stack = new ItemStack(item.get());
            for (Modifier function : functions) {
                if (id(function.function()).equals("set_count") && function.count().isPresent()) {
                    stack.setCount(function.count().get().roll(random));
                }
            }
            return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
        }
    }

    private record Pool(Range rolls, float bonusRolls, List<Entry> entries, List<Modifier> conditions) {
    }
}
