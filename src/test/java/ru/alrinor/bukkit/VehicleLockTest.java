/*
 * Checks how the plugin locks chest boats and chest minecarts, driving a StandinSession with
 * console lines and matching substrings of the printed transcript. Each test gets a new server in
 * its own temporary directory, and start() leaves boat1 and cart1 locked by Steve. Many assertions
 * include the echoed "> command" line, so an expected message is tied to the console line that
 * printed it and not just to somewhere in the output. Config files are checked on disk under the
 * plugin's data folder.
 */
package ru.alrinor.bukkit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Locks on chest boats and storage minecarts (jobs 24-27). */
class VehicleLockTest {
    /**
     * JUnit gives each test a fresh directory, so locks and saved configs never carry over between
     * tests.
     */
    @TempDir
    Path directory;
    StandinSession session;

    /** Steve (op) holds an original abc#001 and has locked boat1 and cart1; Bob (op) holds a duplicate. */
    @BeforeEach
    void start() throws Exception {
        // Builds a new server for each test; this also replaces the static server that Bukkit
        // hands out.
        session = new StandinSession(directory);
        // Steve must be sneaking when he right-clicks boat1 and hits cart1, because a sneaking
        // click or hit is what sets a lock; sneaking is turned off again so that tests begin from
        // a normal stance.
        session.run("join Steve op", "join Alex", "join Bob op", "cmd Steve AlriNor GetKey abc#001 Key", "cmd Bob AlriNor GetKey abc#001 Dublicat",
                "spawn boat1 CHEST_BOAT", "spawn cart1 CHEST_MINECART", "sneak Steve on", "use Steve boat1", "hit Steve cart1", "sneak Steve off");
    }

    @AfterEach
    void stop() {
        // Disables the plugin and drops its listeners, so no handler from this session reacts to
        // events in the next test.
        session.close();
    }

    @Test
    void lockWithSneakingClickOrHitAndUnlockWithMatchingOriginal() {
        // cart1 is already locked by start(), so the first sneaking use removes the lock and the
        // second sets it again. After Steve gets other#002 and runs "hold Steve 1", both a click
        // and a hit on boat1 should report a key that does not fit.
        String out = session.run("sneak Steve on", "use Steve cart1", "use Steve cart1", "cmd Steve AlriNor GetKey other#002 Key", "hold Steve 1",
                "use Steve boat1", "hit Steve boat1");
        assertTrue(out.contains("Steve action bar: Lock removed.\nevent PlayerInteractEntityEvent: cancelled"), out);
        assertTrue(out.contains("> use Steve cart1\nSteve action bar: This block was locked with your key!"), out);
        assertTrue(out.contains("> use Steve boat1\nSteve action bar: This key does not fit.") && out.contains("> hit Steve boat1\nSteve action bar: This key does not fit."), out);
    }

    @Test
    void contentsAndBoardingNeedAKey() {
        // Alex has no key, and each of the three attempts must be refused, including a sneaking
        // use.
        String out = session.run("use Alex cart1", "use Alex boat1", "sneak Alex on", "use Alex boat1");
        assertTrue(out.contains("> use Alex cart1\nAlex action bar: Locked with a key.\nevent PlayerInteractEntityEvent: cancelled"), out);
        // The trailing "> sneak" pins this match to the boat use made before sneaking, leaving the
        // sneaking attempt to the endsWith check below.
        assertTrue(out.contains("> use Alex boat1\nAlex action bar: Locked with a key.\nevent PlayerInteractEntityEvent: cancelled\n> sneak"), out);
        assertTrue(out.endsWith("Alex action bar: Locked with a key.\nevent PlayerInteractEntityEvent: cancelled\n"), out);
        // Bob holds only a duplicate of abc#001, which is enough to board boat1 and open cart1.
        out = session.run("use Bob boat1", "use Bob cart1");
        assertTrue(out.contains("Bob rides boat1") && out.contains("Bob opened \"Minecart with Chest\""), out);
        // The test expects the duplicate's lore to read Durability: 14 after these two uses.
        assertTrue(session.run("inv Bob").contains("Durability: 14"));
        // In the sneaking menus, slot 20 of cart1 and slot 22 of boat1 change the view and
        // boarding modes, so Alex can then look into cart1 read-only and ride boat1.
        session.run("sneak Steve on", "hit Steve cart1", "click Steve 20", "hit Steve boat1", "click Steve 22", "close Steve");
        out = session.run("sneak Alex off", "use Alex cart1", "click Alex 0", "use Alex boat1");
        assertTrue(out.contains("Alex opened \"Minecart with Chest | Read only.\"") && out.contains("event InventoryClickEvent: cancelled"), out);
        assertTrue(out.contains("Alex rides boat1"), out);
    }

