// Stand-in for Minecraft's ServerPlayerInteractionManager (class_3225): breaking, placing and using items.
package net.minecraft;

public class class_3225 {
    private final class_3222 player;
    private int ticks, startTick;
    private class_2338 breaking;

    public class_3225(class_3222 player) { this.player = player; }

    void tick() { ticks++; }

    // Ticks a block takes to break with the held item: ceil(hardness * 30 / speed).
    int breakTicks(class_2680 state) {
        class_2248 b = state.method_26204();
        // Always divides by 30, which Minecraft does only when the held item can harvest the
        // block; otherwise it divides by 100, and it also scales speed for effects, water and
        // leaving the ground.
        return b.hardness <= 0 ? 0 : (int) Math.ceil(b.hardness * 30 / player.method_6047().method_7924(state));
    }

    public void method_14263(class_2338 pos, class_2846.class_2847 action, class_2350 side, int worldHeight, int sequence) {
        class_2680 state = player.method_51469().method_8320(pos);
        if (action == class_2846.class_2847.field_12968) {
            breaking = pos;
            startTick = ticks;
            if (breakTicks(state) == 0) breakBlock(pos);
        } else if (action == class_2846.class_2847.field_12973 && pos.equals(breaking)) {
            // Needs the full break time, while Minecraft's server already accepts a stop once 70
            // percent of the progress is reached.
            if (ticks - startTick + 1 >= breakTicks(state)) breakBlock(pos);
            breaking = null;
        } else {
            breaking = null;
        }
    }

    boolean breakBlock(class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        class_2248 b = state.method_26204();
        if (b.hardness < 0 || b == class_2246.field_10124 || b.fluid != null) return false;
        world.method_8501(pos, class_2246.field_10124.method_9564());
        player.addExhaustion(0.005f);
        // Drops at most one item, named by the block's drop field or its id, where Minecraft rolls
        // the block's loot table.
        String drop = b.drop != null ? b.drop : class_7923.field_41175.method_10221(b).method_12832();
        if (!drop.isEmpty() && player.method_6047().method_7951(state)) {
            world.dropStack(class_243.method_24953(pos), new class_1799(class_7923.field_41178.method_63535(class_2960.method_60656(drop))));
        }
        return true;
    }

    public class_1269 method_14262(class_3222 user, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        class_2338 pos = hit.method_17777();
        class_2248 target = world.method_8320(pos).method_26204();
        // Only chests act on use here; for other blocks Minecraft first runs that block's own use
        // action before the held item.
        if (world.method_8321(pos) instanceof class_2595 chest) { // opens the chest
            user.method_17355(new class_747((id, inv, p) -> new class_1707(class_3917.field_17327, id, inv, chest, 3),
                class_2561.method_43470("Chest")));
            return class_1269.field_5812;
        }
        class_2248 block = stack.method_7909().placedBlock();
        if (block == null) return method_14256(user, world, stack, hand);
        class_2338 at = world.method_8320(pos).method_26204().replaceable ? pos : pos.method_10093(hit.method_17780());
        if (!world.method_8320(at).method_26204().replaceable) return class_1269.field_5814;
        class_238 cell = new class_238(at.method_10263(), at.method_10264(), at.method_10260(), at.method_10263() + 1, at.method_10264() + 1, at.method_10260() + 1);
        if (block.solid && !world.method_8333(null, cell, e -> e instanceof class_1309).isEmpty()) return class_1269.field_5814;
        world.method_8501(at, block.method_9564());
        stack.method_7934(1);
        return class_1269.field_5812;
    }

