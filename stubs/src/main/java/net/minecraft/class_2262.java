// Stand-in for Minecraft's BlockPosArgumentType (class_2262): "x y z" with ~ for relative coordinates.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2262 implements ArgumentType<class_2267> {
    private static final SimpleCommandExceptionType INCOMPLETE =
        new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));

    public static class_2262 method_9698() { return new class_2262(); }

    public static class_2338 method_48299(CommandContext<class_2168> ctx, String name) {
        return ctx.getArgument(name, class_2267.class).method_9704(ctx.getSource());
    }

    @Override
    public class_2267 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') { reader.setCursor(start); throw INCOMPLETE.createWithContext(reader); }
                reader.skip();
            }
            if (!reader.canRead()) { reader.setCursor(start); throw INCOMPLETE.createWithContext(reader); }
            // Only absolute and ~ coordinates are read; Minecraft also accepts ^ local
            // coordinates, which here fail in readInt.
            if (reader.peek() == '~') {
                relative[i] = true;
                reader.skip();
                if (reader.canRead() && reader.peek() != ' ') values[i] = reader.readDouble();
            } else {
                values[i] = reader.readInt();
            }
        }
        return new class_2267(values, relative);
    }
}
