/*
 * Scripted tests that check locks on blocks: inspection, locking with keys, access menus, saved
 * configs, protection from explosions, breaking and hoppers, locked shulker boxes and lockpicks.
 * Each test drives a session with text commands and then reads the transcript that `run` returns.
 * `start` must run before each test and `stop` after it. Between them they share only the session,
 * so every test begins in a fresh temporary directory. There, Steve (op) holds the original key
 * abc#001 in hotbar slot 0 and Alex is a plain player. Most tests first lock a block through
 * `lock` and then check how players, redstone or hoppers are treated.
 */
package ru.alrinor.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Inspection, locks on blocks and containers, menus, protection, shulker boxes and lockpicks (jobs 10, 11, 16-23). */
class BlockLockTest {
    /**
     * A new directory for every test, so no lock or stats file from one test reaches another.
     */
    @TempDir
    Path directory;
    /**
     * Created in `start` and closed in `stop`; every command of a test goes through it.
     */
    StandinSession session;

    /** Steve (op) holds an original key abc#001; Alex is a plain player. */
    @BeforeEach
    void start() throws Exception {
        session = new StandinSession(directory);
        // The key lands in Steve's slot 0, which is why the tests later use "hold Steve 0" to pick
        // the original key and other slots for extra keys.
        session.run("join Steve op", "join Alex", "cmd Steve AlriNor GetKey abc#001 Key");
    }

    @AfterEach
    void stop() {
        session.close();
    }

    /** Steve locks the block at x 0 z 0 with a sneaking right-click. */
    private String lock(String y) {
        // Locking needs a sneaking right-click with the original key in hand. Calling this twice
        // on one block removes the lock again, as
        // `locksAndUnlocksEveryKindWithTheMatchingOriginal` shows. Sneaking is turned off at the
        // end so that later plain right-clicks in the same test open blocks instead of toggling
        // locks.
        return session.run("sneak Steve on", "rclick Steve 0 " + y + " 0", "sneak Steve off");
    }

    @Test
    void infoInspectsLockedBlockAndCancels() {
        // The barrel at x 5 stays unlocked and gives the "not locked" case later in the test.
        session.run("setblock 0 64 0 CHEST", "setblock 5 64 0 BARREL");
        lock("64");
        // After info mode is switched on, the next right-click reports on the block instead of
        // opening it, which is why "opened" must not appear.
        String out = session.run("cmd Steve AlriNor info", "rclick Steve 0 64 0");
        // Lines starting with "Steve:" are chat sent to Steve, and `{copy ...}` marks a clickable
        // copy action. The check stops at "Locked at: " because the time that follows changes from
        // run to run.
        assertTrue(out.contains("Steve: Locked by: Steve\nSteve: FormCode: abc#001 {copy abc#001}\nSteve: Status: Fully locked\nSteve: Locked at: "), out);
        // The buttons call hidden `__view`, `__getoriginal` and `__unlock` subcommands with world
        // and coordinates; the next test calls them directly.
        assertTrue(out.contains("Steve: [View] {run /AlriNor __view world 0 64 0} | [Get original key] {run /AlriNor __getoriginal world 0 64 0}"
                + " | [Remove lock] {run /AlriNor __unlock world 0 64 0}"), out);
        assertTrue(out.contains("[AlriNor Audit] Steve получил информацию о chest игрока Steve, на координате world 0 64 0."), out);
        assertFalse(out.contains("opened"), out);
        // Info mode is used on the unlocked barrel, then switched on again and cancelled by a
        // left-click. The final right-click on the chest must then report nothing.
        out = session.run("cmd Steve AlriNor info", "rclick Steve 5 64 0", "cmd Steve AlriNor info", "lclick Steve 0 64 0", "rclick Steve 0 64 0");
        assertTrue(out.contains("Steve action bar: This block is not locked."), out);
        assertTrue(out.contains("Steve action bar: AlriNor info mode cancelled."), out);
        assertFalse(out.contains("Locked by"), out);
    }

