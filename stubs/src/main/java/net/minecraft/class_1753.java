// Stand-in for Minecraft's BowItem (class_1753): letting go shoots an arrow as strong as the draw was long.
package net.minecraft;

public class class_1753 extends class_1792 {
    @Override
    public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        if (!(user instanceof class_1657 p)) return false;
        class_1661 inv = p.method_31548();
        int arrows = -1;
        for (int i = 0; i < 36 && arrows < 0; i++) if (inv.method_5438(i).method_31573(class_3489.field_18317)) arrows = i;
        float t = (72000 - remainingUseTicks) / 20f, power = Math.min(1, (t * t + t * 2) / 3); // full after 20 ticks
        if (arrows < 0 || power < 0.1f) return false;
        class_1299.field_6122.method_5883(world).launch(user, user.method_5828(1).method_1021(3 * power));
        inv.method_5438(arrows).method_7934(1);
        stack.method_7974(stack.method_7919() + 1);
        return true;
    }
}
