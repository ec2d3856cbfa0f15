/*
 * On each login, turns players away during maintenance unless they are whitelisted. It then
 * deletes expired rows from the banned table, or disconnects players whose ban still runs. Finally
 * it grants the permissions of the player's rank. All ban lookups go through MySQL with the
 * player's UUID.
 */
package de.obleza.bungeecordsys.listeners;

import de.obleza.bungeecordsys.util.BanManager;
import de.obleza.bungeecordsys.util.Data;
import de.obleza.bungeecordsys.util.FileManager;
import de.obleza.bungeecordsys.util.Messages;
import de.obleza.bungeecordsys.util.MySQL;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerJoinListener implements Listener {

    @EventHandler
    public void onPlayerJoin(PostLoginEvent e) {
        ProxiedPlayer proxiedPlayer = e.getPlayer();

        // While Data.maintenance is set, only a player whose whitelist entry under their name
        // equals "true", ignoring case, gets in.
        if (Data.maintenance && !FileManager.getConfigFileConfiguration().getString("whitelist." + proxiedPlayer.getName()).equalsIgnoreCase("true")) {
            proxiedPlayer.disconnect(new TextComponent("§cDer Server befindet sich nun im Wartungsmodus"));
            return;
        }

        if (MySQL.isBanned(proxiedPlayer.getUniqueId())) {
            System.out.println(MySQL.getEnd(proxiedPlayer.getUniqueId()));
            System.out.println(System.currentTimeMillis());
            // An end of -1 is never treated as expired, so such a ban always leads to a
            // disconnect. Any other end at or before the current millisecond removes the row.
            if (MySQL.getEnd(proxiedPlayer.getUniqueId()) <= System.currentTimeMillis() && MySQL.getEnd(proxiedPlayer.getUniqueId()) != -1) {
                //Delete
                MySQL.update("DELETE FROM banned WHERE UUID = '" + e.getPlayer().getUniqueId().toString() + "'");
            } else {
                //Send Message
                if (Data.use_unban) {
                    // The time left is the end minus now, in milliseconds; an end one hour ahead
                    // passes 3600000 to BanManager.getRemainingTime.
                    e.getPlayer().disconnect(new TextComponent("§6" + Data.servername + "\n\n§7Du wurdest vom §e" + Data.servername + "§7 Netzwerk für " + BanManager.getRemainingTime(MySQL.getEnd(e.getPlayer().getUniqueId()) - System.currentTimeMillis()) + "§7 gebannt!\n\n§7Grund: §c" + MySQL.getReason(proxiedPlayer.getUniqueId()) + "\n\n§7Einen §eEntbannungsantrag §7kannst du unter §c" + Messages.unbanlink + " §7stellen."));
                } else {
                    e.getPlayer().disconnect(new TextComponent("§6" + Data.servername + "\n\n§7Du wurdest vom §e" + Data.servername + "§7 Netzwerk für " + BanManager.getRemainingTime(MySQL.getEnd(e.getPlayer().getUniqueId()) - System.currentTimeMillis()) + "§7 gebannt!\n\n§7Grund: §c" + MySQL.getReason(proxiedPlayer.getUniqueId())));
                }

            }
        }

        String perms = MySQL.getPerms(MySQL.getRank(proxiedPlayer.getUniqueId()));

        // The rank's permission string is split on ";", so "a.b;c.d" grants a.b and c.d, each set
        // to true.
        String[] split = perms.split(";");
        for (String perm : split) {
            System.out.println(perm);
            proxiedPlayer.setPermission(perm, true);
        }
    }
}
