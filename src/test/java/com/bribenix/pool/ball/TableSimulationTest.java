/*
 * Robolectric tests of TableSimulation on a timed triangle rack. They cover a straight shot that
 * pots one ball and records its score and chain, a slow ball coming to rest, the clock running out
 * while aiming, and a ball drawn on GL ES 2. setUp gives each test a fresh table. Tests drive it
 * through update with a fixed 16 ms step, or set the phase and clock fields directly; phase is 2
 * while balls roll and 1 once they stop.
 */
package com.bribenix.pool.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribenix.pool.ai.PoolTable;
import com.bribenix.pool.ai.TriangleRack;
import com.privalor.basket.Scene;
import com.privalor.basket.audio.SoundSettings;
import com.privalor.basket.opengl.GL2Context;
import com.privalor.basket.resource.ResourceManager;
import com.privalor.basket.util.GlContext;
import com.privalor.basket.util.Util;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The table's physics and clock on a timed 9-ball rack, and its balls drawn on GL ES 2. */
@RunWith(RobolectricTestRunner.class)
public class TableSimulationTest {
	private TableSimulation table;

	@Before
	public void setUp() {
		Util.activity = Robolectric.buildActivity(Activity.class).get();
		SoundSettings.setSoundOn(false); // leaves the shared sound pool to its own test
		// untimed is static, so resetting it here keeps another test's value from reaching these
		// clock checks.
		PoolTable.untimed = false;
		table = new TableSimulation(new Scene(1));
		table.bind(new TriangleRack());
		table.initialize();
	}

	@Test
	public void struckCueBallPotsBall() {
		Ball[] balls = table.balls;
		// Starting at 2 keeps the cue ball and ball 1, removing every other ball from both play
		// and drawing.
		for (int i = 2; i < balls.length; i++) {
			balls[i].active = false;
			balls[i].setEnabled(false);
		}
		balls[0].x = 0;
		balls[0].y = 100;
		balls[1].x = 0;
		balls[1].y = 300;
		table.strike(1500, 0, 0, 90); // straight at the side pocket (0, 650)
		// strike moves the table into phase 2 at once, before any update runs.
		assertEquals(2, table.matchState.phase);
		// At most 1000 steps of 16 ms, 16 seconds of play, before the loop gives up.
		for (int t = 0; t < 1000 && table.matchState.phase == 2; t++) table.update(16);
		assertEquals(1, table.matchState.phase);
		assertFalse(balls[1].active || balls[1].isEnabled());
		assertTrue(balls[0].active);
		// The cue ball follows toward the pocket but stays on the table, between 150 and 400.
		assertTrue(balls[0].y > 150 && balls[0].y < 400);
		// One pot scores 100 and starts a chain of 1.
		assertEquals(100, table.matchState.scores[0]);
		assertEquals(1, table.matchState.chain);
	}

	@Test
	public void slowSlidingBallComesToRest() {
		Ball[] balls = table.balls;
		for (int i = 1; i < balls.length; i++) {
			balls[i].active = false;
			balls[i].setEnabled(false);
		}
		table.matchState.phase = 2;
		balls[0].velocityX = 30; // slides slower than one step of friction takes away
		// 200 steps of 16 ms give the ball 3.2 seconds to stop.
		for (int t = 0; t < 200 && table.matchState.phase == 2; t++) table.update(16);
		assertEquals(1, table.matchState.phase);
	}

	@Test
	public void clockRunsOutWhileAiming() {
		// With 50 ms left and a 100 ms step, the clock stops at 0, elapsed counts only the 50 ms
		// that remained, and the game ends.
		table.matchState.timeLeft = 50;
		table.update(100);
		assertEquals(4, table.matchState.phase);
		assertEquals(0, table.matchState.timeLeft);
		assertEquals(50, table.matchState.elapsed);
		assertFalse(table.matchState.playable);
	}

	@Test
	public void ballOnGlEs2SetsItsUniformsInItsOwnProgram() {
		List<String> calls = new ArrayList<>();
		// The proxy records every GL call by name and first argument; getVersion returns 0x20000
		// and any int result is 7, so each program and uniform location the ball gets is 7.
		GL2Context gl = (GL2Context) Proxy.newProxyInstance(GL2Context.class.getClassLoader(),
				new Class<?>[] { GL2Context.class }, (proxy, method, args) -> {
					calls.add(method.getName() + (args == null ? "" : " " + args[0]));
					return method.getName().equals("getVersion") ? (Object) 0x20000 : method.getReturnType() == int.class ? (Object) 7 : null;
				});
		// Both statics point at the proxy, so shader and resource calls pass through it.
		GlContext.gl20 = gl;
		ResourceManager.gl = gl;
		table.balls[1].draw(gl, new BallSnapshot());
		// The uniform must be set only after its program has been made current with glUseProgram.
		int use = calls.indexOf("glUseProgram 7");
		assertTrue(calls.toString(), use >= 0 && use < calls.indexOf("glUniform4f 7"));
	}
}
