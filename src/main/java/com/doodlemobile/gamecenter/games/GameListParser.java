/*
 * Turns a JSON array of game objects into a game list, with one record per element in array order,
 * read from the gamename, companyname, marketuri and iconuri fields.
 */
package com.doodlemobile.gamecenter.games;

import java.util.ListIterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class GameListParser {

	public static GameList parse(final byte[] bytes) {

		// The bytes are decoded with the platform default charset. The top-level value must be a
		// JSON array whose elements are objects, or the casts throw.
		final ListIterator it = ((JSONArray) JSONValue
				.parse(new String(bytes))).listIterator();
		final GameList list = new GameList();
		while (it.hasNext()) {
			final JSONObject item = (JSONObject) it.next();
			// A missing key leaves that record field null rather than failing the parse.
			final String gameName = (String) item
					.get("gamename");
			final String companyName = (String) item
					.get("companyname");
			final String marketUri = (String) item
					.get("marketuri");
			final String iconUri = (String) item.get("iconuri");
			final GameInfo info = new GameInfo(companyName, gameName, marketUri,
					iconUri);
			list.add(info);
		}
		return list;
	}
}
