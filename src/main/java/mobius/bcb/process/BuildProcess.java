package mobius.bcb.process;

import carpet.patches.EntityPlayerMPFake;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobius.bcb.BotUtils;
import mobius.bcb.LitematicReader;
import mobius.bcb.LitematicReader.BlockEntry;
import mobius.bcb.pathfinding.MovementHelper;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

/**
 * Builds a schematic at an origin: each block at origin + pos with its state, the lowest layer
 * first and in it the block nearest to the bot, walking within reach when needed. Items come from
 * the inventory, or from the containers within storageRadius of storagePos when it runs out. A block
 * of another kind standing in the way is broken first. Done when every block stands; failed, with a
 * broadcast, when an item can be had nowhere or blocks are left that could not be placed.
 */
public class BuildProcess {
    private static final double REACH_SQ = 4.5 * 4.5;
    private static final int WALK_TIMEOUT = 400; // ticks before a target counts as unreachable

    private EntityPlayerMPFake player;
    private final List<BlockEntry> blocks = new ArrayList<>(); // world positions
    private final class_2338 storagePos;
    private final int storageRadius;
    private final Set<class_2338> placed = new HashSet<>(); // the bot's own paths leave these standing
    private final Set<class_2338> skipped = new HashSet<>();
    private BlockEntry target = null;
    private MineProcess breaker = null;
    private GotoProcess walk = null;
    private int walkTicks = 0;
    private List<class_2338> chests = null; // containers left to visit on a fetch trip
    private int openTick = 0;
    private boolean done = false, failed = false;

    public BuildProcess(EntityPlayerMPFake player, LitematicReader.Schematic schematic, class_2338 origin,
                        class_2338 storagePos, int storageRadius) {
        this.player = player;
        this.storagePos = storagePos;
        this.storageRadius = storageRadius;
        for (BlockEntry e : schematic.blocks) {
            blocks.add(new BlockEntry(origin.method_10069(e.pos().method_10263(), e.pos().method_10264(), e.pos().method_10260()), e.state()));
        }
    }

    public void tick() {
        if (done || failed) return;
        class_3218 world = player.method_51469();
        if (chests != null) { tickFetch(world); return; }
        if (breaker != null) {
            breaker.tick();
            if (breaker.isDone()) breaker = null;
            return;
        }
        if (target == null || stands(world, target)) {
            stopWalking();
            target = nextTarget(world);
            if (target == null) { finish(world); return; }
        }

        class_1792 item = target.state().method_26204().method_8389();
        int slot = findItem(item);
        if (slot < 0) {
            String id = class_7923.field_41178.method_10221(item).method_12832();
            if (item == class_1802.field_8162) fail("[BCB] " + target.state() + " has no item to place. Stopping.");
            else if (storagePos == null) fail("[BCB] No " + id + " in the inventory and no build storage set: /bot "
                + player.method_5477().getString() + " buildstorage <x> <y> <z> <radius>");
            else startFetch(world);
            return;
        }

        class_2338 pos = target.pos();
        if (!inReach(pos) || occupies(pos)) {
            if (walk == null) {
                // Out of reach it walks up to the block; standing in its spot it steps two blocks aside
                class_2338 goal = inReach(pos) ? standAside(world, pos) : pos;
                if (goal == null) { skipped.add(pos); target = null; return; }
                walk = newWalk(goal, goal == pos ? 2 : 0);
                walkTicks = 0;
            }
            walk.tick();
            if (walk.isDone() || ++walkTicks > WALK_TIMEOUT) {
                stopWalking();
                if (!inReach(pos) || walkTicks > WALK_TIMEOUT) { skipped.add(pos); target = null; }
            }
            return;
        }
        stopWalking();
        class_2680 have = world.method_8320(pos);
        if (!have.method_45474()) {
            // Something else stands there (another block, or this one in another state)
            if (!MovementHelper.canBreak(world, pos)) { skipped.add(pos); target = null; return; }
            BotUtils.selectBestMiningTool(player, have);
            breaker = MineProcess.forPos(player, world, pos);
            return;
        }
        class_2350 face = supportFace(world, pos);
        if (face == null) { skipped.add(pos); target = null; return; }
        class_1661 inv = player.method_31548();
        if (slot < 9) inv.method_61496(slot);
        else { class_1799 s = inv.method_5438(slot); inv.method_5447(slot, inv.method_5438(inv.method_67532())); inv.method_5447(inv.method_67532(), s); }
        class_2338 against = pos.method_10093(face.method_10153());
        player.field_13974.method_14262(player, world, player.method_6047(), class_1268.field_5808,
            new class_3965(class_243.method_24953(pos), face, against, false));
        if (world.method_8320(pos).method_27852(target.state().method_26204())) {
            // The game derives stairs' facing or a log's axis from the look and the face clicked; the
            // placed block then takes the schematic's state, so it stands exactly as drawn.
            if (!world.method_8320(pos).equals(target.state())) world.method_8501(pos, target.state());
            placed.add(pos);
        } else {
            skipped.add(pos);
        }
        target = null;
    }

    /** The lowest layer with a block left that has something to be placed against, and in it the nearest. */
    private BlockEntry nextTarget(class_3218 world) {
        class_243 at = player.method_73189();
        return blocks.stream()
            .filter(e -> !skipped.contains(e.pos()) && !stands(world, e) && supportFace(world, e.pos()) != null)
            .min(Comparator.comparingInt((BlockEntry e) -> e.pos().method_10264())
                .thenComparingDouble(e -> at.method_1028(e.pos().method_10263() + 0.5, e.pos().method_10264() + 0.5, e.pos().method_10260() + 0.5)))
            .orElse(null);
    }

