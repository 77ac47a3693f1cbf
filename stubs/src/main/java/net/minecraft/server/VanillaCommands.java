// Stand-in for Minecraft's own commands: those used to set up and check a world (setblock, fill, give, summon, tp,
// execute in/as/if block, kill, data get entity, effect give ... hunger, tick sprint, item replace block).
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2257;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_9296;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public final class VanillaCommands {
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final DynamicCommandExceptionType UNKNOWN_ITEM = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_ENTITY = new DynamicCommandExceptionType(id -> new LiteralMessage("Can't find element '" + id + "' of type 'minecraft:entity_type'"));
    private static final DynamicCommandExceptionType UNKNOWN_DIMENSION = new DynamicCommandExceptionType(id -> new LiteralMessage("Unrecognized dimension " + id));
    private static final SimpleCommandExceptionType NO_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private static final DynamicCommandExceptionType NO_CONTAINER = new DynamicCommandExceptionType(p -> new LiteralMessage("Target block is not a container: " + p));
    private static final DynamicCommandExceptionType UNKNOWN_SLOT = new DynamicCommandExceptionType(s -> new LiteralMessage("Unknown slot '" + s + "'"));
    private static final SimpleCommandExceptionType TEST_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Test failed"));

    public static void register(CommandDispatcher<class_2168> d) {
        class_2257 blockArg = class_2257.method_9653(new class_7157());
        // Only the plain form; the game's setblock also takes destroy, keep and replace modes.
        d.register(class_2170.method_9247("setblock").then(class_2170.method_9244("pos", class_2262.method_9698())
            .then(class_2170.method_9244("block", blockArg).executes(c -> {
                class_2338 p = class_2262.method_48299(c, "pos");
                c.getSource().method_9225().method_8501(p, class_2257.method_9655(c, "block").method_9494());
                c.getSource().method_9226(() -> class_2561.method_43470("Changed the block at " + p.method_23854()), true);
                return 1;
            }))));
        // There is no volume limit and there are no modes, and every block in the box is counted;
        // the game counts only blocks that actually changed and caps the volume.
        d.register(class_2170.method_9247("fill").then(class_2170.method_9244("from", class_2262.method_9698())
            .then(class_2170.method_9244("to", class_2262.method_9698()).then(class_2170.method_9244("block", blockArg).executes(c -> {
                class_2338 a = class_2262.method_48299(c, "from"), b = class_2262.method_48299(c, "to");
                class_2680 state = class_2257.method_9655(c, "block").method_9494();
                int n = 0;
                for (int x = Math.min(a.method_10263(), b.method_10263()); x <= Math.max(a.method_10263(), b.method_10263()); x++)
                    for (int y = Math.min(a.method_10264(), b.method_10264()); y <= Math.max(a.method_10264(), b.method_10264()); y++)
                        for (int z = Math.min(a.method_10260(), b.method_10260()); z <= Math.max(a.method_10260(), b.method_10260()); z++, n++)
                            c.getSource().method_9225().method_8501(new class_2338(x, y, z), state);
                int filled = n;
                c.getSource().method_9226(() -> class_2561.method_43470("Successfully filled " + filled + " block(s)"), true);
                return n;
            })))));
        // The target is one player name or @s, not a full selector with several targets.
        d.register(class_2170.method_9247("give").then(class_2170.method_9244("target", new Word())
            .then(class_2170.method_9244("item", new ItemArg()).executes(c -> give(c, 1))
                .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 6400)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        // item replace block <pos> container.<slot> with <item> [count]: fills a chest slot
        d.register(class_2170.method_9247("item").then(class_2170.method_9247("replace").then(class_2170.method_9247("block")
            .then(class_2170.method_9244("pos", class_2262.method_9698()).then(class_2170.method_9244("slot", new Word())
                .then(class_2170.method_9247("with").then(class_2170.method_9244("item", new ItemArg()).executes(c -> replaceItem(c, 1))
                    .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 99)).executes(c -> replaceItem(c, IntegerArgumentType.getInteger(c, "count")))))))))));
        // The position is required and there is no NBT argument; both are optional in the game.
        d.register(class_2170.method_9247("summon").then(class_2170.method_9244("entity", new Word())
            .then(class_2170.method_9244("pos", class_2262.method_9698()).executes(c -> {
                String id = c.getArgument("entity", String.class);
                class_1299<?> type = class_7923.field_41177.method_63535(class_2960.method_60654(id));
                class_1297 e = type == null ? null : type.method_5883(c.getSource().method_9225());
                if (e == null) throw UNKNOWN_ENTITY.create(id);
                class_2338 p = class_2262.method_48299(c, "pos");
                e.method_5814(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5);
                c.getSource().method_9225().method_8649(e);
                c.getSource().method_9226(() -> class_2561.method_43470("Summoned new " + e.method_5477().getString()), true);
                return 1;
            }))));
        d.register(class_2170.method_9247("tp").then(class_2170.method_9244("target", new Word())
            .then(class_2170.method_9244("pos", class_2262.method_9698()).executes(c -> {
                class_3222 p = player(c, "target");
                class_2338 to = class_2262.method_48299(c, "pos");
                p.method_48105(c.getSource().method_9225(), to.method_10263() + 0.5, to.method_10264(), to.method_10260() + 0.5,
                    java.util.Set.of(), p.method_36454(), p.method_36455(), false);
                c.getSource().method_9226(() -> class_2561.method_43470("Teleported " + p.method_5477().getString() + " to "
                    + (to.method_10263() + 0.5) + ", " + to.method_10264() + ".0, " + (to.method_10260() + 0.5)), true);
                return 1;
            }))));
        // Only players can be killed; the game's kill takes any entities and defaults to @s.
        d.register(class_2170.method_9247("kill").then(class_2170.method_9244("target", new Word()).executes(c -> {
            class_3222 p = player(c, "target");
            p.method_5768(p.method_51469());
            c.getSource().method_9226(() -> class_2561.method_43470("Killed " + p.method_5477().getString()), true);
            return 1;
        })));
        // data get entity <player or @n[type=<id>]>: what the console can't see, e.g. an armor stand's name and head
        d.register(class_2170.method_9247("data").then(class_2170.method_9247("get").then(class_2170.method_9247("entity")
            .then(class_2170.method_9244("target", new Word()).executes(c -> {
                class_1297 e = entity(c, "target");
                // Only these fields, in this stub's own layout; the game prints the entity's full
                // SNBT data.
                StringBuilder b = new StringBuilder("{Pos:[" + e.method_23317() + "d, " + e.method_23318() + "d, " + e.method_23321() + "d]");
                if (e.method_5797() != null) b.append(", CustomName:\"").append(e.method_5797().getString()).append('"');
                if (e instanceof class_1309 l) {
                    b.append(", Health:").append(l.method_6032()).append("f, equipment:{");
                    String[] names = {"mainhand", "offhand", "feet", "legs", "chest", "head"}; // in class_1304's order
                    for (class_1304 s : class_1304.values()) if (!l.method_6118(s).method_7960()) b.append(names[s.ordinal()]).append(':').append(stack(l.method_6118(s))).append(' ');
                    b.append('}');
                }
                if (e instanceof class_3222 p) {
                    b.append(", foodLevel:").append(p.method_7344().method_7586()).append(", Inventory:[");
                    for (int i = 0; i < 36; i++) if (!p.method_31548().method_5438(i).method_7960()) b.append(i).append(':').append(stack(p.method_31548().method_5438(i))).append(' ');
                    b.append(']');
                }
                String data = b.append('}').toString();
                c.getSource().method_9226(() -> class_2561.method_43470(e.method_5477().getString() + " has the following entity data: " + data), false);
                return 1;
            })))));
        // Hunger is the only effect this stub accepts, and the game's optional hideParticles
        // argument is missing.
        d.register(class_2170.method_9247("effect").then(class_2170.method_9247("give").then(class_2170.method_9244("target", new Word())
            .then(class_2170.method_9247("minecraft:hunger").then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 1000000))
                .then(class_2170.method_9244("amplifier", IntegerArgumentType.integer(0, 255)).executes(c -> {
                    class_1309 p = player(c, "target");
                    p.setHunger(IntegerArgumentType.getInteger(c, "seconds") * 20, IntegerArgumentType.getInteger(c, "amplifier"));
                    c.getSource().method_9226(() -> class_2561.method_43470("Applied effect Hunger to " + p.method_5477().getString()), true);
                    return 1;
                })))))));
        // All ticks run at once inside the command, which returns after them; the game's sprint
        // spreads them over the following server loop.
        d.register(class_2170.method_9247("tick").then(class_2170.method_9247("sprint").then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1, 1000000)).executes(c -> {
            int n = IntegerArgumentType.getInteger(c, "ticks");
            for (int i = 0; i < n; i++) c.getSource().method_9211().tick();
            c.getSource().method_9226(() -> class_2561.method_43470("Sprinted " + n + " ticks"), true);
            return 1;
        }))));
        // Each run takes the rest of the line as text and dispatches it again; the game's execute
        // chains its subcommands by redirection and has many more of them.
        d.register(class_2170.method_9247("execute")
            .then(class_2170.method_9247("in").then(class_2170.method_9244("dimension", new Word()).then(class_2170.method_9247("run")
                .then(class_2170.method_9244("command", new Rest()).executes(c -> {
                    String id = c.getArgument("dimension", String.class);
                    class_3218 w = c.getSource().method_9211().method_3847(
                        net.minecraft.class_5321.method_29179(class_2960.method_60656("dimension"), class_2960.method_60654(id)));
                    if (w == null) throw UNKNOWN_DIMENSION.create(id);
                    return d.execute(c.getArgument("command", String.class), c.getSource().method_9227(w));
                })))))
            .then(class_2170.method_9247("as").then(class_2170.method_9244("target", new Word()).then(class_2170.method_9247("run")
                .then(class_2170.method_9244("command", new Rest()).executes(c ->
                    d.execute(c.getArgument("command", String.class), c.getSource().method_9232(player(c, "target"))))))))
            .then(class_2170.method_9247("if").then(class_2170.method_9247("block").then(class_2170.method_9244("pos", class_2262.method_9698())
                .then(class_2170.method_9244("block", blockArg).executes(c -> {
                    class_2680 want = class_2257.method_9655(c, "block").method_9494();
                    class_2680 have = c.getSource().method_9225().method_8320(class_2262.method_48299(c, "pos"));
                    if (have.method_26204() != want.method_26204() || !have.properties().entrySet().containsAll(want.properties().entrySet())) {
                        throw TEST_FAILED.create();
                    }
                    c.getSource().method_9226(() -> class_2561.method_43470("Test passed"), false);
                    return 1;
                }))))));
    }

    private static int give(CommandContext<class_2168> c, int count) throws CommandSyntaxException {
        class_3222 p = player(c, "target");
        class_1799 stack = c.getArgument("item", class_1799.class).method_7972();
        String id = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        for (int left = count; left > 0; left -= stack.method_7914()) {
            class_1799 s = stack.method_7972();
            s.method_7939(Math.min(left, s.method_7914()));
            if (!p.method_31548().method_7394(s) || !s.method_7960()) p.method_51469().dropStack(p.method_73189(), s);
        }
        // The game names the item by its display name here; this message shows the id.
        c.getSource().method_9226(() -> class_2561.method_43470("Gave " + count + " [" + id + "] to " + p.method_5477().getString()), true);
        return count;
    }

    private static int replaceItem(CommandContext<class_2168> c, int count) throws CommandSyntaxException {
        class_2338 p = class_2262.method_48299(c, "pos");
        String slot = c.getArgument("slot", String.class);
        if (!(c.getSource().method_9225().method_8321(p) instanceof net.minecraft.class_1263 inv)) throw NO_CONTAINER.create(p.method_23854());
        int i = slot.matches("container\\.\\d+") ? Integer.parseInt(slot.substring(10)) : -1;
        if (i < 0 || i >= inv.method_5439()) throw UNKNOWN_SLOT.create(slot);
        class_1799 stack = c.getArgument("item", class_1799.class).method_7972();
        stack.method_7939(count);
        inv.method_5447(i, stack);
        c.getSource().method_9226(() -> class_2561.method_43470("Replaced a slot at " + p.method_23854() + " with " + stack), true);
        return 1;
    }

    // A player by name, or @s for the one running the command.
    private static class_3222 player(CommandContext<class_2168> c, String arg) throws CommandSyntaxException {
        String name = c.getArgument(arg, String.class);
        // Only @s and plain names; the game also has @p, @a, @r and @e.
        class_3222 p = name.equals("@s") ? c.getSource().method_44023() : c.getSource().method_9211().method_3760().method_14566(name);
        if (p == null || p.method_31481()) throw NO_PLAYER.create();
        return p;
    }

    // A player by name, or @n[type=<id>]: the entity of that type nearest to where the command runs.
    private static class_1297 entity(CommandContext<class_2168> c, String arg) throws CommandSyntaxException {
        String name = c.getArgument(arg, String.class);
        // Only @n with a type argument is understood; the game's selectors take many more
        // arguments.
        if (!name.startsWith("@n[type=") || !name.endsWith("]")) return player(c, arg);
        class_1299<?> type = class_7923.field_41177.method_63535(class_2960.method_60654(name.substring(8, name.length() - 1)));
        if (type == null) throw UNKNOWN_ENTITY.create(name.substring(8, name.length() - 1));
        class_243 at = c.getSource().method_9222();
        return c.getSource().method_9225().method_18198(type, e -> true).stream()
            .min(java.util.Comparator.comparingDouble(e -> e.method_73189().method_1025(at))).orElseThrow(() -> NO_ENTITY.create());
    }

    private static String stack(class_1799 s) {
        class_9296 profile = s.method_58694(class_9334.field_49617);
        return s.method_7947() + " " + s.method_7909() + (profile == null ? "" : "[profile=" + profile.profile().name() + "]");
    }

    // A name, an id or a selector: everything up to the next space.
    private static final class Word implements ArgumentType<String> {
        @Override public String parse(StringReader r) {
            int start = r.getCursor();
            while (r.canRead() && r.peek() != ' ') r.skip();
            return r.getString().substring(start, r.getCursor());
        }
    }

    // The rest of the line: the command that execute runs.
    private static final class Rest implements ArgumentType<String> {
        @Override public String parse(StringReader r) {
            String rest = r.getRemaining();
            r.setCursor(r.getString().length());
            return rest;
        }
    }

    // item id with optional [enchantments={name:level,...}]
    private static final class ItemArg implements ArgumentType<class_1799> {
        @Override public class_1799 parse(StringReader r) throws CommandSyntaxException {
            int start = r.getCursor();
            while (r.canRead() && r.peek() != ' ' && r.peek() != '[') r.skip();
            String id = r.getString().substring(start, r.getCursor());
            class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60654(id));
            if (item == null || id.isEmpty()) { r.setCursor(start); throw UNKNOWN_ITEM.createWithContext(r, id); }
            class_1799 stack = new class_1799(item);
            if (r.canRead() && r.peek() == '[') {
                int at = r.getCursor();
                while (r.canRead() && r.peek() != ']') r.skip();
                if (!r.canRead()) { r.setCursor(at); throw UNKNOWN_ITEM.createWithContext(r, id); }
                r.skip();
                String body = r.getString().substring(at + 1, r.getCursor() - 1).trim();
                // components: enchantments={name:level,...} and damage=N, comma separated
                for (String comp : body.split(",(?![^{]*})")) {
                    comp = comp.trim();
                    if (comp.startsWith("damage=")) stack.method_7974(Integer.parseInt(comp.substring(7)));
                    if (!comp.startsWith("enchantments={") || !comp.endsWith("}")) continue;
                    Map<String, Integer> levels = new LinkedHashMap<>();
                    for (String pair : comp.substring(14, comp.length() - 1).split(",")) {
                        String[] kv = pair.split(":(?=[^:]*$)");
                        if (kv.length == 2) levels.put(kv[0].trim(), Integer.parseInt(kv[1].trim()));
                    }
                    stack.method_57379(class_9334.field_49633, new class_9304(levels));
                }
            }
            return stack;
        }
    }
}
