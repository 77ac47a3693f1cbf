// Stand-in for Minecraft's NbtList (class_2499): tags of one type in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_2499 {
    final List<Object> items = new ArrayList<>();

    public int size() { return items.size(); }
    public Optional<class_2487> method_10602(int i) { return items.get(i) instanceof class_2487 c ? Optional.of(c) : Optional.empty(); }
}