    @Test
    void boatMenuTogglesViewBoardingAndHoppers() {
        String out = session.run("sneak Steve on", "hit Steve boat1");
        assertTrue(out.contains("Steve opened \"Boat access\"") && out.contains("22: OAK_BOAT x1 \"Boat control: Only with key\""), out);
        // Each click moves one setting to its next mode; for example, hoppers go from the default
        // to "Input only" after one click on slot 24.
        out = session.run("click Steve 20", "click Steve 22", "click Steve 24");
        assertTrue(out.contains("20: ENDER_EYE x1 \"Content view: Read only\"") && out.contains("22: COMPASS x1 \"Boat control: Everyone\"")
                && out.contains("24: CAULDRON x1 \"Hoppers: Input only\""), out);
        out = session.run("hit Steve cart1");
        // The minecart menu has its own title and view item, and it has no boat control entry.
        assertTrue(out.contains("Steve opened \"Access\"") && out.contains("20: ENDER_PEARL x1 \"View: Fully locked\""), out);
        // The new cart1 lock still denies hoppers, so moving the stocked cart onto a hopper must
        // be cancelled.
        out = session.run("sneak Steve off", "give Steve DIRT 2", "setblock 0 64 0 HOPPER", "use Steve cart1", "click Steve 28", "click Steve 0",
                "close Steve", "move cart1 0 64 0");
        assertTrue(out.endsWith("event InventoryMoveItemEvent: cancelled\n"), out);
        // Two clicks on slot 24 move the hopper mode two steps, to one that lets an item leave the
        // cart, so one dirt moves.
        out = session.run("sneak Steve on", "hit Steve cart1", "click Steve 24", "click Steve 24", "close Steve", "move cart1 0 64 0");
        assertTrue(out.endsWith("moved DIRT x1\n"), out);
    }

    @Test
    void entityConfigHubSavesListsLoadsDeletesAndEdits() throws Exception {
        // Configs are stored per player under a folder named with Steve's offline-mode UUID, with
        // one subfolder per vehicle kind.
        Path steve = session.data("SaveCFGS/AlriNor/" + UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()));
        String out = session.run("sneak Steve on", "hit Steve boat1", "click Steve 45", "click Steve 11", "click Steve 20", "click Steve 50");
        assertTrue(out.contains("10: PAPER x1 \"Config: config-1\" | View: Read only | Hoppers: Deny | Control: only with key |"), out);
        // Boat control was not changed before saving, so the file still records key-only boarding.
        assertTrue(Files.readString(steve.resolve("boats/config-1.yml")).contains("vehicleKeyOnly: true"));
        out = session.run("click Steve 10 MIDDLE", "click Steve 22", "click Steve 50", "click Steve 10");
        assertTrue(out.contains("Steve opened \"Config editor\"") && out.contains("Steve action bar: Config loaded."), out);
        assertTrue(out.contains("20: ENDER_EYE x1 \"Content view: Read only\"") && out.contains("22: COMPASS x1 \"Boat control: Everyone\""), out);
        out = session.run("click Steve 45", "click Steve 15", "click Steve 10 RIGHT");
        // A right click on an entry in the list deletes its file.
        assertTrue(out.contains("Steve action bar: Config deleted.") && !Files.exists(steve.resolve("boats/config-1.yml")), out);
        out = session.run("hit Steve cart1", "click Steve 45", "click Steve 11", "click Steve 50");
        // Minecart configs go to their own folder, so numbering starts again at config-1.
        assertTrue(out.contains("Page: 1 | minecarts") && Files.exists(steve.resolve("minecarts/config-1.yml")), out);
    }

    @Test
    void onlyTheOwnerBreaksALockedVehicle() {
        // Even after Bob gets an original abc#001 key and holds it, his hits are cancelled, and a
        // destroy with no player is cancelled as well.
        String out = session.run("hit Bob boat1", "cmd Bob AlriNor GetKey abc#001 Key", "hold Bob 1", "hit Bob cart1", "destroy boat1");
        assertTrue(out.contains("> hit Bob boat1\nBob action bar: Locked with a key.\nevent EntityDamageByEntityEvent: cancelled"), out);
        assertTrue(out.contains("> hit Bob cart1\nBob action bar: Locked with a key.\nevent EntityDamageByEntityEvent: cancelled"), out);
        assertTrue(out.endsWith("> destroy boat1\nevent VehicleDestroyEvent: cancelled\n"), out);
        out = session.run("hit Steve boat1", "spawn cart2 CHEST_MINECART", "destroy cart2");
        // The owner's hit breaks boat1, and the unlocked cart2 breaks without any check.
        assertTrue(out.contains("boat1 destroyed") && out.contains("cart2 destroyed"), out);
    }

    @Test
    void menuClickAfterTheVehicleIsGoneCloses() {
        // Steve's non-sneaking hit destroys boat1 while its menu is still open, so the later click
        // must close the view instead of changing a setting.
        String out = session.run("sneak Steve on", "hit Steve boat1", "sneak Steve off", "hit Steve boat1", "click Steve 20");
        assertTrue(out.endsWith("Steve closed the inventory\nevent InventoryClickEvent: cancelled\n"), out);
        assertFalse(out.contains("Content view: Read only"), out);
    }

    @Test
    void blockConfigHubWorksAfterAVehicleOne() {
        // Opening a block config hub after a vehicle hub must leave no vehicle state behind.
        session.run("setblock 0 64 0 BARREL", "sneak Steve on", "hit Steve boat1", "click Steve 45", "rclick Steve 0 64 0", "lclick Steve 0 64 0",
                "click Steve 45");
        String out = session.run("click Steve 11");
        assertTrue(out.contains("Steve opened \"Config editor\"") && out.contains("20: ENDER_PEARL x1 \"View: Fully locked\""), out);
        // The block editor must not show the boat-only setting.
        assertFalse(out.contains("Boat control"), out);
    }
}
