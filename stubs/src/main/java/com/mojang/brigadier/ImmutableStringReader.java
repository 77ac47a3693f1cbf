// Stand-in for Brigadier's ImmutableStringReader: the read-only view of a StringReader.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();
    int getCursor();
    int getRemainingLength();
    String getRemaining();
    String getRead();
    boolean canRead();
    boolean canRead(int length);
    char peek();
    char peek(int offset);
}
