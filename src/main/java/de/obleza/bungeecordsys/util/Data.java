/*
 * Shared mutable state in public static fields: chat prefix and stock replies, server settings,
 * report reasons, ban and kick reason tables keyed by integer id, and players logged in to
 * reports. Fields without initializers stay null, zero or false until other code assigns them.
 */
package de.obleza.bungeecordsys.util;

import java.util.ArrayList;
import java.util.HashMap;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Data {
	public static String prefix = "§bSystem §7● ";
	/**
	 * Built from prefix once, when the class initializes, so reassigning prefix later leaves this
	 * text unchanged.
	 */
	public static String noperms = prefix + "§cDazu hast du keine Rechte!";
	public static String success = prefix + "§aErfolgreich!";
	public static String servername;
	public static int maxplayers;
	public static boolean maintenance, use_unban;
	public static ArrayList<String> report_reasons = new ArrayList<>();
	public static HashMap<Integer, String> ban_reasons_name = new HashMap<>(), ban_reasons_group = new HashMap<>(),
			kick_reasons_name = new HashMap<>(), kick_reasons_group = new HashMap<>();

	public static HashMap<Integer, Long> ban_reasons_duration = new HashMap<>();
	
	public static ArrayList<ProxiedPlayer> report_logged_in = new ArrayList<>();
}
