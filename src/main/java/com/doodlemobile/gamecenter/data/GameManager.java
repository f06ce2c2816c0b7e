package com.doodlemobile.gamecenter.data;

import com.doodlemobile.gamecenter.games.GameList;

/**
 * @brief GameManager holds the last game list loaded from the server
 */
public final class GameManager {
	/**
	 * Null until the first successful load. The methods are synchronized because the background
	 * task and the UI thread both use it.
	 */
	private static GameList gameList = null;

	public static synchronized GameList getGameList() {
		return gameList;
	}

	public static synchronized void setGameList(final GameList list) {
		gameList = list;
	}
}
