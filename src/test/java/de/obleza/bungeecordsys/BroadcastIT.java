/*
 * Tests /broadcast from the console and in game. The message reaches each joined player and the
 * console with the System prefix, and a call without text shows the usage. In game a player needs
 * the broadcast permission, which the test gives through a rank.
 */
package de.obleza.bungeecordsys;

import static de.obleza.bungeecordsys.ProxyRun.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class BroadcastIT {

    @AfterAll
    static void end() {
        stop();
    }

    @Test
    void broadcastReachesEveryPlayerAndTheConsole() throws Exception {
        fresh();
        run("join Alex", "join Steve");
        String sent = run("broadcast &aHallo Welt");
        assertTrue(sent.contains("[Alex] §f§bSystem §7● §aHallo Welt"));
        assertTrue(sent.contains("[Steve] §f§bSystem §7● §aHallo Welt"));
        // A line that starts after a newline with no [name] tag is the console's copy.
        assertTrue(sent.contains("\n§f§bSystem §7● §aHallo Welt"));
        assertTrue(run("broadcast").contains("§c/broadcast <Nachricht>"));
        assertTrue(run("chat Steve /b Hallo").contains("[Steve] §f§bSystem §7● §cDazu hast du keine Rechte!"));

        grant("Steve", "broadcast");
        // /b runs the same command, and Alex receives the text once Steve holds the permission.
        assertTrue(run("chat Steve /b Hallo").contains("[Alex] §f§bSystem §7● Hallo"));
    }
}
