package mobius.bcb.process;

import carpet.patches.EntityPlayerMPFake;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobius.bcb.BotUtils;
import mobius.bcb.pathfinding.MovementHelper;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3965;

/**
 * Mines every breakable block of a box, layer by layer from the top, nearest block first within a
 * layer, walking within reach when needed. pickMineItems, storagePos and storageRadius mean what
 * they mean in MineProcess: drops are collected once the box is clear, and a full inventory is
 * emptied into the containers around storagePos (or ends the run when none is set).
 */
public class AreaMineProcess {
    private static final double REACH_SQ = 4.5 * 4.5;
    private static final int WALK_TIMEOUT = 400;   // ticks before a target counts as unreachable
    private static final int PICKUP_TIMEOUT = 300;

    public boolean pickMineItems = false;
    public class_2338 storagePos = null;
    public int storageRadius = 0;

    private EntityPlayerMPFake player;
    private final int minX, minY, minZ, maxX, maxY, maxZ;
    private final Set<class_2338> skipped = new HashSet<>();
    private class_2338 target = null;
    private MineProcess breaker = null;
    private GotoProcess walk = null;
    private int walkTicks = 0;
    private int mined = 0;
    private int pickupTicks = 0;
    private boolean done = false;

    // Storing: the containers to visit, the one being walked to
    private List<class_2338> chests = null;
    private int chestIdx = 0;
    private int storeTick = 0;

    public AreaMineProcess(EntityPlayerMPFake player, class_2338 corner1, class_2338 corner2) {
        this.player = player;
        minX = Math.min(corner1.method_10263(), corner2.method_10263());
        minY = Math.min(corner1.method_10264(), corner2.method_10264());
        minZ = Math.min(corner1.method_10260(), corner2.method_10260());
        maxX = Math.max(corner1.method_10263(), corner2.method_10263());
        maxY = Math.max(corner1.method_10264(), corner2.method_10264());
        maxZ = Math.max(corner1.method_10260(), corner2.method_10260());
    }

    public void tick() {
        if (done) return;
        class_3218 world = player.method_51469();
        if (BotUtils.tryEatIfHungry(player, 6)) return;

        if (chests != null) { tickStore(world); return; }

        if (breaker != null) {
            breaker.tick();
            if (!breaker.isDone()) return;
            breaker = null;
            if (!MovementHelper.canBreak(world, target)) mined++;
            target = null;
            if (isInventoryFull()) startStore(world);
            return;
        }

        if (target == null || !MovementHelper.canBreak(world, target)) {
            target = nextTarget(world);
            if (target != null) stopWalking(); // with none left, the walk is tickPickup's
        }
        if (target == null) {
            if (pickMineItems && tickPickup(world)) return;
            stopWalking();
            BotUtils.broadcast(player, "[BCB] Area mined: " + mined + " blocks");
            done = true;
            return;
        }

        if (inReach(target)) {
            stopWalking();
            BotUtils.selectBestMiningTool(player, world.method_8320(target));
            breaker = MineProcess.forPos(player, world, target);
            // Given a storage, the breaker leaves a full inventory to startStore: it finishes on
            // the next tick, before it would store anything.
            breaker.storagePos = target;
            return;
        }
        if (walk == null) { walk = new GotoProcess(player, target, 1); walkTicks = 0; }
        walk.tick();
        // A target the bot cannot get near is left for good
        if (++walkTicks > WALK_TIMEOUT || walk.isDone()) {
            if (!inReach(target)) skipped.add(target);
            stopWalking();
            target = null;
        }
    }

    /** The highest layer with a block left to mine, and in it the block nearest to the bot. */
    private class_2338 nextTarget(class_3218 world) {
        class_243 pos = player.method_73189();
        for (int y = maxY; y >= minY; y--) {
            class_2338 best = null;
            double bestD = Double.MAX_VALUE;
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    class_2338 p = new class_2338(x, y, z);
                    if (skipped.contains(p) || !MovementHelper.canBreak(world, p)) continue;
                    double d = pos.method_1028(x + 0.5, y + 0.5, z + 0.5);
                    if (d < bestD) { bestD = d; best = p; }
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    private boolean inReach(class_2338 p) {
        return player.method_33571().method_1028(p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5) <= REACH_SQ;
    }

    /** Walks to the drops lying in or next to the box; false once none is left or time is up. */
    private boolean tickPickup(class_3218 world) {
        class_238 box = new class_238(minX - 3, minY - 3, minZ - 3, maxX + 4, maxY + 4, maxZ + 4);
        List<class_1542> items = world.method_18023(class_1299.field_6052, box, e -> !e.method_6977());
        if (items.isEmpty() || ++pickupTicks > PICKUP_TIMEOUT) return false;
        class_243 pos = player.method_73189();
        class_1542 nearest = items.stream().min(Comparator.comparingDouble(e -> e.method_73189().method_1025(pos))).get();
        if (walk == null || walk.isDone() || !walk.getGoal().equals(nearest.method_24515())) {
            stopWalking();
            walk = new GotoProcess(player, nearest.method_24515(), 0);
        }
        walk.tick();
        return true;
    }

    private void startStore(class_3218 world) {
        if (storagePos == null) {
            BotUtils.broadcast(player, "[BCB] Inventory full, no storage set. Stopping.");
            done = true;
            return;
        }
        chests = BotUtils.containersAround(world, storagePos, storageRadius);
        if (chests.isEmpty()) {
            BotUtils.broadcast(player, "[BCB] Inventory full, no container near the storage. Stopping.");
            chests = null;
            done = true;
            return;
        }
        chestIdx = 0;
        storeTick = 0;
        walk = new GotoProcess(player, chests.get(0).method_10093(class_2350.field_11035), 1);
    }

    /** Walk to each container in turn, open it, deposit, close; back to mining once there is room. */
    private void tickStore(class_3218 world) {
        if (walk != null && !walk.isDone()) { walk.tick(); return; }
        walk = null;
        class_2338 chest = chests.get(chestIdx);
        if (storeTick++ == 0) {
            player.field_13974.method_14262(player, world, class_1799.field_8037, class_1268.field_5808,
                new class_3965(class_243.method_24953(chest), class_2350.field_11036, chest, false));
            return;
        }
        if (world.method_8321(chest) instanceof class_1263 inv) BotUtils.depositToChest(player, inv);
        if (player.field_7512 != null) player.method_7346();
        if (!isInventoryFull()) {
            chests = null;
        } else if (++chestIdx < chests.size()) {
            storeTick = 0;
            walk = new GotoProcess(player, chests.get(chestIdx).method_10093(class_2350.field_11035), 1);
        } else {
            BotUtils.broadcast(player, "[BCB] Storage is full. Stopping.");
            chests = null;
            done = true;
        }
    }

    private boolean isInventoryFull() {
        for (int i = 0; i < 36; i++) if (player.method_31548().method_5438(i).method_7960()) return false;
        return true;
    }

    private void stopWalking() {
        if (walk != null) walk.cancel();
        walk = null;
    }

    /** Stops walking and breaking; the process does nothing more. */
    public void cancel() {
        if (breaker != null) breaker.cancel();
        stopWalking();
        done = true;
    }

    /** Follows a replaced bot entity, with the walk and the breaker. */
    public void updatePlayer(EntityPlayerMPFake p) {
        player = p;
        if (walk != null) walk.updatePlayer(p);
        if (breaker != null) breaker.updatePlayer(p);
    }

    public boolean isDone() { return done; }
}
