/*
 * Tests the kick command. Without arguments it lists the kick reasons by group; with a player and
 * an id it disconnects him, showing the reason's group and name. In-game use needs a permission.
 */
package de.obleza.bungeecordsys;

import static de.obleza.bungeecordsys.ProxyRun.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class KickIT {

    @AfterAll
    static void end() {
        stop();
    }

    @Test
    void kickDisconnectsWithTheReasonOfItsId() throws Exception {
        fresh();
        String ids = run("kick");
        assertTrue(ids.contains("§c/kick <Spieler> <Kick-ID>"));
        // Group Others keeps its &3&l codes as §3§l.
        assertTrue(ids.contains("§3§lOthers\n"));
        assertTrue(ids.contains("§l2§7 - §lTeaming"));
        run("join Steve");
        assertTrue(run("kick Steve 3").contains("[Steve disconnected] §f§6BlaBla.net\n\n§7Du wurdest vom §eBlaBla.net §7Netzwerk gekickt!\n\n§7Grund: §c§cHacking » Fly"));
        // The kicked player is offline, so a second kick is refused.
        assertTrue(run("kick Steve 3").contains("§6Steve§c ist nicht online!"));
        run("join Steve");
        assertTrue(run("chat Steve /kick Steve 3").contains("§cDazu hast du keine Rechte!"));
    }
}
