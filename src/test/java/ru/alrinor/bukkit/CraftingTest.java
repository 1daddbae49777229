/*
 * Crafting tests for original keys, imprints, duplicates and lockpicks, run through a crafting
 * table that Steve opens in `start` and a session closed in `stop`. In the scripts, "put" moves an
 * amount from an inventory slot into a grid cell numbered 0-8 by rows, and "take" takes the
 * result. Results are checked in the transcript and counted from inventory listings with `count`.
 * Several recipes are tried in shifted layouts and in the 2x2 player grid.
 */
package ru.alrinor.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Crafting original keys, imprints, duplicates and lockpicks (jobs 12-15). */
class CraftingTest {
    @TempDir
    Path directory;
    StandinSession session;

    /** Steve (op) has a crafting table open. */
    @BeforeEach
    void start() throws Exception {
        session = new StandinSession(directory);
        session.run("join Steve op", "table Steve");
    }

    @AfterEach
    void stop() {
        session.close();
    }

    /** The total amount of the stacks in the output whose line matches. */
    private static int count(String out, String regex) {
        // Matches listing lines "  slot: MATERIAL xN " followed by the given pattern, and (?m)
        // lets ^ match at each line. For lines "x2" and "x1" that both match, the total is 3.
        Matcher matcher = Pattern.compile("(?m)^  \\d+: \\w+ x(\\d+) " + regex).matcher(out);
        int total = 0;
        while (matcher.find()) {
            total += Integer.parseInt(matcher.group(1));
        }
        return total;
    }

    @Test
    void originalKeyGivesThreeKeysSharingANewCode() {
        // Nugget, blaze rod and gold from inventory slots 0, 1 and 2 go to cells 3, 4 and 6, one
        // each.
        session.run("give Steve IRON_NUGGET 2", "give Steve BLAZE_ROD 2", "give Steve GOLD_INGOT 2",
                "put Steve 3 0 1", "put Steve 4 1 1");
        String out = session.run("put Steve 6 2 1", "take Steve", "inv Steve");
        // The result is three keys sharing a new code of three word characters, '#' and three
        // digits.
        assertTrue(out.matches("(?s).*Steve result: TRIPWIRE_HOOK x3 \"Key\" \\| FormCode: \\w{3}#\\d{3}\n.*"), out);
        // The craft event is cancelled, yet the keys end up in inventory slot 3. The grid is left
        // empty of results.
        assertTrue(out.contains("event CraftItemEvent: cancelled") && out.contains("Steve result: empty"), out);
        assertTrue(out.matches("(?s).*\n  3: TRIPWIRE_HOOK x3 \"Key\" \\| FormCode: \\w{3}#\\d{3}\n.*"), out);
        // One of each ingredient stays in the inventory because two of each were given and one was
        // used.
        assertTrue(out.contains("  0: IRON_NUGGET x1\n  1: BLAZE_ROD x1\n  2: GOLD_INGOT x1\n"), out);
    }

    @Test
    void originalKeyOffTheExactSlotsIsStillCrafted() {
        // The same recipe is placed one column off, with two nuggets in the first cell.
        session.run("give Steve IRON_NUGGET 2", "give Steve BLAZE_ROD 2", "give Steve GOLD_INGOT 2",
                "put Steve 1 0 2", "put Steve 2 1 1");
        String out = session.run("put Steve 4 2 1", "take Steve");
        assertTrue(out.contains("Steve result: TRIPWIRE_HOOK x3 \"Key\" | FormCode: "), out);
        // One of the two nuggets is left in the grid after crafting.
        assertTrue(out.endsWith("Steve grid:\n  2: IRON_NUGGET x1\n"), out);
        assertEquals(3, count(session.run("inv Steve"), "\"Key\""));
    }

    @Test
    void imprintPerSlimeBallKeepsTheKey() {
        // The key goes to the centre cell and three slime balls to the cell below it.
        session.run("cmd Steve AlriNor GetKey abc#001 Key", "give Steve SLIME_BALL 3", "put Steve 4 0", "put Steve 7 1");
        String out = session.run("take Steve", "inv Steve");
        // One take yields an imprint per slime ball, three in all. The test accepts any durability
        // from 3 to 15.
        assertEquals(3, count(out, "\"Key imprint\" \\| FormCopped: abc#001 \\| Durability: ([3-9]|1[0-5])$"), out);
        // The key itself stays in the grid.
        assertTrue(out.contains("Steve grid:\n  5: TRIPWIRE_HOOK x1 \"Key\" | FormCode: abc#001"), out);
        assertFalse(out.contains("7: SLIME_BALL"), out);
    }

    @Test
    void imprintInTheKeyCellIsRefused() {
        session.run("cmd Steve AlriNor GetKey abc#001 Cast", "give Steve SLIME_BALL 1", "put Steve 4 0");
        // An imprint in the key cell gives no result.
        assertTrue(session.run("put Steve 7 1").contains("Steve result: empty"));
    }

