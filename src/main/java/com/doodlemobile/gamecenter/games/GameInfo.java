/*
 * Holds one game's company name, game name, market URI and icon URI, as the game list parser
 * builds it from the matching JSON fields.
 */
package com.doodlemobile.gamecenter.games;

public final class GameInfo {
	public String companyName;
	public String gameName;
	public String marketUri;
	public String iconUri;
	public GameInfo(final String companyName, final String gameName,
			final String marketUri, final String iconUri) {
		this.companyName = companyName;
		this.gameName = gameName;
		this.marketUri = marketUri;
		this.iconUri = iconUri;
	}
}