    public class_1269 method_14256(class_3222 user, class_1937 world, class_1799 stack, class_1268 hand) {
        class_1792 item = stack.method_7909();
        if (stack.method_58694(class_9334.field_50075) != null) {
            // Full hunger refuses all food here, even items Minecraft marks as always edible.
            if (user.method_7344().method_7586() >= 20) return class_1269.field_5811;
            user.startUsing(stack, 32); // eaten over 32 ticks
            return class_1269.field_21466;
        }
        String id = class_7923.field_41178.method_10221(item).method_12832();
        boolean hasArrows = false;
        for (int i = 0; i < 36; i++) hasArrows |= user.method_31548().method_5438(i).method_31573(class_3489.field_18317);
        if (item == class_1802.field_8255 || item instanceof class_1835 || id.endsWith("_spear") || item instanceof class_1753 && hasArrows) {
            user.startUsing(stack, 72000); // held until let go
            return class_1269.field_21466;
        }
        if (item == class_1802.field_8639) { // a firework boosts a gliding player for a second
            if (!user.method_6128()) return class_1269.field_5811;
            user.boostTicks = 20;
            stack.method_7934(1);
            return class_1269.field_5812;
        }
        if (item == class_1802.field_49098) {
            class_1299.field_47243.method_5883(world).launch(user, user.method_5828(1).method_1021(1.5));
            stack.method_7934(1);
            return class_1269.field_5812;
        }
        class_2248 fluid = item == class_1802.field_8705 ? class_2246.field_10382 : item == class_1802.field_8187 ? class_2246.field_10164
            : item == class_1802.field_27876 ? class_2246.field_27879 : null;
        if (fluid == null && item != class_1802.field_8550) return class_1269.field_5811;
        class_243 eye = user.method_33571();
        class_3965 hit = world.raycast(eye, eye.method_1019(user.method_5828(1).method_1021(4.5)), fluid == null);
        if (hit.method_17783() == class_239.class_240.field_1333) return class_1269.field_5811;
        class_2338 pos = hit.method_17777();
        if (fluid != null) { // pour into the block looked at if it takes it, else in front of its face
            if (!world.method_8320(pos).method_26204().replaceable) pos = pos.method_10093(hit.method_17780());
            if (!world.method_8320(pos).method_26204().replaceable) return class_1269.field_5814;
            world.method_8501(pos, fluid.method_9564());
            replaceHeld(user, stack, new class_1799(class_1802.field_8550));
            return class_1269.field_5812;
        }
        class_2248 source = world.method_8320(pos).method_26204();
        class_1792 filled = source == class_2246.field_10382 ? class_1802.field_8705 : source == class_2246.field_10164 ? class_1802.field_8187 : null;
        if (filled == null) return class_1269.field_5811;
        world.method_8501(pos, class_2246.field_10124.method_9564());
        if (stack.method_7947() == 1) replaceHeld(user, stack, new class_1799(filled));
        else { stack.method_7934(1); user.method_31548().method_7394(new class_1799(filled)); }
        return class_1269.field_5812;
    }

    // Puts a new stack where the used one is held.
    private static void replaceHeld(class_3222 user, class_1799 used, class_1799 now) {
        user.method_5673(user.method_6079() == used ? class_1304.field_6171 : class_1304.field_6173, now);
    }

    // Carpet's USE: the block looked at within reach, else the held item.
    // Each hand in turn until one does something; a held use goes on while the item is in use.
    public void useLookedAt(boolean first) {
        if (!first && player.method_6115()) return;
        class_3965 hit = lookedAt();
        for (class_1268 hand : class_1268.values()) {
            class_1799 held = hand == class_1268.field_5808 ? player.method_6047() : player.method_6079();
            class_1269 r = hit.method_17783() != class_239.class_240.field_1333
                ? method_14262(player, player.method_51469(), held, hand, hit) : method_14256(player, player.method_51469(), held, hand);
            if (r != class_1269.field_5811) return;
        }
    }

    // Carpet's ATTACK: the entity looked at within reach, else break the block looked at.
    public void attackLookedAt() {
        class_243 eye = player.method_33571(), look = player.method_5828(1);
        for (double d = 0; d <= 3; d += 0.1) {
            class_243 p = eye.method_1019(look.method_1021(d));
            var hits = player.method_51469().method_8333(player, new class_238(p.field_1352, p.field_1351, p.field_1350,
                p.field_1352, p.field_1351, p.field_1350).grow(0.05), e -> e instanceof class_1309 l && l.method_5805());
            if (!hits.isEmpty()) { player.method_7324(hits.get(0)); return; }
        }
        class_3965 hit = lookedAt();
        if (hit.method_17783() != class_239.class_240.field_1333) {
            method_14263(hit.method_17777(), class_2846.class_2847.field_12968, hit.method_17780(), 384, 0);
        }
    }

    private class_3965 lookedAt() {
        class_243 eye = player.method_33571();
        return player.method_51469().method_17742(new class_3959(eye, eye.method_1019(player.method_5828(1).method_1021(4.5)),
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
    }
}