    @Test
    void infoButtonsViewGiveOriginalAndUnlock() {
        // Raw slot numbers count the container slots first and then the player's inventory. The
        // barrel has 27 slots (0-26), so slot 27 is Alex's first inventory slot holding the stone,
        // and slot 0 is where it goes.
        session.run("setblock 0 64 0 BARREL", "give Alex STONE 5", "rclick Alex 0 64 0", "click Alex 27", "click Alex 0", "close Alex");
        lock("64");
        String out = session.run("cmd Steve AlriNor __view world 0 64 0");
        assertTrue(out.contains("Steve opened \"Barrel | Read only.\"\n  0: STONE x5"), out);
        assertTrue(out.contains("[AlriNor Audit] Steve просмотрел barrel игрока Steve, на координате world 0 64 0."), out);
        // A click in the read-only copy is cancelled. `__view` with the world "nether" matches no
        // lock, so nothing opens.
        out = session.run("click Steve 0", "cmd Steve AlriNor __view nether 0 64 0", "cmd Steve AlriNor __getoriginal world 0 64 0", "inv Steve");
        assertTrue(out.contains("event InventoryClickEvent: cancelled"), out);
        assertFalse(out.contains("opened"), out);
        assertTrue(out.contains("[AlriNor Audit] Steve выдал себе ключ от barrel игрока Steve, на координате world 0 64 0."), out);
        // The stack grows to x2 because `__getoriginal` adds a second key next to the one given in
        // `start`.
        assertTrue(out.contains("  0: TRIPWIRE_HOOK x2 \"Key\" | FormCode: abc#001 | issued by an administrator console command"), out);
        // The unlock aimed at "nether" removes nothing; exactly one removal line shows that only
        // the "world" call acted. After that Alex opens the barrel freely.
        out = session.run("cmd Steve AlriNor __unlock nether 0 64 0", "cmd Steve AlriNor __unlock world 0 64 0", "rclick Alex 0 64 0");
        assertTrue(out.contains("[AlriNor Audit] Steve удалил замок barrel игрока Steve, на координате world 0 64 0."), out);
        assertEquals(1, out.split("удалил замок").length - 1, out);
        assertTrue(out.contains("Alex opened \"Barrel\""), out);
    }

    @Test
    void locksAndUnlocksEveryKindWithTheMatchingOriginal() {
        // Every lockable kind, including a plain and a coloured shulker box and both door types.
        String[] kinds = {"CHEST", "TRAPPED_CHEST", "BARREL", "HOPPER", "FURNACE", "BLAST_FURNACE", "SMOKER", "SHULKER_BOX",
            "RED_SHULKER_BOX", "OAK_DOOR", "OAK_TRAPDOOR"};
        // Steve receives a second, non-matching key other#002 into slot 1, which the loop switches
        // to for the wrong-key case.
        session.run("cmd Alex AlriNor x", "cmd Steve AlriNor GetKey other#002 Key", "hold Steve 1");
        for (int i = 0; i < kinds.length; i++) {
            // Blocks are 3 apart (y 70, 73, … 100 for i = 10), so the door's upper half at y + 1
            // never touches the next block.
            String y = String.valueOf(70 + 3 * i);
            session.run("setblock 0 " + y + " 0 " + kinds[i], "hold Steve 0");
            // Chests and trapped chests get a chest-specific message; every other kind gets the
            // block message.
            String message = kinds[i].contains("CHEST") ? "This chest was locked with your key!" : "This block was locked with your key!";
            // Each round goes lock, wrong key refused, lock removed, so every block ends unlocked
            // before the next one.
            assertTrue(lock(y).contains("Steve action bar: " + message), kinds[i]);
            session.run("hold Steve 1");
            assertTrue(lock(y).contains("Steve action bar: This key does not fit."), kinds[i]);
            session.run("hold Steve 0");
            assertTrue(lock(y).contains("Steve action bar: Lock removed."), kinds[i]);
        }
        // Iron doors are not in the lockable set, so locking one must not produce the "locked"
        // message.
        session.run("setblock 0 64 0 IRON_DOOR", "hold Steve 0");
        assertFalse(lock("64").contains("locked with your key"));
    }

