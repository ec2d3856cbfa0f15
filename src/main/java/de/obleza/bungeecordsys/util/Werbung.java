/*
 * Schedules a repeating proxy-wide broadcast advertising the YouTuber rank, first after five
 * minutes and then every five minutes.
 */
package de.obleza.bungeecordsys.util;

import de.obleza.bungeecordsys.main.Main;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

public class Werbung {

	/**
	 * Each call registers a separate repeating task owned by the plugin instance.
	 */
	public static void send() {
		ProxyServer.getInstance().getScheduler().schedule(Main.getInstance(), ()->{
			// Empty components frame the message with blank lines.
			ProxyServer.getInstance().broadcast(new TextComponent(""));
			ProxyServer.getInstance().broadcast(new TextComponent("§7Intressiert am YouTuber-Rang?"));
			ProxyServer.getInstance().broadcast(new TextComponent("§6/youtuber!"));
			ProxyServer.getInstance().broadcast(new TextComponent(""));
		}, 5,5, TimeUnit.MINUTES);
	}
	
}
