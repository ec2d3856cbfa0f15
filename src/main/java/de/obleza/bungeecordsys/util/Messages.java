/*
 * Public static message texts, each null until other code assigns it.
 */
package de.obleza.bungeecordsys.util;

public class Messages {
	public static String unbanlink;
	public static String cmd_r_usage, must_be_player, report_logged_in, report_logged_out, report_already_logged_in,
			report_not_logged_in;
}