    @Test
    void doubleChestAndDoorLocksCoverBothParts() throws Exception {
        // Chests at z 0 and z 1 join into one double chest; the door fills y 70 and 71.
        session.run("setblock 0 64 0 CHEST", "setblock 0 64 1 CHEST", "setblock 0 70 0 OAK_DOOR");
        lock("64");
        // Only the chest at z 0 was locked, yet Alex is refused at z 1 while Steve, holding the
        // key, opens the whole large chest.
        String out = session.run("rclick Alex 0 64 1", "rclick Steve 0 64 1");
        assertTrue(out.contains("Alex action bar: Locked with a key."), out);
        assertTrue(out.contains("Steve opened \"Large Chest\""), out);
        lock("70");
        String locks = Files.readString(session.data("SaveCFGS/AlriNor/AllWorlds/locks.yml"));
        // The stored lock covers both door halves, y 70 and y 71, under the same form code.
        assertTrue(locks.contains("'70':") && locks.contains("'71':") && locks.contains("closedFormCode: abc#001"), locks);
        // Alex clicks the upper half, which is refused, and the door stays closed.
        out = session.run("rclick Alex 0 71 0", "look 0 70 0");
        assertTrue(out.contains("Alex action bar: Opening is denied.") && out.contains("OAK_DOOR closed"), out);
    }

    @Test
    void viewOfDoubleChestListsBothHalves() {
        // A double chest has 54 slots, so 54 and 55 are Alex's inventory slots 0 and 1 (bone,
        // emerald). Slot 30 lies past the first 27 slots, in the second half.
        session.run("setblock 0 64 0 CHEST", "setblock 1 64 0 CHEST", "give Alex BONE 2", "give Alex EMERALD 3", "rclick Alex 0 64 0",
            "click Alex 54", "click Alex 0", "click Alex 55", "click Alex 30", "close Alex");
        lock("64");
        // The view is asked for at the unlocked half at x 1, yet it still lists items from both
        // halves.
        String out = session.run("cmd Steve AlriNor __view world 1 64 0");
        assertTrue(out.contains("Steve opened \"Large chest | Read only.\"\n  0: BONE x2\n  30: EMERALD x3"), out);
    }

    @Test
    void openingNeedsKeyAndDuplicateWearsThenBreaks() {
        session.run("setblock 0 64 0 CHEST");
        lock("64");
        // The duplicate goes to slot 1 and is held. Alex gets stone in slot 0 and a stick in slot
        // 1 for the later sneaking checks.
        session.run("cmd Steve AlriNor GetKey abc#001 Dublicat", "hold Steve 1", "give Alex STONE", "give Alex STICK");
        String out = session.run("rclick Steve 0 64 0", "close Steve", "inv Steve");
        assertTrue(out.contains("Steve opened \"Chest\""), out);
        // A duplicate starts at durability 15 (see `CommandTest`), and one opening takes it to 14.
        assertTrue(out.contains("1: TRIPWIRE_HOOK x1 \"Key\" | FormCode: abc#001 | Durability: 14"), out);
        // Thirteen more openings bring the duplicate from 14 to 1, so the next opening uses it up.
        for (int open = 0; open < 13; open++) {
            session.run("rclick Steve 0 64 0", "close Steve");
        }
        // The 15th opening breaks the key with the item-break sound and empties slot 1. The
        // right-click after that is refused.
        out = session.run("rclick Steve 0 64 0", "inv Steve", "rclick Steve 0 64 0");
        assertTrue(out.contains("Steve hears ENTITY_ITEM_BREAK"), out);
        assertFalse(out.contains("1: TRIPWIRE_HOOK"), out);
        assertTrue(out.endsWith("Steve action bar: Locked with a key.\nevent PlayerInteractEvent: cancelled\n"), out);
        // A fresh duplicate held while sneaking opens the chest: the interaction is cancelled, but
        // the inventory opening that follows is allowed.
        out = session.run("cmd Steve AlriNor GetKey abc#001 Dublicat", "sneak Steve on", "rclick Steve 0 64 0");
        assertTrue(out.contains("event PlayerInteractEvent: cancelled\nevent InventoryOpenEvent: not cancelled\nSteve opened \"Chest\""), out);
        // Sneaking Alex clicks once holding stone from slot 0 and once holding the stick from slot
        // 1. Only the second click is cancelled.
        out = session.run("sneak Alex on", "rclick Alex 0 64 0", "hold Alex 1", "rclick Alex 0 64 0");
        assertTrue(out.contains("> rclick Alex 0 64 0\nevent PlayerInteractEvent: not cancelled\n> hold"), out);
        assertTrue(out.endsWith("> rclick Alex 0 64 0\nevent PlayerInteractEvent: cancelled\n"), out);
        // An imprint ("Cast") in slot 2 is not a key and cannot open the chest.
        out = session.run("close Steve", "sneak Steve off", "cmd Steve AlriNor GetKey abc#001 Cast", "hold Steve 2", "rclick Steve 0 64 0");
        assertTrue(out.endsWith("Steve action bar: Locked with a key.\nevent PlayerInteractEvent: cancelled\n"), out);
    }

