/*
 * Holds the player's account fields in synchronized static state. load reads them from the
 * preferences and keeps that preferences object for save to write back.
 */
package com.doodlemobile.gamecenter.data;

import android.content.SharedPreferences;

/**
 * @brief UserInfo is the player's account on the server, kept in
 *        SharedPreferences by save()
 */
public final class UserInfo {
	/**
	 * Set only by load, so save before any load would fail on this null reference.
	 */
	private static SharedPreferences prefs = null;
	private static String userId = null;
	private static String nickname = null;
	private static String featureFilename = null;
	private static Long submittedScore = null;

	/** Reads what save() kept (AppContextInfo calls it). */
	public static synchronized void load(final SharedPreferences p) {
		prefs = p;
		userId = p.getString("user-id", null);
		nickname = p.getString("user-nickname", null);
		featureFilename = p.getString("feature-filename", null);
		// The contains check keeps "never submitted" (null) apart from a stored score of 0.
		submittedScore = p.contains("submitted-score") ? p.getLong("submitted-score", 0) : null;
	}

	public static synchronized void save() {
		final SharedPreferences.Editor e = prefs.edit();
		e.putString("user-id", userId);
		e.putString("user-nickname", nickname);
		e.putString("feature-filename", featureFilename);
		// A null score writes nothing, so any previously stored value stays.
		if (submittedScore != null)
			e.putLong("submitted-score", submittedScore);
		// commit writes synchronously on the calling thread.
		e.commit();
	}

	public static synchronized String getUserId() {
		return userId;
	}

	public static synchronized void setUserId(final String id) {
		userId = id;
	}

	public static synchronized String getNickname() {
		return nickname;
	}

	public static synchronized void setNickname(final String name) {
		nickname = name;
	}

	public static synchronized void setFeatureFilename(final String name) {
		featureFilename = name;
	}

	public static synchronized void setSubmittedScore(final Long score) {
		submittedScore = score;
	}
}
