/*
 * Checks LitematicReader on data built in memory by the Litematic helper, then runs /bot build
 * against .litematic files written under DIR. runAndTick collects the lines printed while a
 * command runs and the game ticks, and standing counts how many blocks of a loaded schematic stand
 * in the world at an origin. The game tests place their bots at widely separated x positions, so
 * builds, storages and mined areas stay apart.
 */
package mobius.bcb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.class_1263;
import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

/** Reading .litematic files, and the build jobs from the player's chat, each in its own part of the world. */
class BuildTest {
    /**
     * A relative path under the build folder; write creates it on demand.
     */
    static final Path DIR = Path.of("target", "test-run", "schematics");
    // 3x2x3: a floor of planks; logs at the corners, glass, one stair facing east, air in the middle
    static final String[] HOUSE_PALETTE = {"air", "oak_planks", "oak_log[axis=y]", "glass", "oak_stairs[facing=east,half=bottom]"};
    /**
     * Indices are listed by layer (y), then row (z), then column (x): the first nine are the plank
     * floor, and "232304232" gives logs at the corners, glass on the edges, air in the middle and
     * the stair on the east side. Leaving out the one air gives the 17 blocks a loaded house has.
     */
    static final int[] HOUSE = Litematic.digits("111111111" + "232304232");

    static void write(String name, byte[] data) throws IOException {
        Files.createDirectories(DIR);
        Files.write(DIR.resolve(name), data);
    }

    static void writeHouse() throws IOException {
        write("house.litematic", Litematic.regions(Map.of("house", Litematic.region(new int[]{0, 0, 0}, new int[]{3, 2, 3}, HOUSE_PALETTE, HOUSE))));
    }

    /** Runs a chat command, then ticks: what was printed meanwhile. */
    static List<String> runAndTick(String command, int ticks) {
        // The line count before the command marks where this command's output starts.
        int from = Game.SERVER.lines.size();
        Game.run(command);
        Game.tick(ticks);
        return List.copyOf(Game.SERVER.lines.subList(from, Game.SERVER.lines.size()));
    }

    /**
     * Only listed entries are compared, and air is not listed, so a complete house counts 17.
     */
    static int standing(LitematicReader.Schematic s, class_2338 origin) {
        return (int) s.blocks.stream().filter(e -> Game.block(origin.method_10263() + e.pos().method_10263(),
            origin.method_10264() + e.pos().method_10264(), origin.method_10260() + e.pos().method_10260()).equals(e.state())).count();
    }

    static LitematicReader.Schematic house() throws Exception { return LitematicReader.loadBytes(Files.readAllBytes(DIR.resolve("house.litematic")), "house"); }

    @Test
    void readsPalettesPackingAndSeveralRegions() throws Exception {
        // 5 palette entries take 3 bits, so entry 21 spans two longs; the second region extends to -x and takes 2 bits
        String[] palette = {"air", "stone", "oak_log[axis=x]", "glass", "oak_stairs[facing=north,half=top]"};
        int[] indices = new int[27];
        // Index i cycles through 0..4, so every fifth block is air and gets no entry.
        for (int i = 0; i < 27; i++) indices[i] = i % 5;
        // The TreeMap keeps the regions in a fixed order in the written file.
        Map<String, Object> regions = new TreeMap<>(Map.of(
            "a", Litematic.region(new int[]{4, 3, 2}, new int[]{3, 3, 3}, palette, indices),
            "b", Litematic.region(new int[]{10, 1, 0}, new int[]{-2, 1, 1}, new String[]{"air", "glass"}, new int[]{1, 0})));
        Map<String, String> got = new TreeMap<>();
        for (LitematicReader.BlockEntry e : LitematicReader.loadBytes(Litematic.regions(regions), "t").blocks) got.put(e.pos().method_23854(), e.state().toString());
        Map<String, String> want = new TreeMap<>();
        for (int i = 0; i < 27; i++) {
            // min corner of both regions is 4, 1, 0
            if (i % 5 != 0) want.put(new class_2338(i % 3, i / 9 + 2, i / 3 % 3 + 2).method_23854(), "minecraft:" + palette[i % 5]);
        }
        // With size -2, region "b" covers x 9..10; its first index, glass, sits at x 9, which is 5
        // past the min x of 4.
        want.put("5, 0, 0", "minecraft:glass");
        assertEquals(want, got);
    }

