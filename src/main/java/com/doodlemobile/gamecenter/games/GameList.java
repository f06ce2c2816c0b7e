/*
 * Wraps a growable list of game records. The parser appends entries in array order, and getItems
 * hands back the same list object, not a copy.
 */
package com.doodlemobile.gamecenter.games;

import java.util.ArrayList;

public final class GameList {
	private ArrayList<GameInfo> items = new ArrayList<GameInfo>();

	public GameList() {
		items.clear();
	}

	public final ArrayList<GameInfo> getItems() {
		return items;
	}

	public final void add(final GameInfo info) {
		items.add(info);
	}
}
