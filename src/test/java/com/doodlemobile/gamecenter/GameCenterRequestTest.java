/*
 * Sends each kind of game-center request through ServerClient.send to the server WithServer
 * starts, then checks the boolean send returns and what the request object or the stored user data
 * holds afterwards. WithServer's setUp points gamecenter.url at that server before every test, so
 * a test that repoints the property affects only itself. The last test goes through
 * ScoreSubmission and a SubmitListener instead, and waitUntil idles the main looper until the
 * listener has answered. GameCenterScreensTest reuses waitUntil.
 */
package com.doodlemobile.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.doodlemobile.gamecenter.b.NicknameCheck;
import com.doodlemobile.gamecenter.data.Timestamps;
import com.doodlemobile.gamecenter.data.UserInfo;
import com.doodlemobile.gamecenter.net.ServerClient;
import com.doodlemobile.gamecenter.request.ChangeIconRequest;
import com.doodlemobile.gamecenter.request.ChangeNameRequest;
import com.doodlemobile.gamecenter.request.QueryIdRequest;
import com.doodlemobile.gamecenter.request.QueryScoreRequest;
import com.doodlemobile.gamecenter.request.Response;
import com.doodlemobile.gamecenter.request.ResultCode;
import com.doodlemobile.gamecenter.request.SubmitScoreRequest;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.GameCenterServer;

@RunWith(RobolectricTestRunner.class)
public class GameCenterRequestTest extends WithServer {
	@Test
	public void submitThenQueryReturnsBestScore() {
		// Two submits, 50 then 30: the query below must give "50", so the server keeps the best
		// score, not the latest one.
		assertTrue(ServerClient.send(new SubmitScoreRequest(context, 50)));
		assertTrue(ServerClient.send(new SubmitScoreRequest(context, 30)));
		final QueryScoreRequest query = new QueryScoreRequest(context);
		assertTrue(ServerClient.send(query));
		// The score comes back as text, so it is compared with the string "50".
		assertEquals("50", query.score);
	}

	@Test
	public void nameChangeShowsInNextIdQuery() {
		assertTrue(ServerClient.send(new QueryIdRequest(context)));
		assertNotNull(UserInfo.getUserId());
		// After only an id query, no nickname is known yet.
		assertTrue(NicknameCheck.isNicknameMissing());
		assertTrue(ServerClient.send(new ChangeNameRequest(context, "Ann")));
		// Clearing the local nickname means the "Ann" checked below can only have come from the
		// second id query.
		UserInfo.setNickname(null);
		assertTrue(ServerClient.send(new QueryIdRequest(context)));
		assertEquals("Ann", UserInfo.getNickname());
		assertFalse(NicknameCheck.isNicknameMissing());
	}

	@Test
	public void iconChangeSetsHeadIconTimestamp() {
		// Clearing it first means assertNotNull proves that ChangeIconRequest set the timestamp.
		Timestamps.setHeadIconTimestamp(null);
		assertTrue(ServerClient.send(new ChangeIconRequest(context, new byte[] { 1, 2, 3 })));
		assertNotNull(Timestamps.getHeadIconTimestamp());
	}

	@Test
	public void failureCodeFailsSend() {
		// The server does not know this user id, so it answers with a failure code: send gives
		// false and records ResultCode.ERROR.
		UserInfo.setUserId("no-such-user");
		assertFalse(ServerClient.send(new QueryScoreRequest(context)));
		assertEquals(ResultCode.ERROR, ServerClient.getLastErrorCode());
		// This points the client at a path whose body carries no result code; send must treat that
		// as a failure too.
		System.setProperty("gamecenter.url", server.url.replace("HelloClient", "games")); // a body with no code
		assertFalse(ServerClient.send(new SubmitScoreRequest(context, 10)));
		// A JSON body with no code, "[]", parses to ERROR, as the failing send above relies on.
		assertEquals(ResultCode.ERROR, new Response("[]".getBytes()).getCode());
	}

	@Test
	public void submitTellsListener() throws Exception {
		assertEquals("submitted", submit());
		// A server started on a free port and stopped at once leaves a url nobody answers, so the
		// submit must call onSubmitFailed.
		final GameCenterServer gone = GameCenterServer.start(0);
		gone.stop();
		System.setProperty("gamecenter.url", gone.url);
		assertEquals("failed", submit());
	}

	private String submit() throws InterruptedException {
		// A one-element array lets the anonymous listener set the value this method returns.
		final String[] called = new String[1];
		final ScoreSubmission submitter = new ScoreSubmission();
		submitter.setScore(context, 10);
		submitter.send(new SubmitListener() {
			public void onSubmitted() {
				called[0] = "submitted";
			}

			public void onSubmitFailed() {
				called[0] = "failed";
			}
		});
		// The listener is not called before send returns, so the looper must be idled until it has
		// run.
		waitUntil(() -> called[0] != null);
		return called[0];
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	static void waitUntil(final BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each pause, so one that already holds returns at once.
		// After 500 rounds of 20 ms the method returns without error and leaves the failure to the
		// caller's assertion.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
