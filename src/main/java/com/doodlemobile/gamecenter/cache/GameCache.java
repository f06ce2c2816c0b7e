package com.doodlemobile.gamecenter.cache;

import java.util.ArrayList;
import java.util.Random;

/**
 * @brief cache is a cached array of apps every entry of which has information
 *        about a game (icon, name, company, links)
 */
public final class GameCache {
	private static Random random = new Random();
	/**
	 * Shared by every caller; entries only accumulate, since nothing here removes them.
	 */
	private static ArrayList<GameEntry> games = new ArrayList<GameEntry>();

	/**
	 * Randomly picks one entry of all cached games
	 * 
	 * @return GameEntry the entry which has all the attributes of the game
	 *         picked, or null if the cache is empty
	 */
	public static GameEntry pickRandom() {
		GameEntry p = null;
		if (games.size() > 0) {
			// nextInt(n) returns 0 to n-1, so with 3 entries i is 0, 1 or 2.
			final int i = random.nextInt(games.size());
			if (i < games.size()) {
				p = games.get(i);
			}
		}
		return p;
	}

	public static void add(final GameEntry e) {
		games.add(e);
	}
}
