/*
 * Stores bans in the banned table and disconnects the banned player, if online, with a screen
 * giving the server name, remaining time and reason. The overload that takes a duration in seconds
 * works out the end time and the lowest free numeric ban id, then calls the overload that writes
 * the row and kicks. getRemainingTime formats end minus now for that screen and shows any negative
 * value as permanent.
 */
package de.obleza.bungeecordsys.util;

import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BanManager {

	// A negative duration (Ban-Bypass) gives the end -1, a ban that never expires.
	public static void ban(String name, UUID uuid, String reason, long seconds) {
		long end = seconds < 0 ? -1 : System.currentTimeMillis() + seconds * 1000L;
		int banid = 1;
		// Probes ids 1, 2, 3 and so on until idistaken reports false, so with ids 1 and 2 stored
		// the new ban gets 3; each probe is a separate call.
		while(MySQL.idistaken(String.valueOf(banid))) {
			banid++;
		}
		ban(name, uuid, reason, end, String.valueOf(banid));
	}

	public static void ban(String name, UUID uuid, String reason, long end, String banid) {
		MySQL.preparedUpdate("INSERT INTO banned (name, UUID, reason, ende, banid) VALUES (?, ?, ?, ?, ?)", name, uuid, reason, end, banid);
		ProxiedPlayer pp = ProxyServer.getInstance().getPlayer(name);
		if(pp != null) {
			// For a permanent ban the end is -1, so end minus now is negative and the screen reads
			// permanent.
			String screen = "§6" + Data.servername + "\n\n§7Du wurdest vom §e" + Data.servername + "§7 Netzwerk für " + getRemainingTime(end - System.currentTimeMillis()) + "§7 gebannt!\n\n§7Grund: §c" + reason;
			if(Data.use_unban) {
				screen += "\n\n§7Einen §eEntbannungsantrag §7kannst du unter §c" + Messages.unbanlink + " §7stellen.";
			}
			pp.disconnect(new TextComponent(screen));
		}
	}

	public static String getRemainingTime(long millis) {
		if(millis < 0) {
			return "§4permanent";
		}
		long seconds = millis / 1000L;
		// Example: 90061000 ms is 90061 s, which gives 1 day, 90061/3600 = 25 % 24 = 1 hour, 1501
		// % 60 = 1 minute and 1 second.
		return "§e" + seconds / 86400L + " Tage, " + seconds / 3600L % 24L + " Stunden, " + seconds / 60L % 60L + " Minuten und " + seconds % 60L + " Sekunden";
	}
}
