package com.doodlemobile.gamecenter.logging;

import android.util.Log;

/**
 * @brief Logger writes the game center's messages to the Android log
 */
public final class Logger {
	public static void log(final String msg) {
		// Every message carries the tag GameCenter, so the log can be filtered by it.
		Log.d("GameCenter", msg);
	}
}
