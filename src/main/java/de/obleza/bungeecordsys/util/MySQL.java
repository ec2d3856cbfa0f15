/*
 * Wraps one shared JDBC connection to a MySQL database and offers lookup helpers for the rank and
 * ban tables that createTable defines. connect opens the connection from the static host,
 * database, username and password fields. The low-level helpers run only when con is non-null, and
 * they print any SQLException instead of throwing it. Query results are copied into CachedRowSet
 * objects so each statement can close at once. Three scheduled jobs use the proxy scheduler: a
 * keep-alive query, and two queues, wait_to_ban and wait_to_set_rank, that are drained every 15
 * seconds into banned and rankusers.
 */
package de.obleza.bungeecordsys.util;

import de.obleza.bungeecordsys.main.Main;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class MySQL {

	/**
	 * These four settings are read by connect, so all of them must be set before it is called.
	 */
	public static String username;
	public static String host;
	public static String password;
	public static String database;
	/**
	 * Shared by every query. It stays null if connect fails, and then update, getResult and the
	 * other connection checks return early.
	 */
	public static Connection con;

	/**
	 * Opens a connection only if none exists, always on port 3306. A failed attempt is printed and
	 * leaves con null.
	 */
	public static void connect() {
		if (!isConnected()) {
			try {
				con = DriverManager.getConnection(
						"jdbc:mysql://" + host + ":" + 3306 + "/" + database,
						username, password);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	public static void close() {
		if (isConnected()) {
			try {
				// con keeps its reference after closing, and isConnected tests only for null.
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Creates the six tables only if they are absent, so it can run on every start. Existing
	 * tables stay unchanged even when their columns differ. Only ban_reasons takes its id from the
	 * caller instead of AUTO_INCREMENT.
	 */
	@SuppressWarnings("deprecation")
	public static void createTable() {
		if (isConnected()) {
			try {
				con.createStatement().executeUpdate(
						"CREATE TABLE IF NOT EXISTS `rankusers` ( `id` INT(11) NOT NULL AUTO_INCREMENT , `name` VARCHAR(16) NOT NULL, `UUID` VARCHAR(100) NOT NULL , `rank` VARCHAR(100), PRIMARY KEY (`id`)) ENGINE = InnoDB;");
				con.createStatement().executeUpdate(
						"CREATE TABLE IF NOT EXISTS `ranks` ( `id` INT(11) NOT NULL AUTO_INCREMENT , `rank` VARCHAR(100) NOT NULL , `perms` VARCHAR(1000) , `default` VARCHAR(5) NOT NULL , `prefix` VARCHAR(100) NOT NULL , `priority` INT(6) NOT NULL , PRIMARY KEY (`id`)) ENGINE = InnoDB;");
				con.createStatement()
						.executeUpdate("CREATE TABLE IF NOT EXISTS `banned` ( `id` INT(11) NOT NULL AUTO_INCREMENT ,`name` VARCHAR(100) NOT NULL, `UUID` VARCHAR(100) NOT NULL , `reason` VARCHAR(100) NOT NULL , `ende` VARCHAR(100) NOT NULL , `banid` VARCHAR(10) NOT NULL , PRIMARY KEY (`id`)) ENGINE = InnoDB;");
				con.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS `ban_reasons` ( `id` INT NOT NULL , `group` VARCHAR(200) NOT NULL , `name` VARCHAR(200) NOT NULL , `days` INT NOT NULL , PRIMARY KEY (`id`)) ENGINE = InnoDB;");
				con.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS `wait_to_ban` ( `id` INT NOT NULL AUTO_INCREMENT , `name` VARCHAR(100) NOT NULL , `reason` VARCHAR(100) NOT NULL , `ende` VARCHAR(100) NOT NULL , `banid` VARCHAR(10) NOT NULL , PRIMARY KEY (`id`)) ENGINE = InnoDB;");
				con.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS `wait_to_set_rank` ( `id` INT NOT NULL AUTO_INCREMENT , `name` VARCHAR(100) NOT NULL , `rank` VARCHAR(100) NOT NULL , PRIMARY KEY (`id`)) ENGINE = InnoDB;");
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Every five minutes, after a five-minute delay, runs a throwaway SELECT on ranks so the
	 * connection sees regular traffic. The result is ignored.
	 */
	public static void disableAutoDisconnect() {
		BungeeCord.getInstance().getScheduler().schedule(Main.getInstance(), new Runnable() {
			public void run() {
				MySQL.getResult("SELECT * FROM `ranks`");
			}
		}, 5, 5, TimeUnit.MINUTES);
	}
	
	/**
	 * Every 15 seconds, after a 15-second delay, drains the wait_to_ban queue. A row whose name
	 * matches an online player, ignoring case, goes through BanManager.ban with that player's live
	 * UUID. Any other row is written straight into banned with a UUID from UUIDGetter. A row is
	 * deleted by id only after it is handled. If any step throws, the outer catch ends this pass,
	 * and the failing row and those after it are retried on the next pass.
	 */
	public static void banweb() {
		BungeeCord.getInstance().getScheduler().schedule(Main.getInstance(), new Runnable() {
			public void run() {
				ResultSet rs = MySQL.getResult("SELECT * FROM `wait_to_ban`");
				// assert runs only when assertions are enabled. Otherwise a null result fails at
				// rs.next and is printed by the outer catch.
				assert rs != null;
				try {
					while(rs.next()) {
						boolean online = false;
						for(ProxiedPlayer pp : BungeeCord.getInstance().getPlayers()) {
							try {
								if(pp.getName().equalsIgnoreCase(rs.getString("name")))
									online = true;
							} catch (SQLException e) {
								e.printStackTrace();
							}
							
						}
						if(online) {
							// ende is stored as text and must parse as a long. A non-numeric value
							// throws and ends the pass.
							BanManager.ban(rs.getString("name"),
									BungeeCord.getInstance().getPlayer(rs.getString("name")).getUniqueId(),
									rs.getString("reason"), Long.parseLong(rs.getString("ende")),
									rs.getString("banid"));
						}else {
							MySQL.preparedUpdate("INSERT INTO banned (name, UUID, reason, ende, banid) VALUES (?, ?, ?, ?, ?)",
									rs.getString("name"), UUIDGetter.getRealUUID(rs.getString("name")),
									rs.getString("reason"), Long.parseLong(rs.getString("ende")), rs.getString("banid"));

						}
						MySQL.update("DELETE FROM `wait_to_ban` WHERE `id` = " + rs.getInt("id"));
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}, 15, 15, TimeUnit.SECONDS);
	}


	/**
	 * Every 15 seconds, after a 15-second delay, drains wait_to_set_rank. Each queued name is
	 * resolved to a UUID, and its rankusers row is updated or inserted. If the player is online,
	 * they are granted each ';'-separated permission of the new rank on the proxy. Rows are
	 * deleted by id after processing, and an exception stops the pass and leaves the remaining
	 * rows queued.
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	public static void setGroupWeb() {
		BungeeCord.getInstance().getScheduler().schedule(Main.getInstance(), new Runnable() {
			public void run() {
				ResultSet rs = MySQL.getResult("SELECT * FROM `wait_to_set_rank`");
				assert rs != null;
				try {
					while(rs.next()) {
						boolean online = false;
						for(ProxiedPlayer pp : BungeeCord.getInstance().getPlayers()) {
							try {
								if(pp.getName().equalsIgnoreCase(rs.getString("name")))
									online = true;
							} catch (SQLException e) {
								
								e.printStackTrace();
							}
							
						}
						UUID uuid = UUIDGetter.getRealUUID(rs.getString("name"));
						
						if(MySQL.hasRank(uuid)) {
							MySQL.preparedUpdate("UPDATE rankusers SET rank = ? WHERE UUID = ?", rs.getString("rank"),
									uuid);
						} else { 
							MySQL.preparedUpdate("INSERT INTO rankusers (name, UUID, rank) VALUES (?, ?, ?)",
									rs.getString("name"), uuid, rs.getString("rank"));
						}
						
						if(online)
							for(String s : MySQL.getPerms(rs.getString("rank")).split(";")) {
								BungeeCord.getInstance().getPlayer(rs.getString("name")).setPermission(s, true);
							}
						
						MySQL.update("DELETE FROM `wait_to_set_rank` WHERE `id` = " + rs.getInt("id"));
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}, 15, 15, TimeUnit.SECONDS);
	}

	/**
	 * True whenever con has been assigned, so a closed or broken connection still counts as
	 * connected.
	 */
	private static boolean isConnected() {
		return (con == null ? false : true);
	}

	/**
	 * Runs the SQL text exactly as given. Errors are printed and the method returns normally, so
	 * callers cannot tell whether the update happened.
	 */
	public static void update(String qry) {
		if (isConnected()) {
			try (Statement st = con.createStatement()) {
				st.executeUpdate(qry);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns a detached copy of the rows so the try-with-resources block can close the statement.
	 * Returns null when not connected or when the query fails.
	 */
	public static ResultSet getResult(String qry) {
		if (isConnected()) {
			try (Statement st = con.createStatement()) {
				return copy(st.executeQuery(qry));
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}

		}
		return null;

	}

	// Every parameter is bound as its string form, the same text the plain queries concatenate.
	private static PreparedStatement prepare(String qry, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(qry);
		for (int i = 0; i < params.length; i++) {
			// JDBC numbers parameters from 1, hence i + 1. String.valueOf turns a UUID into its
			// standard text and null into "null".
			ps.setString(i + 1, String.valueOf(params[i]));
		}
		return ps;
	}

	// A copy of the rows that stays readable once the statement is closed.
	private static ResultSet copy(ResultSet rs) throws SQLException {
		CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
		rows.populate(rs);
		return rows;
	}

	/**
	 * Parameter-bound counterpart of update, with the same silent error handling.
	 */
	public static void preparedUpdate(String qry, Object... params) {
		if (isConnected()) {
			try (PreparedStatement ps = prepare(qry, params)) {
				ps.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Parameter-bound counterpart of getResult, which returns a detached copy or null.
	 */
	private static ResultSet getPreparedResult(String qry, Object... params) {
		if (isConnected()) {
			try (PreparedStatement ps = prepare(qry, params)) {
				return copy(ps.executeQuery());
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}

		}
		return null;

	}

	/**
	 * True when at least one ranks row has this name, as compared by the database.
	 */
	public static boolean rangexists(String rank) {

		ResultSet rs = getPreparedResult("SELECT * FROM ranks WHERE rank = ?", rank);
		try {
			return rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Queries the rank twice, once in rangexists and once here. Returns the perms column, or an
	 * empty string when the rank is absent or perms is SQL NULL.
	 */
	public static String getPerms(String rank) {
		if (rangexists(rank)) {
			ResultSet rs = getPreparedResult("SELECT * FROM ranks WHERE rank = ?", rank);
			try {
				rs.next();
				if (rs == null)
					return "";
				return Objects.toString(rs.getString("perms"), "");
			} catch (SQLException e) {

				e.printStackTrace();
			}

		}
		return "";
	}

	/**
	 * Matches whole entries: perms is prefixed with ';' and searched for ';permission;', so the
	 * last entry matches only when perms ends with ';'. For perms "a;b;" the text ";a;b;" contains
	 * ";b;" and the result is true; for "a;b" it is false. For a missing rank, reading with no
	 * current row throws SQLException, which gives false.
	 */
	public static boolean isSet(String rank, String permission) {
		ResultSet rs = getPreparedResult("SELECT * FROM ranks WHERE rank = ?", rank);
		try {
			rs.next();
			if (!(";" + rs.getString("perms")).contains(";" + permission + ";"))
				return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * Same lookup as hasRank: true when rankusers has a row for this UUID.
	 */
	public static boolean isRegistered(UUID uuid) {
		ResultSet rs = getResult("SELECT * FROM rankusers WHERE uuid = '" + uuid + "'");
		try {
			return rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Returns the stored rank, an empty string when the UUID has no row, or null when the rank
	 * column is NULL.
	 */
	public static String getRank(UUID uuid) {
		if (isRegistered(uuid)) {

			ResultSet rs = getResult("SELECT * FROM rankusers WHERE UUID = '" + uuid + "'");
			try {
				if (!rs.next())
					return "";
				return rs.getString("rank");

			} catch (SQLException e) {

				e.printStackTrace();
			}

		}
		return "";
	}

	/**
	 * Checks only that a row exists; the end time stored in ende is not consulted.
	 */
	public static boolean isBanned(UUID uuid) {
		ResultSet rs = getResult("SELECT * FROM banned WHERE UUID = '" + uuid + "'");
		try {
			return rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;

	}

	public static boolean isNameBanned(String name) {
		ResultSet rs = getPreparedResult("SELECT * FROM banned WHERE name = ?", name);
		try {
			return rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * True when the ban id is already used by a row in banned.
	 */
	public static boolean idistaken(String id) {
		ResultSet rs = getPreparedResult("SELECT * FROM banned WHERE banid = ?", id);
		try {
			return rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Reads ende of the first banned row for the UUID as a long. Returns 0 when there is no row,
	 * because reading with no current row throws SQLException.
	 */
	public static long getEnd(UUID uuid) {

		ResultSet rs = getResult("SELECT * FROM banned WHERE UUID = '" + uuid + "'");
		try {
			rs.next();
			return Long.parseLong(rs.getString("ende"));

		} catch (SQLException e) {

			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Name-based version of getEnd, with the same fallback to 0.
	 */
	public static long getNameEnd(String name) {

		ResultSet rs = getPreparedResult("SELECT * FROM banned WHERE name = ?", name);
		try {
			rs.next();
			return Long.parseLong(rs.getString("ende"));

		} catch (SQLException e) {

			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Reason of the first banned row for the UUID, or an empty string when there is none.
	 */
	public static String getReason(UUID uuid) {

		ResultSet rs = getResult("SELECT * FROM banned WHERE UUID = '" + uuid + "'");
		try {
			rs.next();
			return rs.getString("reason");

		} catch (SQLException e) {

			e.printStackTrace();
		}

		return "";
	}

	public static String getReasonbyName(String name) {

		ResultSet rs = getPreparedResult("SELECT * FROM banned WHERE name = ?", name);
		try {
			rs.next();
			return rs.getString("reason");

		} catch (SQLException e) {

			e.printStackTrace();
		}

		return "";
	}

	/**
	 * default is a text column, so this matches the exact string 'true' rather than a boolean.
	 */
	public static boolean defaultisset() {
		ResultSet rs = getResult("SELECT * FROM `ranks` WHERE `default` = 'true'");
		try {
			return rs.next();
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean hasRank(UUID uuid) {
		ResultSet rs = getResult("SELECT * FROM rankusers WHERE UUID = '" + uuid + "'");
		try {
			return rs.next();
				
		}catch(SQLException e) {
			
			e.printStackTrace();
		}
		return false;
	}

}
