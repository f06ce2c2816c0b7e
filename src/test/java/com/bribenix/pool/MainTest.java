package com.bribenix.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.privalor.basket.TouchManager;
import com.privalor.basket.audio.SoundSettings;
import com.privalor.basket.opengl.GL1Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The menus through Main: screen pixel = world + (400, 240). */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private Main main;

	@Before
	public void start() {
		main = launch();
	}

	private static Main launch() {
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		m.onSurfaceChanged((GL1Context) null, 800, 480);
		m.onUpdate(16);
		return m;
	}

	private void tap(float x, float y) {
		TouchManager.dispatchTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		TouchManager.dispatchTaps(main::onTap);
		TouchManager.dispatchTouch(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0));
		TouchManager.dispatchTaps(main::onTap);
		main.onUpdate(16);
		main.onUpdate(16);
	}

	@Test
	public void startsOnMainMenu() {
		assertEquals(0, main.highScores.state);
		tap(400, 295); // Settings
		assertEquals(3, main.highScores.state);
		tap(75, 446); // Back
		assertEquals(0, main.highScores.state);
	}

	@Test
	public void recordsKeptAndReset() {
		tap(74, 297); // Play
		tap(274, 350); // timed 8-ball: records 0-2
		assertTrue(main.highScores.recordScore(500));
		assertFalse(main.highScores.recordScore(500));
		main = launch();
		assertFalse(main.highScores.recordScore(500));
		tap(542, 270); // Records
		tap(622, 130); // Reset
		assertTrue(main.highScores.recordScore(1));
	}

	@Test
	public void settingsKept() {
		tap(400, 295); // Settings
		tap(590, 247); // sound off
		tap(590, 195); // music off
		main = launch();
		assertFalse(SoundSettings.isSoundOn());
		assertFalse(SoundSettings.isMusicOn());
		tap(400, 295);
		tap(475, 247); // sound on
		assertTrue(SoundSettings.isSoundOn());
	}
}
