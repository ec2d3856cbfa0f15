/*
 * Toggles maintenance mode by flipping Data.maintenance and writing the new value to the config as
 * the string "true" or "false". Switching it on also disconnects every online player whose
 * "whitelist.<name>" config entry is not "true", ignoring case. Switching it off affects no one
 * who is connected.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;
import de.obleza.bungeecordsys.util.FileManager;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;

public class CMD_maintenance extends Command {

    public CMD_maintenance(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender s, String[] args) {
        if(s.hasPermission("maintenance")) {
            if(Data.maintenance) {
                Data.maintenance = false;
                Configuration cfg = FileManager.getConfigFileConfiguration();
                cfg.set("maintenance", "false");
                FileManager.saveConfig(cfg);
                s.sendMessage(new TextComponent("Erfolgreich geändert"));
            } else {
                Data.maintenance = true;
                Configuration cfg = FileManager.getConfigFileConfiguration();
                cfg.set("maintenance", "true");
                FileManager.saveConfig(cfg);

                // The config just saved is reused to read whitelist entries. The sender is
                // disconnected too if their own entry is not "true".
                for(ProxiedPlayer pp : ProxyServer.getInstance().getPlayers()) {
                    if(!cfg.getString("whitelist." + pp.getName()).equalsIgnoreCase("true")) {
                        pp.disconnect(new TextComponent("§cDer Server befindet sich nun im Wartungsmodus"));
                    }
                }

                s.sendMessage(new TextComponent("Erfolgreich geändert"));
            }
        } else {
            s.sendMessage(new TextComponent(Data.noperms));
        }
    }
}
