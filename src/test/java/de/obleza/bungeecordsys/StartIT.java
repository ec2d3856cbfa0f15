/*
 * Tests the plug-in start: the default config.yml and messages.yml written into the data folder,
 * the six tables created, and ban_reasons filled from the config. It also checks the number of
 * registered commands, the update check against a local HTTP server, and that the end command
 * closes the database connection. The update test points the check at that server through the
 * updater.url property, which is cleared again after all tests.
 */
package de.obleza.bungeecordsys;

import static de.obleza.bungeecordsys.ProxyRun.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class StartIT {

    @AfterAll
    static void end() {
        System.clearProperty("updater.url");
        stop();
    }

    @Test
    void startWritesDefaultsCreatesTablesAndRegistersCommands() throws Exception {
        String started = fresh();
        // No update server is reachable here: the check fails and the start goes on.
        assertTrue(started.contains("Suche nach Updates..."));
        assertTrue(started.contains("Plugin gestartet!"));

        Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(DATA.resolve("config.yml").toFile());
        assertEquals("BlaBla.net", config.getString("servername"));
        // maintenance is stored as the text false, which readConfig compares as a string.
        assertEquals("false", config.getString("maintenance"));
        assertEquals("server", config.getString("mysql.db"));
        assertEquals(List.of("Hacks", "Insult", "Teaming", "Ads", "Other"), config.getStringList("report_reasons"));
        // Index 14 is the fifteenth entry: id 15, Ban-Bypass, with -1 days.
        assertEquals("15>&3Others>Ban-Bypass>-1", config.getStringList("ban_reasons").get(14));
        // Kick entries have three parts and no duration.
        assertEquals("4>&cHacking>Speed", config.getStringList("kick_reasons").get(3));
        Configuration messages = ConfigurationProvider.getProvider(YamlConfiguration.class).load(DATA.resolve("messages.yml").toFile());
        assertEquals("&c/r <login|logout>", messages.getString("cmd_r_usage"));

        assertEquals(List.of("ban_reasons", "banned", "ranks", "rankusers", "wait_to_ban", "wait_to_set_rank"), column("SHOW TABLES"));
        assertEquals(List.of("15"), column("SELECT COUNT(*) FROM ban_reasons"));
        // The table keeps days as written in the file, while the in-memory map holds minutes.
        assertEquals(List.of("28"), column("SELECT days FROM ban_reasons WHERE id = 1"));
        assertEquals(List.of("-1"), column("SELECT days FROM ban_reasons WHERE id = 15"));
        // The group is stored after colour translation, with &c becoming §c.
        assertEquals(List.of("§cHacking"), column("SELECT `group` FROM ban_reasons WHERE id = 1"));
        // Counts every command registered with the plug-in manager after start.
        assertEquals(18, BungeeCord.getInstance().getPluginManager().getCommands().size());
    }

    @Test
    void updateCheckKeepsTheSameVersionAndDownloadsAnother() throws Exception {
        byte[] jar = Files.readAllBytes(Path.of(System.getProperty("plugin.jar")));
        // Held in an array so the handler lambda sees the change made later in the test.
        String[] version = {"1.0"};
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // Paths ending in .jar get the packaged jar; any other path gets the version text.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".jar") ? jar : version[0].getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("updater.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/updates");
        try {
            String same = fresh();
            assertTrue(same.contains("Keine Updates gefunden!"));
            // When the versions match, only version.txt is requested and nothing is downloaded.
            assertEquals(List.of("/updates/version.txt"), asked);

            version[0] = "1.1";
            // Setting the jar's modification time to 0 lets the check below tell whether the
            // download rewrote the file.
            Files.setLastModifiedTime(Path.of("plugins", "BungeeCordSystem-Proxy.jar"), FileTime.fromMillis(0));
            String other = restart();
            assertTrue(other.contains("1 Update gefunden!"));
            assertTrue(other.contains("Server wird neugestartet..."));
            assertEquals("/updates/proxy/BungeeCordSystem-Proxy.jar", asked.get(asked.size() - 1));
            assertTrue(Files.getLastModifiedTime(Path.of("plugins", "BungeeCordSystem-Proxy.jar")).toMillis() > 0);
            assertFalse(Files.exists(DATA.resolve("temp.txt")));
        } finally {
            System.clearProperty("updater.url");
            server.stop(0);
        }
    }

    @Test
    void endClosesTheDatabaseConnection() throws Exception {
        fresh();
        // Counts connections to the server database, leaving out the test's own.
        String plugin = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = 'server' AND ID <> CONNECTION_ID()";
        int open = Integer.parseInt(column(plugin).get(0));
        run("end");
        // The end command closes exactly one connection, the plug-in's.
        assertEquals(List.of(String.valueOf(open - 1)), column(plugin));
    }
}
