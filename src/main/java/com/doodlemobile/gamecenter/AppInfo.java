package com.doodlemobile.gamecenter;

import android.content.Context;

/**
 * @brief AppInfo names this game to the server
 */
public final class AppInfo {
	/** The game's id on the server: its package name. */
	public static String getAppId(final Context context) {
		// This is the same package name that AppContextInfo holds.
		return context.getPackageName();
	}
}
