package com.privalor.basket.audio;

import android.content.SharedPreferences;

import com.privalor.basket.util.Util;

/**
 * The sound and music switches, kept in SharedPreferences; both start on.
 */
public final class SoundSettings {

	private static SharedPreferences prefs() {
		return Util.activity.getSharedPreferences("sound", 0);
	}

	public static boolean isSoundOn() {
		return prefs().getBoolean("sound", true);
	}

	public static void setSoundOn(boolean on) {
		prefs().edit().putBoolean("sound", on).commit();
	}

	public static boolean isMusicOn() {
		return prefs().getBoolean("music", true);
	}

	/**
	 * Also starts or stops the music loop.
	 */
	public static void setMusicOn(boolean on) {
		prefs().edit().putBoolean("music", on).commit();
		SoundPlayer.playMusic(on);
	}
}
