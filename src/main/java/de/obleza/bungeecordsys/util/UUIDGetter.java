/*
 * Looks up a player's UUID by name over HTTP. It sends a GET to the profile endpoint, has Gson
 * parse the JSON body into UUIDPlayer, and turns the returned id into the hyphenated form. A reply
 * other than 200 or an I/O error gives null.
 */
package de.obleza.bungeecordsys.util;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UUIDGetter {

	// The game's profile service; the system property points it elsewhere.
	public static UUID getRealUUID(String name) {
		try {
			URL url = new URL(System.getProperty("uuidgetter.url", "https://api.mojang.com") + "/users/profiles/minecraft/" + name);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Only a 200 reply is parsed; any other code returns null without reading the body.
			if(con.getResponseCode() != 200) {
				return null;
			}
			try(Reader reader = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8)) {
				String id = new Gson().fromJson(reader, UUIDPlayer.class).getUuid();
				// Splits a 32-character id into 8-4-4-4-12 groups so UUID.fromString accepts it.
				// An id that already has hyphens doesn't match, because \w excludes '-', and
				// passes through unchanged.
				return UUID.fromString(id.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
