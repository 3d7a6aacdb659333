// Stand-in for Minecraft's SNBT parser: reads back what CompoundTag.toString() writes.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Parse errors come as an IllegalArgumentException here, where the game's SNBT parser throws the
 * checked CommandSyntaxException.
 */
public final class TagParser {
    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    public static CompoundTag parseTag(String snbt) {
        TagParser p = new TagParser(snbt);
        Tag tag = p.value();
        p.skip();
        if (!(tag instanceof CompoundTag c) || p.pos != p.s.length()) throw p.error("Expected a single compound");
        return c;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException(what + " at position " + pos + ": " + s);
    }

    private void skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private char peek() {
        skip();
        if (pos >= s.length()) throw error("Unexpected end");
        return s.charAt(pos);
    }

    private void expect(char c) {
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private Tag value() {
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.valueOf(quoted());
        return scalar(word());
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek() == '}') {
            pos++;
            return tag;
        }
        do {
            String key = peek() == '"' || peek() == '\'' ? quoted() : word();
            if (key.isEmpty()) throw error("Expected a key");
            expect(':');
            tag.put(key, value());
        } while (comma());
        expect('}');
        return tag;
    }

    private Tag list() {
        expect('[');
        // Only the I; int array prefix is read as an array here; the game also reads B; byte
        // arrays and L; long arrays.
        if (s.startsWith("I;", pos)) {
            pos += 2;
            List<Integer> ints = new ArrayList<>();
            if (peek() != ']') {
                do ints.add(Integer.parseInt(word())); while (comma());
            }
            expect(']');
            return new IntArrayTag(ints.stream().mapToInt(Integer::intValue).toArray());
        }
        ListTag list = new ListTag();
        if (peek() != ']') {
            do {
                try {
                    list.add(value());
                } catch (UnsupportedOperationException e) {
                    throw error("Mixed list element types");
                }
            } while (comma());
        }
        expect(']');
        return list;
    }

    private boolean comma() {
        if (peek() != ',') return false;
        pos++;
        return true;
    }

    private String quoted() {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < s.length() && s.charAt(pos) != q) {
            char c = s.charAt(pos++);
            if (c == '\\' && pos < s.length()) c = s.charAt(pos++);
            b.append(c);
        }
        if (pos >= s.length()) throw error("Unclosed string");
        pos++;
        return b.toString();
    }

    private String word() {
        skip();
        int start = pos;
        while (pos < s.length() && "{}[],:\"' ".indexOf(s.charAt(pos)) < 0) pos++;
        return s.substring(start, pos);
    }

    /** Numbers by suffix (b, L, f, d; plain whole numbers are ints, plain decimals doubles); anything else is a string. */
    private Tag scalar(String w) {
        if (w.isEmpty()) throw error("Expected a value");
        try {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String body = w.substring(0, w.length() - 1);
            // There is no s suffix for shorts in this stub, so a word such as 5s becomes a string,
            // where the game reads a short.
            switch (last) {
                case 'b' -> { return new NumericTag(Tag.TAG_BYTE, Byte.parseByte(body)); }
                case 'l' -> { return new NumericTag(Tag.TAG_LONG, Long.parseLong(body)); }
                case 'f' -> { return new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(body)); }
                case 'd' -> { return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(body)); }
                default -> { }
            }
            if (w.matches("[-+]?\\d+")) return new NumericTag(Tag.TAG_INT, Integer.parseInt(w));
            return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(w));
        } catch (NumberFormatException e) {
            if (w.equals("true") || w.equals("false")) return new NumericTag(Tag.TAG_BYTE, (byte) (w.equals("true") ? 1 : 0));
            return StringTag.valueOf(w);
        }
    }
}
