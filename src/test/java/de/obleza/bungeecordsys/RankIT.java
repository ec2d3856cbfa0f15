/*
 * Tests the rank command: creating and deleting ranks, adding and removing permissions, and giving
 * a player a rank. A newly assigned rank's permissions reach an online player only after he
 * rejoins, while permission changes to a rank he already holds apply at once. The second test
 * checks that names, prefixes and permissions with apostrophes are stored as typed.
 */
package de.obleza.bungeecordsys;

import static de.obleza.bungeecordsys.ProxyRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class RankIT {

    private static final String NOPERMS = "§cDazu hast du keine Rechte!";

    @AfterAll
    static void end() {
        stop();
    }

    @Test
    void ranksKeepPermissionsAndGiveThemToTheirMembers() throws Exception {
        fresh();
        assertTrue(run("rank help").contains("§c/rank user <Name> set <Rang> - Gibt einem Spieler einen Rang!"));
        assertTrue(run("rank create vip &6 10").contains("§aErfolgreich!"));
        assertTrue(run("rank create vip &6 10").contains("§cDieser Rang existiert bereits!"));
        // The trailing default marks admin as a default rank; vip, created without it, stores
        // false.
        run("rank create admin &c 100 default");
        // ORDER BY id lists vip first, then admin.
        assertEquals(List.of("false", "true"), column("SELECT `default` FROM ranks ORDER BY id"));
        assertTrue(run("rank add vip chat.team").contains("§aErfolgreich!"));
        assertTrue(run("rank add vip chat.team").contains("§cDiese Permission wurde bereits gesetzt!"));
        assertTrue(run("rank add nope chat.team").contains("§cDieser Rang existiert nicht!"));

        run("join Steve", "rank user Steve set vip");
        assertEquals(List.of("vip"), column("SELECT `rank` FROM rankusers WHERE name = 'Steve'"));
        // Setting the rank does not give its permissions to the online player; they arrive after
        // the rejoin below.
        assertTrue(run("chat Steve /tc Hallo").contains(NOPERMS));
        run("quit Steve", "join Steve");
        assertTrue(run("chat Steve /tc Hallo").contains("[Steve] §f§cTeamChat"));

        run("rank add vip chat.clear");
        assertFalse(run("chat Steve /clear").contains(NOPERMS));
        // Permissions are stored as one string in the order added, each followed by a semicolon.
        assertEquals(List.of("chat.team;chat.clear;"), column("SELECT perms FROM ranks WHERE `rank` = 'vip'"));
        String list = run("rank list vip");
        assertTrue(list.contains("§7- chat.team") && list.contains("§7- chat.clear"));
        assertTrue(run("rank remove vip chat.clear").contains("§aErfolgreich!"));
        assertTrue(run("chat Steve /clear").contains(NOPERMS));
        assertTrue(run("rank remove vip chat.clear").contains("§cDiese Permission ist nicht gesetzt!"));

        assertTrue(run("rank delete vip").contains("§aErfolgreich!"));
        assertTrue(run("rank delete vip").contains("§cDieser Rang existiert nicht!"));
        assertTrue(run("rank user Steve set vip").contains("§cDieser Rang existiert nicht!"));
        // In game Steve is refused /rank.
        assertTrue(run("chat Steve /rank help").contains(NOPERMS));
    }

    @Test
    void quotesAndPermissionsInsideOthersAreStoredExactly() throws Exception {
        fresh();
        // The prefix argument &7's contains an apostrophe too.
        assertTrue(run("rank create O'Neil &7's 5").contains("§aErfolgreich!"));
        run("rank create Mod's &7 5 default", "rank add O'Neil it's.perm", "rank add O'Neil essentials.fly");
        // fly is a suffix of the stored essentials.fly yet is added as a new entry, so the
        // duplicate check compares whole entries.
        assertTrue(run("rank add O'Neil fly").contains("§aErfolgreich!"));
        run("rank remove O'Neil fly");
        // Removing fly left essentials.fly and it's.perm intact, so removal also works on whole
        // entries.
        assertEquals(List.of("it's.perm;essentials.fly;"), column("SELECT perms FROM ranks WHERE `rank` = 'O''Neil'"));
        assertEquals(List.of("true"), column("SELECT `default` FROM ranks WHERE `rank` = 'Mod''s'"));
    }
}
