/*
 * Handles the /rank admin command on the proxy. After a rank.setup check, the first argument picks
 * a subcommand: create or delete rows in the ranks table, add or remove entries in a rank's
 * semicolon-terminated perms string, assign an online player a rank in rankusers, or list a rank's
 * permissions. Writes are guarded by a separate MySQL.rangexists call made just before them.
 * Permission changes are also applied to connected players whose stored rank matches, so they take
 * effect without a reconnect.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;
import de.obleza.bungeecordsys.util.MySQL;

import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CMD_rank extends Command{

	public CMD_rank(String name) {
		super(name);
	}

	@SuppressWarnings("deprecation")
	public void execute(CommandSender s, String[] args) {
		// Every subcommand, help included, needs rank.setup; other senders only receive
		// Data.noperms.
		if(s.hasPermission("rank.setup")) {
			if(args.length >= 1) {
				if(args[0].equalsIgnoreCase("help")) {
					sendHelp(s);
				}else if(args[0].equalsIgnoreCase("create")) {
					// Four arguments (create, name, prefix, priority) make a non-default rank
					// whose perms start empty and whose default column holds the string 'false'.
					if(args.length == 4) {
						String name = args[1];
						if(!MySQL.rangexists(name)) {
							
							// Priority goes in as the raw argument string; for example /rank
							// create Mod &9Mod 50 binds rank=Mod, prefix=&9Mod, priority=50.
							MySQL.preparedUpdate("INSERT INTO `ranks` (`rank`, `perms`, `default`, `prefix`, `priority`) VALUES (?, '', 'false', ?, ?)", name, args[2], args[3]);
							s.sendMessage(new TextComponent(Data.success));
						}else {
							s.sendMessage(new TextComponent(Data.prefix + "§cDieser Rang existiert bereits!"));
						}
					}else if(args.length == 5) {
						// A fifth argument is accepted only if it is the word default, in any
						// case, which stores default as 'true'; any other fifth word gets the
						// usage line.
						if(args[4].equalsIgnoreCase("default")) {
							String name = args[1];
							if(!MySQL.rangexists(name)) {
								MySQL.preparedUpdate("INSERT INTO `ranks` (`rank`, `perms`, `default`, `prefix`, `priority`) VALUES (?, '', 'true', ?, ?)", name, args[2], args[3]);
								s.sendMessage(new TextComponent(Data.success));
							}else {
								s.sendMessage(new TextComponent(Data.prefix + "§cDieser Rang existiert bereits!"));
							}
							
						}else {
							s.sendMessage(new TextComponent(Data.prefix + "§c/rank create <Name> <Prefix> <Priority> (default)"));
						}
					}else {
						s.sendMessage(new TextComponent(Data.prefix + "§c/rank create <Name> <Prefix> <Priority> (default)"));
					}
				}else if(args[0].equalsIgnoreCase("delete")) {
					if(args.length == 2) {
						String name = args[1];
						if(MySQL.rangexists(name)) {
							// Only the ranks row is deleted; rankusers rows naming this rank are
							// not changed here.
							MySQL.preparedUpdate("DELETE FROM ranks WHERE rank = ?", name);
							s.sendMessage(new TextComponent(Data.success));
						}else {
							s.sendMessage(new TextComponent(Data.prefix + "§cDieser Rang existiert nicht!"));
						}
					}else {
						s.sendMessage(new TextComponent(Data.prefix + "§c/rank delete <Name>"));
					}
				}else if(args[0].equalsIgnoreCase("add")) {
					if(args.length == 3) {
						String name = args[1];
						String perm = args[2];
						if(MySQL.rangexists(name)) {
							// Each stored entry ends with ';', so appending perm plus ';' keeps
							// that format; for example 'a.b;' plus 'c.d' gives 'a.b;c.d;'. The
							// string is built before the duplicate check but written only when the
							// permission is new.
							String perms = MySQL.getPerms(name) + perm + ";";
							if(!MySQL.isSet(name, perm)) {
								MySQL.preparedUpdate("UPDATE ranks SET perms = ? WHERE rank = ?", perms, name);
								// Each online player's rank is read from the database and compared
								// case-insensitively, so matching players get the permission at
								// once.
								for(ProxiedPlayer online : BungeeCord.getInstance().getPlayers()) {
									if(MySQL.getRank(online.getUniqueId()).equalsIgnoreCase(name)) {
										online.setPermission(perm, true);
									}
								}
								
								s.sendMessage(new TextComponent(Data.success));
							}else {
								s.sendMessage(new TextComponent(Data.prefix + "§cDiese Permission wurde bereits gesetzt!"));
							}
						}else {
							s.sendMessage(new TextComponent(Data.prefix + "§cDieser Rang existiert nicht!"));
						}
					}else {
						s.sendMessage(new TextComponent(Data.prefix + "§c/rank add <Name> <Permission>"));
					}
				}else if(args[0].equalsIgnoreCase("remove")) {
					if(args.length == 3) {
						String name = args[1];
						String perm = args[2];
						if(MySQL.rangexists(name)) {
							if(MySQL.isSet(name, perm)) {
								String perms = MySQL.getPerms(name);
								// The leading ';' lets the first entry match the ';perm;' pattern
								// too, and substring(1) strips it again. For example 'a;b;' minus
								// a: ';a;b;' becomes ';b;', then 'b;'. Every occurrence of the
								// entry is removed.
								MySQL.preparedUpdate("UPDATE ranks SET perms = ? WHERE rank = ?", (";" + perms).replace(";" + perm + ";", ";").substring(1), name);
								for(ProxiedPlayer online : BungeeCord.getInstance().getPlayers()) {
									if(MySQL.getRank(online.getUniqueId()).equalsIgnoreCase(name)) {
										// Matching online players get the permission set to false,
										// not unset.
										online.setPermission(perm, false);
									}
								}
								s.sendMessage(new TextComponent(Data.success));
							}else {
								s.sendMessage(new TextComponent(Data.prefix + "§cDiese Permission ist nicht gesetzt!"));
							}
						}else {
							s.sendMessage(new TextComponent(Data.prefix + "§cDieser Rang existiert nicht!"));
						}
					}else {
						s.sendMessage(new TextComponent(Data.prefix + "§c/rank remove <Name> <Permission>"));
					}
				}else if(args[0].equalsIgnoreCase("user")) {
					// Needs at least four arguments with set as the third; extra arguments are
					// ignored, and any other third word produces no reply.
					if(args.length >= 4) {
						if(args[2].equalsIgnoreCase("set")) {
							String playername = args[1];
							// The UUID comes from the live connection, so only online players can
							// be assigned a rank.
							ProxiedPlayer target = ProxyServer.getInstance().getPlayer(playername);
							if(target == null) {
								s.sendMessage(new TextComponent(Data.prefix + "§6" + playername + "§c ist nicht online!"));
								return;
							}
							UUID uuid = target.getUniqueId();

							String group = args[3];
							if(MySQL.rangexists(group)) {
								// An existing rankusers row for the UUID is updated; otherwise a
								// row is inserted with the name as typed.
								if(MySQL.isRegistered(uuid)) {
									MySQL.preparedUpdate("UPDATE rankusers SET rank = ? WHERE uuid = ?", group, uuid);
									s.sendMessage(new TextComponent(Data.success));
								}else {
									MySQL.preparedUpdate("INSERT INTO rankusers (name, UUID, rank) VALUES (?, ?, ?)", playername, uuid, group);
									s.sendMessage(new TextComponent(Data.success));
								}
							}else {
								s.sendMessage(new TextComponent(Data.prefix + "§cDieser Rang existiert nicht!"));
							}
						}
					}
					
				}else if(args[0].equalsIgnoreCase("list")) {
					if(args.length == 2) {
						String rang = args[1];
						if(MySQL.rangexists(rang)) {
							// split drops trailing empty strings, so 'a;b;' lists a and b; an
							// empty perms string yields one empty entry, printed as a bare '- '.
							String[] perms = MySQL.getPerms(rang).split(";");
							s.sendMessage(new TextComponent(Data.prefix + "§7Permissions von " + rang));
							for(String perm : perms) {
								s.sendMessage(new TextComponent(Data.prefix + "§7- " + perm));
							}
						}else {
							s.sendMessage(new TextComponent(Data.prefix + "§cDieser Rang existiert nicht!"));
						}
					}else {
						s.sendMessage(new TextComponent(Data.prefix + "§c/rank list <Rang>"));
					}
				}else {
					// An unknown subcommand only points the sender to /rank help.
					s.sendMessage(new TextComponent(Data.prefix + "§c/rank help"));
				}
			}else {
				s.sendMessage(new TextComponent(Data.prefix + "§c/rank help"));
			}
		}else {
			s.sendMessage(new TextComponent(Data.noperms));
		}
	}
	
	public static void sendHelp(CommandSender s) {
		if(s.hasPermission("rank.setup")) {
			s.sendMessage(new TextComponent("§c/rank create <Name> <Prefix> <Priority> (default)"));
			s.sendMessage(new TextComponent("§c/rank delete <Name> - Löscht einen Rang"));
			s.sendMessage(new TextComponent("§c/rank add <Name> §c<Permission> - Fügt einem Rang eine §cPermission§c hinzu!"));
			s.sendMessage(new TextComponent("§c/rank remove <Name> <Permission> - Entfernt eine Permission!"));
			s.sendMessage(new TextComponent("§c/rank user <Name> set <Rang> - Gibt einem Spieler einen Rang!"));
		}
	}

}