    @Test
    void badDataThrowsWithAMessage() throws Exception {
        // Bytes that are not gzip fail with the gzip stream's own message.
        assertEquals("Not in GZIP format", assertThrows(Exception.class, () -> LitematicReader.loadBytes("junk".getBytes(), "j")).getMessage());
        // A file with a version but no Regions names the missing key.
        assertTrue(assertThrows(Exception.class, () -> LitematicReader.loadBytes(Litematic.file(Map.of("Version", 6)), "v")).getMessage().contains("Regions"));
        // A 4x4x4 region has 64 blocks but only 8 indices are packed, so the BlockStates data
        // falls short.
        Map<String, Object> shortStates = Litematic.region(new int[3], new int[]{4, 4, 4}, new String[]{"air", "stone"}, new int[8]);
        assertTrue(assertThrows(Exception.class, () -> LitematicReader.loadBytes(Litematic.regions(Map.of("r", shortStates)), "s")).getMessage().contains("BlockStates"));
        // Index 3 does not exist in a two-entry palette.
        Map<String, Object> badIndex = Litematic.region(new int[3], new int[]{1, 1, 1}, new String[]{"air", "stone"}, new int[]{3});
        assertTrue(assertThrows(Exception.class, () -> LitematicReader.loadBytes(Litematic.regions(Map.of("r", badIndex)), "i")).getMessage().contains("palette index 3"));
    }

