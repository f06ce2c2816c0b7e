/*
 * Shows a scrollable list of games with a back button. onCreate builds the screen, looking up the
 * layout and view ids by name at runtime, then starts a loading task. isGameListLoaded fetches the
 * list from GameManager and caches it in gameList. resetAllGames builds an adapter from that
 * cached list and attaches it to listView, so it depends on that earlier fetch.
 */
package com.doodlemobile.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.doodlemobile.gamecenter.logging.Logger;
import com.doodlemobile.gamecenter.data.GameManager;
import com.doodlemobile.gamecenter.games.GameList;

import java.util.concurrent.ExecutorService;

public class MoreGamesActivity extends DMActivity {
	private ListView listView = null;
	private GameList gameList = null;
	private LoadGamesTask loadTask = new LoadGamesTask(this);
	Handler handler = new ActivityHandler(this);
	GameListAdapter adapter = null;
	/**
	 * Static, so all instances of this activity share one two-thread pool.
	 */
	static ExecutorService executor = java.util.concurrent.Executors.newFixedThreadPool(2);
	int position;

	/**
	 * True only when the list and its items are both non-null; any exception counts as not loaded.
	 * gameList is overwritten on every call, even when it is incomplete.
	 */
	public final boolean isGameListLoaded() {
		boolean success = false;
		try {
			gameList = GameManager.getGameList();
			if (gameList == null || gameList.getItems() == null)
				success = false;
			else
				success = true;

		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

	/**
	 * Call only after onCreate and a true isGameListLoaded; otherwise gameList or listView is null
	 * and this throws.
	 */
	public final void resetAllGames() {
		Logger.log("\n\n\n resetAllGames \n\n\n");
		adapter = new GameListAdapter(this, getBaseContext(),
				ResourceLookup.getId(AppContextInfo.getInstance(getBaseContext()).packageName,
						"layout", "dm_moregame_listitem"),
				gameList.getItems());

		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resources are resolved by name against the package, so these names must exist in the
		// host app.
		setContentView(ResourceLookup.getId(AppContextInfo.getInstance(getBaseContext()).packageName,
				"layout", "dm_moregames_activity"));
		Log.w("MoreGamesActivity", "on create()");
		listView = (ListView) findViewById(ResourceLookup.getId(AppContextInfo.getInstance(getBaseContext()).packageName,
				"id", "moregame_list"));
		listView.setOnScrollListener(scrollListener);
		
		findViewById(ResourceLookup.getId(AppContextInfo.getInstance(getBaseContext()).packageName,
				"id", "back")).setOnClickListener(new BackClickListener(this));
		
		// Runs last, once listView and its listeners are set up.
		loadTask.execute();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.w("MoreGamesActivity", "on newintent");

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.w("MoreGamesActivity", "on resume");
	}

}
