package com.doodlemobile.gamecenter.cache;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * @brief GameCacheLoader is responsible for loading data in json format into
 *        GameCache's cached array
 * 
 */
public final class GameCacheLoader {
	/**
	 * Data can be loaded to GameCache cached array so that we can fetch them
	 * later
	 * 
	 * @param bytes
	 *            Raw data in json format
	 */
	public static void load(final byte[] bytes) {
		// The body must be a JSON array of objects; any other shape fails here or on the cast
		// below.
		final JSONArray arr = (JSONArray) JSONValue
				.parse(new String(bytes));

		for (int i = 0; i < arr.size(); ++i) {
			final JSONObject obj = (JSONObject) arr.get(i);
			// A missing key gives a null field, not an error.
			final String gameName = (String) obj.get("gamename");
			final String companyName = (String) obj.get("companyname");
			final String marketUri = (String) obj.get("marketuri");
			final String featureUri = (String) obj.get("featureuri");
			final GameEntry e = new GameEntry(companyName, gameName, marketUri,
					featureUri);
			// Each call appends, so loading the same bytes twice duplicates every entry.
			GameCache.add(e);
		}
	}
}
