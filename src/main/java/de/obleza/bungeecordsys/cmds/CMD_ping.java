/*
 * Replies to a player with their own latency in milliseconds, as the proxy reports it; other
 * senders are told they must be a player.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CMD_ping extends Command {

    public CMD_ping(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender s, String[] args) {
        if(s instanceof ProxiedPlayer) {
            ProxiedPlayer pp = (ProxiedPlayer) s;
            pp.sendMessage(new TextComponent(Data.prefix + "§7Dein Ping » §a" + pp.getPing() + "ms"));
        } else {
            s.sendMessage(new TextComponent(Data.prefix + "§cDu musst ein Spieler sein!"));
        }
    }
}
