// Stand-in for Brigadier's ParseResults: how far a command line parsed, and what failed there.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    // One matched node: where its text starts and ends, and the parsed value for arguments.
    record Step<S>(CommandNode<S> node, int start, int end, Object value) {
    }

    private final S source;
    private final String input;
    final int cursor; // where parsing stopped
    final List<Step<S>> path;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    ParseResults(S source, String input, int cursor, List<Step<S>> path,
                 Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.source = source;
        this.input = input;
        this.cursor = cursor;
        this.path = path;
        this.exceptions = exceptions;
    }

    public CommandContext<S> getContext() {
        return contextOf(path.size());
    }

    // Context holding the arguments of the first `steps` matched nodes.
    CommandContext<S> contextOf(int steps) {
        Map<String, Object> arguments = new HashMap<>();
        for (Step<S> step : path.subList(0, steps)) {
            if (step.node() instanceof ArgumentCommandNode) {
                arguments.put(step.node().getName(), step.value());
            }
        }
        return new CommandContext<>(source, input, arguments);
    }

    public StringReader getReader() {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        return reader;
    }

    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}
