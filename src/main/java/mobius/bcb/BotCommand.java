/*
 * Registers, through Fabric's CommandRegistrationCallback, the Brigadier tree for "/bot <name>
 * ..." and two top-level portal commands, so nothing is available until register() has run and the
 * callback has fired with a dispatcher. Almost every per-bot executor reads its arguments, gets
 * the controller through requireBot (lookup plus owner check), hands the work to BotController,
 * BotRegistry, PortalRegistry or SchematicPackets, and reports on the command source: 1 on
 * success, 0 after an error message. Bots are kept by name in BotRegistry, which also feeds the
 * name suggestions. The inventory viewer opens a custom screen for clients that can receive the
 * schematic request payload, and otherwise a 45-slot chest mirror that is written back to the bot
 * on close. Building from a schematic is a two-step exchange: the command asks the player's client
 * for the file, and the reply callback parses it and starts the build.
 */
package mobius.bcb;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import mobius.bcb.process.DimensionalGotoProcess;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_10192;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2248;
import net.minecraft.class_2257;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Holds only static code: register() builds the command trees, and two private helpers share the
 * bot lookup and the mine reply between executors.
 */
public class BotCommand {

    /**
     * Call once during initialization: it only subscribes to the callback, and the trees are built
     * each time the callback fires. Each further call adds another subscription.
     */
    public static void register() {
        // registryAccess is needed by the block argument under "mine"; environment is not read, so
        // the same commands are registered in every environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // One of two dispatcher.register calls rooted at "bot"; Brigadier merges children with
            // the same name, so the takeControl tree registered further down hangs under this same
            // name argument.
            dispatcher.register(class_2170.method_9247("bot")

                .then(class_2170.method_9244("name", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // Suggests every key BotRegistry.getAll() holds; the argument itself is a
                        // free word, so a typed name outside this list still reaches the executors
                        // and fails in their own lookups.
                        BotRegistry.getAll().keySet().forEach(builder::suggest);
                        return builder.buildFuture();
                    })

                    .then(class_2170.method_9247("spawn").executes(ctx -> {
                        // spawn does not go through requireBot, because the bot must not exist
                        // yet; it does its own two checks in order.
                        String name = StringArgumentType.getString(ctx, "name");
                        class_2168 src = ctx.getSource();
                        // Length is tested before the duplicate check, so an over-long name never
                        // reaches BotRegistry: 16 characters pass, a 17-character name returns 0
                        // with the red error.
                        if (name.length() > 16) {
                            src.method_9213(class_2561.method_43470(
                                "\u00a7cBot name '" + name + "' is too long (max 16 characters). This would crash the server."));
                            return 0;
                        }
                        // has() is also true for a name whose controller is not ready yet
                        // (requireBot reports that case as still spawning), so a second spawn
                        // during that window is refused too.
                        if (BotRegistry.has(name)) {
                            src.method_9213(class_2561.method_43470("Bot '" + name + "' already exists"));
                            return 0;
                        }
                        // The bot appears at the source's world, exact position and rotation, so
                        // running this as a player puts the bot where that player stands and
                        // facing the same way.
                        class_3218 world = src.method_9225();
                        class_243 pos = src.method_9222();
                        float yaw = src.method_9210().field_1342;
                        float pitch = src.method_9210().field_1343;
                        // Null for sources that are not a player, such as the console; a bot
                        // spawned with a null owner can be used by anyone, because both owner
                        // checks in this class skip when the owner is null.
                        java.util.UUID ownerUuid = ctx.getSource().method_44023() != null
                            ? ctx.getSource().method_44023().method_5667() : null;
                        // The reply says "Spawning" rather than spawned, since BotRegistry can
                        // hold the name before get() returns a controller.
                        BotRegistry.spawn(name, world, pos, yaw, pitch, ownerUuid);
                        src.method_9226(() -> class_2561.method_43470("Spawning bot '" + name + "'..."), false);
                        return 1;
                    }))

                    .then(class_2170.method_9247("kill").executes(ctx -> {
                        // kill uses has() and BotRegistry.owner instead of requireBot, so it also
                        // reaches a bot whose controller does not exist yet.
                        String name = StringArgumentType.getString(ctx, "name");
                        if (!BotRegistry.has(name)) {
                            ctx.getSource().method_9213(class_2561.method_43470("No bot '" + name + "'"));
                            return 0;
                        }
                        // Only its owner kills a player's bot, a joined one or one still spawning
                        java.util.UUID owner = BotRegistry.owner(name);
                        // All three must hold to refuse: a recorded owner, a player as source, and
                        // a different UUID; a console source or an ownerless bot goes straight on
                        // to BotRegistry.kill.
                        if (owner != null && ctx.getSource().method_44023() != null && !ctx.getSource().method_44023().method_5667().equals(owner)) {
                            ctx.getSource().method_9213(class_2561.method_43470("You did not spawn bot '" + name + "'"));
                            return 0;
                        }
                        BotRegistry.kill(name);
                        ctx.getSource().method_9226(() -> class_2561.method_43470("Killed bot '" + name + "'"), false);
                        return 1;
                    }))

                    .then(class_2170.method_9247("goto")
                        .then(class_2170.method_9244("pos", class_2262.method_9698()).executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "name");
                            // requireBot has already sent the error when it returns null, so each
                            // executor just returns 0 without a message of its own.
                            BotController bot = requireBot(ctx.getSource(), name);
                            if (bot == null) return 0;
                            // The nether, end and overworld words below hang under this same pos
                            // node: the plain form calls goto_, while a trailing word switches to
                            // startDimGoto with that dimension.
                            class_2338 goal = class_2262.method_48299(ctx, "pos");
                            bot.goto_(goal, 1);
                            ctx.getSource().method_9226(() -> class_2561.method_43470(
                                "Bot '" + name + "' \u2192 " + goal.method_23854()), false);
                            return 1;
                        })
                            .then(class_2170.method_9247("nether").executes(ctx -> {
                                String name = StringArgumentType.getString(ctx, "name");
                                BotController bot = requireBot(ctx.getSource(), name);
                                if (bot == null) return 0;
                                class_2338 goal = class_2262.method_48299(ctx, "pos");
                                // Same goal parsing as the plain goto, but the work goes to
                                // startDimGoto with the NETHER target; the end and overworld
                                // branches differ only in the enum value and the reply text.
                                bot.startDimGoto(goal, DimensionalGotoProcess.TargetDimension.NETHER);
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                    "Bot going to nether: " + goal.method_23854()), false);
                                return 1;
                            }))
                            .then(class_2170.method_9247("end").executes(ctx -> {
                                String name = StringArgumentType.getString(ctx, "name");
                                BotController bot = requireBot(ctx.getSource(), name);
                                if (bot == null) return 0;
                                class_2338 goal = class_2262.method_48299(ctx, "pos");
                                bot.startDimGoto(goal, DimensionalGotoProcess.TargetDimension.END);
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                    "Bot going to end: " + goal.method_23854()), false);
                                return 1;
                            }))
                            .then(class_2170.method_9247("overworld").executes(ctx -> {
                                String name = StringArgumentType.getString(ctx, "name");
                                BotController bot = requireBot(ctx.getSource(), name);
                                if (bot == null) return 0;
                                class_2338 goal = class_2262.method_48299(ctx, "pos");
                                bot.startDimGoto(goal, DimensionalGotoProcess.TargetDimension.OVERWORLD);
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                    "Bot going to overworld: " + goal.method_23854()), false);
                                return 1;
                            })))
                    )

                    .then(class_2170.method_9247("declareNetherPortal")
                        .then(class_2170.method_9244("dpos", class_2262.method_9698()).executes(ctx -> {
                            // The name argument is not read here and no bot is looked up: the
                            // position goes into the shared PortalRegistry, just as with the
                            // top-level declareNetherPortal, which differs only in the feedback
                            // flag.
                            class_2338 dp = class_2262.method_48299(ctx, "dpos");
                            PortalRegistry.registerNetherPortal(dp);
                            ctx.getSource().method_9226(() -> class_2561.method_43470(
                                "Nether portal declared at " + dp.method_23854()), false);
                            return 1;
                        })))

                    .then(class_2170.method_9247("declareEndPortal")
                        .then(class_2170.method_9244("dpos2", class_2262.method_9698()).executes(ctx -> {
                            // The argument is named dpos2 so that it does not clash with dpos in
                            // the nether branch; like that branch it ignores the bot name and
                            // writes to PortalRegistry.
                            class_2338 dp2 = class_2262.method_48299(ctx, "dpos2");
                            PortalRegistry.registerEndPortal(dp2);
                            ctx.getSource().method_9226(() -> class_2561.method_43470(
                                "End portal declared at " + dp2.method_23854()), false);
                            return 1;
                        })))

                    .then(class_2170.method_9247("mine")
                        .then(class_2170.method_9247("area")
                            .then(class_2170.method_9244("x1", IntegerArgumentType.integer()).suggests((ctx, b) -> {
                                // Suggests the source's coordinate for this axis; the (int) cast
                                // truncates toward zero, so a source at -12.7 suggests -12 rather
                                // than -13, and any exception just leaves the list empty.
                                try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1352)); } catch (Exception ignored) {}
                                return b.buildFuture();
                            }).then(class_2170.method_9244("y1", IntegerArgumentType.integer()).suggests((ctx, b) -> {
                                // Same suggestion pattern for the second axis of the first corner;
                                // the cast and the swallowed exception behave as for x1.
                                try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1351)); } catch (Exception ignored) {}
                                return b.buildFuture();
                            }).then(class_2170.method_9244("z1", IntegerArgumentType.integer()).suggests((ctx, b) -> {
                                try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1350)); } catch (Exception ignored) {}
                                return b.buildFuture();
                            }).then(class_2170.method_9244("x2", IntegerArgumentType.integer()).suggests((ctx, b) -> {
                                // The second corner suggests the same source coordinates as the
                                // first, so accepting every suggestion gives a one-block area at
                                // the source's position.
                                try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1352)); } catch (Exception ignored) {}
                                return b.buildFuture();
                            }).then(class_2170.method_9244("y2", IntegerArgumentType.integer()).suggests((ctx, b) -> {
                                try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1351)); } catch (Exception ignored) {}
                                return b.buildFuture();
                            }).then(class_2170.method_9244("z2", IntegerArgumentType.integer()).suggests((ctx, b) -> {
                                try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1350)); } catch (Exception ignored) {}
                                return b.buildFuture();
                            }).executes(ctx -> {
                                // Only the full six-number form executes; a partial corner list
                                // ends at a node with no executor, so Brigadier rejects it as
                                // incomplete.
                                String name = StringArgumentType.getString(ctx, "name");
                                BotController bot = requireBot(ctx.getSource(), name);
                                if (bot == null) return 0;
                                int x1 = IntegerArgumentType.getInteger(ctx, "x1");
                                int y1 = IntegerArgumentType.getInteger(ctx, "y1");
                                int z1 = IntegerArgumentType.getInteger(ctx, "z1");
                                int x2 = IntegerArgumentType.getInteger(ctx, "x2");
                                int y2 = IntegerArgumentType.getInteger(ctx, "y2");
                                int z2 = IntegerArgumentType.getInteger(ctx, "z2");
                                // The corners go to startAreaMine in the order typed, with no
                                // sorting here; for example (10,70,5) and (0,60,0) are passed
                                // exactly like that.
                                class_2338 c1 = new class_2338(x1, y1, z1);
                                class_2338 c2 = new class_2338(x2, y2, z2);
                                bot.startAreaMine(c1, c2);
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                    "Mining area " + c1.method_23854() + " to " + c2.method_23854()), false);
                                return 1;
                            }))))))))
                        .then(class_2170.method_9244("block", class_2257.method_9653(registryAccess))
                            .executes(ctx -> {
                                // Only the class_2248 reached from the parsed block argument is
                                // kept and passed on; anything else the argument carries is
                                // dropped before mining starts.
                                class_2248 block = class_2257.method_9655(ctx, "block").method_9494().method_26204();
                                // Leaving out the count passes Integer.MAX_VALUE, which startMine
                                // reports as ∞ instead of a number.
                                return startMine(ctx.getSource(), StringArgumentType.getString(ctx, "name"), block, Integer.MAX_VALUE);
                            })
                            .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 9999))
                                .executes(ctx -> {
                                    class_2248 block = class_2257.method_9655(ctx, "block").method_9494().method_26204();
                                    return startMine(ctx.getSource(), StringArgumentType.getString(ctx, "name"), block, IntegerArgumentType.getInteger(ctx, "count"));
                                }))))

                    .then(class_2170.method_9247("allowbow")
                        .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                            .executes(ctx -> {
                                boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                BotController bot = requireBot(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
                                if (bot == null) return 0;
                                // Bow can't be enabled while mace, spear or elytra is enabled
                                if (enabled && (bot.getSettings().allowMace || bot.getSettings().allowSpear || bot.getSettings().allowElytra)) {
                                    ctx.getSource().method_9213(class_2561.method_43470(
                                        "allowbow requires allowmace, allowspear, allowelytra to be OFF"));
                                    return 0;
                                }
                                bot.setAllowBow(enabled);
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                    "Bow: " + (enabled ? "ON" : "OFF")), false);
                                return 1;
                            })))

                    .then(class_2170.method_9247("allowmace")
                        .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                            .executes(ctx -> {
                                boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                BotController bot = requireBot(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
                                if (bot == null) return 0;
                                // The value is set as given; unlike allowbow, this path checks no
                                // other setting first.
                                bot.setAllowMace(enabled);
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                    "Mace smash: " + (enabled ? "ON" : "OFF")), false);
                                return 1;
                            })))

                    .then(class_2170.method_9247("allowspear")
                        .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                            .executes(ctx -> {
                                boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                BotController bot = requireBot(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
                                if (bot == null) return 0;
                                // Same shape as allowmace: the controller's setter receives the
                                // parsed boolean and the reply echoes it as ON or OFF.
                                bot.setAllowSpear(enabled);
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                    "Spear charge: " + (enabled ? "ON" : "OFF")), false);
                                return 1;
                            })))

                    .then(class_2170.method_9247("allowelytra")
                        .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                            .executes(ctx -> {
                                boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                BotController bot = requireBot(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
                                if (bot == null) return 0;
                                // Same shape again; turning elytra on here does not change
                                // allowBow, it only blocks later attempts to enable the bow.
                                bot.setAllowElytra(enabled);
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                    "Elytra: " + (enabled ? "ON" : "OFF")), false);
                                return 1;
                            })))

                    .then(class_2170.method_9247("hunt")
                        .then(class_2170.method_9247("player")
                            .then(class_2170.method_9244("player_name", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Suggests the names of the players online at that moment; the
                                    // executor passes whatever word was typed to hunt, whether or
                                    // not such a player is online.
                                    ctx.getSource().method_9211().method_3760().method_14571()
                                        .forEach(p -> builder.suggest(p.method_5477().getString()));
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "name");
                                    String target = StringArgumentType.getString(ctx, "player_name");
                                    BotController bot = requireBot(ctx.getSource(), name);
                                    if (bot == null) return 0;
                                    // true marks the target as a player name; the entity branch
                                    // below passes false together with an entity type word.
                                    bot.hunt(target, true);
                                    ctx.getSource().method_9226(() -> class_2561.method_43470(
                                        "Bot '" + name + "' hunting player '" + target + "'"), false);
                                    return 1;
                                })))
                        .then(class_2170.method_9244("entity_type", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                // Suggests only the path part of each registered entity type key,
                                // the same bare word form the executor below turns back into an
                                // identifier.
                                class_7923.field_41177.method_42021()
                                    .forEach(key -> builder.suggest(key.method_29177().method_12832()));
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                String name = StringArgumentType.getString(ctx, "name");
                                String entityType = StringArgumentType.getString(ctx, "entity_type");
                                BotController bot = requireBot(ctx.getSource(), name);
                                if (bot == null) return 0;
                                // The typed word is turned into an identifier and must be present
                                // in the same registry that feeds the suggestions; an unknown word
                                // returns 0 and the bot is never told.
                                if (!class_7923.field_41177.method_10250(class_2960.method_60656(entityType))) {
                                    ctx.getSource().method_9213(class_2561.method_43470(
                                        "Unknown entity type '" + entityType + "'"));
                                    return 0;
                                }
                                bot.hunt(entityType, false);
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                    "Bot '" + name + "' hunting '" + entityType + "'"), false);
                                return 1;
                            })))

                    .then(class_2170.method_9247("openInv").executes(ctx -> {
                        String name = StringArgumentType.getString(ctx, "name");
                        BotController bot = requireBot(ctx.getSource(), name);
                        if (bot == null) return 0;
                        // The viewer is the player who runs the command; a console source has no
                        // screen to open, so it is refused after the bot lookup.
                        class_3222 viewer = ctx.getSource().method_44023();
                        if (viewer == null) {
                            ctx.getSource().method_9213(class_2561.method_43470("Must be run by a player."));
                            return 0;
                        }
                        try {
                            carpet.patches.EntityPlayerMPFake fake = bot.getPlayer();
                            class_1661 botInv = fake.method_31548();
                            // The viewer counts as having the client side when it can receive the
                            // schematic request payload; only then does it get the custom screen,
                            // and otherwise the chest mirror below.
                            boolean hasClientMod = net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.canSend(viewer, mobius.bcb.SchematicPackets.RequestPayload.ID);
                            if (hasClientMod) {
                                // The bot's entity id goes to the client as screen opening data
                                // through getScreenOpeningData and is also handed to the
                                // server-side handler.
                                int entityId = fake.method_5628();
                                viewer.method_17355(new net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory<Integer>() {
                                    @Override public Integer getScreenOpeningData(net.minecraft.class_3222 p) { return entityId; }
                                    @Override public net.minecraft.class_2561 method_5476() {
                                        return net.minecraft.class_2561.method_43470("\u00a78" + name + "'s Inventory");
                                    }
                                    @Override public net.minecraft.class_1703 createMenu(int syncId, net.minecraft.class_1661 inv, net.minecraft.class_1657 player) {
                                        // The handler gets the viewer's own inventory, the bot's
                                        // live inventory object and the entity id, so this screen
                                        // works on botInv directly rather than on a mirror.
                                        return new mobius.bcb.screen.BotInventoryScreenHandler(syncId, inv, botInv, entityId);
                                    }
                                });
                            } else {
                                // Fallback for clients without the mod: a 5-row chest mirroring the bot's
                                // inventory (main 0..35, armor 36..39, offhand 44), written back on close.
                                net.minecraft.class_1277 fMirror = new net.minecraft.class_1277(45);
                                // Mirror 0..26 show bot 9..35 and mirror 27..35 show bot 0..8:
                                // mirror 0 holds bot 9 and mirror 27 holds bot 0, so bot slots
                                // 0..8 sit in the fourth row.
                                for (int i = 0; i < 27; i++) fMirror.method_5447(i, botInv.method_5438(9 + i).method_7972());
                                for (int i = 0; i < 9; i++) fMirror.method_5447(27 + i, botInv.method_5438(i).method_7972());
                                fMirror.method_5447(36, botInv.method_5438(36).method_7972());
                                fMirror.method_5447(37, botInv.method_5438(37).method_7972());
                                fMirror.method_5447(38, botInv.method_5438(38).method_7972());
                                fMirror.method_5447(39, botInv.method_5438(39).method_7972());
                                // Bot slot 40 is shown in mirror 44, the last cell of row five,
                                // which leaves mirror 40..43 empty; method_7613 refuses those
                                // four.
                                fMirror.method_5447(44, botInv.method_5438(40).method_7972());
                                // What the mirror showed at opening: only the slots the viewer changed are
                                // written back, so what the bot gains or uses meanwhile stays
                                net.minecraft.class_1277 fOpen = new net.minecraft.class_1277(45);
                                // The snapshot is taken after the mirror is filled and before the
                                // menu opens, so it holds exactly what the viewer first saw.
                                for (int i = 0; i < 45; i++) fOpen.method_5447(i, fMirror.method_5438(i).method_7972());

                                // Equipment slot expected in mirror slots 36..39
                                class_1304[] armorSlots = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174,
                                    class_1304.field_6169};

                                viewer.method_17355(new net.minecraft.class_747(
                                    (syncId, inv, player) -> new net.minecraft.class_1707(
                                        net.minecraft.class_3917.field_18667, syncId, inv, fMirror, 5) {
                                        @Override
                                        public boolean method_7613(class_1799 stack, net.minecraft.class_1735 slot) {
                                            // si is the slot's own index, which for a mirror slot
                                            // is its position 0..44 in fMirror, the same numbering
                                            // as the mapping above.
                                            int si = slot.method_34266();
                                            // Armor slots only take items equippable in the matching slot
                                            if (si >= 36 && si <= 39) {
                                                // For example mirror 38 takes a stack only when its
                                                // equippable component names armorSlots[2]; a stack
                                                // without that component gives null and is refused.
                                                class_10192 eq = stack.method_58694(class_9334.field_54196);
                                                return eq != null && eq.comp_3174() == armorSlots[si - 36];
                                            }
                                            // Unused filler slots between armor and offhand
                                            if (si >= 40 && si <= 43) return false;
                                            return super.method_7613(stack, slot);
                                        }
                                        // Placing a stack asks the slot, not method_7613 (only double-click
                                        // collecting asks that), so the mirror's slots ask method_7613 themselves
                                        @Override
                                        protected net.minecraft.class_1735 method_7621(net.minecraft.class_1735 slot) {
                                            // Slots backed by the viewer's own inventory pass
                                            // through untouched; only mirror slots get the
                                            // wrapper.
                                            if (slot.field_7871 != fMirror) return super.method_7621(slot);
                                            // The wrapper keeps the original index and its two
                                            // other constructor values, so the layout and the si
                                            // numbering used by method_7613 stay the same.
                                            return super.method_7621(new net.minecraft.class_1735(fMirror, slot.method_34266(), slot.field_7873, slot.field_7872) {
                                                // Passing this, the wrapper itself, lets method_7613
                                                // read the same index as the slot it replaces.
                                                @Override public boolean method_7680(class_1799 stack) { return method_7613(stack, this); }
                                            });
                                        }
                                        @Override
                                        public boolean method_7597(net.minecraft.class_1657 p) {
                                            return !fake.method_31481(); // false once the bot is gone
                                        }
                                        @Override
                                        public void method_7595(net.minecraft.class_1657 p) {
                                            // The base close runs first; everything after it works
                                            // on what the mirror holds once the viewer is done.
                                            super.method_7595(p);
                                            // With the bot gone, what the viewer put in goes back to the viewer, not into the removed bot
                                            if (fake.method_31481()) {
                                                // Every mirror slot, the fillers included, is
                                                // compared with its snapshot so nothing the viewer
                                                // placed is lost.
                                                for (int i = 0; i < 45; i++) {
                                                    class_1799 put = fMirror.method_5438(i).method_7972(), was = fOpen.method_5438(i);
                                                    // If a slot opened with 10 of an item and closes
                                                    // with 15 of the same item, the 10 are taken off and
                                                    // 5 go back; a slot now holding a different item
                                                    // gives back its whole stack.
                                                    if (put.method_7909() == was.method_7909()) put.method_7934(was.method_7947());
                                                    // The empty test is repeated because the insert can
                                                    // leave part of the stack behind, and only that
                                                    // remainder is dropped.
                                                    if (!put.method_7960()) p.method_31548().method_7394(put);
                                                    if (!put.method_7960()) p.method_7328(put, false); // no room: at the viewer's feet
                                                }
                                                return;
                                            }
                                            // A slot the viewer left as it was takes the bot's stack of now
                                            for (int i = 0; i < 45; i++) {
                                                // For example i = 5 gives b = 14, i = 30 gives b =
                                                // 3, i = 44 gives b = 40, and i = 36..43 keep their
                                                // own number.
                                                int b = i < 27 ? 9 + i : i < 36 ? i - 27 : i == 44 ? 40 : i; // the bot slot shown
                                                // b < 40 || i == 44 skips the filler slots 40..43. A
                                                // slot the viewer changed keeps the viewer's stack,
                                                // which below replaces whatever the bot held there.
                                                if ((b < 40 || i == 44) && class_1799.method_7973(fMirror.method_5438(i), fOpen.method_5438(i))) fMirror.method_5447(i, botInv.method_5438(b));
                                            }
                                            // The copy-back reverses the opening fill: mirror
                                            // 0..26 to bot 9..35, 27..35 to 0..8, 36..39 as they
                                            // are, and 44 to 40; it must stay in step with that
                                            // fill and with b above.
                                            for (int i = 0; i < 27; i++) botInv.method_5447(9 + i, fMirror.method_5438(i));
                                            for (int i = 0; i < 9; i++) botInv.method_5447(i, fMirror.method_5438(27 + i));
                                            botInv.method_5447(36, fMirror.method_5438(36));
                                            botInv.method_5447(37, fMirror.method_5438(37));
                                            botInv.method_5447(38, fMirror.method_5438(38));
                                            botInv.method_5447(39, fMirror.method_5438(39));
                                            botInv.method_5447(40, fMirror.method_5438(44));
                                        }
                                    },
                                    net.minecraft.class_2561.method_43470("\u00a78" + name + " \u00a77| row5: boots legs chest head .... offhand | get BCB mod for full UI")
                                ));
                            }
                        } catch (Exception e) {
                            // An exception in either branch is logged with its stack trace and
                            // sent to the source as its message, and the command returns 0.
                            mobius.bcb.BaritoneCarpetBotMod.LOGGER.error("[BCB] openInv failed", e);
                            ctx.getSource().method_9213(class_2561.method_43470("openInv error: " + e.getMessage()));
                            return 0;
                        }
                        return 1;
                    }))

                    .then(class_2170.method_9247("dropall").executes(ctx -> {
                        String name = StringArgumentType.getString(ctx, "name");
                        BotController bot = requireBot(ctx.getSource(), name);
                        if (bot == null) return 0;
                        // Everything happens in BotUtils.dropAll on the bot's player; the reply is
                        // sent without checking what was dropped.
                        BotUtils.dropAll(bot.getPlayer());
                        ctx.getSource().method_9226(() -> class_2561.method_43470(
                            "Bot '" + name + "' dropped all items"), false);
                        return 1;
                    }))

                    .then(class_2170.method_9247("stop").executes(ctx -> {
                        String name = StringArgumentType.getString(ctx, "name");
                        BotController bot = requireBot(ctx.getSource(), name);
                        if (bot == null) return 0;
                        // cancel() is the general stop; a build in progress has its own "build
                        // stop" below, which calls stopBuild instead.
                        bot.cancel();
                        ctx.getSource().method_9226(() -> class_2561.method_43470("Bot '" + name + "' cancelled"), false);
                        return 1;
                    }))

                    .then(class_2170.method_9247("status").executes(ctx -> {
                        String name = StringArgumentType.getString(ctx, "name");
                        BotController bot = requireBot(ctx.getSource(), name);
                        if (bot == null) return 0;
                        // The reply joins the controller's state with the block position of the
                        // bot's player.
                        ctx.getSource().method_9226(() -> class_2561.method_43470(
                            "Bot '" + name + "' | state=" + bot.getState() +
                            " | pos=" + bot.getPlayer().method_24515().method_23854()), false);
                        return 1;
                    }))

                    .then(class_2170.method_9247("build")
                        .executes(ctx -> {
                            // /bot <name> build — list schematics in the server's schematics folder
                            String name = StringArgumentType.getString(ctx, "name");
                            BotController bot = requireBot(ctx.getSource(), name);
                            if (bot == null) return 0;
                            class_2168 src = ctx.getSource();
                            // The folder is resolved from a path the server provides, joined with
                            // "schematics"; nothing creates it if it is missing.
                            java.nio.file.Path schematicDir =
                                ctx.getSource().method_9211().method_3831().resolve("schematics");
                            if (!java.nio.file.Files.isDirectory(schematicDir)) {
                                src.method_9213(class_2561.method_43470(
                                    "Schematics folder not found: " + schematicDir + ". Create it and add .litematic files, or install Litematica to auto-create it."));
                                return 0;
                            }
                            java.util.List<String> files = new java.util.ArrayList<>();
                            try (java.nio.file.DirectoryStream<java.nio.file.Path> stream =
                                    java.nio.file.Files.newDirectoryStream(schematicDir, "*.litematic")) {
                                for (java.nio.file.Path p : stream) files.add(p.getFileName().toString());
                            } catch (java.io.IOException e) {
                                src.method_9213(class_2561.method_43470("Error reading schematics: " + e.getMessage()));
                                return 0;
                            }
                            if (files.isEmpty()) {
                                src.method_9213(class_2561.method_43470("No .litematic files in " + schematicDir));
                                return 0;
                            }
                            // String order puts upper case before lower case, so "Tower.litematic"
                            // is listed before "barn.litematic".
                            files.sort(String::compareTo);
                            src.method_9226(() -> class_2561.method_43470("Schematics (" + files.size() + "):"), false);
                            // Each file name is sent as its own feedback line, after the count
                            // line and before the usage line.
                            for (String f : files) src.method_9226(() -> class_2561.method_43470("  " + f), false);
                            src.method_9226(() -> class_2561.method_43470("Usage: /bot " + name + " build < file> <x> <y> <z>"), false);
                            // The listing reads the server's folder, while the load path below
                            // asks the player's client for the file, so a name listed here need
                            // not exist on that client.
                            return 1;
                        })
                        .then(class_2170.method_9244("schematic", StringArgumentType.string())
                            .suggests((ctx, builder) -> {
                                // Suggest cached client file names and request a fresh list
                                net.minecraft.class_3222 p = ctx.getSource().method_44023();
                                if (p != null) {
                                    mobius.bcb.SchematicPackets.getCachedFiles(p)
                                        .forEach(f -> builder.suggest(f.endsWith(".litematic") ? f.substring(0, f.length() - 10) : f));
                                    // The suggestions are built from the cache before this request
                                    // goes out, so a fresh list can only show up in a later
                                    // suggestion round.
                                    mobius.bcb.SchematicPackets.requestFileList(p);
                                }
                                return builder.buildFuture();
                            })
                            .then(class_2170.method_9244("bx", IntegerArgumentType.integer())
                                .suggests((ctx, b) -> {
                                    try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1352)); } catch (Exception ignored) {}
                                    return b.buildFuture();
                                })
                                .then(class_2170.method_9244("by", IntegerArgumentType.integer())
                                    .suggests((ctx, b) -> {
                                        try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1351)); } catch (Exception ignored) {}
                                        return b.buildFuture();
                                    })
                                    .then(class_2170.method_9244("bz", IntegerArgumentType.integer())
                                        .suggests((ctx, b) -> {
                                            try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1350)); } catch (Exception ignored) {}
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "name");
                                            BotController bot = requireBot(ctx.getSource(), name);
                                            if (bot == null) return 0;
                                            class_2168 src = ctx.getSource();
                                            String file = StringArgumentType.getString(ctx, "schematic");
                                            int bx = IntegerArgumentType.getInteger(ctx, "bx");
                                            int by = IntegerArgumentType.getInteger(ctx, "by");
                                            int bz = IntegerArgumentType.getInteger(ctx, "bz");
                                            class_2338 origin = new class_2338(bx, by, bz);
                                            // "house" becomes "house.litematic", while
                                            // "house.litematic" stays unchanged.
                                            String fname = file.endsWith(".litematic") ? file : file + ".litematic";
                                            net.minecraft.class_3222 cmdPlayer = ctx.getSource().method_44023();
                                            // The player check comes after the bot lookup, so a
                                            // console source naming a missing bot gets the bot
                                            // error first.
                                            if (cmdPlayer == null) {
                                                src.method_9213(class_2561.method_43470("Must be run by a player (not console)."));
                                                return 0;
                                            }
                                            src.method_9226(() -> class_2561.method_43470(
                                                "Requesting '" + fname + "' from your client..."), false);
                                            // The callback runs later, when the client replies,
                                            // and uses the captured src, bot and origin from this
                                            // invocation.
                                            mobius.bcb.SchematicPackets.requestFromClient(cmdPlayer, fname, (fn, bytes) -> {
                                                // An empty byte array is the not-found answer, so
                                                // nothing is parsed and the bot is left as it was.
                                                if (bytes.length == 0) {
                                                    src.method_9213(class_2561.method_43470(
                                                        "File '" + fn + "' not found in your .minecraft/schematics/ folder."));
                                                    return;
                                                }
                                                try {
                                                    // Parsing may throw; the catch below turns any
                                                    // exception into the parse failure message, and the
                                                    // bot is not touched.
                                                    LitematicReader.Schematic schem = LitematicReader.loadBytes(bytes, fn);
                                                    src.method_9226(() -> class_2561.method_43470(
                                                        "[BCB] Loaded " + schem.blocks.size() + " blocks, origin=" + origin.method_23854()
                                                        + " first=" + (schem.blocks.isEmpty() ? "none" : schem.blocks.get(0).pos().method_23854())), false);
                                                    // initBuild must run before startBuild; startBuild
                                                    // returns null when the build starts and a string
                                                    // otherwise.
                                                    bot.initBuild(schem, origin);
                                                    String buildErr = bot.startBuild();
                                                    String msg = "Loaded '" + fn + "': " + schem.blocks.size() + " blocks at " + origin.method_23854();
                                                    // Any non-null result from startBuild is reported as
                                                    // the storage hint; the returned text itself is not
                                                    // shown to the source.
                                                    if (buildErr != null) msg += ". Set storage first: /bot " + name + " buildstorage <x> <y> <z> <radius>";
                                                    else msg += ". Building started.";
                                                    final String fm = msg;
                                                    src.method_9226(() -> class_2561.method_43470(fm), false);
                                                } catch (Exception e) {
                                                    src.method_9213(class_2561.method_43470("Failed to parse schematic: " + e.getMessage()));
                                                }
                                            });
                                            // Returns 1 as soon as the request is sent; success or
                                            // failure of the load arrives later as separate
                                            // messages.
                                            return 1;
                                        })))))
                        .then(class_2170.method_9247("stop").executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "name");
                            BotController bot = requireBot(ctx.getSource(), name);
                            if (bot == null) return 0;
                            // Only the build is stopped through stopBuild; the general "stop"
                            // above calls cancel() instead.
                            bot.stopBuild();
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Build cancelled for '" + name + "'"), false);
                            return 1;
                        })))

                    .then(class_2170.method_9247("buildstorage")
                        .then(class_2170.method_9244("sx", IntegerArgumentType.integer())
                            .suggests((ctx, b) -> { try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1352)); } catch(Exception ignored){} return b.buildFuture(); })
                            .then(class_2170.method_9244("sy", IntegerArgumentType.integer())
                                .suggests((ctx, b) -> { try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1351)); } catch(Exception ignored){} return b.buildFuture(); })
                                .then(class_2170.method_9244("sz", IntegerArgumentType.integer())
                                    .suggests((ctx, b) -> { try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1350)); } catch(Exception ignored){} return b.buildFuture(); })
                                    .then(class_2170.method_9244("radius", IntegerArgumentType.integer(1, 64))
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "name");
                                            BotController bot = requireBot(ctx.getSource(), name);
                                            if (bot == null) return 0;
                                            int sx = IntegerArgumentType.getInteger(ctx, "sx");
                                            int sy = IntegerArgumentType.getInteger(ctx, "sy");
                                            int sz = IntegerArgumentType.getInteger(ctx, "sz");
                                            int radius = IntegerArgumentType.getInteger(ctx, "radius");
                                            class_2338 storagePos = new class_2338(sx, sy, sz);
                                            // buildstorage and minestorage take the same arguments
                                            // and checks but call different setters: setStorage
                                            // here and setMineStorage below.
                                            bot.setStorage(storagePos, radius);
                                            ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                "Storage set at " + storagePos.method_23854() + " radius " + radius), false);
                                            return 1;
                                        }))))))
                    .then(class_2170.method_9247("minestorage")
                        .then(class_2170.method_9244("sx", IntegerArgumentType.integer())
                            .suggests((ctx, b) -> { try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1352)); } catch(Exception ignored){} return b.buildFuture(); })
                            .then(class_2170.method_9244("sy", IntegerArgumentType.integer())
                                .suggests((ctx, b) -> { try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1351)); } catch(Exception ignored){} return b.buildFuture(); })
                                .then(class_2170.method_9244("sz", IntegerArgumentType.integer())
                                    .suggests((ctx, b) -> { try { b.suggest(String.valueOf((int)ctx.getSource().method_9222().field_1350)); } catch(Exception ignored){} return b.buildFuture(); })
                                    .then(class_2170.method_9244("radius", IntegerArgumentType.integer(1, 64))
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "name");
                                            BotController bot = requireBot(ctx.getSource(), name);
                                            if (bot == null) return 0;
                                            int sx = IntegerArgumentType.getInteger(ctx, "sx");
                                            int sy = IntegerArgumentType.getInteger(ctx, "sy");
                                            int sz = IntegerArgumentType.getInteger(ctx, "sz");
                                            int radius = IntegerArgumentType.getInteger(ctx, "radius");
                                            class_2338 pos = new class_2338(sx, sy, sz);
                                            // Same coordinate suggestions and radius range as
                                            // buildstorage; only the setter and the reply text
                                            // differ.
                                            bot.setMineStorage(pos, radius);
                                            ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                "Mine storage set at " + pos.method_23854() + " radius " + radius), false);
                                            return 1;
                                        }))))))
                    .then(class_2170.method_9247("allowtrident")
                        .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                            .executes(ctx -> {
                                boolean v = BoolArgumentType.getBool(ctx, "enabled");
                                BotController bot = requireBot(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
                                if (bot == null) return 0;
                                // The value goes to the setter as given; no other setting is
                                // checked on this path.
                                bot.setAllowTrident(v);
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                    "Allow trident: " + (v ? "ON" : "OFF")), false);
                                return 1;
                            }))
                    )
                    .then(class_2170.method_9247("pickmineitems")
                        .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                            .executes(ctx -> {
                                boolean v = BoolArgumentType.getBool(ctx, "enabled");
                                BotController bot = requireBot(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
                                if (bot == null) return 0;
                                // Same toggle shape as allowtrident, for setPickMineItems.
                                bot.setPickMineItems(v);
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                    "Pick mine items: " + (v ? "ON" : "OFF")), false);
                                return 1;
                            }))
                    )

                ) // /bot <name> ...
            );

            // /bot <name> takeControl <true|false>
            dispatcher.register(class_2170.method_9247("bot")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                    .then(class_2170.method_9247("takeControl")
                        .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                            .executes(ctx -> {
                                // This executor does not use requireBot; enabling checks only that
                                // the name exists, and releasing does not read the name at all.
                                boolean enable = BoolArgumentType.getBool(ctx, "enabled");
                                String name = StringArgumentType.getString(ctx, "name");
                                net.minecraft.class_3222 viewer = ctx.getSource().method_44023();
                                if (viewer == null) {
                                    ctx.getSource().method_9213(class_2561.method_43470("Must be a player."));
                                    return 0;
                                }
                                if (enable) {
                                    // Uses has(), so a name that is still spawning passes here and
                                    // is left to TakeControlSession.start to accept or refuse.
                                    if (!BotRegistry.has(name)) { ctx.getSource().method_9213(class_2561.method_43470("No bot '" + name + "'.")); return 0; }
                                    // start returns false when the bot is busy or already controlled
                                    boolean ok = mobius.bcb.control.TakeControlSession.start(viewer, name);
                                    if (!ok) {
                                        ctx.getSource().method_9213(class_2561.method_43470("§cCannot take control of '" + name + "'. Bot busy or already controlled."));
                                        return 0;
                                    }
                                } else {
                                    // Releasing acts on the viewer's own session, with "released"
                                    // as the reason text, whatever bot name was typed.
                                    mobius.bcb.control.TakeControlSession.stop(viewer, "released");
                                }
                                return 1;
                            }))))
            );

            // Top-level forms of the two portal declarations; they pass true as the second
            // feedback argument, where the per-bot forms pass false.
            dispatcher.register(class_2170.method_9247("declareNetherPortal")
                .then(class_2170.method_9244("pos", class_2262.method_9698()).executes(ctx -> {
                    class_2338 p = class_2262.method_48299(ctx, "pos");
                    PortalRegistry.registerNetherPortal(p);
                    ctx.getSource().method_9226(() -> class_2561.method_43470("Nether portal declared at " + p.method_23854()), true);
                    return 1;
                })));

            dispatcher.register(class_2170.method_9247("declareEndPortal")
                .then(class_2170.method_9244("pos", class_2262.method_9698()).executes(ctx -> {
                    class_2338 p2 = class_2262.method_48299(ctx, "pos");
                    PortalRegistry.registerEndPortal(p2);
                    ctx.getSource().method_9226(() -> class_2561.method_43470("End portal declared at " + p2.method_23854()), true);
                    return 1;
                })));
        });
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static int startMine(class_2168 src, String name, net.minecraft.class_2248 block, int count) {
        BotController bot = requireBot(src, name);
        if (bot == null) return 0;
        bot.mine(block, count);
        // The reply uses only the path part of the block's registry id, the bare word without its
        // namespace.
        String blockName = class_7923.field_41175.method_10221(block).method_12832();
        // Integer.MAX_VALUE is the no-count case from the shorter command and is shown as ∞; any
        // other count, 1..9999, is printed as a number.
        String countStr = count == Integer.MAX_VALUE ? "∞" : String.valueOf(count);
        src.method_9226(() -> class_2561.method_43470(
            "Bot '" + name + "' mining " + countStr + "x " + blockName), false);
        return 1;
    }

    /**
     * Returns the controller, or null after sending exactly one error message; executors rely on
     * that and return 0 without a message of their own.
     */
    private static BotController requireBot(class_2168 src, String name) {
        BotController bot = BotRegistry.get(name);
        if (bot == null) {
            // has() without a controller means the name is registered but not ready, which gets
            // its own message instead of "No bot".
            if (BotRegistry.has(name)) src.method_9213(class_2561.method_43470("Bot '" + name + "' is still spawning"));
            else src.method_9213(class_2561.method_43470("No bot '" + name + "'"));
            return null;
        }
        // The owner comes from the controller's settings here, while kill asks BotRegistry.owner,
        // which also works before the controller exists.
        java.util.UUID owner = bot.getSettings().ownerUuid;
        // Skipped for sources that are not a player and for bots with no owner, so the console can
        // drive any bot.
        if (owner != null && src.method_44023() != null
                && !src.method_44023().method_5667().equals(owner)) {
            src.method_9213(class_2561.method_43470("You did not spawn bot '" + name + "'"));
            return null;
        }
        return bot;
    }
}
