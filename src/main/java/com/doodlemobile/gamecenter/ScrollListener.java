/*
 * Records the list's first visible row in the activity as the user scrolls.
 */
package com.doodlemobile.gamecenter;

import android.widget.AbsListView;

/**
 * @brief ScrollListener keeps the first visible game in the activity's
 *        position
 */
final class ScrollListener implements AbsListView.OnScrollListener {
	private final MoreGamesActivity activity;

	ScrollListener(final MoreGamesActivity activity) {
		this.activity = activity;
	}

	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		// Updated on each scroll callback, so position always holds the index of the top visible
		// game.
		activity.position = firstVisibleItem;
	}

	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}
}
