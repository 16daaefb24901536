// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: reads and writes NBT in its binary form (reading also gzip-compressed) (plain, written from the mod's calls).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        // Leaves the given stream open after reading, whereas Minecraft's readCompressed closes
        // the decompressing stream, and with it the stream passed in, once the tag is read.
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), accounter);
    }

    /** A named root tag, which must be a compound. */
    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        if (type == Tag.TAG_END) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        if (readTag(in, type, accounter, 0) instanceof CompoundTag compound) {
            return compound;
        }
        throw new IOException("Root tag must be a named compound tag");
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    private static Tag readTag(DataInput in, byte type, NbtAccounter accounter, int depth) throws IOException {
        accounter.checkDepth(depth);
        switch (type) {
            case Tag.TAG_BYTE -> { accounter.accountBytes(9); return ByteTag.valueOf(in.readByte()); }
            case Tag.TAG_SHORT -> { accounter.accountBytes(10); return ShortTag.valueOf(in.readShort()); }
            case Tag.TAG_INT -> { accounter.accountBytes(12); return IntTag.valueOf(in.readInt()); }
            case Tag.TAG_LONG -> { accounter.accountBytes(16); return LongTag.valueOf(in.readLong()); }
            case Tag.TAG_FLOAT -> { accounter.accountBytes(12); return FloatTag.valueOf(in.readFloat()); }
            case Tag.TAG_DOUBLE -> { accounter.accountBytes(16); return DoubleTag.valueOf(in.readDouble()); }
            case Tag.TAG_STRING -> {
                String s = in.readUTF();
                accounter.accountBytes(36 + 2L * s.length());
                return StringTag.valueOf(s);
            }
            case Tag.TAG_BYTE_ARRAY -> {
                int n = in.readInt();
                accounter.accountBytes(24 + n);
                byte[] data = new byte[n];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY -> {
                int n = in.readInt();
                accounter.accountBytes(24 + 4L * n);
                int[] data = new int[n];
                for (int i = 0; i < n; i++) {
                    data[i] = in.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY -> {
                int n = in.readInt();
                accounter.accountBytes(24 + 8L * n);
                long[] data = new long[n];
                for (int i = 0; i < n; i++) {
                    data[i] = in.readLong();
                }
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST -> {
                byte elementType = in.readByte();
                int n = in.readInt();
                accounter.accountBytes(37 + 4L * n);
                if (elementType == Tag.TAG_END && n > 0) {
                    throw new IOException("Missing type on ListTag");
                }
                List<Tag> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    list.add(readTag(in, elementType, accounter, depth + 1));
                }
                return new ListTag(list, n == 0 ? Tag.TAG_END : elementType);
            }
            case Tag.TAG_COMPOUND -> {
                accounter.accountBytes(48);
                CompoundTag compound = new CompoundTag();
                byte childType;
                while ((childType = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    accounter.accountBytes(28 + 2L * key.length());
                    compound.put(key, readTag(in, childType, accounter, depth + 1));
                }
                return compound;
            }
            default -> throw new IOException("Invalid tag id: " + type);
        }
    }
}
