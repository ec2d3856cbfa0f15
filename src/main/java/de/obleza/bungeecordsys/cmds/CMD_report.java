/*
 * Lets any sender report an online player for one of the reasons in Data.report_reasons. The typed
 * reason is matched case-insensitively against that list. On a match, every online player who has
 * reports.see and is in Data.report_logged_in gets a notice with a clickable line that runs /jump
 * on the reported name. A wrong argument count or an unknown reason falls back to sendHelp, which
 * lists the accepted reasons.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CMD_report extends Command{

	public CMD_report(String name) {
		super(name);
	}

	public void execute(CommandSender s, String[] args) {
		// Exactly two arguments, so a reason is a single word; '/report Bob Hacking now' shows
		// help.
		if(args.length == 2) {
			String playername = args[0];
			String reason = args[1];
			if(ProxyServer.getInstance().getPlayer(playername) != null) {
				if(ProxyServer.getInstance().getPlayer(playername).getName() != s.getName()) {
					boolean correct_reason = false;
					// The loop does not break on a match; the flag only records whether any reason
					// matched, so help is shown only when none did. A reason listed twice would
					// notify staff twice.
					for(String report_reason : Data.report_reasons) {
						if(reason.equalsIgnoreCase(report_reason)) {
							correct_reason = true;
							for(ProxiedPlayer pp : ProxyServer.getInstance().getPlayers()) {
								if(pp.hasPermission("reports.see") && Data.report_logged_in.contains(pp)) {
									pp.sendMessage(new TextComponent(""));
									pp.sendMessage(new TextComponent(Data.prefix + "§cNeuer Report!"));
									// The message uses the reported player's actual name and the
									// reason's spelling from the list, not the reporter's casing.
									pp.sendMessage(new TextComponent(Data.prefix + "§6" + ProxyServer.getInstance().getPlayer(playername).getName() + "§7 wurde von §6" + s.getName() + " §7wegen §6" + report_reason + " §7reportet!"));
									TextComponent jump = new TextComponent(Data.prefix + "§6Zum reporteten Spieler springen!");
									// The click command uses the name exactly as the reporter
									// typed it.
									jump.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/jump " + playername));
									jump.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§7HIER KLICKEN").create()));
									pp.sendMessage(jump);
									pp.sendMessage(new TextComponent(""));
								}
							}
							s.sendMessage(new TextComponent(Data.prefix + "§aDanke für deine Hilfe!"));
						}
					}
					if(!correct_reason) {
						sendHelp(s);
					}
				}else {
					s.sendMessage(new TextComponent(Data.prefix + "§cDu kannst dich nicht selbst reporten!"));
				}
			}else {
				s.sendMessage(new TextComponent(Data.prefix + "§cDer Spieler §6" + playername + "§c ist nicht online!"));
			}
		}else {
			sendHelp(s);
		}
	}

	/**
	 * Prints the usage line, then every entry of Data.report_reasons, each on its own line.
	 */
	public void sendHelp(CommandSender s) {
		s.sendMessage(new TextComponent(Data.prefix + "§c/report <Spieler> <Grund>"));
		s.sendMessage(new TextComponent(Data.prefix + "§7Gründe:"));
		for(String string : Data.report_reasons) {
			s.sendMessage(new TextComponent(Data.prefix + "§7- " + string));
		}
	}
	
}
