/*
 * Robolectric tests that launch the game through PoolHost and tap screen pixels to check the main
 * menu. They cover each menu button's screen and Back, sound and music settings kept across a
 * relaunch, the records screen and its reset, and score submission through the profile and
 * leaderboard screens. Scores are seeded directly into the Highscore shared preferences before
 * launch. launch stops any earlier host first, so a test can start again on the same stored state.
 */
package com.bribenix.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.gamecenter.data.UserInfo;
import com.privalor.basket.audio.SoundSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.PoolHost;

/** The menu jobs, played through the host: screen pixel = world + (400, 240). */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private PoolHost host;

	/**
	 * Stopping the old host before starting a new one lets a test observe what survives a fresh
	 * start.
	 */
	private void launch() throws Exception {
		if (host != null)
			host.stop();
		host = new PoolHost();
		host.start();
	}

	@After
	public void stop() throws Exception {
		// host is assigned only in launch, so a test that never calls launch makes this throw
		// NullPointerException.
		host.stop();
	}

	@Test
	public void menuButtonsOpenTheirScreensAndBackReturns() throws Exception {
		launch();
		assertTrue(host.show().contains("btn_play [10,273 128x48]"));
		// Each row holds a tap point in screen pixels and the drawable its screen must show.
		String[][] screens = { { "74", "297", "panel_modes" }, { "258", "320", "panel_versus" },
				{ "400", "295", "panel_settings" }, { "542", "270", "panel_records" } };
		for (String[] s : screens) {
			host.tap(Float.parseFloat(s[0]), Float.parseFloat(s[1]));
			String shown = host.show();
			// A screen counts as open when its panel and ic_lancher show and the menu's play
			// button is gone.
			assertTrue(shown, shown.contains(s[2]) && shown.contains("ic_lancher") && !shown.contains("btn_play"));
			host.tap(75, 446); // Back
			assertTrue(host.show().contains("btn_play"));
		}
	}

	@Test
	public void settingsAreKeptAcrossLaunches() throws Exception {
		launch();
		host.tap(400, 295); // Settings
		String before = host.show();
		host.tap(590, 247); // sound off
		host.tap(590, 195); // music off
		// Comparing whole frames proves the two taps changed what the settings screen draws.
		assertFalse(before.equals(host.show()));
		launch();
		assertFalse(SoundSettings.isSoundOn());
		assertFalse(SoundSettings.isMusicOn());
		// After the relaunch the same screen is opened again, and turning sound on must update the
		// static setting at once.
		host.tap(400, 295);
		host.tap(475, 247); // sound on
		assertTrue(SoundSettings.isSoundOn());
	}

	@Test
	public void recordsShowTheStoredScoresAndResetClearsThem() throws Exception {
		SharedPreferences records = RuntimeEnvironment.getApplication().getSharedPreferences("Highscore", Context.MODE_PRIVATE);
		// commit writes synchronously, so the record is stored before launch reads it.
		records.edit().putInt("HS4", 4321).commit();
		launch();
		host.tap(542, 270); // Records
		assertTrue(host.show().contains("record_digits \"4321\""));
		host.tap(622, 130); // Reset
		// A default of -1 means the check passes only if reset stores 0, not if it removes the
		// key.
		assertEquals(0, records.getInt("HS4", -1));
		assertFalse(host.show().contains("4321"));
	}

	@Test
	public void submitOpensTheProfileThenTheLeaderboardWithTheBestRecord() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("Highscore", Context.MODE_PRIVATE).edit()
				.putInt("HS1", 700).putInt("HS3", 900).commit();
		launch();
		host.tap(686, 318); // Submit
		// front() is non-null while another activity is on top; the first Submit opens the profile
		// form.
		assertTrue(host.waitFor(() -> host.front() != null, 20000));
		String profile = host.show();
		assertTrue(profile, profile.contains("ProfileActivity") && profile.contains("hint \"Nickname\""));
		host.type("Ann");
		host.press("Save");
		// Saving must close the profile form before the nickname is checked.
		assertTrue(host.waitFor(() -> host.front() == null, 20000));
		assertEquals("Ann", UserInfo.getNickname());

		host.tap(686, 318);
		assertTrue(host.waitFor(() -> host.front() != null && host.show().contains("\"900\""), 20000));
		assertTrue(host.show().contains("TextView \"Ann\""));
	}

	@Test
	public void twoScoresSubmittedTogetherBothEnd() throws Exception {
		launch();
		// Back-to-back calls, the second made before the first ends; each must still finish with
		// its own toast.
		ScoreSubmitter.submitScore(100); // as the game's Submit score, twice before the first ends
		ScoreSubmitter.submitScore(200);
		// Counting toasts requires exactly two results, and the latest must be the success
		// message.
		assertTrue(host.waitFor(() -> ShadowToast.shownToastCount() == 2, 20000));
		assertEquals("Submit Score Success.", ShadowToast.getTextOfLatestToast());
	}
}