    @Test
    void onlyViewOpensReadOnlyCopy() {
        // Steve's key occupies his slot 0, so his three dirt are in slot 1, which is raw 28 in the
        // chest view (27 + 1). They go to chest slot 0.
        session.run("setblock 0 64 0 CHEST", "give Steve DIRT 3", "rclick Steve 0 64 0", "click Steve 28", "click Steve 0", "close Steve");
        lock("64");
        // A sneaking left-click with the original key opens the access menu, where slot 20
        // switches View to Read only.
        session.run("sneak Steve on", "lclick Steve 0 64 0", "click Steve 20", "close Steve", "sneak Steve off", "give Alex STONE 2");
        String out = session.run("rclick Alex 0 64 0");
        // In read-only mode the real opening is cancelled and a copy titled "Read only" opens
        // instead.
        assertTrue(out.contains("Alex action bar: Read only.\nevent InventoryOpenEvent: cancelled\n"), out);
        assertTrue(out.contains("Alex opened \"Chest | Read only.\"\n  0: DIRT x3"), out);
        // Clicks inside the copy are cancelled, and so is a shift-click from Alex's own inventory
        // (which would move items into it). A plain click on slot 27 is allowed and only picks the
        // stone up. The drag is cancelled because it touches copy slot 1.
        out = session.run("click Alex 0", "click Alex 27 SHIFT_LEFT", "click Alex 27", "drag Alex 1 28", "rclick Steve 0 64 0");
        assertTrue(out.contains("> click Alex 0\nevent InventoryClickEvent: cancelled"), out);
        assertTrue(out.contains("> click Alex 27 SHIFT_LEFT\nevent InventoryClickEvent: cancelled"), out);
        assertTrue(out.contains("> click Alex 27\nevent InventoryClickEvent: not cancelled\nAlex cursor: STONE x2"), out);
        assertTrue(out.contains("> drag Alex 1 28\nevent InventoryDragEvent: cancelled"), out);
        // Steve's normal opening still shows the three dirt, so nothing Alex did reached the real
        // chest. The second form covers the case where that line ends the transcript.
        assertTrue(out.contains("Steve opened \"Chest\"\n  0: DIRT x3\n>") || out.endsWith("Steve opened \"Chest\"\n  0: DIRT x3\n"), out);
    }

