// Stand-in for Minecraft's net.minecraft.nbt.TagParser: parses SNBT text ("{a:1b,list:[1,2],s:\"x\"}") into tags (plain, written from the mod's calls).
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Parses a whole SNBT compound. */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        try {
            TagParser parser = new TagParser(text);
            CompoundTag tag = parser.readStruct();
            parser.skipWhitespace();
            if (parser.pos < text.length()) {
                throw parser.error("Unexpected trailing data");
            }
            return tag;
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException(e.getMessage());
        }
    }

    private Tag readValue() {
        skipWhitespace();
        if (pos >= text.length()) {
            throw error("Expected value");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            return readStruct();
        }
        if (c == '[') {
            return readListOrArray();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        String word = readUnquoted();
        if (word.isEmpty()) {
            throw error("Expected value");
        }
        return typed(word);
    }

    private static Tag typed(String s) {
        try {
            if (FLOAT.matcher(s).matches()) {
                return FloatTag.valueOf(Float.parseFloat(s.substring(0, s.length() - 1)));
            }
            if (BYTE.matcher(s).matches()) {
                return ByteTag.valueOf(Byte.parseByte(s.substring(0, s.length() - 1)));
            }
            if (LONG.matcher(s).matches()) {
                return LongTag.valueOf(Long.parseLong(s.substring(0, s.length() - 1)));
            }
            if (SHORT.matcher(s).matches()) {
                return ShortTag.valueOf(Short.parseShort(s.substring(0, s.length() - 1)));
            }
            if (INT.matcher(s).matches()) {
                return IntTag.valueOf(Integer.parseInt(s));
            }
            if (DOUBLE.matcher(s).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(s.substring(0, s.length() - 1)));
            }
            if (DOUBLE_NO_SUFFIX.matcher(s).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(s));
            }
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string
        }
        if (s.equalsIgnoreCase("true")) {
            return ByteTag.valueOf(true);
        }
        if (s.equalsIgnoreCase("false")) {
            return ByteTag.valueOf(false);
        }
        return StringTag.valueOf(s);
    }

    private CompoundTag readStruct() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (pos < text.length() && text.charAt(pos) != '}') {
            skipWhitespace();
            String key = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'') ? readQuoted() : readUnquoted();
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, readValue());
            if (!separator()) {
                break;
            }
        }
        expect('}');
        return tag;
    }

    private Tag readListOrArray() {
        if (pos + 2 < text.length() && text.charAt(pos + 2) == ';' && "BIL".indexOf(text.charAt(pos + 1)) >= 0) {
            char kind = text.charAt(pos + 1);
            pos += 3;
            // Any numeric element is narrowed, so [I;1b] gives an int array and [B;300] gives the
            // byte 44. Minecraft rejects an element whose tag type differs from the array's, such
            // as a byte in an int array.
            List<Tag> values = readElements();
            return switch (kind) {
                case 'B' -> {
                    byte[] a = new byte[values.size()];
                    for (int i = 0; i < a.length; i++) {
                        a[i] = number(values.get(i)).getAsByte();
                    }
                    yield new ByteArrayTag(a);
                }
                case 'I' -> new IntArrayTag(values.stream().mapToInt(v -> number(v).getAsInt()).toArray());
                default -> new LongArrayTag(values.stream().mapToLong(v -> number(v).getAsLong()).toArray());
            };
        }
        pos++;
        ListTag list = new ListTag();
        for (Tag value : readElements()) {
            if (list.getElementType() != Tag.TAG_END && list.getElementType() != value.getId()) {
                throw error("Can't insert " + value + " into list of type " + list.getElementType());
            }
            list.add(value);
        }
        return list;
    }

    private List<Tag> readElements() {
        List<Tag> values = new ArrayList<>();
        skipWhitespace();
        while (pos < text.length() && text.charAt(pos) != ']') {
            values.add(readValue());
            if (!separator()) {
                break;
            }
        }
        expect(']');
        return values;
    }

    private NumericTag number(Tag tag) {
        if (tag instanceof NumericTag n) {
            return n;
        }
        throw error("Expected a number in array, got " + tag);
    }

    private boolean separator() {
        skipWhitespace();
        if (pos < text.length() && text.charAt(pos) == ',') {
            pos++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private String readQuoted() {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            // Whatever character follows a backslash is taken literally. Minecraft reads through
            // Brigadier's StringReader, which accepts only a backslash or the opening quote
            // character there and rejects any other escape.
            if (c == '\\' && pos < text.length()) {
                sb.append(text.charAt(pos++));
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+')) {
                break;
            }
            pos++;
        }
        return text.substring(start, pos);
    }

    private void expect(char c) {
        skipWhitespace();
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + text);
    }
}