    private void finish(class_3218 world) {
        long left = blocks.stream().filter(e -> !stands(world, e)).count();
        if (left == 0) {
            BotUtils.broadcast(player, "[BCB] Build complete: " + blocks.size() + " blocks");
            done = true;
        } else {
            fail("[BCB] Build stopped: " + left + " blocks could not be placed");
        }
    }

    private static boolean stands(class_3218 world, BlockEntry e) {
        return world.method_8320(e.pos()).equals(e.state());
    }

    /** The face of a neighbour the block can be placed against (the direction from it to pos), or null. */
    private static class_2350 supportFace(class_3218 world, class_2338 pos) {
        for (class_2350 d : class_2350.values()) {
            class_2680 n = world.method_8320(pos.method_10093(d));
            if (!n.method_45474() && !n.method_51176()) return d.method_10153();
        }
        return null;
    }

    /** The nearest place to stand two blocks aside, on the ground or one block up (on blocks placed meanwhile). */
    private class_2338 standAside(class_3218 world, class_2338 pos) {
        class_243 at = player.method_73189();
        class_2338 best = null;
        for (class_2350 d : new class_2350[]{class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034}) {
            for (int dy = 0; dy <= 1; dy++) {
                class_2338 p = pos.method_10093(d).method_10093(d).method_10086(dy);
                if (MovementHelper.canStandAt(world, p) && (best == null || at.method_1028(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5)
                    < at.method_1028(best.method_10263() + 0.5, best.method_10264(), best.method_10260() + 0.5))) best = p;
            }
        }
        return best;
    }

    private boolean occupies(class_2338 pos) {
        return player.method_5829().method_994(new class_238(pos.method_10263(), pos.method_10264(), pos.method_10260(),
            pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1));
    }

    private boolean inReach(class_2338 p) {
        return player.method_33571().method_1028(p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5) <= REACH_SQ;
    }

    private int findItem(class_1792 item) {
        for (int i = 0; i < 36; i++) if (player.method_31548().method_5438(i).method_31574(item)) return i;
        return -1;
    }

    private void startFetch(class_3218 world) {
        chests = BotUtils.containersAround(world, storagePos, storageRadius);
        openTick = 0;
        if (chests.isEmpty()) afterFetch();
    }

    /** Walks to each container in turn, opens it, takes what the blocks still to place need, closes it. */
    private void tickFetch(class_3218 world) {
        class_2338 chest = chests.get(0);
        if (!inReach(chest)) {
            if (walk == null) { walk = newWalk(chest.method_10093(class_2350.field_11035), 1); walkTicks = 0; }
            walk.tick();
            if (++walkTicks <= WALK_TIMEOUT && !walk.isDone()) return;
        }
        stopWalking();
        if (inReach(chest) && openTick++ == 0) {
            player.field_13974.method_14262(player, world, class_1799.field_8037, class_1268.field_5808,
                new class_3965(class_243.method_24953(chest), class_2350.field_11036, chest, false));
            return;
        }
        if (inReach(chest) && world.method_8321(chest) instanceof class_1263 container) take(world, container);
        if (player.field_7512 != null) player.method_7346();
        chests.remove(0);
        openTick = 0;
        if (chests.isEmpty()) afterFetch();
    }

    private void afterFetch() {
        chests = null;
        class_1792 item = target.state().method_26204().method_8389();
        if (findItem(item) < 0) {
            fail("[BCB] No " + class_7923.field_41178.method_10221(item).method_12832() + " in the inventory or the build storage. Stopping.");
        }
    }

    private void take(class_3218 world, class_1263 container) {
        // What the blocks not yet standing need, less what the bot carries
        Map<class_1792, Integer> need = new HashMap<>();
        for (BlockEntry e : blocks) if (!stands(world, e)) need.merge(e.state().method_26204().method_8389(), 1, Integer::sum);
        class_1661 inv = player.method_31548();
        for (int i = 0; i < 36; i++) {
            int have = inv.method_5438(i).method_7947();
            need.computeIfPresent(inv.method_5438(i).method_7909(), (k, n) -> n - have);
        }
        for (int c = 0; c < container.method_5439(); c++) {
            class_1799 stack = container.method_5438(c);
            class_1792 item = stack.method_7909();
            int n = need.getOrDefault(item, 0);
            if (stack.method_7960() || n <= 0) continue;
            class_1799 part = stack.method_7972();
            part.method_7939(Math.min(n, stack.method_7947()));
            int want = part.method_7947();
            inv.method_7394(part);
            int moved = want - part.method_7947();
            stack.method_7934(moved);
            if (stack.method_7960()) container.method_5447(c, class_1799.field_8037);
            need.put(item, n - moved);
        }
        container.method_5431();
    }

    private GotoProcess newWalk(class_2338 goal, int tolerance) {
        GotoProcess g = new GotoProcess(player, goal, tolerance);
        g.forbiddenBreak = placed;
        return g;
    }

    private void fail(String message) {
        stopWalking();
        if (player.field_7512 != null) player.method_7346();
        if (message != null) BotUtils.broadcast(player, message);
        failed = true;
    }

    private void stopWalking() {
        if (walk != null) walk.cancel();
        walk = null;
    }

    /** Stops walking and breaking; the process does nothing more. */
    public void cancel() {
        if (breaker != null) breaker.cancel();
        breaker = null;
        fail(null);
    }

    /** Follows a replaced bot entity, with the walk and the breaker. */
    public void updatePlayer(EntityPlayerMPFake p) {
        player = p;
        if (walk != null) walk.updatePlayer(p);
        if (breaker != null) breaker.updatePlayer(p);
    }

    public boolean isDone() { return done; }
    public boolean isFailed() { return failed; }
}
