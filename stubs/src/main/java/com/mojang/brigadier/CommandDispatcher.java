// Stand-in for Brigadier's CommandDispatcher: only the members this project calls.
package com.mojang.brigadier;

import com.mojang.brigadier.ParseResults.Step;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        // Brigadier's register returns the node it just built. This stub returns whichever node
        // sits in the tree under that name.
        root.addChild(node);
        // The node in the tree is the older one when the two were merged.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    private static CommandSyntaxException error(String message, StringReader reader) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }

    public ParseResults<S> parse(String command, S source) {
        return parseChildren(root, new StringReader(command), source, new ArrayList<>());
    }

    // Tries the children of `node` at the reader's cursor and returns the path that got furthest.
    private ParseResults<S> parseChildren(CommandNode<S> node, StringReader reader, S source, List<Step<S>> path) {
        int start = reader.getCursor();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        // A literal matching the next word wins over its argument siblings; other literals are not tried.
        // Nothing is tried on an empty rest, so "bot Alice " stays incomplete instead of matching an empty word.
        CommandNode<S> literal = node.getChild(reader.getRemaining().split(" ", 2)[0]);
        List<CommandNode<S>> candidates = new ArrayList<>();
        // No node requirement is checked here, so every source can parse every branch. Brigadier
        // skips children whose canUse fails for the source.
        for (CommandNode<S> child : reader.canRead() ? node.getChildren() : List.<CommandNode<S>>of()) {
            if (literal instanceof LiteralCommandNode ? child == literal : child instanceof ArgumentCommandNode) {
                candidates.add(child);
            }
        }
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Object value = null;
            try {
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    value = argument.getType().parse(reader);
                } else {
                    reader.setCursor(start + child.getName().length());
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw error("Expected whitespace to end one argument, but found trailing data", reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            List<Step<S>> childPath = new ArrayList<>(path);
            childPath.add(new Step<>(child, start, reader.getCursor(), value));
            if (reader.canRead()) {
                reader.skip();
            }
            ParseResults<S> result = parseChildren(child, reader, source, childPath);
            // The branch that read furthest wins, and the earlier candidate wins a tie. Brigadier
            // instead ranks candidates first by whether they consumed the whole input, then by
            // whether they raised errors.
            if (best == null || result.cursor > best.cursor) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(source, reader.getString(), start, path, errors);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        Step<S> last = parse.path.isEmpty() ? null : parse.path.get(parse.path.size() - 1);
        Command<S> command = last == null ? null : last.node().getCommand();
        if (last == null || last.end() < reader.getString().length()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw error(command != null ? "Incorrect argument for command" : UNKNOWN_COMMAND, reader);
        }
        if (command == null) {
            throw error(UNKNOWN_COMMAND, reader);
        }
        return command.run(parse.getContext());
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        int used = parse.path.size();
        int start = parse.cursor;
        // No space after the last matched word: it is still being typed, so complete it among its siblings.
        if (used > 0 && parse.path.get(used - 1).end() == start) {
            start = parse.path.get(--used).start();
        }
        CommandNode<S> parent = used == 0 ? root : parse.path.get(used - 1).node();
        CommandContext<S> context = parse.contextOf(used);

        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
        for (CommandNode<S> child : parent.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                SuggestionProvider<S> provider = argument.getCustomSuggestions();
                try {
                    futures.add(provider != null ? provider.getSuggestions(context, builder)
                        : argument.getType().listSuggestions(context, builder));
                } catch (CommandSyntaxException e) {
                    // A failing provider just offers nothing.
                }
            } else {
                literals.suggest(child.getName());
            }
        }
        futures.add(literals.buildFuture());

        int from = start;
        String typed = input.substring(from).toLowerCase(Locale.ROOT);
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            List<String> texts = new ArrayList<>();
            for (CompletableFuture<Suggestions> future : futures) {
                for (Suggestion suggestion : future.join().getList()) {
                    // A provider may suggest from a later offset; widen the text so all share one start.
                    String text = input.substring(from, suggestion.getRange().getStart()) + suggestion.getText();
                    // Every suggestion, including those from custom providers, is kept only if it
                    // starts with the typed text, ignoring case. Brigadier merges provider results
                    // without this filter.
                    if (text.toLowerCase(Locale.ROOT).startsWith(typed)) {
                        texts.add(text);
                    }
                }
            }
            SuggestionsBuilder merged = new SuggestionsBuilder(input, from);
            texts.stream().distinct().sorted(String.CASE_INSENSITIVE_ORDER).forEach(merged::suggest);
            return merged.build();
        });
    }
}
