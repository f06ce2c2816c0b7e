/*
 * Checks that building the game's activity loads the sound pool and that SoundPlayer.play respects
 * SoundSettings. Sound 2 is checked against the raw resource "pocket" through Robolectric's
 * SoundPool shadow.
 */
package com.privalor.basket.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.privalor.basket.GameLoopTest;
import com.privalor.basket.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

	@Test
	public void theGameLoopLoadsTheSoundsAndTheyAreSilentWhileSoundIsOff() {
		// Clearing the static pool makes the activity's setup load it again, so the checks below
		// use the pool of this run.
		SoundPlayer.pool = null;
		Robolectric.buildActivity(GameLoopTest.TestActivity.class).setup(); // loads, as the game's loop does
		// The raw resource's id, which the shadow reports as played or not.
		int pocket = Util.activity.getResources().getIdentifier("pocket", "raw", Util.activity.getPackageName());
		SoundSettings.setSoundOn(false);
		SoundPlayer.play(2);
		// With sound off, play must not reach the pool at all.
		assertFalse(shadowOf(SoundPlayer.pool).wasResourcePlayed(pocket));

		SoundSettings.setSoundOn(true);
		SoundPlayer.play(2, 0.5f);
		assertTrue(shadowOf(SoundPlayer.pool).wasResourcePlayed(pocket));
		SoundSettings.setSoundOn(false);
		// The played record is cleared so that the last check sees only plays made after this
		// point.
		shadowOf(SoundPlayer.pool).clearPlayed();
		SoundPlayer.play(2);
		assertFalse(shadowOf(SoundPlayer.pool).wasResourcePlayed(pocket));
	}
}
