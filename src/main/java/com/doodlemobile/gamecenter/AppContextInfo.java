package com.doodlemobile.gamecenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.doodlemobile.gamecenter.data.UserInfo;

import java.util.UUID;

/**
 * @brief AppContextInfo holds what the requests tell the server about this
 *        device and app; it also loads the stored UserInfo
 */
public final class AppContextInfo {
	static AppContextInfo instance = null;
	final Context context;
	private final String macAddress;
	public final String packageName;

	private AppContextInfo(final Context context) {
		this.context = context;
		packageName = context.getPackageName();
		// The stored UserInfo is read from this same file.
		final SharedPreferences prefs = context.getSharedPreferences("gamecenter", Context.MODE_PRIVATE);
		String id = prefs.getString("device-id", null);
		// The id is made on the first run and kept under device-id, so it stays the same across
		// launches until the app's data is cleared.
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device-id", id).commit();
		}
		macAddress = id;
		UserInfo.load(prefs);
	}

	public static synchronized AppContextInfo getInstance(final Context context) {
		final Context app = context.getApplicationContext();
		// A different application context gets a fresh instance, so context always matches the
		// last caller.
		if (instance == null || instance.context != app)
			instance = new AppContextInfo(app);
		return instance;
	}

	/** A stable id of this device: made once and kept. */
	public String getMacAddress() {
		return macAddress;
	}

	public static String getDevice() {
		return Build.MODEL;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}
}
