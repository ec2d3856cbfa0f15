/*
 * Tests that the default config.yml written on first start drives the ban reason list, the report
 * reasons and the kick screen. It also checks that edits to the file take effect after a restart,
 * both in memory and in the ban_reasons table.
 */
package de.obleza.bungeecordsys;

import static de.obleza.bungeecordsys.ProxyRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class FileManagerIT {

    @AfterAll
    static void end() {
        stop();
    }

    @Test
    void defaultsAreReadAndAnEditedConfigOnTheNextStart() throws Exception {
        fresh();
        String ids = run("ban");
        assertTrue(ids.contains("§cHacking\n"));
        // 28 days comes from the default entry 1>&cHacking>AntiKnockBack>28, shown in the same
        // remaining-time format as the ban screen.
        assertTrue(ids.contains("1§7 - AntiKnockBack §7- §e28 Tage, 0 Stunden, 0 Minuten und 0 Sekunden"));
        assertTrue(ids.contains("15§7 - Ban-Bypass §7- §4permanent"));
        assertTrue(run("report").contains("- Hacks"));
        run("join Steve");
        assertTrue(run("kick Steve 1").contains("§6BlaBla.net\n\n§7Du wurdest vom §eBlaBla.net"));

        Path config = DATA.resolve("config.yml");
        // Edits the file on disk; the restart below keeps the same data folder and database, so
        // the plug-in reads the edited file.
        Files.writeString(config, Files.readString(config)
                .replace("servername: BlaBla.net", "servername: Testnetz")
                .replace("- Other", "- Spam")
                .replace("1>&cHacking>AntiKnockBack>28", "1>&aCheats>AntiKnockBack>14"));
        restart();
        ids = run("ban");
        assertTrue(ids.contains("§aCheats\n"));
        assertTrue(ids.contains("1§7 - AntiKnockBack §7- §e14 Tage, 0 Stunden"));
        // The table row for id 1 follows the edited file, so the start writes the file's days into
        // the database.
        assertEquals(List.of("14"), column("SELECT days FROM ban_reasons WHERE id = 1"));
        assertTrue(run("report").contains("- Spam"));
        run("join Steve");
        // The kick screen now names the edited server.
        assertTrue(run("kick Steve 1").contains("§eTestnetz §7Netzwerk gekickt!"));
    }
}
