/*
 * Team chat: holders of chat.team broadcast a message that every online player with chat.team
 * receives, tagged with the sender's name.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CMD_tc extends Command{

	public CMD_tc(String name) {
		super(name);
	}

	public void execute(CommandSender s, String[] args) {
		if(s.hasPermission("chat.team")) {
			if(args.length >= 1) {
				String msg = "";
				// Appends a space after each argument, so 'hi all' becomes 'hi all ' with a
				// trailing space.
				for(int i = 0; i < args.length; i++) {
					msg += args[i] + " ";
				}
				// Turns '&' colour codes into section-sign codes, so '&ahi' shows in green.
				msg = ChatColor.translateAlternateColorCodes('&', msg);
				for(ProxiedPlayer pp : ProxyServer.getInstance().getPlayers()) {
					// The sender, if an online player, is also a chat.team holder and so sees
					// their own message.
					if(pp.hasPermission("chat.team")) {
						pp.sendMessage(new TextComponent("§cTeamChat §7● §6" + s.getName() + " §7» " + msg));
					}
				}
			}else {
				s.sendMessage(new TextComponent(Data.prefix + "§c/tc <Nachricht>"));
			}
		}else {
			s.sendMessage(new TextComponent(Data.noperms));
		}
	}
	
	
	
}