    @Test
    void doorModesDecideWithoutKeyAndRedstoneNeverMoves() {
        session.run("setblock 0 64 0 OAK_DOOR", "setblock 0 70 0 OAK_TRAPDOOR");
        lock("64");
        lock("70");
        // Steve opens the door through its upper half. Full redstone power on the locked trapdoor
        // leaves it closed.
        String out = session.run("rclick Steve 0 65 0", "redstone 0 70 0 15", "look 0 70 0", "redstone 0 40 0 15");
        assertTrue(out.contains("world 0 65 0: OAK_DOOR open"), out);
        assertTrue(out.contains("world 0 70 0: OAK_TRAPDOOR closed"), out);
        // Steve first closes the door again. One click on menu slot 13 then sets opening to "Open
        // only".
        session.run("rclick Steve 0 64 0", "sneak Steve on", "lclick Steve 0 64 0", "click Steve 13");
        // Alex's first click opens the door; the second click, which would close it, is refused.
        out = session.run("close Steve", "sneak Steve off", "rclick Alex 0 64 0", "rclick Alex 0 64 0");
        assertTrue(out.contains("world 0 64 0: OAK_DOOR open") && out.contains("Alex action bar: This lock currently allows opening only."), out);
        // A second click on slot 13 moves on to "Close only". The door is still open from Alex, so
        // Alex may close it once, and the next click is refused.
        session.run("sneak Steve on", "lclick Steve 0 64 0", "click Steve 13", "close Steve", "sneak Steve off");
        out = session.run("rclick Alex 0 64 0", "rclick Alex 0 64 0");
        assertTrue(out.contains("world 0 64 0: OAK_DOOR closed") && out.contains("Alex action bar: This lock currently allows closing only."), out);
    }

    @Test
    void accessMenuTogglesAndCyclesModes() {
        session.run("setblock 0 64 0 BARREL", "setblock 0 70 0 OAK_DOOR");
        lock("64");
        lock("70");
        // Slot 20 toggles View, and each click on 24 cycles the hopper mode. From the default Deny
        // the cycle goes Input only, then Output only.
        String out = session.run("sneak Steve on", "lclick Steve 0 64 0", "click Steve 20", "click Steve 24", "click Steve 24");
        assertTrue(out.contains("Steve opened \"Access\"") && out.contains("20: ENDER_EYE x1 \"View: Read only\""), out);
        assertTrue(out.contains("24: CAULDRON x1 \"Hoppers: Input only\"") && out.contains("24: HOPPER x1 \"Hoppers: Output only\""), out);
        // The door menu is reached from the upper half at y 71. Three clicks on 13 cycle Open
        // only, Close only, Deny, which the index checks confirm in that order.
        out = session.run("lclick Steve 0 71 0", "click Steve 13", "click Steve 13", "click Steve 13");
        assertTrue(out.contains("Steve opened \"Door/trapdoor access\"\n"), out);
        assertTrue(out.indexOf("\"Opening: Open only\"") < out.indexOf("\"Opening: Close only\"")
                && out.lastIndexOf("13: BARRIER x1 \"Opening: Deny\"") > out.indexOf("\"Opening: Close only\""), out);
        // A key with another form code opens no menu.
        out = session.run("cmd Steve AlriNor GetKey other#002 Key", "hold Steve 1", "lclick Steve 0 64 0");
        assertFalse(out.contains("opened"), out);
    }

