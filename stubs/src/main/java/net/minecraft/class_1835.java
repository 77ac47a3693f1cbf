// Stand-in for Minecraft's TridentItem (class_1835): with riptide, letting go in water launches the user along its look.
package net.minecraft;

public class class_1835 extends class_1792 {
    @Override
    public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        int riptide = class_1887.level(stack, "riptide");
        if (riptide <= 0 || !user.method_5799() || 72000 - remainingUseTicks < 10) return false;
        user.method_18799(user.method_18798().method_1019(user.method_5828(1).method_1021(3.0 * (1 + riptide) / 4)));
        stack.method_7974(stack.method_7919() + 1);
        return true;
    }
}