    @Test
    void listsTheSchematicsFolder() throws IOException {
        Game.spawnAt("Lister", 40000.5, 0, 40.5);
        // Walking in reverse order deletes files before their folders, so the folder itself can
        // go.
        if (Files.exists(DIR)) try (Stream<Path> s = Files.walk(DIR)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
        assertTrue(Game.run("/bot Lister build").get(0).startsWith("[Player] Schematics folder not found: "));
        Files.createDirectories(DIR);
        assertEquals(List.of("[Player] No .litematic files in " + DIR), Game.run("/bot Lister build"));
        write("b.litematic", new byte[0]);
        write("a.litematic", new byte[0]);
        // The listing is sorted by name even though b was written first, and empty files still
        // count.
        assertEquals(List.of("[Player] Schematics (2):", "[Player]   a.litematic", "[Player]   b.litematic",
            "[Player] Usage: /bot Lister build < file> <x> <y> <z>"), Game.run("/bot Lister build"));
    }

    @Test
    void buildsFromStorageBottomLayerFirst() throws Exception {
        writeHouse();
        BotController bot = Game.spawnAt("Mason", 40000.5, 0, 0.5);
        Game.console("setblock 40020 0 0 chest");
        Game.console("setblock 40021 0 0 chest");
        // A row of stone next to the house's west side at y 1 gives wall blocks something to stand
        // on before the floor is done.
        Game.console("fill 40009 1 10 40009 1 12 stone");
        // The two chests hold exactly what the house needs: 9 planks, 4 logs, 3 glass and 1 stair.
        Game.console("item replace block 40020 0 0 container.0 with oak_planks 9");
        Game.console("item replace block 40020 0 0 container.1 with oak_log 4");
        Game.console("item replace block 40021 0 0 container.5 with glass 3");
        Game.console("item replace block 40021 0 0 container.6 with oak_stairs 1");
        // A radius of 5 around the first chest also takes in the second chest one block east.
        Game.run("/bot Mason buildstorage 40020 0 0 5");
        List<String> out = runAndTick("/bot Mason build house 40010 0 10", 2);
        assertEquals("[Player] Requesting 'house.litematic' from your client...", out.get(0));
        // Two ticks are enough for the request, the load and the start of the build.
        assertTrue(out.get(1).startsWith("[Player] [BCB] Loaded 17 blocks"), out.toString());
        assertTrue(out.get(2).endsWith("Building started."), out.toString());
        class_2338 origin = new class_2338(40010, 0, 10);
        LitematicReader.Schematic house = house();
        for (int t = 0; t < 2000 && bot.getState() == BotController.State.BUILD; t++) {
            Game.tick(1);
            // no wall block before the whole floor stands, though the stone lets some stand earlier
            int floor = 0;
            for (int x = 40010; x <= 40012; x++) for (int z = 10; z <= 12; z++) if (!Game.block(x, 0, z).method_26215()) floor++;
            // Placed blocks can only outnumber the floor's non-air count when a wall block stands,
            // and that is allowed only once all 9 floor blocks are down.
            if (standing(house, origin) > floor) assertEquals(9, floor);
        }
        for (LitematicReader.BlockEntry e : house.blocks) {
            class_2338 p = origin.method_10069(e.pos().method_10263(), e.pos().method_10264(), e.pos().method_10260());
            // Replacing the commas turns "x, y, z" into the spaced form the execute command takes.
            assertEquals(List.of("[Server] Test passed"), Game.console("execute if block " + p.method_23854().replace(",", "") + " " + e.state()));
        }
        class_1263 chest = (class_1263) Game.SERVER.method_30002().method_8321(new class_2338(40021, 0, 0));
        // Slots 5 and 6 of the second chest, which held the glass and the stair, were emptied by
        // the bot.
        assertTrue(chest.method_5438(5).method_7960() && chest.method_5438(6).method_7960());
    }

    @Test
    void aMissingItemStopsTheBuild() throws Exception {
        writeHouse();
        BotController bot = Game.spawnAt("Needy", 41000.5, 0, 0.5);
        assertTrue(runAndTick("/bot Needy build house 41010 0 10", 3).contains(
            "[Player] [BCB] No oak_planks in the inventory and no build storage set: /bot Needy buildstorage <x> <y> <z> <radius>"));
        assertEquals(BotController.State.IDLE, bot.getState());
        Game.console("setblock 41020 0 0 chest");
        Game.run("/bot Needy buildstorage 41020 0 0 3");
        // Planks are enough for the floor, but neither the inventory nor the storage chest has
        // logs, so the build stops after 9 blocks.
        Game.console("give Needy oak_planks 9");
        runAndTick("/bot Needy build house 41010 0 10", 2); // the file comes back after two ticks
        Game.untilIdle(bot, 2000);
        assertTrue(Game.SERVER.lines.contains("[Player] [BCB] No oak_log in the inventory or the build storage. Stopping."));
        assertEquals(9, standing(house(), new class_2338(41010, 0, 10)));
    }

    @Test
    void missingBrokenAndConsoleRequestsAreRefused() throws Exception {
        Game.spawnAt("Refuser", 42000.5, 0, 0.5);
        write("broken.litematic", "junk".getBytes());
        Files.deleteIfExists(DIR.resolve("gone.litematic"));
        assertTrue(runAndTick("/bot Refuser build gone 1 2 3", 2).contains("[Player] File 'gone.litematic' not found in your .minecraft/schematics/ folder."));
        // The file is found, but its contents fail to parse, and the parser's message is passed
        // on.
        assertTrue(runAndTick("/bot Refuser build broken 1 2 3", 2).contains("[Player] Failed to parse schematic: Not in GZIP format"));
        // A build needs a player's client to fetch the file from, so the console is refused.
        assertEquals(List.of("[Server] Must be run by a player (not console)."), Game.console("bot Refuser build house 1 2 3"));
    }

    @Test
    void stopEndsPlacing() throws Exception {
        writeHouse();
        BotController bot = Game.spawnAt("Stopper", 43000.5, 0, 0.5);
        Game.console("give Stopper oak_planks 9");
        Game.console("give Stopper oak_log 4");
        Game.console("give Stopper glass 3");
        Game.console("give Stopper oak_stairs 1");
        class_2338 origin = new class_2338(43003, 0, 3);
        Game.run("/bot Stopper build house 43003 0 3");
        while (standing(house(), origin) == 0) Game.tick(1);
        assertEquals(List.of("[Player] Build cancelled for 'Stopper'"), Game.run("/bot Stopper build stop"));
        int placed = standing(house(), origin);
        var at = bot.getPlayer().method_73189();
        Game.tick(400);
        assertEquals(placed, standing(house(), origin));
        // Over 400 ticks no block is added and the bot moves less than one block (squared distance
        // below 1).
        assertTrue(bot.getPlayer().method_73189().method_1025(at) < 1);
    }

    @Test
    void aBuildEndsAnAreaMineAndGoesOnWithAReplacedEntity() throws Exception {
        writeHouse();
        BotController bot = Game.spawnAt("Shifter", 45500.5, 0, 0.5);
        // a build that starts during an area mine ends it: once the build has failed the bot stands still
        Game.console("bot Shifter mine area 45530 -1 0 45531 -1 1");
        Game.tick(60);
        assertTrue(runAndTick("/bot Shifter build house 45503 0 3", 3).contains(
            "[Player] [BCB] No oak_planks in the inventory and no build storage set: /bot Shifter buildstorage <x> <y> <z> <radius>"));
        var at = bot.getPlayer().method_73189();
        Game.tick(40);
        // The failed build also ended the area mine, so the bot stays within one block.
        assertTrue(bot.getPlayer().method_73189().method_1025(at) < 1);
        for (String item : new String[]{"oak_planks 9", "oak_log 4", "glass 3", "oak_stairs 1"}) Game.console("give Shifter " + item);
        runAndTick("/bot Shifter build house 45520 0 3", 3);
        Game.SERVER.leaveEnd(bot.getPlayer()); // a new entity, as on leaving the end
        Game.console("tp Shifter 45500 0 0");
        Game.untilIdle(bot, 2000);
        // The build finishes all 17 blocks even though the bot's entity was replaced during it.
        assertEquals(17, standing(house(), new class_2338(45520, 0, 3)));
    }

    @Test
    void suggestsTheClientsFiles() throws IOException {
        Game.spawnAt("Hinter", 44000.5, 0, 0.5);
        write("tower.litematic", new byte[0]);
        // Right after the write the new file is not suggested; it appears only after two ticks.
        assertFalse(Game.suggest("bot Hinter build ").contains("tower"));
        Game.tick(2);
        assertTrue(Game.suggest("bot Hinter build ").contains("tower"));
    }
}
