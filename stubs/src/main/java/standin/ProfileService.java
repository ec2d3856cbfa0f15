/*
 * STAND-IN for the game's account service, which the plug-in asks for a player's UUID and which
 * can't be had here. It answers GET /users/profiles/minecraft/<name> on a free loopback port with
 * {"id":"<uuid without dashes>","name":"<name>"}, the UUID that the stand-in proxy gives a player
 * of that name, and points the plug-in at itself through the system property uuidgetter.url.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import net.md_5.bungee.BungeeCord;

public class ProfileService {

    private static final String PATH = "/users/profiles/minecraft/";

    private final HttpServer server;

    private ProfileService(HttpServer server) {
        this.server = server;
    }

    public static ProfileService start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            byte[] body = ("{\"id\":\"" + BungeeCord.offlineUuid(name).toString().replace("-", "")
                    + "\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("uuidgetter.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return new ProfileService(server);
    }

    public void stop() {
        server.stop(0);
    }
}
