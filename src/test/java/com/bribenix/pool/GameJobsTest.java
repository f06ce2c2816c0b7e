package com.bribenix.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bribenix.pool.ball.TableSimulation;
import com.bribenix.pool.scene.GameScene;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.PoolHost;

/** The jobs in a game, played through the host from the main menu: screen pixel = world + (400, 240). */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	private final PoolHost host = new PoolHost();

	@After
	public void stop() throws Exception {
		host.stop();
	}

	/** Starts Main, opens the menu screen at menuX, menuY and the mode at x, y, and taps through ready and go. */
	private void play(float menuX, float menuY, float x, float y) throws Exception {
		host.start();
		host.tap(menuX, menuY);
		host.tap(x, y);
		// The first centre tap passes the ready screen, the second the go.
		host.tap(400, 240);
		host.tap(400, 240);
	}

	/** The table of the game Main shows, to end a game as its rules would. */
	private TableSimulation table() throws Exception {
		// Read by reflection, so the test can change the live match state the game plays.
		Field scene = Main.class.getDeclaredField("gameScene");
		Field table = GameScene.class.getDeclaredField("table");
		scene.setAccessible(true);
		table.setAccessible(true);
		return (TableSimulation) table.get(scene.get(host.main));
	}

	/** The rectangle the last frame drew for the drawable name, or null. */
	private String rect(String name) {
		// The name must be followed by a space, so a name that is only a prefix of another does
		// not match.
		for (String line : host.show().split("\n"))
			if (line.trim().startsWith(name + " "))
				return line.trim();
		return null;
	}

	/** The pockets in table units, as PoolTable places them: pixel = (373, 241) + 0.238 * unit. */
	private static final float[] POCKETS = { 0, -628, -1220, -600, 1220, -600, 0, 650, -1230, 630, 1220, 630 };

	/** The centres of the balls the last frame drew, the cue ball first. */
	private List<float[]> balls() {
		List<float[]> balls = new ArrayList<>();
		// The groups are the x, y, width and height of each ball_shine. [10,20 23x23] gives the
		// centre (21.5, 31.5).
		Matcher m = Pattern.compile("  ball_shine \\[(\\d+),(\\d+) (\\d+)x(\\d+)\\]").matcher(host.show());
		while (m.find())
			balls.add(new float[] { Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2f, Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2f });
		return balls;
	}

	/** Whether no ball but the cue ball and b lies within a ball's width of the path from x, y along dx, dy. */
	private static boolean clear(List<float[]> balls, float[] b, double x, double y, double dx, double dy) {
		// Skips the cue ball. t clamps the nearest point to the ends of the segment.
		for (float[] o : balls.subList(1, balls.size())) {
			double t = Math.max(0, Math.min(1, ((o[0] - x) * dx + (o[1] - y) * dy) / (dx * dx + dy * dy)));
			// 23 px counts as one ball's width on screen here.
			if (o != b && Math.hypot(x + t * dx - o[0], y + t * dy - o[1]) < 23)
				return false;
		}
		return true;
	}

	/** As a player would: aims at the clear pot with the thinnest cut and shortest run the screen shows (else the nearest ball), shoots, and waits for the balls to rest. */
	private void potShot() {
		List<float[]> balls = balls();
		float[] cue = balls.get(0);
		// best starts at 0.75, so only a pot scoring above it replaces the nearest-ball aim.
		double best = 0.75, angle = 0, near = 1e9;
		for (float[] b : balls.subList(1, balls.size()))
			if (Math.hypot(b[0] - cue[0], b[1] - cue[1]) < near) {
				near = Math.hypot(b[0] - cue[0], b[1] - cue[1]);
				angle = Math.atan2(b[1] - cue[1], b[0] - cue[0]);
			}
		for (float[] b : balls.subList(1, balls.size()))
			for (int p = 0; p < POCKETS.length; p += 2) {
				// px, py run from the ball to the pocket. For example, pocket (1220, -600) lies at
				// about pixel (663.4, 98.2).
				double px = 373 + 0.238 * POCKETS[p] - b[0], py = 241 + 0.238 * POCKETS[p + 1] - b[1], d = Math.hypot(px, py);
				// The ghost ball sits 22.5 px behind the ball, opposite the pocket; the cue aims
				// at it.
				double gx = b[0] - px / d * 22.5 - cue[0], gy = b[1] - py / d * 22.5 - cue[1]; // to the ghost ball
				// The cosine between the cue path and the pot line, less d/1000. A straight pot
				// 200 px from its pocket scores 1 - 0.2 = 0.8.
				double score = (gx * px + gy * py) / Math.hypot(gx, gy) / d - d / 1000;
				if (score > best && clear(balls, b, cue[0], cue[1], gx, gy) && clear(balls, b, b[0], b[1], px, py)) {
					best = score;
					angle = Math.atan2(gy, gx);
				}
			}
		// Tapping 15 px from the cue centre along the angle sets the aim.
		host.tap((float) (cue[0] + 15 * Math.cos(angle)), (float) (cue[1] + 15 * Math.sin(angle)));
		host.drag(736, 250, 736, best > 0.75 ? 330 : 420); // else the nearest ball at full power
		host.waitMs(500);
		// aim_pointer returns when the next shot can be aimed. A timeout after 30 s is ignored
		// rather than failing.
		host.waitFor(() -> rect("aim_pointer") != null, 30000);
		host.waitMs(3000);
	}

	@Test
	public void timedEightBallPotsThenTheClockRunsOutWithANewRecordAndReplay() throws Exception {
		play(74, 297, 274, 350);
		assertTrue(host.show().contains("timer_digits \"59\""));
		// Shoots until the score leaves 000000, at most 12 shots.
		for (int shot = 0; shot < 12 && host.show().contains("\"000000\""); shot++)
			potShot();
		assertFalse(host.show().contains("\"000000\""));
		table().matchState.scores[0] += 1000; // a pot just before the clock runs out: the result rolls the score on to it
		// timeLeft is in ms, so the next second of play runs the clock out.
		table().matchState.timeLeft = 1;
		host.waitMs(1000);
		String result = host.show();
		assertTrue(result, result.contains("result_banner") && result.contains("result_burst") && result.contains("timer_digits \"00\""));
		int record = RuntimeEnvironment.getApplication().getSharedPreferences("Highscore", Context.MODE_PRIVATE).getInt("HS0", 0);
		// %06d pads the record to six digits: 1100 shows as 001100.
		assertTrue(result, record >= 1100 && result.contains(String.format("timer_digits \"%06d\"", record)));
		host.tap(368, 240); // Replay
		assertTrue(host.show().contains("ready_banner"));
	}

	@Test
	public void timedNineBallRunsOutWithoutARecordAndMenuReturns() throws Exception {
		play(74, 297, 513, 350);
		// Counting by split: ten shadows, the nine balls and the cue ball.
		assertEquals(10, host.show().split("ball_shadow").length - 1);
		// 121000 ms of game time passes at once, enough for the clock to run out.
		host.skip(121000);
		host.waitMs(1000);
		String result = host.show();
		assertTrue(result, result.contains("result_banner") && !result.contains("result_burst"));
		host.tap(368, 292); // Menu
		assertTrue(host.show().contains("btn_play"));
	}

	@Test
	public void practicePausesResumesAndLeavesWithoutARecord() throws Exception {
		play(74, 297, 274, 210);
		assertTrue(host.show().contains("timer_digits \"--\""));
		host.tap(373, 28); // pause
		assertTrue(host.show().contains("pause_banner"));
		host.tap(368, 280); // play on
		String resumed = host.show();
		assertTrue(resumed, !resumed.contains("pause_banner") && resumed.contains("aim_pointer"));
		host.tap(373, 28);
		host.tap(368, 332); // leave
		assertTrue(host.show().contains("Leave the game?"));
		host.press("Leave");
		assertTrue(host.show().contains("btn_play"));
		// HS0 keeps its default of 0 when no record is written.
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("Highscore", Context.MODE_PRIVATE).getInt("HS0", 0));
	}

	@Test
	public void twoPlayersAimSpinShootFoulAndPlaceTheCueBall() throws Exception {
		play(258, 320, 274, 355);
		String ghost = rect("ball_theory");
		host.drag(500, 450, 540, 450); // the wheel turns the aim
		assertFalse(host.show(), ghost.equals(rect("ball_theory")));
		host.tap(204, 200); // aim up, away from the rack
		String cursor = rect("power_cursor");
		host.tap(372, 454); // open the spin selector
		assertTrue(host.show().contains("power_handle"));
		host.tap(450, 290); // strike low right
		String spun = host.show();
		// The spin tap must close the selector and also move the power cursor.
		assertFalse(cursor + spun, spun.contains("power_handle") || spun.contains(cursor));
		host.drag(736, 250, 736, 290); // power, let go to shoot
		assertTrue(host.waitFor(() -> host.show().contains("toast: Player one fouled."), 20000));
		assertTrue(rect("right_switch") != null && rect("dot_yellow") != null); // player two has the ball in hand
		String ball = rect("ball_0");
		float[] cue = balls().get(0);
		// A drag from the cue ball's centre moves it, in hand, to 250, 300.
		host.drag(cue[0], cue[1], 250, 300);
		String placed = host.show();
		// The ball moved, ball in hand ended and aiming resumed.
		assertFalse(placed, placed.contains(ball) || placed.contains("dot_yellow") || !placed.contains("aim_pointer"));

		table().matchState.winner = 0; // player one wins, then a timed game's result shows no medal of it
		// Phase 4 is the ended game, as RulesTest checks.
		table().matchState.phase = 4;
		host.waitMs(500);
		assertTrue(rect("result_bronze") != null);
		host.tap(368, 292); // Menu
		host.tap(74, 297);
		host.tap(513, 350);
		host.tap(400, 240);
		host.tap(400, 240);
		host.skip(121000);
		host.waitMs(1000);
		assertTrue(rect("result_banner") != null && rect("result_bronze") == null);
	}

	@Test
	public void theComputerTakesItsTurnUntouched() throws Exception {
		play(258, 320, 274, 215); // 8-ball against the computer: either side breaks
		// A long wait, as the computer may take several shots before this state shows.
		assertTrue(host.waitFor(() -> rect("left_switch") != null && (rect("aim_pointer") != null || rect("dot_yellow") != null), 300000));
		if (rect("dot_yellow") != null) { // the computer fouled: the cue ball is placed first
			float[] cue = balls().get(0);
			host.drag(cue[0], cue[1], 250, 300);
		}
		for (int shot = 0; shot < 5 && rect("right_switch") == null; shot++) { // soft shots till one pots nothing
			float[] cue = balls().get(0);
			host.tap(cue[0] + (373 - cue[0]) / 4, cue[1] + (241 - cue[1]) / 4); // toward the middle
			host.drag(736, 250, 736, 290);
			host.waitMs(500);
			host.waitFor(() -> rect("aim_pointer") != null || rect("dot_yellow") != null, 30000);
		}
		assertTrue(rect("right_switch") != null);
		// The layout before the computer's turn; it must differ once the turn is over.
		String[] table = { Arrays.deepToString(balls().toArray()) };
		assertTrue(host.waitFor(() -> rect("left_switch") != null && (rect("aim_pointer") != null || rect("dot_yellow") != null) || host.show().contains("result_"), 120000));
		assertFalse(table[0].equals(Arrays.deepToString(balls().toArray())));
	}

	@Test
	public void hiddenGestureLetsTheComputerPlayItselfToTheResult() throws Exception {
		host.start();
		host.drag(171, 93, 559, 97); // press the title area, let go at the right
		assertTrue(host.show().contains("panel_versus"));
		host.tap(513, 215); // 9-ball
		host.tap(400, 240);
		host.tap(400, 240);
		// Up to 1800 one-second waits, stopping as soon as a result shows.
		for (int second = 0; second < 1800 && !host.show().contains("result_"); second++)
			host.waitMs(1000);
		assertTrue(host.show().contains("result_silver")); // the computer's medal
	}
}
