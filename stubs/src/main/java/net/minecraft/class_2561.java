// Stand-in for Minecraft's Text (class_2561): plain literal text.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    static class_2561 method_43470(String s) { return new Literal(s); }

    record Literal(String getString) implements class_2561 {
        @Override public String toString() { return getString; }
    }
}
