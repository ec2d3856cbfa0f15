/*
 * Moves the calling player to the backend server that a named online player is on. Checks run in
 * order: permission, then sender type, then argument count, then whether the target is online.
 * Each failing check sends its own message, except a non-player sender, who gets no reply.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CMD_jump extends Command {

    public CMD_jump(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender s, String[] args) {
        if(s.hasPermission("jump")) {
            if(s instanceof ProxiedPlayer) {
                ProxiedPlayer pp = (ProxiedPlayer) s;

                if(args.length == 1) {
                    String playername = args[0];
                    ProxiedPlayer target = ProxyServer.getInstance().getPlayer(playername);

                    if(target != null) {
                        // ServerInfo objects are compared by reference; when both players have the
                        // same instance, no connect is made and the player is told they are
                        // already there.
                        if(pp.getServer().getInfo() != target.getServer().getInfo()) {
                            pp.connect(target.getServer().getInfo());
                            // The confirmation is sent as soon as connect is called.
                            pp.sendMessage(new TextComponent(Data.prefix + "§aDu wurdest auf den Server verschoben!"));
                        } else {
                            pp.sendMessage(new TextComponent(Data.prefix + "§cDu befindest dich bereits auf demselben Server!"));
                        }
                    } else {
                        pp.sendMessage(new TextComponent(Data.prefix + "§6" + playername + "§c ist nicht online!"));
                    }


                } else {
                    pp.sendMessage(new TextComponent(Data.prefix + "§c/jump <Spieler>"));
                }
            }
        } else {
            s.sendMessage(new TextComponent(Data.noperms));
        }
    }
}