    @Test
    void configHubSavesListsLoadsDeletesEditsAndPages() throws Exception {
        session.run("setblock 0 64 0 BARREL");
        lock("64");
        // Steve sets View to Read only, opens the config hub with slot 45 and picks slot 11 there.
        session.run("sneak Steve on", "lclick Steve 0 64 0", "click Steve 20", "click Steve 45", "click Steve 11");
        String out = session.run("click Steve 50");
        assertTrue(out.contains("Steve action bar: Config saved.") && out.contains("Steve opened \"Load configs\""), out);
        assertTrue(out.contains("10: PAPER x1 \"Config: config-1\" | View: Read only | Hoppers: Deny |  | LMB - load config"), out);
        // Saved configs live under the player's offline-mode UUID (built from "OfflinePlayer:"
        // plus the name), in a "containers" folder.
        Path folder = session.data("SaveCFGS/AlriNor/" + UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()) + "/containers");
        assertTrue(Files.exists(folder.resolve("config-1.yml")));
        // A middle-click opens the editor, slot 24 changes its hopper mode to Input only, and slot
        // 50 saves the edit.
        out = session.run("click Steve 10 MIDDLE", "click Steve 24", "click Steve 50");
        assertTrue(out.contains("Steve opened \"Config editor\"") && out.contains("10: PAPER x1 \"Config: config-1\" | View: Read only | Hoppers: Input only"), out);
        session.run("close Steve", "lclick Steve 0 64 0", "click Steve 20", "click Steve 45", "click Steve 15");
        // Loading config-1 copies its values into the barrel's menu, so View and Hoppers change at
        // once.
        out = session.run("click Steve 10");
        assertTrue(out.contains("Steve action bar: Config loaded.") && out.contains("20: ENDER_EYE x1 \"View: Read only\"")
                && out.contains("24: CAULDRON x1 \"Hoppers: Input only\""), out);
        // A right-click on a listed config deletes its file.
        out = session.run("click Steve 45", "click Steve 15", "click Steve 10 RIGHT");
        assertTrue(out.contains("Steve action bar: Config deleted.") && !Files.exists(folder.resolve("config-1.yml")), out);
        // Twenty-two files c01 to c22 are written straight into the folder, and zero-padding keeps
        // them in name order. A page holds 21 entries (slots 10 to 34), so c22 is alone on page 2.
        for (int i = 1; i <= 22; i++) {
            Files.writeString(folder.resolve(String.format("c%02d.yml", i)), "onlyView: true\n");
        }
        // Slot 52 goes to the next page and slot 46 goes back, where c21 closes page 1 at slot 34.
        out = session.run("click Steve 52");
        assertTrue(out.contains("Page: 2 | chests/barrels") && out.contains("10: PAPER x1 \"Config: c22\"") && out.contains("46: BLAZE_ROD x1 \"Back\""), out);
        out = session.run("click Steve 46");
        assertTrue(out.contains("34: PAPER x1 \"Config: c21\"") && out.contains("52: ARROW x1 \"Next\""), out);
    }

    @Test
    void explosionKeepsLockedBlocksOnly() {
        session.run("setblock 0 64 0 CHEST", "setblock 1 64 0 STONE", "setblock 0 70 0 BARREL", "setblock 1 70 0 BARREL");
        lock("64");
        lock("70");
        // Both a block explosion and an entity explosion remove the unlocked stone and barrel but
        // spare the locked chest and barrel.
        String out = session.run("explode block 0 64 1 2", "explode entity 0 70 0 1", "look 0 64 0", "look 1 64 0", "look 0 70 0", "look 1 70 0");
        assertTrue(out.contains("world 0 64 0: CHEST\n") && out.contains("world 1 64 0: AIR") && out.contains("world 0 70 0: BARREL\n")
                && out.contains("world 1 70 0: AIR"), out);
    }

    @Test
    void breakingNeedsOwnerOrOriginal() {
        session.run("setblock 0 64 0 CHEST", "setblock 0 70 0 OAK_DOOR");
        lock("64");
        lock("70");
        // Bob is op and holds only a duplicate. That is not enough to break the chest, and Alex
        // cannot break the locked door through its upper half either.
        session.run("join Bob op", "cmd Bob AlriNor GetKey abc#001 Dublicat");
        String out = session.run("break Bob 0 64 0", "break Alex 0 71 0", "look 0 70 0");
        assertTrue(out.contains("Bob action bar: Locked with a key.\nevent BlockBreakEvent: cancelled"), out);
        assertTrue(out.contains("Alex action bar: Locked with a key.\nevent BlockBreakEvent: cancelled") && out.contains("0 70 0: OAK_DOOR"), out);
        // With an original key in his off hand, Bob may break the chest. Steve, holding empty slot
        // 5, breaks the door as its owner. Both door halves go.
        out = session.run("cmd Bob AlriNor GetKey abc#001 Key", "offhand Bob 1", "break Bob 0 64 0", "hold Steve 5", "break Steve 0 71 0", "look 0 70 0");
        assertTrue(out.contains("world 0 64 0: AIR") && out.contains("world 0 70 0: AIR"), out);
        // A new door on the same spot opens freely, so breaking removed the stored lock.
        assertTrue(session.run("setblock 0 70 0 OAK_DOOR", "rclick Alex 0 70 0").contains("OAK_DOOR open"));
    }

    @Test
    void keysCannotBePlaced() {
        // Steve's slot 0 holds the original key, slot 1 the duplicate and slot 2 a plain tripwire
        // hook.
        session.run("cmd Steve AlriNor GetKey abc#001 Dublicat", "give Steve TRIPWIRE_HOOK");
        String out = session.run("place Steve 5 64 5", "hold Steve 1", "place Steve 5 64 5", "look 5 64 5");
        // Both the original and the duplicate are refused as blocks, which gives exactly two
        // refusals.
        assertEquals(2, out.split("A key cannot be placed as a block.\nevent BlockPlaceEvent: cancelled").length - 1, out);
        assertTrue(out.contains("world 5 64 5: AIR"), out);
        // Only the plain hook may be placed.
        out = session.run("hold Steve 2", "place Steve 5 64 5");
        assertTrue(out.contains("event BlockPlaceEvent: not cancelled\nworld 5 64 5: TRIPWIRE_HOOK"), out);
    }

    @Test
    void hopperModesGateMovesInAndOut() {
        // The barrel sits between an upper hopper at y 65 and a lower one at y 63. A hopper view
        // has 5 slots, so raw 6 is Steve's slot 1 with the dirt.
        session.run("setblock 0 64 0 BARREL", "setblock 0 63 0 HOPPER", "setblock 0 65 0 HOPPER", "give Steve DIRT 4",
                "rclick Steve 0 65 0", "click Steve 6", "click Steve 0", "close Steve");
        lock("64");
        // The default hopper mode is Deny, so even moving into the locked barrel is cancelled.
        String out = session.run("move 0 65 0 0 64 0");
        assertTrue(out.contains("event InventoryMoveItemEvent: cancelled"), out);
        // One click on 24 gives Input only: moving in works, moving out is cancelled.
        out = session.run("sneak Steve on", "lclick Steve 0 64 0", "click Steve 24", "close Steve", "move 0 65 0 0 64 0", "move 0 64 0 0 63 0");
        assertTrue(out.contains("moved DIRT x1\n") && out.endsWith("event InventoryMoveItemEvent: cancelled\n"), out);
        // A second click gives Output only, which reverses both results.
        out = session.run("lclick Steve 0 64 0", "click Steve 24", "close Steve", "move 0 65 0 0 64 0", "move 0 64 0 0 63 0");
        assertTrue(out.contains("> move 0 65 0 0 64 0\nevent InventoryMoveItemEvent: cancelled") && out.endsWith("moved DIRT x1\n"), out);
    }

    @Test
    void shulkerLockTravelsWithTheItem() {
        // The two dirt go to shulker slot 3, to be found again at the end of the test.
        session.run("setblock 0 64 0 SHULKER_BOX", "give Steve DIRT 2", "rclick Steve 0 64 0", "click Steve 28", "click Steve 3", "close Steve");
        lock("64");
        session.run("sneak Steve on", "lclick Steve 0 64 0", "close Steve", "sneak Steve off");
        // The dropped box is item1 and survives lava, fire and despawning while it is locked.
        String out = session.run("break Steve 0 64 0", "burn item1 LAVA", "burn item1 FIRE_TICK", "despawn item1");
        assertTrue(out.contains("event BlockDropItemEvent: not cancelled\ndropped item1: SHULKER_BOX x1"), out);
        assertTrue(out.contains("event EntityDamageEvent: cancelled\n> burn item1 FIRE_TICK\nevent EntityDamageEvent: cancelled"), out);
        assertTrue(out.endsWith("event ItemDespawnEvent: cancelled\n"), out);
        // After Alex carries it off and places it, the box is still locked against opening and
        // breaking.
        out = session.run("pickup Alex item1", "place Alex 3 64 3", "rclick Alex 3 64 3", "break Alex 3 64 3");
        assertTrue(out.contains("Alex action bar: Locked with a key.\nevent PlayerInteractEvent: cancelled"), out);
        assertTrue(out.endsWith("Alex action bar: Locked with a key.\nevent BlockBreakEvent: cancelled\n"), out);
        // Steve breaks it again as owner. Alex's sneaking middle-click in the inventory is refused
        // with the lock message.
        out = session.run("break Steve 3 64 3", "pickup Alex item2", "sneak Alex on", "click Alex 5 MIDDLE", "sneak Alex off", "place Alex 3 64 3");
        assertTrue(out.contains("Alex action bar: Locked with a key.\nevent InventoryClickEvent: cancelled"), out);
        // Steve, the owner with his key, does the same sneaking middle-click and removes the lock.
        // Alex then opens the placed box and finds the dirt still in slot 3.
        out = session.run("break Steve 3 64 3", "pickup Steve item3", "sneak Steve on", "click Steve 6 MIDDLE", "sneak Steve off",
                "hold Steve 1", "place Steve 3 64 3", "rclick Alex 3 64 3");
        assertTrue(out.contains("Steve action bar: Lock removed.") && out.contains("Alex opened \"Shulker Box\"\n  3: DIRT x2"), out);
    }

    @Test
    void lockpickOpensOnceRaisesExprobOrBreaks() throws Exception {
        session.run("setblock 0 64 0 CHEST", "setblock 0 70 0 OAK_DOOR", "join Bob op", "cmd Bob AlriNor GetLockpick");
        lock("64");
        lock("70");
        // Chance arguments are success, break and noise, so 100 0 0 always succeeds and never
        // breaks. Each success opens only that time: after switching to empty slot 1, Bob is
        // refused again.
        String out = session.run("cmd console AlriNor Chance Bob 100 0 0", "rclick Bob 0 64 0", "close Bob", "rclick Bob 0 70 0", "hold Bob 1",
                "rclick Bob 0 64 0");
        assertTrue(out.contains("Bob action bar: Lockpicking succeeded.\nevent PlayerInteractEvent: cancelled\nevent InventoryOpenEvent: not cancelled\n"
                + "Bob opened \"Chest\""), out);
        assertTrue(out.contains("Bob action bar: Lockpicking succeeded.\nevent PlayerInteractEvent: cancelled\n> hold Bob 1"), out);
        assertTrue(out.endsWith("Bob action bar: Locked with a key.\nevent PlayerInteractEvent: cancelled\n"), out);
        String bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes()).toString();
        // Two successful picks raise Bob's exprob to 2. The stats file keys players by offline
        // UUID.
        assertTrue(Files.readString(session.data("SaveCFGS/AlriNor/thief-stats.yml")).contains(bob + ":\n  exprob: 2"));
        assertTrue(session.run("look 0 71 0").contains("OAK_DOOR open"));
        // With break at 100 the pick fails and the lockpick is destroyed, so no IRON_HOE remains.
        out = session.run("hold Bob 0", "cmd console AlriNor Chance Bob 0 100 0", "rclick Bob 0 64 0", "inv Bob");
        assertTrue(out.contains("Bob action bar: Lockpicking failed.\nBob hears ENTITY_ITEM_BREAK\nevent PlayerInteractEvent: cancelled"), out);
        assertFalse(out.contains("IRON_HOE"), out);
        // Even with a fresh lockpick, picking is refused while lockpicks are switched off.
        out = session.run("cmd Bob AlriNor GetLockpick", "cmd console AlriNor Disable Lockpick Off", "rclick Bob 0 64 0");
        assertTrue(out.endsWith("Bob action bar: Lockpicks are disabled right now.\nevent PlayerInteractEvent: cancelled\n"), out);
    }
}
