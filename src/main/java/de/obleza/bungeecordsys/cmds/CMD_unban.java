/*
 * Removes a player's row from the banned table by name, for senders with the unban permission,
 * after MySQL.isNameBanned confirms that a ban exists.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;
import de.obleza.bungeecordsys.util.MySQL;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class CMD_unban extends Command{

	public CMD_unban(String name) {
		super(name);
	}

	public void execute(CommandSender s, String[] args) {
		if(s.hasPermission("unban")) {
			// Exactly one argument, the player name; the player need not be online, since both the
			// check and the delete go by the stored name.
			if(args.length == 1) {
				String playername = args[0];
				if(MySQL.isNameBanned(playername)) {
					MySQL.update("DELETE FROM banned WHERE name = '" + playername + "'");
					s.sendMessage(new TextComponent(Data.prefix + "§aDer Spieler wurde entbannt!"));
				}else {
					s.sendMessage(new TextComponent(Data.prefix + "§cDer Spieler ist nicht gebannt!"));
				}
			}else {
				s.sendMessage(new TextComponent(Data.prefix + "§c/unban <Spieler>"));
			}
		}else {
			s.sendMessage(new TextComponent(Data.noperms));
		}
	}
	
}
