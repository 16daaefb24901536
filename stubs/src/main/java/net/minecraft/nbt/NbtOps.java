// Stand-in for Minecraft's net.minecraft.nbt.NbtOps: DynamicOps over NBT tags (plain, written from the callers).
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.io.DataOutput;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    /** The absent value (an end tag); never stored in a compound or list. */
    private static final Tag EMPTY = new Tag() {
        @Override
        public byte getId() {
            return TAG_END;
        }

        @Override
        public Tag copy() {
            return this;
        }

        @Override
        public void write(DataOutput out) {
        }

        @Override
        public String toString() {
            return "END";
        }
    };

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EMPTY;
    }

    @Override
    public Tag createNumeric(Number value) {
        // Keeps the boxed type, so an Integer gives an IntTag and a Long gives a LongTag, whereas
        // Minecraft's NbtOps turns every number into a DoubleTag.
        return switch (value) {
            case Byte b -> ByteTag.valueOf(b);
            case Short s -> ShortTag.valueOf(s);
            case Integer i -> IntTag.valueOf(i);
            case Long l -> LongTag.valueOf(l);
            case Float f -> FloatTag.valueOf(f);
            default -> DoubleTag.valueOf(value.doubleValue());
        };
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        // Always builds a ListTag, whereas Minecraft's NbtOps builds a byte, int or long array tag
        // from elements of that type.
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> map) {
        CompoundTag compound = new CompoundTag();
        map.forEach(compound::put);
        return compound;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return switch (input) {
            case ListTag list -> DataResult.success(list.stream());
            case IntArrayTag array -> DataResult.success(Arrays.stream(array.getAsArray()).mapToObj(IntTag::valueOf));
            case ByteArrayTag array -> DataResult.success(IntStream.range(0, array.getAsArray().length)
                    .mapToObj(i -> ByteTag.valueOf(array.getAsArray()[i])));
            case LongArrayTag array -> DataResult.success(Arrays.stream(array.getAsArray()).mapToObj(LongTag::valueOf));
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (input instanceof CompoundTag compound) {
            Map<String, Tag> map = new LinkedHashMap<>();
            compound.getAllKeys().forEach(key -> map.put(key, compound.get(key)));
            return DataResult.success(map);
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
