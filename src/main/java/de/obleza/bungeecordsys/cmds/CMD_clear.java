/*
 * Clears chat for everyone on the proxy by broadcasting blank lines and then announcing the clear;
 * senders without chat.clear get the no-permission text.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class CMD_clear extends Command {

    public CMD_clear(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        if(commandSender.hasPermission("chat.clear")) {
            // The loop counts from 1 to 99, so 99 empty lines go out before the notice.
            for(int i = 1; i < 100; i++) {
                ProxyServer.getInstance().broadcast(new TextComponent(""));
            }
                ProxyServer.getInstance().broadcast(new TextComponent(Data.prefix + "§7Der Chat wurde gecleart!"));
        } else {
            commandSender.sendMessage(new TextComponent(Data.noperms));
        }
    }
}
