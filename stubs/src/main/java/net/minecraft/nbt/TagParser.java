// Stand-in for the host's TagParser: reads back the text (SNBT) that the tags' toString writes, for the host's saves.
package net.minecraft.nbt;

public final class TagParser {
    private final String s;
    private int at;

    private TagParser(String s) {
        this.s = s;
    }

    /** The compound written as text by CompoundTag.toString. */
    public static CompoundTag parse(String text) {
        TagParser p = new TagParser(text);
        if (!(p.value() instanceof CompoundTag tag)) throw p.error("a compound");
        p.skip();
        if (p.at < p.s.length()) throw p.error("the end");
        return tag;
    }

    private Tag value() {
        skip();
        char c = peek();
        if (c == '{') {
            at++;
            CompoundTag tag = new CompoundTag();
            for (boolean first = true; !next('}'); first = false) {
                if (!first) expect(',');
                skip();
                String key = peek() == '"' ? string() : bare();
                expect(':');
                tag.m_128365_(key, value());
            }
            return tag;
        }
        // Only int arrays are read: the game's [B; and [L; arrays are read here as lists and fail.
        if (s.startsWith("[I;", at)) {
            at += 3;
            java.util.List<Integer> ints = new java.util.ArrayList<>();
            while (!next(']')) {
                if (!ints.isEmpty()) expect(',');
                skip();
                ints.add(Integer.parseInt(bare()));
            }
            return new ValueTag(Tag.INT_ARRAY, ints.stream().mapToInt(Integer::intValue).toArray());
        }
        if (c == '[') {
            at++;
            ListTag list = new ListTag();
            while (!next(']')) {
                if (!list.isEmpty()) expect(',');
                list.add(value());
            }
            return list;
        }
        // Only double quotes open a string; the game's parser also takes single quotes.
        if (c == '"') return new ValueTag(Tag.STRING, string());
        // Unlike the game's parser, a token with no b, L or d suffix is read only as an int, so
        // decimals, true/false, unquoted strings and s, f or B suffixes throw
        // NumberFormatException here.
        String token = bare();
        String number = token.substring(0, token.length() - 1);
        return switch (token.charAt(token.length() - 1)) {
            case 'b' -> new ValueTag(Tag.BYTE, Byte.parseByte(number));
            case 'L' -> new ValueTag(Tag.LONG, Long.parseLong(number));
            case 'd' -> new ValueTag(Tag.DOUBLE, Double.parseDouble(number));
            default -> new ValueTag(Tag.INT, Integer.parseInt(token));
        };
    }

    /** A quoted string, with \\ and \" taken back. */
    private String string() {
        expect('"');
        StringBuilder out = new StringBuilder();
        for (char c; (c = s.charAt(at++)) != '"'; ) out.append(c == '\\' ? s.charAt(at++) : c);
        return out.toString();
    }

    /** An unquoted word: a key or a number with its type letter. */
    private String bare() {
        int from = at;
        while (at < s.length() && ",:{}[] \n".indexOf(s.charAt(at)) < 0) at++;
        if (from == at) throw error("a value");
        return s.substring(from, at);
    }

    private boolean next(char c) {
        skip();
        if (peek() != c) return false;
        at++;
        return true;
    }

    private void expect(char c) {
        if (!next(c)) throw error("'" + c + "'");
    }

    private char peek() {
        if (at >= s.length()) throw error("more");
        return s.charAt(at);
    }

    private void skip() {
        while (at < s.length() && Character.isWhitespace(s.charAt(at))) at++;
    }

    private IllegalArgumentException error(String wanted) {
        return new IllegalArgumentException("Expected " + wanted + " at " + at + " of the saved tag");
    }
}
