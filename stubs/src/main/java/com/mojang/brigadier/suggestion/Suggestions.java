// Stand-in for Suggestions (Mojang brigadier): the completions offered for the text typed so far.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.TreeSet;

public class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = List.copyOf(list);
    }

    /** Offset in the input where the suggested texts would be inserted. */
    public int getStart() {
        return start;
    }

    public List<String> getList() {
        return list;
    }

    /** Joins several results into one sorted, de-duplicated list. */
    public static Suggestions merge(int start, List<Suggestions> all) {
        TreeSet<String> texts = new TreeSet<>(String.CASE_INSENSITIVE_ORDER.thenComparing(s -> s));
        for (Suggestions s : all) texts.addAll(s.list);
        return new Suggestions(start, List.copyOf(texts));
    }
}
