// Stand-in for Brigadier's IntegerArgumentType: an int, optionally bounded.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer() {
        return integer(Integer.MIN_VALUE);
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        if (value < min || value > max) {
            // Point the error at the start of the number.
            reader.setCursor(start);
            String bound = value < min ? "less than " + min : "more than " + max;
            LiteralMessage message = new LiteralMessage("Integer must not be " + bound + ", found " + value);
            // Brigadier throws its shared integerTooLow or integerTooBig exception types here, but
            // this stub builds a fresh exception type each time, so the two cases differ only in
            // their message text.
            throw new SimpleCommandExceptionType(message).createWithContext(reader);
        }
        return value;
    }
}
