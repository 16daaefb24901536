// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item with a count and data components (plain, written from the mod's calls).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private static final Codec<Map<DataComponentType<?>, Object>> COMPONENTS_CODEC =
            Codec.dispatchedMap(BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec(), DataComponentType::codecOrThrow);
    /** A non-empty stack as JSON/NBT: {"id": "ns:path", "count": n, "components": {...}}. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.<ItemStack>create(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            COMPONENTS_CODEC.optionalFieldOf("components", Map.of()).forGetter(stack -> stack.components)
    ).apply(instance, (item, count, components) -> new ItemStack(item, count, new LinkedHashMap<>(components))))
            .validate(stack -> stack.isEmpty() ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(stack));
    /**
     * Unlike Minecraft's strict codec, which also rejects invalid component values, this adds no
     * checks to CODEC.
     */
    public static final Codec<ItemStack> STRICT_CODEC = CODEC;
    /** Count as a var-int (0 for empty), then the stack as NBT. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                // Minecraft writes the item and its component patch straight to the buffer, not as
                // NBT, so this wire format differs.
                buffer.writeVarInt(stack.getCount());
                if (!stack.isEmpty()) {
                    buffer.writeNbt((CompoundTag) stack.save(buffer.registryAccess()));
                }
            },
            buffer -> buffer.readVarInt() <= 0 ? EMPTY : parse(buffer.registryAccess(), buffer.readNbt()).orElse(EMPTY));

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, new LinkedHashMap<>());
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    /** NeoForge: an empty hand, or an item that lets a sneak-use reach the block. */
    public boolean doesSneakBypassUse(LevelReader level, BlockPos pos, Player player) {
        return isEmpty() || getItem().doesSneakBypassUse(this, level, pos, player);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    /** The components set on this stack (the stand-in keeps no item defaults, so all of them). */
    public DataComponentPatch getComponentsPatch() {
        return new DataComponentPatch(components);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    /**
     * Only the item's default counts; Minecraft honours a max stack size component on the stack.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    /**
     * Minecraft reads max damage from the stack's components and excludes unbreakable stacks; here
     * only the item's max damage counts.
     */
    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), Math.max(0, getMaxDamage())));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    /**
     * Unlike Minecraft, a custom name component is not shown in place of the item's name.
     */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    /** The tooltip shown for this stack: its name, the item's hover text, then ItemTooltipEvent's listeners' changes. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // Minecraft also adds component lines and, for advanced tooltips, the item id and
        // durability.
        List<Component> lines = new ArrayList<>(List.of(getHoverName()));
        getItem().appendHoverText(this, context, lines, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines));
        return lines;
    }

    public int getBurnTime(@Nullable RecipeType<?> recipeType) {
        // The recipe type is ignored here; NeoForge passes it on when working out the burn time.
        return Items.BURN_TIMES.getOrDefault(getItem(), 0);
    }

    public boolean hasCraftingRemainingItem() {
        return getItem().getCraftingRemainingItem() != null;
    }

    public ItemStack getCraftingRemainingItem() {
        Item remainder = getItem().getCraftingRemainingItem();
        return remainder == null ? EMPTY : new ItemStack(remainder);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value == null ? defaultValue : value;
    }

    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) {
            return null;
        }
        @SuppressWarnings("unchecked")
        T previous = (T) (value == null ? components.remove(type) : components.put(type, value));
        return previous;
    }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        @SuppressWarnings("unchecked")
        T previous = (T) components.remove(type);
        return previous;
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.isEmpty() || second.isEmpty()) {
            return first.isEmpty() && second.isEmpty();
        }
        return first.item == second.item && first.components.equals(second.components);
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    /**
     * The registries argument is unused and plain NbtOps is used; parse also drops errors
     * silently, where Minecraft logs them.
     */
    public Tag save(HolderLookup.Provider registries) {
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(NbtOps.INSTANCE, tag).result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
