/*
 * Lets a player advertise their current backend server to everyone. It first broadcasts who plays
 * where, then a clickable line that runs /jumpsecret with the sender's name.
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

public class CMD_joinme extends Command {

    public CMD_joinme(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender s, String[] args) {
        if(s.hasPermission("joinme")) {
            // Non-player senders holding the permission get no reply.
            if(s instanceof ProxiedPlayer) {
                ProxyServer.getInstance().broadcast(new TextComponent("§6" + s.getName() + "§a spielt nun auf " + ((ProxiedPlayer) s).getServer().getInfo().getName()));
                TextComponent msg = new TextComponent("§6Hier klicken, um mit ihm zu spielen...");
                msg.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§aHier klicken").create()));
                // The click makes the clicking client run the command, so whoever clicks is the
                // one moved to the sender's server.
                msg.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/jumpsecret " + s.getName()));
                ProxyServer.getInstance().broadcast(msg);
            }
        } else {
            s.sendMessage(new TextComponent(Data.noperms));
        }
    }
}
