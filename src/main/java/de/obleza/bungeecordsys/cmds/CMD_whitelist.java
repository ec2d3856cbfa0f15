/*
 * Edits the whitelist section of the config obtained from FileManager, for senders with the
 * whitelist permission. add stores the string 'true' under whitelist.<name>. remove clears that
 * key and disconnects the player if they are online. Each change is written back with
 * FileManager.saveConfig. Membership is the string 'true' compared case-insensitively, not a
 * boolean.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;
import de.obleza.bungeecordsys.util.FileManager;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;

public class CMD_whitelist extends Command{

	public CMD_whitelist(String name) {
		super(name);
	}

	public void execute(CommandSender s, String[] args) {
		if(s.hasPermission("whitelist")) {
			if(args.length == 2) {
				if(args[0].equalsIgnoreCase("add")) {
					Configuration cfg = FileManager.getConfigFileConfiguration();
					// Only a value of 'true' counts as already added; any other stored string is
					// overwritten by add.
					if(!cfg.getString("whitelist." + args[1]).equalsIgnoreCase("true")) {
						// The key uses the name as typed, so differently cased spellings form
						// separate entries.
						cfg.set("whitelist." + args[1], "true");
						FileManager.saveConfig(cfg);
						s.sendMessage(new TextComponent(Data.success));
					}else {
						s.sendMessage(new TextComponent(Data.prefix + "§cDieser Spieler ist bereits hinzugefügt"));
					}
				}else if(args[0].equalsIgnoreCase("remove")) {
					Configuration cfg = FileManager.getConfigFileConfiguration();
					if(cfg.getString("whitelist." + args[1]).equalsIgnoreCase("true")) {
						// Setting null removes the key, so a later add treats the player as
						// absent.
						cfg.set("whitelist." + args[1], null);
						if(ProxyServer.getInstance().getPlayer(args[1]) != null) {
							// The kick text says the server is now in maintenance mode, so a
							// removed player is dropped immediately, not at their next join.
							ProxyServer.getInstance().getPlayer(args[1]).disconnect(new TextComponent("§cDer Server befindet sich nun im Wartungsmodus"));
						}
						FileManager.saveConfig(cfg);
						s.sendMessage(new TextComponent(Data.success));
					}else {
						s.sendMessage(new TextComponent(Data.prefix + "§cDieser Spieler ist nicht hinzugefügt"));
					}
				}else {
					s.sendMessage(new TextComponent(Data.prefix + "§c/whitelist <add|remove> <Spieler>"));
				}
			}else {
				s.sendMessage(new TextComponent(Data.prefix + "§c/whitelist <add|remove> <Spieler>"));
			}
		}else {
			s.sendMessage(new TextComponent(Data.noperms));
		}
	}
	
}
