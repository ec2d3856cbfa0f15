/*
 * Disconnects a player with a kick screen that shows Data.servername twice and the given reason,
 * so servername should be assigned before the first kick.
 */
package de.obleza.bungeecordsys.util;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class KickManager {
	public static void kick(ProxiedPlayer p, String message) {
		p.disconnect(new TextComponent("§6" + Data.servername + "\n\n" + "§7Du wurdest vom" + " §e" + Data.servername
				+ " §7Netzwerk gekickt!" + "\n\n" + "§7Grund: §c" + message));
	}
}
