/*
 * Mutable holder that pairs a player name with a UUID kept as a string; both can be set after
 * construction.
 */
package de.obleza.bungeecordsys.util;

public class UUIDPlayer {
	private String id;
	private String name;

	public UUIDPlayer(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getUuid() {
		return id;
	}

	public void setUuid(String id) {
		this.id = id;
	}

	public String getPlayername() {
		return name;
	}

	public void setPlayername(String name) {
		this.name = name;
	}
}
