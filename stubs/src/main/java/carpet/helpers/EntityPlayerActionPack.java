// Stand-in for Carpet's EntityPlayerActionPack: held movement input and the use/attack actions, fed to the player each tick.
package carpet.helpers;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.class_3222;

public class EntityPlayerActionPack {
    private final class_3222 player;
    private final Map<ActionType, Action> actions = new EnumMap<>(ActionType.class);
    private float forward, strafing;
    private boolean sneaking, sprinting;

    public EntityPlayerActionPack(class_3222 player) { this.player = player; }

    // Turns the player at once.
    public EntityPlayerActionPack look(float yaw, float pitch) {
        player.method_36456(yaw % 360);
        // Pitch is stored as given. Carpet's own pack clamps it to the range -90 to 90.
        player.method_36457(pitch);
        return this;
    }

    public EntityPlayerActionPack setForward(float v) { forward = v; return this; }
    public EntityPlayerActionPack setStrafing(float v) { strafing = v; return this; }
    public EntityPlayerActionPack setSneaking(boolean v) { sneaking = v; return this; }
    public EntityPlayerActionPack setSprinting(boolean v) { sprinting = v; return this; }

    // A null action stops that action type.
    public EntityPlayerActionPack start(ActionType type, Action action) {
        actions.remove(type);
        if (action != null) actions.put(type, action);
        return this;
    }

    public void onUpdate() {
        player.forwardSpeed = forward;
        player.sidewaysSpeed = strafing;
        player.method_5728(sprinting && !sneaking);
        player.method_5660(sneaking);
        actions.entrySet().removeIf(e -> {
            e.getKey().perform(player, e.getValue().firstTick);
            e.getValue().firstTick = false;
            return e.getValue().once;
        });
    }

    public enum ActionType {
        USE, ATTACK;

        void perform(class_3222 player, boolean first) {
            if (this == USE) player.field_13974.useLookedAt(first);
            else player.field_13974.attackLookedAt();
        }
    }

    public static class Action {
        final boolean once;
        boolean firstTick = true;

        private Action(boolean once) { this.once = once; }

        public static Action once() { return new Action(true); }
        public static Action continuous() { return new Action(false); }
    }
}
