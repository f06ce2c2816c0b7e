package com.doodlemobile.gamecenter;

import android.os.AsyncTask;

import com.doodlemobile.gamecenter.data.GameManager;
import com.doodlemobile.gamecenter.games.GameListParser;
import com.doodlemobile.gamecenter.net.ImageFetcher;
import com.doodlemobile.gamecenter.request.Request;

import java.net.URI;

/**
 * @brief LoadGamesTask fetches the game list beside the server's URL, hands it
 *        to GameManager and shows it in the activity
 */
final class LoadGamesTask extends AsyncTask<Void, Void, Void> {
	private final MoreGamesActivity activity;

	LoadGamesTask(final MoreGamesActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		final byte[] bytes = ImageFetcher.fetch(URI.create(Request.getUrl()).resolve("games").toString());
		// A failed fetch leaves the previous list in GameManager.
		if (bytes != null)
			GameManager.setGameList(GameListParser.parse(bytes));
		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		// Runs on the UI thread after the fetch.
		if (activity.isGameListLoaded())
			activity.resetAllGames();
	}
}
