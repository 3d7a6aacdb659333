// Stand-in for CommandDispatcher (Mojang brigadier): holds the command tree, executes input and completes it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // Returns the builder itself; brigadier's register builds the node and returns a
        // LiteralCommandNode.
        root.then(command);
        return command;
    }

    /** Parses the whole input (space separated) and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(root, input, 0, source, args);
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        // Runs the single command directly; nodes here have no redirects or forks, which
        // brigadier's execute follows.
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /** Descends from node through the token starting at cursor; returns the node the input ends on. */
    private ArgumentBuilder<S, ?> walk(ArgumentBuilder<S, ?> node, String input, int cursor, S source,
            Map<String, Object> args) throws CommandSyntaxException {
        if (cursor >= input.length()) return node;
        StringReader reader = new StringReader(input);
        // A matching literal wins outright; children the source may not use do not exist for it.
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!(child instanceof LiteralArgumentBuilder<?> literal) || !child.canUse(source)) continue;
            reader.setCursor(cursor);
            if (reader.readWord().equals(literal.getLiteral())) return walk(child, input, next(reader), source, args);
        }
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!(child instanceof RequiredArgumentBuilder<?, ?> argument) || !child.canUse(source)) continue;
            reader.setCursor(cursor);
            try {
                Object value = argument.getType().parse(reader);
                Map<String, Object> withValue = new HashMap<>(args);
                withValue.put(argument.getName(), value);
                ArgumentBuilder<S, ?> end = walk(child, input, next(reader), source, withValue);
                args.putAll(withValue);
                return end;
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        if (error != null) throw error;
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", input, cursor);
    }

    /** Position of the next token: the reader must be at the end or at one separating space followed by more text. */
    private static int next(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) return reader.getCursor();
        if (reader.peek() != ' ') {
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                    reader.getString(), reader.getCursor());
        }
        if (reader.getCursor() + 1 >= reader.getString().length()) {
            throw new CommandSyntaxException("Incorrect argument for command", reader.getString(), reader.getCursor());
        }
        return reader.getCursor() + 1;
    }

    /** Completions for the last (possibly partial) token of the text typed so far. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Takes the raw text and source; brigadier's getCompletionSuggestions takes the
        // ParseResults of a parse instead.
        List<Suggestions> found = new ArrayList<>();
        complete(root, input, 0, source, new HashMap<>(), found);
        int start = found.stream().mapToInt(Suggestions::getStart).min().orElse(input.length());
        return CompletableFuture.completedFuture(Suggestions.merge(start, found));
    }

    private void complete(ArgumentBuilder<S, ?> node, String input, int cursor, S source, Map<String, Object> args,
            List<Suggestions> out) {
        StringReader reader = new StringReader(input);
        boolean lastToken = input.indexOf(' ', cursor) < 0;
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(cursor);
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                String word = reader.readWord();
                if (reader.canRead()) {
                    if (word.equals(literal.getLiteral())) complete(child, input, reader.getCursor() + 1, source, args, out);
                } else if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(word.toLowerCase(Locale.ROOT))) {
                    out.add(new SuggestionsBuilder(input, cursor).suggest(literal.getLiteral()).build());
                }
                continue;
            }
            RequiredArgumentBuilder<?, ?> argument = (RequiredArgumentBuilder<?, ?>) child;
            Object value;
            try {
                value = argument.getType().parse(reader);
            } catch (CommandSyntaxException e) {
                value = null;
            }
            if (value != null && reader.canRead() && reader.peek() == ' ') {
                Map<String, Object> withValue = new HashMap<>(args);
                withValue.put(argument.getName(), value);
                complete(child, input, reader.getCursor() + 1, source, withValue, out);
            } else if ((value != null && !reader.canRead()) || (value == null && lastToken)) {
                @SuppressWarnings("unchecked")
                SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.getSuggestionsProvider();
                // A node without a provider offers nothing here; brigadier then falls back to the
                // argument type's listSuggestions.
                if (provider == null) continue;
                try {
                    out.add(provider.getSuggestions(new CommandContext<>(source, args), new SuggestionsBuilder(input, cursor)).join());
                } catch (Exception ignored) {
                    // A failing provider offers nothing, as in the game.
                }
            }
        }
    }
}
