/*
 * Tests reports. A player reports another with a listed reason, and only staff who hold
 * reports.see and have logged in with /r login receive it, with a clickable jump to the reported
 * player. The tests also cover login and logout states, usage texts, and refusals of unknown
 * reasons, self-reports and offline targets.
 */
package de.obleza.bungeecordsys;

import static de.obleza.bungeecordsys.ProxyRun.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ReportIT {

    @AfterAll
    static void end() {
        stop();
    }

    @Test
    void reportsReachOnlyStaffLoggedInWithR() throws Exception {
        fresh();
        grant("Mod", "reports.see");
        run("join Steve", "join Alex");
        // Mod holds the permission but has not logged in, so he receives nothing.
        String unseen = run("chat Steve /report Alex hacks");
        assertTrue(unseen.contains("[Steve] §f§bSystem §7● §aDanke für deine Hilfe!"));
        assertFalse(unseen.contains("[Mod]"));

        assertTrue(run("chat Mod /r login").contains("[Mod] §f§bSystem §7● §aYou have logged into the report system!"));
        assertTrue(run("chat Mod /r login").contains("§cYou are already logged in!"));
        // Lower-case hacks was accepted above, so reasons are matched ignoring case.
        String seen = run("chat Steve /report Alex Hacks");
        assertTrue(seen.contains("[Mod] §f§bSystem §7● §6Alex§7 wurde von §6Steve §7wegen §6Hacks §7reportet!"));
        assertTrue(seen.contains("[Mod] §f§bSystem §7● §6Zum reporteten Spieler springen! [click: /jump Alex]"));

        assertTrue(run("chat Mod /r logout").contains("§aYou have logged out of the report system!"));
        assertTrue(run("chat Mod /r logout").contains("§cYou are not logged in!"));
        assertTrue(run("chat Mod /r").contains("§c/r <login|logout>"));
        assertFalse(run("chat Steve /report Alex Hacks").contains("[Mod]"));
        // The console is refused because the command needs a player.
        assertTrue(run("r login").contains("§cYou have to be a player!"));
    }

    @Test
    void wrongReportsAreRefused() throws Exception {
        fresh();
        run("join Steve", "join Alex");
        // Lag is not a listed reason, so the usage and the list of reasons come back.
        String wrong = run("chat Steve /report Alex Lag");
        assertTrue(wrong.contains("[Steve] §f§bSystem §7● §c/report <Spieler> <Grund>"));
        assertTrue(wrong.contains("[Steve] §f§bSystem §7● §7- Teaming"));
        assertTrue(run("chat Steve /report Alex").contains("§c/report <Spieler> <Grund>"));
        assertTrue(run("chat Steve /report Steve Hacks").contains("§cDu kannst dich nicht selbst reporten!"));
        assertTrue(run("chat Steve /report Nobody Hacks").contains("§cDer Spieler §6Nobody§c ist nicht online!"));
    }
}
