package de.obleza.bungeecordsys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.md_5.bungee.BungeeCord;

/**
 * Test helper: starts the stand-in proxy in this folder with the packaged plug-in in plugins/,
 * types console lines as a user does and reads back what it prints.
 */
final class ProxyRun {

    static final Path DATA = Path.of("plugins", "BungeeCordSystem-Proxy");
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static String[] servers;

    static {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                printed.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
    }

    private ProxyRun() {
    }

    /** A first start: no data folder, empty database, the packaged jar in plugins/. */
    static String fresh(String... serverNames) throws Exception {
        stop();
        sql("DROP TABLE IF EXISTS rankusers, ranks, banned, ban_reasons, wait_to_ban, wait_to_set_rank");
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(Path.of("plugins"));
        Files.copy(Path.of(System.getProperty("plugin.jar")), Path.of("plugins", "BungeeCordSystem-Proxy.jar"), StandardCopyOption.REPLACE_EXISTING);
        servers = serverNames.length == 0 ? new String[] {"lobby"} : serverNames;
        return restart();
    }

    /** Stops the proxy and starts it again on the same files and database; returns what it printed. */
    static String restart() throws IOException {
        stop();
        int mark = printed.size();
        BungeeCord.start(servers);
        return since(mark);
    }

    static void stop() {
        if (BungeeCord.getInstance() != null) {
            BungeeCord.getInstance().stop();
        }
    }

    /** Types lines at the console and returns what they printed. */
    static String run(String... lines) {
        int mark = printed.size();
        for (String line : lines) {
            BungeeCord.getInstance().handle(line);
        }
        return since(mark);
    }

    /** Gives a player these permissions through a rank of the plug-in, as a user does, and joins him. */
    static void grant(String player, String... permissions) {
        run("rank create team &c 1");
        for (String permission : permissions) {
            run("rank add team " + permission);
        }
        run("join " + player, "rank user " + player + " set team", "quit " + player, "join " + player);
    }

    /** Waits up to 40 s, for the timed tasks, until the query gives this one value. */
    static void await(String query, String value) throws Exception {
        for (int i = 0; i < 400 && !column(query).equals(List.of(value)); i++) {
            Thread.sleep(100);
        }
    }

    static String since(int mark) {
        byte[] all = printed.toByteArray();
        return new String(Arrays.copyOfRange(all, mark, all.length), StandardCharsets.UTF_8);
    }

    static int mark() {
        return printed.size();
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/server", "root", "password");
    }

    static void sql(String update) throws SQLException {
        try (Connection con = connect()) {
            con.createStatement().executeUpdate(update);
        }
    }

    /** The first column of every row. */
    static List<String> column(String query) throws SQLException {
        try (Connection con = connect(); ResultSet rs = con.createStatement().executeQuery(query)) {
            List<String> values = new ArrayList<>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            return values;
        }
    }
}
