/*
 * Moves an online player to a named backend server for senders with the send permission. The
 * player is looked up by name and the target through the proxy's server registry, and connect is
 * requested only once both exist.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CMD_send extends Command{

	public CMD_send(String name) {
		super(name);
	}

	public void execute(CommandSender s, String[] args) {
		if(s.hasPermission("send")) {
			if(args.length == 2) {
				ProxiedPlayer pp = ProxyServer.getInstance().getPlayer(args[0]);
				if(pp != null) {
					// An unknown server name ends the command before any connect attempt.
					if(ProxyServer.getInstance().getServerInfo(args[1]) == null) {
						s.sendMessage(new TextComponent(Data.prefix + "§cDieser Server existiert nicht!"));
						return;
					}
					pp.connect(ProxyServer.getInstance().getServerInfo(args[1]));
					// The confirmation is sent as soon as connect is requested; it does not wait
					// for the switch to finish.
					s.sendMessage(new TextComponent(Data.prefix + "§aDer Spieler wurde verschoben!"));
				}else {
					s.sendMessage(new TextComponent(Data.prefix + "§6" + args[0] + "§c ist nicht online!"));
				}
			}else {
				s.sendMessage(new TextComponent(Data.prefix + "§c/send <Player> <Server>"));
			}
		}else {
			s.sendMessage(new TextComponent(Data.noperms));
		}
	}
	
}
