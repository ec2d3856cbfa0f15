/*
 * Kicks an online player for a numbered reason, or prints usage and the catalogue of kick-reason
 * IDs grouped under headings. Reasons come from two Data maps sharing integer keys, one holding
 * the reason text and one its group, and only the text map is checked for the ID. There is no
 * duration and no check for an earlier kick. KickManager receives the player object itself.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;
import de.obleza.bungeecordsys.util.KickManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CMD_kick extends Command {

    public CMD_kick(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {

        if(commandSender.hasPermission("kick")) {
            // Limiting the ID to nine digits keeps parseInt below Integer.MAX_VALUE, so a bad or
            // oversized ID leads to the usage listing rather than an exception.
            if(args.length == 2 && args[1].matches("\\d{1,9}") && Data.kick_reasons_name.containsKey(Integer.parseInt(args[1]))) {
                String playername = args[0];
                int kickid = Integer.parseInt(args[1]);
                ProxiedPlayer pp = ProxyServer.getInstance().getPlayer(playername);

                if(pp != null) {
                    KickManager.kick(pp, Data.kick_reasons_group.get(kickid) + " » " + Data.kick_reasons_name.get(kickid));
                } else {
                    commandSender.sendMessage(new TextComponent(Data.prefix + "§6" + playername + "§c ist nicht online!"));
                }
            } else {
                commandSender.sendMessage(new TextComponent(Data.prefix + "§c/kick <Spieler> <Kick-ID>"));
                commandSender.sendMessage(new TextComponent(Data.prefix + "§b§n§lKick-IDs"));

                    // Collecting distinct group labels makes each heading print once.
                    ArrayList<String> groups = new ArrayList<>();
                    for(Map.Entry<Integer, String> entry : Data.kick_reasons_group.entrySet()) {
                        if(!groups.contains(entry.getValue())) {
                            groups.add(entry.getValue());
                        }
                    }
                    for(String group : groups) {
                        String color = "";
                        // For "§eSpam", the colour "§e" is split off so that bold "§l" can sit
                        // between the colour and the text. The match below joins them again to
                        // find stored labels, ignoring case.
                        if(group.startsWith("§")) {
                            color = group.substring(0, 2);
                            group = group.substring(2);
                        }

                        commandSender.sendMessage(new TextComponent(Data.prefix + color + "§l" + group));
                        // The TreeMap copy orders each group's IDs ascending.
                        SortedMap<Integer, String> sorted = new TreeMap<>(Data.kick_reasons_group);

                        for(Map.Entry<Integer, String> entry : sorted.entrySet()) {
                            if(entry.getValue().equalsIgnoreCase(color + group)) {
                                commandSender.sendMessage(new TextComponent(Data.prefix + "§l" + entry.getKey() + "§7 - §l" +Data.kick_reasons_name.get(entry.getKey())));
                            }
                        }
                    }
            }
        } else {
            commandSender.sendMessage(new TextComponent(Data.noperms));
        }
    }
}
