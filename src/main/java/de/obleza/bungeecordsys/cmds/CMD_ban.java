/*
 * Handles a ban command that bans an online player for a numbered reason, or else prints usage and
 * a catalogue of every ban-reason ID. For each ID, the reason name, group label and duration come
 * from three Data maps keyed by the same integer; only the duration map is checked before the
 * others are read. A player already marked as banned in MySQL is refused before BanManager is
 * called.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.BanManager;
import de.obleza.bungeecordsys.util.Data;
import de.obleza.bungeecordsys.util.MySQL;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CMD_ban extends Command {

    public CMD_ban(String name) {
        super(name);
    }

    @Override
    public void execute (CommandSender s, String[] args){
        if(s.hasPermission("ban") || s.hasPermission("*")) {
            // The regex allows one to nine digits, so parseInt stays at or below 999,999,999 and
            // cannot overflow. A non-numeric or unknown ID falls through to the usage listing
            // instead of throwing.
            if(args.length == 2 && args[1].matches("\\d{1,9}") && Data.ban_reasons_duration.containsKey(Integer.parseInt(args[1]))) {
                String playername = args[0];
                int banid = Integer.parseInt(args[1]);
                ProxiedPlayer pp = ProxyServer.getInstance().getPlayer(playername);

                if(pp != null) {
                    if(!MySQL.isBanned(pp.getUniqueId())) {
                        // The reason is built as "group » name". The duration is multiplied by 60
                        // and 1 is added, so a stored 30 passes 1801, while the listing below
                        // turns the same 30 into 1,800,000 for getRemainingTime.
                        BanManager.ban(pp.getName(), pp.getUniqueId(), Data.ban_reasons_group.get(banid) + " » " + Data.ban_reasons_name.get(banid), Data.ban_reasons_duration.get(banid) * 60L + 1L);
                    } else {
                        s.sendMessage(new TextComponent(Data.prefix + "§cDieser Spieler ist bereits gebannt!"));
                    }
                } else {
                    s.sendMessage(new TextComponent(Data.prefix + "§6" + playername + "§c ist nicht online!"));
                }
            } else {
                s.sendMessage(new TextComponent(Data.prefix + "§c/ban <Spieler> <Ban-ID>"));
                s.sendMessage(new TextComponent(Data.prefix + "§b§n§lBan-IDs"));

                // Distinct group labels are gathered first so each heading prints once, however
                // many IDs share it.
                ArrayList<String> groups = new ArrayList<String>();
                for(Map.Entry<Integer, String> entry : Data.ban_reasons_group.entrySet()) {
                    if(!groups.contains(entry.getValue())) {
                        groups.add(entry.getValue());
                    }
                }
                for(String group : groups) {
                    String color = "";
                    // A leading two-character colour code such as "§c" is split off for the
                    // heading, then joined back for the match below, so "§cHacking" also matches
                    // entries stored as "§chacking".
                    if(group.startsWith("§")) {
                        color = group.substring(0, 2);
                        group = group.substring(2);
                    }

                    s.sendMessage(new TextComponent(Data.prefix + color + group));
                    // Copying into a TreeMap lists each group's IDs in ascending order.
                    SortedMap<Integer, String> sorted = new TreeMap<Integer, String>(Data.ban_reasons_group);

                    for(Map.Entry<Integer, String> entry : sorted.entrySet()) {
                        if(entry.getValue().equalsIgnoreCase(color + group)) {
                            s.sendMessage(new TextComponent(Data.prefix + entry.getKey() + "§7 - " + Data.ban_reasons_name.get(entry.getKey()) + " §7- " + BanManager.getRemainingTime(Data.ban_reasons_duration.get(entry.getKey()) *60L*1000L)));

                        }
                    }
                }


            }
        } else {
            s.sendMessage(new TextComponent(Data.noperms));
        }
    }
}
