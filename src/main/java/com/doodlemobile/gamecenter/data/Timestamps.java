package com.doodlemobile.gamecenter.data;

/**
 * @brief Timestamps are the server's times (ms) of the player's head icon,
 *        the featured games and all its data
 */
public final class Timestamps {
	/**
	 * Null means no time has been set yet. The methods are synchronized, so every thread sees the
	 * latest value.
	 */
	private static Long headIcon = null;
	private static Long feature = null;
	private static Long all = null;

	public static synchronized Long getHeadIconTimestamp() {
		return headIcon;
	}

	public static synchronized void setHeadIconTimestamp(final Long t) {
		headIcon = t;
	}

	public static synchronized void setFeatureTimestamp(final Long t) {
		feature = t;
	}

	public static synchronized void setAllTimestamp(final Long t) {
		all = t;
	}
}
