package com.doodlemobile.gamecenter.cache;

/**
 * @brief GameEntry defines the entry of a game; Icons are not preloaded by
 *        default
 * 
 */
public final class GameEntry {
	/**
	 * Stays null until set elsewhere; the constructor never fills it.
	 */
	public byte[] icon = null;
	public String companyName;
	public String gameName;
	public String marketUri;
	public String featureUri;

	/**
	 * Constructor
	 * 
	 * @param companyName
	 *            Company name of the game
	 * @param gameName
	 *            Game name
	 * @param marketUri
	 *            Market uri of the game
	 * @param featureUri
	 *            Uri of the feature image of the game
	 */
	public GameEntry(final String companyName, final String gameName,
			final String marketUri, final String featureUri) {
		// Arguments are stored as given, null included, with no checks.
		this.companyName = companyName;
		this.gameName = gameName;
		this.marketUri = marketUri;
		this.featureUri = featureUri;
	}
}
