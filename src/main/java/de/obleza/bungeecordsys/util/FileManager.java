/*
 * Finds config.yml and messages.yml in the plug-in's data folder, loads and saves them as YAML,
 * and copies their values into static fields of Data, Messages and MySQL. readConfig and
 * readMessages need the files to exist: load returns null on a read error, and the readers then
 * throw a NullPointerException on their first get. Each readConfig call adds to the report-reason
 * list and the reason maps without clearing them first.
 */
package de.obleza.bungeecordsys.util;

import de.obleza.bungeecordsys.main.Main;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class FileManager {

	public static File getConfigFile() {
		return new File(Main.getInstance().getDataFolder(), "config.yml");
	}

	public static File getMessagesFile() {
		return new File(Main.getInstance().getDataFolder(), "messages.yml");
	}

	public static Configuration getConfigFileConfiguration() {
		return load(getConfigFile());
	}

	public static Configuration getMessagesFileConfiguration() {
		return load(getMessagesFile());
	}

	public static void saveConfig(Configuration cfg) {
		save(cfg, getConfigFile());
	}

	public static void saveMessages(Configuration cfg) {
		save(cfg, getMessagesFile());
	}

	public static void readConfig() {
		Configuration cfg = getConfigFileConfiguration();
		Data.servername = cfg.getString("servername");
		Data.maxplayers = cfg.getInt("maxplayers");
		Data.use_unban = cfg.getBoolean("unban.display");
		Messages.unbanlink = cfg.getString("unban.link");
		// maintenance is read as text and compared ignoring case, so true and TRUE both switch it
		// on and any other text leaves it off.
		Data.maintenance = cfg.getString("maintenance").equalsIgnoreCase("true");
		MySQL.host = cfg.getString("mysql.host");
		MySQL.database = cfg.getString("mysql.db");
		MySQL.username = cfg.getString("mysql.user");
		MySQL.password = cfg.getString("mysql.pass");
		// Appends to the list already in Data, so entries read earlier stay.
		Data.report_reasons.addAll(cfg.getStringList("report_reasons"));

		// id>group>name>days; the duration is kept in minutes.
		for(String entry : cfg.getStringList("ban_reasons")) {
			// A non-numeric id or days field throws NumberFormatException, and an entry with fewer
			// than four parts throws ArrayIndexOutOfBoundsException, which ends the rest of the
			// read.
			String[] split = entry.split(">");
			int id = Integer.parseInt(split[0]);
			Data.ban_reasons_group.put(id, ChatColor.translateAlternateColorCodes('&', split[1]));
			Data.ban_reasons_name.put(id, split[2]);
			// Example: 1>&cHacking>AntiKnockBack>28 gives id 1, group §cHacking, name
			// AntiKnockBack and 28 × 24 × 60 = 40320 minutes; -1 days stays negative as -1440. A
			// later entry with the same id replaces the earlier one.
			Data.ban_reasons_duration.put(id, Long.parseLong(split[3]) * 24L * 60L);
		}
		// Kick entries have the form id>group>name with no duration, and need at least three
		// parts.
		for(String entry : cfg.getStringList("kick_reasons")) {
			String[] split = entry.split(">");
			int id = Integer.parseInt(split[0]);
			Data.kick_reasons_group.put(id, ChatColor.translateAlternateColorCodes('&', split[1]));
			Data.kick_reasons_name.put(id, split[2]);
		}
	}

	public static void readMessages() {
		Configuration cfg = getMessagesFileConfiguration();
		// Turns &-codes in messages.yml into section-sign codes. For example, &c/r <login|logout>
		// becomes §c/r <login|logout>, the usage text ReportIT expects.
		Messages.cmd_r_usage = ChatColor.translateAlternateColorCodes('&', cfg.getString("cmd_r_usage"));
		Messages.must_be_player = ChatColor.translateAlternateColorCodes('&', cfg.getString("must_be_player"));
		Messages.report_logged_in = ChatColor.translateAlternateColorCodes('&', cfg.getString("report_logged_in"));
		Messages.report_logged_out = ChatColor.translateAlternateColorCodes('&', cfg.getString("report_logged_out"));
		Messages.report_already_logged_in = ChatColor.translateAlternateColorCodes('&', cfg.getString("report_already_logged_in"));
		Messages.report_not_logged_in = ChatColor.translateAlternateColorCodes('&', cfg.getString("report_not_logged_in"));
	}

	/**
	 * Prints the stack trace and returns null when the file can't be read, so callers get null,
	 * not an exception.
	 */
	private static Configuration load(File file) {
		try {
			return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A write failure is printed and swallowed, and the caller is not told.
	 */
	private static void save(Configuration cfg, File file) {
		try {
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
