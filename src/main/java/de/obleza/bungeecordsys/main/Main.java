/*
 * Starts and stops the proxy plugin. On enable it stores the singleton and writes default config
 * and messages files when they are missing, then loads both. It runs the updater, opens MySQL and
 * rebuilds the ban_reasons table from the loaded reasons. Last, it registers the commands and the
 * join and chat listeners. The order matters because later steps use what earlier ones set, such
 * as the ban reasons loaded from the config before they are written to the database, and the
 * instance returned by getInstance during registration. On disable the MySQL connection is closed.
 */
package de.obleza.bungeecordsys.main;

import de.obleza.bungeecordsys.cmds.CMD_ban;
import de.obleza.bungeecordsys.cmds.CMD_broadcast;
import de.obleza.bungeecordsys.cmds.CMD_clear;
import de.obleza.bungeecordsys.cmds.CMD_joinme;
import de.obleza.bungeecordsys.cmds.CMD_jump;
import de.obleza.bungeecordsys.cmds.CMD_jumpsecret;
import de.obleza.bungeecordsys.cmds.CMD_kick;
import de.obleza.bungeecordsys.cmds.CMD_maintenance;
import de.obleza.bungeecordsys.cmds.CMD_ping;
import de.obleza.bungeecordsys.cmds.CMD_r;
import de.obleza.bungeecordsys.cmds.CMD_rank;
import de.obleza.bungeecordsys.cmds.CMD_report;
import de.obleza.bungeecordsys.cmds.CMD_send;
import de.obleza.bungeecordsys.cmds.CMD_tc;
import de.obleza.bungeecordsys.cmds.CMD_unban;
import de.obleza.bungeecordsys.cmds.CMD_whitelist;
import de.obleza.bungeecordsys.listeners.PlayerChatListener;
import de.obleza.bungeecordsys.listeners.PlayerJoinListener;
import de.obleza.bungeecordsys.util.Data;
import de.obleza.bungeecordsys.util.FileManager;
import de.obleza.bungeecordsys.util.MySQL;
import de.obleza.bungeecordsys.util.Updater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;

public class Main extends Plugin {

    /**
     * Set at the start of onEnable; getInstance returns null before that.
     */
    private static Main instance;

    public static Main getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Assigned first because every registration below passes Main.getInstance() as the owning
        // plugin.
        instance = this;
        //Generate Config-File
        createConfig();
        createMessages();
        FileManager.readConfig();
        FileManager.readMessages();

        // An IOException from the updater is only printed, and startup continues with the MySQL
        // steps.
        try {
            Updater.update();
        } catch (IOException e) {
            e.printStackTrace();
        }

        MySQL.connect();
        MySQL.createTable();
        MySQL.disableAutoDisconnect();
        // The table is emptied and refilled on every start. The group and duration are looked up
        // with the same id as the name. The stored days are the duration divided by 24 and then by
        // 60, so 40320 becomes 28.
        MySQL.update("DELETE FROM `ban_reasons`");
        for (Map.Entry<Integer, String> banreason : Data.ban_reasons_name.entrySet()) {
            MySQL.update("INSERT INTO `ban_reasons` (`id`, `group`, `name`, `days`) VALUES ('" + banreason.getKey() + "', '" + Data.ban_reasons_group.get(banreason.getKey()) + "', '" + banreason.getValue() + "', '" + Data.ban_reasons_duration.get(banreason.getKey()) / 24 / 60 + "')");
        }
        MySQL.banweb();
        MySQL.setGroupWeb();