    @Test
    void duplicatesWearTheImprintAndBreakIt() {
        // The imprint goes to cell 7 and three blaze rods go to the centre.
        session.run("cmd Steve AlriNor GetKey abc#001 Cast", "give Steve BLAZE_ROD 21", "put Steve 7 0", "put Steve 4 1 3");
        String out = session.run("take Steve", "inv Steve");
        // Three rods make three duplicates, with any durability from 5 to 15 accepted.
        assertEquals(3, count(out, "\"Key\" \\| FormCode: abc#001 \\| Durability: ([5-9]|1[0-5])$"), out);
        // Each duplicate wears the imprint by one: 15 - 3 = 12.
        assertTrue(out.contains("Steve grid:\n  8: SLIME_BALL x1 \"Key imprint\" | FormCopped: abc#001 | Durability: 12\n"), out);
        out = session.run("put Steve 4 1 8", "take Steve");
        // Eight more rods give eight more duplicates: 12 - 8 = 4.
        assertTrue(out.endsWith("Steve grid:\n  8: SLIME_BALL x1 \"Key imprint\" | FormCopped: abc#001 | Durability: 4\n"), out);
        out = session.run("put Steve 4 1 10", "take Steve");
        // With 10 rods and durability 4, four duplicates use up the imprint, which breaks, and 10
        // - 4 = 6 rods are left.
        assertTrue(out.contains("Steve hears ENTITY_ITEM_BREAK") && out.endsWith("Steve grid:\n  5: BLAZE_ROD x6\n"), out);
        // In all 3 + 8 + 4 = 15 duplicates were made.
        assertEquals(15, count(session.run("inv Steve"), "\"Key\" \\| FormCode: abc#001"));
    }

    @Test
    void lockpickLayoutsInBothGrids() {
        // Two ingots on the top row, a stick in the centre and a blaze rod below, either way round
        // and in either top-row position.
        String[][] layouts = {{"0", "1", "4", "7"}, {"0", "1", "7", "4"}, {"1", "2", "4", "7"}, {"1", "2", "7", "4"}};
        // Each run uses 2 ingots, 1 stick and 1 rod. Four runs leave 2, 1 and 1, just enough for
        // the 2x2 grid craft below.
        session.run("give Steve IRON_INGOT 10", "give Steve STICK 5", "give Steve BLAZE_ROD 5");
        for (String[] cells : layouts) {
            session.run("put Steve " + cells[0] + " 0 1", "put Steve " + cells[1] + " 0 1", "put Steve " + cells[2] + " 1 1");
            String out = session.run("put Steve " + cells[3] + " 2 1", "take Steve");
            assertTrue(out.contains("Steve result: IRON_HOE x1 \"Lockpick\""), String.join(",", cells) + out);
            assertTrue(out.endsWith("Steve grid:\n"), out);
        }
        // With the table closed, "put" fills the player's 2x2 grid: ingots in cells 0 and 1, the
        // rod in cell 2, and then the stick in cell 3.
        session.run("close Steve", "put Steve 0 0 1", "put Steve 1 0 1", "put Steve 2 2 1");
        assertTrue(session.run("put Steve 3 1 1").contains("Steve result: IRON_HOE x1 \"Lockpick\""));
        assertTrue(session.run("take Steve").endsWith("Steve grid:\n"));
        // Four table crafts plus one 2x2 craft make 5 lockpicks.
        assertEquals(5, count(session.run("inv Steve"), "\"Lockpick\""));
    }

    @Test
    void lockpicksOffGiveNoResultAndRefuseTheCraft() {
        session.run("give Steve IRON_INGOT 4", "give Steve STICK 2", "give Steve BLAZE_ROD 2",
                "put Steve 0 0 1", "put Steve 1 0 1", "put Steve 4 1 1", "put Steve 7 2 1");
        // While lockpicks are off, taking the result is cancelled. Putting an ingot again
        // refreshes the grid, and the result then stays empty.
        String out = session.run("cmd console AlriNor Disable Lockpick Off", "take Steve", "put Steve 0 0 1");
        assertTrue(out.contains("Steve action bar: Lockpicks are disabled right now.\nevent CraftItemEvent: cancelled"), out);
        assertTrue(out.endsWith("Steve result: empty\n"), out);
        assertFalse(session.run("inv Steve").contains("IRON_HOE"));
    }

    @Test
    void shiftClickCraftingIsRefused() {
        session.run("give Steve IRON_INGOT 2", "give Steve STICK 1", "give Steve BLAZE_ROD 1",
                "put Steve 0 0 1", "put Steve 1 0 1", "put Steve 4 1 1", "put Steve 7 2 1");
        // A shift-click take is refused, but the result stays visible in the grid.
        String out = session.run("take Steve shift");
        assertTrue(out.contains("Steve action bar: Shift-click crafting is disabled for these items.\nevent CraftItemEvent: cancelled"), out);
        assertTrue(out.contains("Steve result: IRON_HOE x1 \"Lockpick\""), out);
    }
}
