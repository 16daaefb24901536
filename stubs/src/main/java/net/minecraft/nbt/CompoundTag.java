// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: an NBT map of named tags (plain, written from the mod's calls).
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    /** Any map value converted to and from tags, whatever the ops (JSON or NBT). */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return toTag(ops, input).flatMap(tag -> tag instanceof CompoundTag c
                    ? DataResult.success(c) : DataResult.error(() -> "Not a compound tag: " + tag));
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag value) {
            return DataResult.success(fromTag(ops, value));
        }
    };
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags;

    public CompoundTag() {
        // A LinkedHashMap keeps insertion order, so write and toString list entries in the order
        // they were put; Minecraft's CompoundTag uses a HashMap, whose order is not fixed.
        this(new LinkedHashMap<>());
    }

    protected CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    public Set<String> getAllKeys() {
        // The returned set is read-only in this stub, so removing through it throws
        // UnsupportedOperationException; Minecraft returns the map's own key set, where such a
        // removal deletes the entry from the compound.
        return Collections.unmodifiableSet(tags.keySet());
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Tag put(String key, Tag tag) {
        // A null tag throws NullPointerException here, whereas Minecraft's put throws
        // IllegalArgumentException with this same message.
        return tags.put(key, java.util.Objects.requireNonNull(tag, "Invalid null NBT value with key " + key));
    }

    public void putShort(String key, short value) {
        tags.put(key, ShortTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    /** A UUID as an int array of four (most significant first). */
    public void putUUID(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        int actual = getTagType(key);
        return actual == type || type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte getByte(String key) {
        NumericTag n = number(key);
        return n == null ? 0 : n.getAsByte();
    }

    public short getShort(String key) {
        NumericTag n = number(key);
        return n == null ? 0 : n.getAsShort();
    }

    public int getInt(String key) {
        NumericTag n = number(key);
        return n == null ? 0 : n.getAsInt();
    }

    public long getLong(String key) {
        NumericTag n = number(key);
        return n == null ? 0L : n.getAsLong();
    }

    public float getFloat(String key) {
        NumericTag n = number(key);
        return n == null ? 0.0f : n.getAsFloat();
    }

    public double getDouble(String key) {
        NumericTag n = number(key);
        return n == null ? 0.0 : n.getAsDouble();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.getAsArray() : new int[0];
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag t && t.getAsArray().length == 4;
    }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        }
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    /** Copies every entry of the other tag into this one, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag nested && tags.get(e.getKey()) instanceof CompoundTag mine) {
                mine.merge(nested);
            } else {
                tags.put(e.getKey(), e.getValue().copy());
            }
        }
        return this;
    }

    private static <T> DataResult<Tag> toTag(DynamicOps<T> ops, T input) {
        if (input instanceof Tag tag) {
            return DataResult.success(tag.copy());
        }
        DataResult<Map<String, T>> map = ops.getMap(input);
        if (map.isSuccess()) {
            CompoundTag compound = new CompoundTag();
            for (Map.Entry<String, T> e : map.getOrThrow().entrySet()) {
                DataResult<Tag> value = toTag(ops, e.getValue());
                if (value.isError()) {
                    return value;
                }
                compound.put(e.getKey(), value.getOrThrow());
            }
            return DataResult.success(compound);
        }
        DataResult<java.util.stream.Stream<T>> stream = ops.getStream(input);
        if (stream.isSuccess()) {
            ListTag list = new ListTag();
            for (T element : stream.getOrThrow().toList()) {
                DataResult<Tag> value = toTag(ops, element);
                if (value.isError()) {
                    return value;
                }
                try {
                    list.add(value.getOrThrow());
                } catch (UnsupportedOperationException e) {
                    return DataResult.error(e::getMessage);
                }
            }
            return DataResult.success(list);
        }
        DataResult<Number> number = ops.getNumberValue(input);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            return DataResult.success(switch (n) {
                case Byte b -> ByteTag.valueOf(b);
                case Short s -> ShortTag.valueOf(s);
                case Integer i -> IntTag.valueOf(i);
                case Long l -> LongTag.valueOf(l);
                case Float f -> FloatTag.valueOf(f);
                case Double d -> DoubleTag.valueOf(d);
                default -> n.doubleValue() == n.intValue() && n.toString().indexOf('.') < 0
                        ? IntTag.valueOf(n.intValue()) : DoubleTag.valueOf(n.doubleValue());
            });
        }
        return ops.getStringValue(input).map(StringTag::valueOf);
    }

    private static <T> T fromTag(DynamicOps<T> ops, Tag tag) {
        return switch (tag) {
            case CompoundTag c -> {
                Map<String, T> map = new LinkedHashMap<>();
                c.tags.forEach((k, v) -> map.put(k, fromTag(ops, v)));
                yield ops.createMap(map);
            }
            case ListTag l -> ops.createList(l.stream().map(t -> fromTag(ops, t)));
            case StringTag s -> ops.createString(s.getAsString());
            case ByteTag b -> ops.createByte(b.getAsByte());
            case ShortTag s -> ops.createShort(s.getAsShort());
            case IntTag i -> ops.createInt(i.getAsInt());
            case LongTag l -> ops.createLong(l.getAsLong());
            case FloatTag f -> ops.createFloat(f.getAsFloat());
            case DoubleTag d -> ops.createDouble(d.getAsDouble());
            case ByteArrayTag a -> ops.createList(listOf(a.getAsArray()).stream().map(ops::createByte));
            case IntArrayTag a -> ops.createList(java.util.Arrays.stream(a.getAsArray()).mapToObj(ops::createInt));
            case LongArrayTag a -> ops.createList(java.util.Arrays.stream(a.getAsArray()).mapToObj(ops::createLong));
            default -> ops.empty();
        };
    }

    private static List<Byte> listOf(byte[] bytes) {
        List<Byte> list = new java.util.ArrayList<>(bytes.length);
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            String key = e.getKey();
            sb.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
