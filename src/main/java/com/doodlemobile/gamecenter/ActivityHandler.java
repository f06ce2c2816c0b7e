package com.doodlemobile.gamecenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * @brief ActivityHandler redraws the game list on the UI thread when an icon
 *        has arrived
 */
final class ActivityHandler extends Handler {
	private final MoreGamesActivity activity;

	ActivityHandler(final MoreGamesActivity activity) {
		// Bound to the main looper, so the list is redrawn on the UI thread whichever thread sends
		// the message.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		// Before the list has an adapter there is nothing to redraw. The message content is not
		// read.
		if (activity.adapter != null)
			activity.adapter.notifyDataSetChanged();
	}
}