        //Register Commands
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_report("report"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_rank("rank"));
        // clear and broadcast are each registered twice, as separate instances under a long and a
        // short name (c, b), so both names run the same command.
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_clear("clear"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_clear("c"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_broadcast("b"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_broadcast("broadcast"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_tc("tc"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_ping("ping"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_jump("jump"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_ban("ban"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_unban("unban"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_send("send"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_jumpsecret("jumpsecret"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_joinme("joinme"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_maintenance("maintenance"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_whitelist("whitelist"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_r("r"));
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.getInstance(), new CMD_kick("kick"));

        //Register Listeners
        ProxyServer.getInstance().getPluginManager().registerListener(Main.getInstance(), new PlayerJoinListener());
        ProxyServer.getInstance().getPluginManager().registerListener(Main.getInstance(), new PlayerChatListener());

        ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(Data.prefix + "§aPlugin gestartet!"));

    }

    /**
     * Writes defaults only when the config file is absent; an existing file is left untouched,
     * even if keys are missing.
     */
    public void createConfig() {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }
        if (!FileManager.getConfigFile().exists()) {
            try {
                FileManager.getConfigFile().createNewFile();
                Configuration cfg = FileManager.getConfigFileConfiguration();
                // The assert runs only when assertions are enabled with -ea. Otherwise a null
                // configuration throws at the first set call, which the IOException catch does not
                // handle.
                assert cfg != null;
                cfg.set("maxplayers", 50);
                cfg.set("servername", "BlaBla.net");
                cfg.set("unban.display", true);
                cfg.set("unban.link", "BlaBla.net/forum");
                // maintenance is stored as the string "false", not as a boolean.
                cfg.set("maintenance", "false");
                cfg.set("mysql.host", "localhost");
                cfg.set("mysql.db", "server");
                cfg.set("mysql.user", "root");
                cfg.set("mysql.pass", "password");

                ArrayList<String> al = new ArrayList<>();
                al.add("Hacks");
                al.add("Insult");
                al.add("Teaming");
                al.add("Ads");
                al.add("Other");
                cfg.set("report_reasons", al);

                al = new ArrayList<>();
                // Each ban reason holds four '>'-separated fields: an id, a group with an '&'
                // color code, a name and a number, which is -1 for the last entry.
                al.add("1>&cHacking>AntiKnockBack>28");
                al.add("2>&cHacking>KillAura>28");
                al.add("3>&cHacking>Fly>28");
                al.add("4>&cHacking>Speed>28");
                al.add("5>&cHacking>Other>28");
                al.add("6>&eInsult>Team>7");
                al.add("7>&eInsult>Players>7");
                al.add("8>&eInsult>Network>7");
                al.add("9>&3Others>Bugusing>7");
                al.add("10>&3Others>Ads>7");
                al.add("11>&3Others>Radicalism>28");
                al.add("12>&3Others>Threat>28");
                al.add("13>&3Others>Teaming>7");
                al.add("14>&3Others>Provocation>7");
                al.add("15>&3Others>Ban-Bypass>-1");
                cfg.set("ban_reasons", al);

                al = new ArrayList<>();
                // Kick reasons use the same id>group>name layout without the trailing number.
                al.add("1>&3Others>Provocation");
                al.add("2>&3Others>Teaming");
                al.add("3>&cHacking>Fly");
                al.add("4>&cHacking>Speed");
                cfg.set("kick_reasons", al);


                // The defaults reach disk only through this save. An IOException from
                // createNewFile or from the save is only printed.
                FileManager.saveConfig(cfg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same create-if-absent pattern as createConfig, here for the messages file; the texts carry
     * '&' color codes.
     */
    public void createMessages() {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }
        if (!FileManager.getMessagesFile().exists()) {
            try {
                FileManager.getMessagesFile().createNewFile();
                Configuration cfg = FileManager.getMessagesFileConfiguration();
                assert cfg != null;
                cfg.set("cmd_r_usage", "&c/r <login|logout>");
                cfg.set("must_be_player", "&cYou have to be a player!");
                cfg.set("report_logged_in", "&aYou have logged into the report system!");
                cfg.set("report_logged_out", "&aYou have logged out of the report system!");
                cfg.set("report_already_logged_in", "&cYou are already logged in!");
                cfg.set("report_not_logged_in", "&cYou are not logged in!");

                FileManager.saveMessages(cfg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDisable() {
        // Closes the database connection opened in onEnable.
        MySQL.close();
    }
}
