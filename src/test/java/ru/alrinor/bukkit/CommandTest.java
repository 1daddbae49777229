/*
 * Tests for enabling the plugin and for the /AlriNor command: files created on enable, merging of
 * defaults, reloading the language, permissions and usage, and each subcommand's replies and
 * stored data. Each test opens its own session in a fresh temporary directory with
 * try-with-resources. Creating the session enables the plugin, and closing it ends the session.
 * Stored results are checked by reading the files the plugin writes.
 */
package ru.alrinor.bukkit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plugin life and the /AlriNor command (jobs 1-9). */
class CommandTest {
    @TempDir
    Path directory;

    @Test
    void enableCreatesConfigAndStorageFiles() throws Exception {
        // Only creating the session is needed for the config and both storage files to exist.
        try (StandinSession session = new StandinSession(directory)) {
            assertTrue(Files.readString(session.data("config.yml")).contains("language: En"));
            assertTrue(Files.exists(session.data("SaveCFGS/AlriNor/AllWorlds/locks.yml")));
            assertTrue(Files.exists(session.data("SaveCFGS/AlriNor/thief-stats.yml")));
        }
    }

    @Test
    void enableMergesMissingDefaultKeysIntoExistingConfig() throws Exception {
        // The config is written before the session exists, so enabling finds a file holding only a
        // language.
        Path config = directory.resolve("plugins/AlriNor/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "language: Ru\n");
        try (StandinSession session = new StandinSession(directory)) {
            String merged = Files.readString(config);
            // The kept "Ru" value shows that only missing keys were added.
            assertTrue(merged.contains("language: Ru") && merged.contains("WithOutPalevaPlayers"), merged);
            // The refusal comes in the language the file kept.
            assertTrue(session.run("join Alex", "cmd Alex AlriNor").contains("Alex: Нет прав."));
        }
    }

    @Test
    void reloadSwitchesLanguageAtOnce() throws Exception {
        try (StandinSession session = new StandinSession(directory)) {
            // The file is changed while the plugin runs. The value "ua" is accepted in lower case.
            Files.writeString(session.data("config.yml"), "language: ua\n");
            // Both the reload reply and the usage line that follows are in the new language, so
            // reloadCFG applies it at once.
            String out = session.run("cmd console AlriNor reloadCFG", "cmd console AlriNor nothing");
            assertTrue(out.contains("console: Головний конфіг перезавантажено."), out);
            assertTrue(out.contains("console: Використання: /AlriNor <info|"), out);
        }
    }

    @Test
    void permissionAndUsage() throws Exception {
        try (StandinSession session = new StandinSession(directory)) {
            // Alex lacks permission. Steve sends the bare command and then an unknown subcommand.
            String out = session.run("join Alex", "cmd Alex AlriNor GetLockpick", "join Steve op", "cmd Steve AlriNor",
                    "cmd Steve AlriNor unknown");
            assertTrue(out.contains("Alex: No permission."), out);
            assertFalse(out.contains("Alex inventory"), out);
            // Both the bare command and the unknown word print the same usage line, hence exactly
            // 2.
            assertTrue(out.lines().filter(line -> line.equals("Steve: Usage: /AlriNor <info|GetKey|GetLockpick|Chance|Disable|reloadCFG>")).count() == 2, out);
        }
    }

    @Test
    void getKeyGivesEachKindWithAdminLineAndAudit() throws Exception {
        try (StandinSession session = new StandinSession(directory)) {
            // The invalid kind "Other" gives only the GetKey usage. The three valid kinds fill
            // slots 0 to 2, with Cast given as a slime ball imprint and both worn items starting
            // at durability 15.
            String out = session.run("join Steve op", "cmd Steve AlriNor GetKey abc#001 Key", "cmd Steve AlriNor GetKey abc#001 Cast",
                    "cmd Steve AlriNor GetKey abc#001 Dublicat", "cmd Steve AlriNor GetKey abc#001 Other", "inv Steve");
            assertTrue(out.contains("0: TRIPWIRE_HOOK x1 \"Key\" | FormCode: abc#001 | issued by an administrator console command"), out);
            assertTrue(out.contains("1: SLIME_BALL x1 \"Key imprint\" | FormCopped: abc#001 | Durability: 15 | issued by an administrator"), out);
            assertTrue(out.contains("2: TRIPWIRE_HOOK x1 \"Key\" | FormCode: abc#001 | Durability: 15 | issued by an administrator"), out);
            assertTrue(out.contains("[AlriNor] [AlriNor Audit] Steve получил себе ключ с формкодом 'abc#001'"), out);
            assertTrue(out.contains("Steve: Usage: /AlriNor GetKey [FormCode] [Key|Cast|Dublicat]"), out);
        }
    }

    @Test
    void getKeyLeavesOutAdminLineForListedPlayers() throws Exception {
        Path config = directory.resolve("plugins/AlriNor/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "WithOutPalevaPlayers:\n- steve\n");
        try (StandinSession session = new StandinSession(directory)) {
            String out = session.run("join Steve op", "cmd Steve AlriNor GetKey abc#001 Key", "inv Steve");
            // The line ends right after the form code, with no "issued by an administrator" part.
            assertTrue(out.contains("0: TRIPWIRE_HOOK x1 \"Key\" | FormCode: abc#001\n"), out);
        }
    }

    @Test
    void getLockpickGivesLockpickWithAudit() throws Exception {
        try (StandinSession session = new StandinSession(directory)) {
            String out = session.run("join Steve op", "cmd Steve AlriNor GetLockpick", "inv Steve");
            assertTrue(out.contains("[AlriNor Audit] Steve получил себе отмычку."), out);
            assertTrue(out.contains("0: IRON_HOE x1 \"Lockpick\" | Opens other people's locks. | Chance depends on lockpicking skill."), out);
        }
    }

    @Test
    void disableLockpickIsKeptInThiefStats() throws Exception {
        try (StandinSession session = new StandinSession(directory)) {
            // "Off" is accepted; "maybe" is neither On nor Off and prints usage.
            String out = session.run("cmd console AlriNor Disable Lockpick Off", "cmd console AlriNor Disable Lockpick maybe");
            assertTrue(out.contains("console: Lockpick disabled.") && out.contains("console: Usage: /AlriNor Disable Lockpick <On|Off>"), out);
            // The switch is stored as an `enabled` flag in thief-stats.yml, so it is kept outside
            // config.yml.
            assertTrue(Files.readString(session.data("SaveCFGS/AlriNor/thief-stats.yml")).contains("enabled: false"));
            session.run("cmd console AlriNor Disable Lockpick On");
            assertTrue(Files.readString(session.data("SaveCFGS/AlriNor/thief-stats.yml")).contains("enabled: true"));
        }
    }

    @Test
    void chanceSetsClearsAndChecksNumbers() throws Exception {
        try (StandinSession session = new StandinSession(directory)) {
            Path stats = session.data("SaveCFGS/AlriNor/thief-stats.yml");
            String out = session.run("cmd console AlriNor Chance Steve 50 10 5");
            assertTrue(out.contains("console: Chance override updated for Steve."), out);
            // The override is stored under the lower-cased player name, in the order success,
            // broken, noise.
            assertTrue(Files.readString(stats).contains("steve:\n    success: 50\n    broken: 10\n    noise: 5"), Files.readString(stats));
            // A non-number is rejected, a single number gives usage, and a name alone clears the
            // override.
            out = session.run("cmd console AlriNor Chance Steve 50 x 5", "cmd console AlriNor Chance Steve 50", "cmd console AlriNor Chance Steve");
            assertTrue(out.contains("console: Chance values must be numbers."), out);
            assertTrue(out.contains("console: Usage: /AlriNor Chance <Player> [Success] [Break] [Noise]"), out);
            assertTrue(out.contains("console: Chance override cleared for Steve. Using exprob values again."), out);
            // After clearing, the player's entry is gone from the file.
            assertFalse(Files.readString(stats).contains("steve"));
        }
    }

    @Test
    void playerOnlySubcommandsRefuseConsole() throws Exception {
        try (StandinSession session = new StandinSession(directory)) {
            // GetKey, GetLockpick and info all need a player, so each one refuses the console.
            String out = session.run("cmd console AlriNor GetKey abc#001 Key", "cmd console AlriNor GetLockpick", "cmd console AlriNor info");
            assertTrue(out.contains("console: Only players can use /AlriNor GetKey"), out);
            assertTrue(out.contains("console: Only players can use /AlriNor GetLockpick"), out);
            assertTrue(out.contains("console: Only players can use /AlriNor info"), out);
        }
    }

    @Test
    void tabCompletesSubcommandsAndWords() throws Exception {
        try (StandinSession session = new StandinSession(directory)) {
            // Completion matches without regard to case: "g" gives both Get subcommands. "disable
            // lockpick o" matches On and Off, since both start with "o". Alex, who lacks
            // permission, gets an empty list.
            String out = session.run("join Steve op", "join Alex", "tab Steve AlriNor g", "tab Steve AlriNor Disable ",
                    "tab Steve AlriNor disable lockpick o", "tab Steve AlriNor GetKey abc d", "tab Alex AlriNor ");
            assertTrue(out.contains("completions: [GetKey, GetLockpick]\n"), out);
            assertTrue(out.contains("completions: [Lockpick]\n"), out);
            assertTrue(out.contains("completions: [On, Off]\n"), out);
            assertTrue(out.contains("completions: [Dublicat]\n"), out);
            assertTrue(out.contains("completions: []\n"), out);
        }
    }
}
