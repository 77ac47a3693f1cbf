// Stand-in for Minecraft's BlockStateArgumentType (class_2257): "minecraft:stone" or "stone", optional [prop=value,...].
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Every block in the static registry can be named here and the access argument is ignored, so no
 * feature check is made.
 */
public class class_2257 implements ArgumentType<class_2247> {
    private static final DynamicCommandExceptionType UNKNOWN =
        new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));
    private static final DynamicCommandExceptionType BAD_PROPERTY =
        new DynamicCommandExceptionType(p -> new LiteralMessage("Malformed block property '" + p + "'"));

    public static class_2257 method_9653(class_7157 access) { return new class_2257(); }

    public static class_2247 method_9655(CommandContext<class_2168> ctx, String name) {
        return ctx.getArgument(name, class_2247.class);
    }

    @Override
    public class_2247 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String id = readId(reader);
        class_2248 block = class_7923.field_41175.method_63535(class_2960.method_60654(id));
        if (block == null) { reader.setCursor(start); throw UNKNOWN.createWithContext(reader, id); }
        Map<String, String> props = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                int at = reader.getCursor();
                String key = readId(reader);
                if (!reader.canRead() || reader.peek() != '=') { reader.setCursor(at); throw BAD_PROPERTY.createWithContext(reader, key); }
                reader.skip();
                // Any key and value are stored, and a repeated key overwrites the earlier one;
                // Minecraft rejects properties the block lacks, invalid values and a key set
                // twice.
                props.put(key, readId(reader));
                if (reader.canRead() && reader.peek() == ',') reader.skip();
            }
            if (!reader.canRead()) throw BAD_PROPERTY.createWithContext(reader, "]");
            reader.skip();
        }
        return new class_2247(new class_2680(block, props));
    }

    private static String readId(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_-.:/".indexOf(reader.peek()) >= 0) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder builder) {
        // Every block path is offered whatever has been typed, while Minecraft filters suggestions
        // by the typed text.
        for (var key : class_7923.field_41175.method_42021()) builder.suggest(key.method_29177().method_12832());
        return builder.buildFuture();
    }
}
