/*
 * Tests maintenance mode. Switching it on kicks every online player not on the whitelist, and both
 * the mode and the whitelist survive a restart. Removing a player from the whitelist while the
 * mode is on kicks him, and switching it off lets everyone in again.
 */
package de.obleza.bungeecordsys;

import static de.obleza.bungeecordsys.ProxyRun.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class MaintenanceIT {

    /**
     * A piece of the kick line without the player's name, so one constant matches any player.
     */
    private static final String KICKED = "disconnected] §f§cDer Server befindet sich nun im Wartungsmodus";

    @AfterAll
    static void end() {
        stop();
    }

    @Test
    void maintenanceKeepsOutAllButTheWhitelistAcrossARestart() throws Exception {
        fresh();
        assertTrue(run("whitelist add Alex").contains("Erfolgreich!"));
        // Adding the same name twice is refused.
        assertTrue(run("whitelist add Alex").contains("bereits hinzugefügt"));
        String on = run("join Steve", "join Alex", "maintenance");
        assertTrue(on.contains("[Steve " + KICKED));
        assertFalse(on.contains("[Alex " + KICKED));

        restart();
        assertTrue(run("join Steve").contains("[Steve " + KICKED));
        assertFalse(run("join Alex").contains(KICKED));
        // Alex is online during maintenance, so removing him from the whitelist kicks him at once.
        assertTrue(run("whitelist remove Alex").contains("[Alex " + KICKED));
        assertTrue(run("whitelist remove Alex").contains("nicht hinzugefügt"));

        // The console command toggles, so this second call switches maintenance off.
        run("maintenance");
        assertFalse(run("join Steve", "join Alex").contains(KICKED));
        run("join Mod");
        assertTrue(run("chat Mod /maintenance").contains("[Mod] §f§bSystem §7● §cDazu hast du keine Rechte!"));
    }
}
