/*
 * Opens the game-center screens with Robolectric against WithServer's server and checks what they
 * show after the network answers. Each screen is built from an Intent carrying the screen's class
 * name as the "classname" extra, and views are found by resource name in the com.bribenix.pool
 * package. Screens fill in from the network, so each check first waits with
 * GameCenterRequestTest.waitUntil.
 */
package com.doodlemobile.gamecenter;

import static com.doodlemobile.gamecenter.GameCenterRequestTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.doodlemobile.gamecenter.data.UserInfo;
import com.doodlemobile.gamecenter.net.ServerClient;
import com.doodlemobile.gamecenter.request.SubmitScoreRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameCenterScreensTest extends WithServer {
	/**
	 * Views are looked up by name at run time, so a renamed layout id gives 0 here and a null view
	 * in the test.
	 */
	private static int id(final String name) {
		return ResourceLookup.getId("com.bribenix.pool", "id", name);
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views exist and its
	 * requests have started on return.
	 */
	private static <T extends Activity> T open(final Class<T> type, final String classname) {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("classname", classname);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void moreGamesListsServerGamesAndBackFinishes() throws Exception {
		final MoreGamesActivity activity = open(MoreGamesActivity.class, null);
		final ListView list = (ListView) activity.findViewById(id("moregame_list"));
		// The game list arrives over the network, and the adapter is set only once it has been
		// received.
		waitUntil(() -> list.getAdapter() != null);
		// The server lists two games, the first one named Chess.
		assertEquals(2, list.getAdapter().getCount());
		final TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(id("name"));
		assertEquals("Chess", name.getText().toString());
		activity.findViewById(id("back")).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leaderboardShowsStoredScore() throws Exception {
		assertTrue(ServerClient.send(new SubmitScoreRequest(context, 70)));
		// The nickname is set only locally; the leaderboard shows it beside the score the server
		// returns.
		UserInfo.setNickname("Bo");
		final Activity activity = open(GameCenterActivity.class, "com.doodlemobile.gamecenter.LeaderBoardActivity");
		final TextView score = (TextView) activity.findViewById(id("score"));
		// The score text stays empty until the server has answered.
		waitUntil(() -> score.getText().length() > 0);
		assertEquals("70", score.getText().toString());
		assertEquals("Bo", ((TextView) activity.findViewById(id("nickname"))).getText().toString());
	}

	@Test
	public void profileSavesNickname() throws Exception {
		final Activity activity = open(GameCenterActivity.class, "com.doodlemobile.gamecenter.ProfileActivity");
		((EditText) activity.findViewById(id("nickname"))).setText("Cy");
		activity.findViewById(id("save")).performClick();
		// Save finishes the activity only after the name has been stored, so waiting for
		// isFinishing orders the check below.
		waitUntil(activity::isFinishing);
		assertTrue(activity.isFinishing());
		// The nickname is stored in the "gamecenter" preferences under "user-nickname".
		assertEquals("Cy", context.getSharedPreferences("gamecenter", 0).getString("user-nickname", null));
	}
}
