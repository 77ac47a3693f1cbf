// Stand-in for Minecraft's Item (class_1792): stack size, durability, combat, food, tool and armor data set by class_1802.
package net.minecraft;

public class class_1792 {
    int maxCount = 64;
    int maxDamage;
    double attackDamage = 1, attackSpeed = 4; // totals, with the hand's base
    int food;                                  // hunger restored when eaten
    String tool;                               // "pickaxe", "axe", "shovel", "sword", "hoe"
    float toolSpeed = 1;
    int armor;                                 // armor points when worn
    class_1304 slot;                           // where it is worn

    class_1792 stack(int n) { maxCount = n; return this; }
    class_1792 durability(int d) { maxDamage = d; maxCount = 1; return this; }
    class_1792 attack(double damage, double speed) { attackDamage = damage; attackSpeed = speed; return this; }
    class_1792 tool(String kind, float speed) { tool = kind; toolSpeed = speed; return this; }
    class_1792 food(int hunger) { food = hunger; return this; }
    class_1792 wear(class_1304 s, int points) { slot = s; armor = points; return this; }

    // The block this item places, or null.
    class_2248 placedBlock() { return this instanceof class_1747 b ? b.method_7711() : null; }

    // Called when the user lets go of a used item (bow, trident, spear).
    public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) { return false; }

    @Override public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }
}
