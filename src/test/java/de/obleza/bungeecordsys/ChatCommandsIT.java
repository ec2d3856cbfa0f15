/*
 * Tests smaller chat commands on a running proxy: clearing chat, team chat, ping, jumping to
 * another player's server, the clickable joinme invitation with its /jumpsecret target, and the
 * console send command. Staff rights come from grant, which puts the player in a rank. Output
 * lines are tagged with the receiving player's name, so each check can tell who got what,
 * including refusals for players without rights.
 */
package de.obleza.bungeecordsys;

import static de.obleza.bungeecordsys.ProxyRun.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ChatCommandsIT {

    private static final String NOPERMS = "§cDazu hast du keine Rechte!";

    @AfterAll
    static void end() {
        stop();
    }

    @Test
    void clearAndTeamChat() throws Exception {
        fresh();
        grant("Mod", "chat.team");
        run("join Steve");
        String cleared = run("clear");
        // Mod, Steve and the console each get 99 lines and one notice: 3 × 99 + 3 = 300 lines.
        assertEquals(99 * 3 + 3, cleared.split("\n").length);
        assertTrue(cleared.endsWith("[Steve] §f§bSystem §7● §7Der Chat wurde gecleart!\n§f§bSystem §7● §7Der Chat wurde gecleart!\n"));
        assertTrue(run("chat Steve /c").contains(NOPERMS));

        String team = run("chat Mod /tc &aHallo Team");
        assertTrue(team.contains("[Mod] §f§cTeamChat §7● §6Mod §7» §aHallo Team"));
        // Steve lacks chat.team, so he gets no copy of the team message.
        assertFalse(team.contains("[Steve]"));
        assertTrue(run("chat Mod /tc").contains("§c/tc <Nachricht>"));
        assertTrue(run("chat Steve /tc Hallo").contains(NOPERMS));
    }

    @Test
    void pingJumpJoinmeAndSend() throws Exception {
        // Two servers, so jump and send have another server to move a player to.
        fresh("lobby", "survival");
        grant("Mod", "jump", "joinme");
        run("join Steve survival", "join Alex");
        // A player joined from the console reports 0ms.
        assertTrue(run("chat Steve /ping").contains("[Steve] §f§bSystem §7● §7Dein Ping » §a0ms"));
        // The console is not a player, so ping is refused.
        assertTrue(run("ping").contains("§cDu musst ein Spieler sein!"));

        assertTrue(run("chat Mod /jump Steve").contains("[Mod] §f§bSystem §7● §aDu wurdest auf den Server verschoben!"));
        // Mod's chat now arrives on survival, which shows the jump moved him.
        assertTrue(run("chat Mod hallo").contains("[survival] <Mod> hallo"));
        assertTrue(run("chat Mod /jump Steve").contains("§cDu befindest dich bereits auf demselben Server!"));
        assertTrue(run("chat Mod /jump Nobody").contains("§6Nobody§c ist nicht online!"));
        assertTrue(run("chat Alex /jump Steve").contains(NOPERMS));

        String joinme = run("chat Mod /joinme");
        assertTrue(joinme.contains("[Alex] §f§6Mod§a spielt nun auf survival"));
        // The second line carries a click action that runs /jumpsecret with the sender's name.
        assertTrue(joinme.contains("[Alex] §f§6Hier klicken, um mit ihm zu spielen... [click: /jumpsecret Mod]"));
        assertTrue(run("chat Alex /joinme").contains(NOPERMS));
        // Alex holds no rights but can still use /jumpsecret, so it needs no permission.
        assertTrue(run("chat Alex /jumpsecret Mod").contains("§aDu wurdest auf den Server verschoben!"));
        assertTrue(run("chat Alex /jumpsecret Mod").contains("§cDu befindest dich bereits auf demselben Server!"));
        assertTrue(run("chat Alex /jumpsecret Nobody").contains("§6Nobody§c ist nicht online!"));

        // The console send moves Alex to lobby, and his next chat carries the lobby tag.
        assertTrue(run("send Alex lobby").contains("§aDer Spieler wurde verschoben!"));
        assertTrue(run("chat Alex hallo").contains("[lobby] <Alex> hallo"));
        assertTrue(run("send Nobody lobby").contains("§6Nobody§c ist nicht online!"));
        assertTrue(run("chat Alex /send Steve lobby").contains(NOPERMS));
    }
}
