/*
 * Integration tests for bans, run on a proxy started by ProxyRun against a MySQL database. They
 * cover banning by reason id, the kick screen, refused logins until the stored end, removal of
 * expired bans, permanent bans and unbanning. They also cover the timed tasks that apply bans and
 * ranks queued in wait_to_ban and wait_to_set_rank. Each test calls fresh first, so it starts with
 * dropped tables and a new data folder.
 */
package de.obleza.bungeecordsys;

import static de.obleza.bungeecordsys.ProxyRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.md_5.bungee.BungeeCord;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class BanIT {

    @AfterAll
    static void end() {
        stop();
    }

    @Test
    void banKicksAndRefusesLoginUntilItsEnd() throws Exception {
        fresh();
        run("join Steve");
        // 99 is not a ban reason id, so only the usage line comes back.
        assertTrue(run("ban Steve 99").contains("§c/ban <Spieler> <Ban-ID>"));
        String banned = run("ban Steve 3");
        // The screen shows 28 days for reason 3 and ends with the unban line, so the default
        // config has unban.display on and the link set.
        assertTrue(banned.contains("[Steve disconnected] §f§6BlaBla.net\n\n§7Du wurdest vom §eBlaBla.net§7 Netzwerk für §e28 Tage, 0 Stunden, 0 Minuten und 0 Sekunden§7 gebannt!\n\n§7Grund: §c§cHacking » Fly\n\n§7Einen §eEntbannungsantrag §7kannst du unter §cBlaBla.net/forum §7stellen."));
        assertTrue(run("join Steve").contains("[Steve disconnected] §f§6BlaBla.net\n\n§7Du wurdest vom §eBlaBla.net§7 Netzwerk für §e28 Tage"));
        // Steve is offline after that refused join, so a second ban by name is refused.
        assertTrue(run("ban Steve 3").contains("§6Steve§c ist nicht online!"));

        // Moves the stored end one second into the past, so the ban expires without waiting.
        sql("UPDATE banned SET ende = '" + (System.currentTimeMillis() - 1000) + "' WHERE name = 'Steve'");
        assertFalse(run("join Steve").contains("disconnected"));
        // The expired row is gone after the join, so the login check deletes expired bans.
        assertEquals(List.of("0"), column("SELECT COUNT(*) FROM banned"));

        // Reason 15, Ban-Bypass, has -1 days; it is stored with end -1 and shown as permanent.
        assertTrue(run("ban Steve 15").contains("Netzwerk für §4permanent§7 gebannt!"));
        assertEquals(List.of("-1"), column("SELECT ende FROM banned WHERE name = 'Steve'"));
        assertTrue(run("join Steve").contains("[Steve disconnected]"));
        // A permanent ban is kept after the refused join.
        assertEquals(List.of("1"), column("SELECT COUNT(*) FROM banned"));

        run("join Mod");
        // Mod holds no permissions in this test, so the in-game command is refused.
        assertTrue(run("chat Mod /ban Alex 1").contains("[Mod] §f§bSystem §7● §cDazu hast du keine Rechte!"));
    }

    @Test
    void unbanDeletesTheBan() throws Exception {
        fresh();
        run("join Steve", "ban Steve 1");
        // After the unban Steve can join, and a second unban finds nothing to remove.
        assertTrue(run("unban Steve").contains("Der Spieler wurde entbannt!"));
        assertFalse(run("join Steve").contains("disconnected"));
        assertTrue(run("unban Steve").contains("Der Spieler ist nicht gebannt!"));
    }

    @Test
    void websiteBansOnlineAndOfflinePlayers() throws Exception {
        fresh();
        run("join Steve");
        // One hour ahead; by the time the timed task applies it, the remaining time reads 0 days,
        // 0 hours, 59 minutes.
        long end = System.currentTimeMillis() + 3_600_000;
        sql("INSERT INTO wait_to_ban (name, reason, ende, banid) VALUES ('Steve', 'Website', '" + end + "', 'W1'), ('Alex', 'Website', '" + end + "', 'W2')");
        // Output is marked before waiting because the kick comes from a timed task, not from a run
        // call.
        int mark = mark();
        await("SELECT COUNT(*) FROM wait_to_ban", "0");
        assertTrue(since(mark).contains("[Steve disconnected] §f§6BlaBla.net\n\n§7Du wurdest vom §eBlaBla.net§7 Netzwerk für §e0 Tage, 0 Stunden, 59 Minuten"));
        assertEquals(List.of("W1"), column("SELECT banid FROM banned WHERE name = 'Steve'"));
        // Alex was never online, so his row gets the offline-mode UUID derived from his name and
        // keeps the queued end unchanged.
        assertEquals(List.of(BungeeCord.offlineUuid("Alex").toString()), column("SELECT UUID FROM banned WHERE name = 'Alex' AND ende = '" + end + "'"));
        assertTrue(run("join Alex").contains("[Alex disconnected]"));
    }

    @Test
    void websiteSetsRanksAndGivesOnlinePlayersTheirPermissions() throws Exception {
        fresh();
        // vip gets chat.team before Steve joins.
        run("rank create vip &6 10", "rank add vip chat.team", "join Steve");
        sql("INSERT INTO ranks (`rank`, perms, `default`, prefix, priority) VALUES ('guest', NULL, 'false', '&7', 1)");
        // Steve has guest and then vip queued; the team chat check below shows he holds vip's
        // permission while still online, without rejoining.
        sql("INSERT INTO wait_to_set_rank (name, rank) VALUES ('Steve', 'guest'), ('Steve', 'vip'), ('Alex', 'vip')");
        await("SELECT COUNT(*) FROM wait_to_set_rank", "0");
        // Alex is offline, so his rank row is keyed by his offline-mode UUID.
        assertEquals(List.of("vip"), column("SELECT `rank` FROM rankusers WHERE UUID = '" + BungeeCord.offlineUuid("Alex") + "'"));
        assertTrue(run("chat Steve /tc Hallo").contains("[Steve] §f§cTeamChat §7● §6Steve §7» Hallo"));
    }
}
