/*
 * Tests the chat filter. A message with a web address is cancelled with an advertising warning,
 * and one with a listed word gets a wording warning. Commands are not filtered, and plain text
 * reaches the server.
 */
package de.obleza.bungeecordsys;

import static de.obleza.bungeecordsys.ProxyRun.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ChatFilterIT {

    @AfterAll
    static void end() {
        stop();
    }

    @Test
    void addressesAndListedWordsAreCancelled() throws Exception {
        fresh();
        run("join Steve");
        // This message holds both an address and a listed word, but only the advertising warning
        // is sent, so the address check runs first.
        assertEquals("[Steve] §f§bSystem §7● §cWerbung ist nicht erwünscht!\n", run("chat Steve komm auf www.server.net du arsch"));
        assertEquals("[Steve] §f§bSystem §7● §cBitte achte auf deine Wortwahl!\n", run("chat Steve du arsch"));
        assertEquals("[Steve] §f§bSystem §7● §cWerbung ist nicht erwünscht!\n", run("chat Steve siehe https://server.de/regeln"));
        // Commands skip the filter even when their arguments contain an address.
        assertEquals("[Steve] §f§bSystem §7● §7Dein Ping » §a0ms\n", run("chat Steve /ping www.server.de"));
        assertEquals("[lobby] <Steve> Hallo zusammen\n", run("chat Steve Hallo zusammen"));
    }
}
