/*
 * Registers a proxy command that joins its arguments into one message, turns &-colour codes into
 * section-sign codes and broadcasts it behind the shared prefix to every player and the console.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class CMD_broadcast extends Command{

	public CMD_broadcast(String name) {
		super(name);
	}

	public void execute(CommandSender s, String[] args) {
		if(s.hasPermission("broadcast")) {
			if(args.length >= 1) {
				// Arguments are joined with single spaces, so "&aHallo Welt" becomes §aHallo Welt;
				// only the user's text is translated, and the prefix is added after translation.
				String msg = ChatColor.translateAlternateColorCodes('&', String.join(" ", args));
				ProxyServer.getInstance().broadcast(new TextComponent(Data.prefix + msg));
			}else {
				s.sendMessage(new TextComponent(Data.prefix + "§c/broadcast <Nachricht>"));
			}
		}else {
			s.sendMessage(new TextComponent(Data.noperms));
		}
	}
	
}
