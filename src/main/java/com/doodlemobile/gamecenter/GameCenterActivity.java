/*
 * Builds one of two game-center screens, chosen by the classname extra, with layouts and views
 * found by name at runtime. The leaderboard shows the stored nickname and fills in the best score
 * from a background server query. The profile screen sends the edited nickname on a background
 * thread, stores the account only if the server accepts it, then either closes or shows a failure
 * toast. Server calls run off the UI thread, and the views are touched again only through
 * runOnUiThread.
 */
package com.doodlemobile.gamecenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.doodlemobile.gamecenter.data.UserInfo;
import com.doodlemobile.gamecenter.net.ServerClient;
import com.doodlemobile.gamecenter.request.ChangeNameRequest;
import com.doodlemobile.gamecenter.request.QueryScoreRequest;

/**
 * @brief GameCenterActivity shows the screen the extra "classname" names: the
 *        profile (...ProfileActivity) edits the nickname, anything else is the
 *        leaderboard with the player's nickname and best score
 */
public class GameCenterActivity extends DMActivity {
	private String packageName;

	/**
	 * Resources are looked up by name under the stored package name, and a missing one gives 0.
	 */
	private int id(final String type, final String name) {
		return ResourceLookup.getId(packageName, type, name);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before any id() call, because ResourceLookup reads the AppContextInfo
		// instance that getInstance creates.
		packageName = AppContextInfo.getInstance(getBaseContext()).packageName;
		final String classname = getIntent().getStringExtra("classname");
		// A missing extra, or any class name not ending in ProfileActivity, shows the leaderboard.
		if (classname != null && classname.endsWith("ProfileActivity"))
			showProfile();
		else
			showLeaderboard();
	}

	private void showLeaderboard() {
		setContentView(id("layout", "dm_leaderboard_activity"));
		((TextView) findViewById(id("id", "nickname"))).setText(UserInfo.getNickname());
		final TextView scoreView = (TextView) findViewById(id("id", "score"));
		// The request runs on its own thread so the network call does not block the UI.
		new Thread() {
			@Override
			public void run() {
				final QueryScoreRequest request = new QueryScoreRequest(getBaseContext());
				// If the query fails, the score view keeps the layout's text.
				if (ServerClient.send(request)) {
					runOnUiThread(new Runnable() {
						public void run() {
							scoreView.setText(request.score);
						}
					});
				}
			}
		}.start();
	}

	private void showProfile() {
		setContentView(id("layout", "dm_profile_activity"));
		final EditText nameView = (EditText) findViewById(id("id", "nickname"));
		nameView.setText(UserInfo.getNickname());
		findViewById(id("id", "save")).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final String name = nameView.getText().toString();
				new Thread() {
					@Override
					public void run() {
						// The account is saved only after the server reports the change succeeded.
						final boolean changed = ServerClient.send(new ChangeNameRequest(getBaseContext(), name));
						if (changed)
							UserInfo.save();
						runOnUiThread(new Runnable() {
							public void run() {
								// On success the screen closes; on failure it stays open with a
								// toast, so the player can try again.
								if (changed)
									finish();
								else
									Toast.makeText(getBaseContext(), id("string", "dm_name_failed"),
											Toast.LENGTH_SHORT).show();
							}
						});
					}
				}.start();
			}
		});
	}
}
