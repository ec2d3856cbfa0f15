/*
 * Compares the first line of version.txt on the update server with the plugin's declared version,
 * ignoring case. When they differ in any way, it downloads the proxy jar over the file this plugin
 * was loaded from and stops the proxy. The plugin folder is created first because the version file
 * is saved there as temp.txt, which is deleted in both branches. IO failures from either download
 * propagate to the caller.
 */
package de.obleza.bungeecordsys.util;

import de.obleza.bungeecordsys.main.Main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

public class Updater {

	// The update server; the system property updater.url points it elsewhere.
	private static final String updateserver = System.getProperty("updater.url", "https://updates.example/updater/bungeecord_system");

	public static void update() throws IOException {
		// mkdir creates only the last folder, so plugins must already exist. Without this folder,
		// FileOutputStream could not create temp.txt.
		if (!new File("plugins/BungeeCordSystem-Proxy").exists()) {
			new File("plugins/BungeeCordSystem-Proxy").mkdir();
		}

		// Logging in der Konsole
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(Data.prefix + "§7==================" + " §bUpdate " + "§7==================" + ""));
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(Data.prefix + "§7Suche nach Updates..."));
		download(updateserver + "/version.txt", "plugins/BungeeCordSystem-Proxy/temp.txt");

		FileReader fr = new FileReader("plugins/BungeeCordSystem-Proxy/temp.txt");
		BufferedReader br = new BufferedReader(fr);

		String version = br.readLine();

		br.close();
		fr.close();

		// Name of the jar or folder that Main was loaded from, so the download replaces the
		// running file whatever it is called.
		String jarname = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getName();

		if (version.equalsIgnoreCase(Main.getInstance().getDescription().getVersion())) {

			// Logging in der Konsole
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(Data.prefix + "§aKeine Updates gefunden!"));
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(Data.prefix + "§7============================================"));

			new File("plugins/BungeeCordSystem-Proxy/temp.txt").delete();
		} else {

			new File("plugins/BungeeCordSystem-Proxy/temp.txt").delete();

			// Logging in der Konsole
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(Data.prefix + "§c1 Update gefunden!"));
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(Data.prefix + "§7Lade neue BungeeCordSystem-Proxy.jar herunter..."));

			download(updateserver + "/proxy/BungeeCordSystem-Proxy.jar", "plugins/" + jarname);

			// Logging in der Konsole
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(Data.prefix + "§aUpdate heruntergeladen!"));
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(Data.prefix + "§7Server wird neugestartet..."));
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(Data.prefix + "§7============================================"));

			// Stops the whole proxy right after the jar is replaced, so the new code loads only on
			// the next start.
			BungeeCord.getInstance().stop();
		}
	}

	/**
	 * Streams the URL's body into the file in chunks of up to 1024 bytes. read reports how many
	 * bytes arrived and only that many are written, so a short final chunk is copied exactly, and
	 * -1 ends the loop. The target file is truncated when opened, and both streams are closed even
	 * if copying fails.
	 */
	private static void download(String source, String save) throws IOException {
		URL url = new URL(source);
		URLConnection con = url.openConnection();
		try (InputStream is = new BufferedInputStream(con.getInputStream());
				OutputStream os = new BufferedOutputStream(new FileOutputStream(save))) {
			byte[] chunk = new byte[1024];
			int chunksize = 0;
			while ((chunksize = is.read(chunk)) != -1) {
				os.write(chunk, 0, chunksize);
			}
			os.flush();
		}
	}

}
