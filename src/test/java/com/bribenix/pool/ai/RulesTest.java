package com.bribenix.pool.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribenix.pool.ball.Ball;
import com.bribenix.pool.ball.Board;
import com.bribenix.pool.ball.GameState;
import com.bribenix.pool.ball.Stepper;
import com.bribenix.pool.ball.TableSimulation;
import com.privalor.basket.Scene;
import com.privalor.basket.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules of each mode and the computer's aim, called as TableSimulation calls them. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private Board rules;
	private GameState gs;
	private Ball[] balls;

	@Before
	public void setUp() {
		Util.activity = Robolectric.buildActivity(Activity.class).get();
		// These settings are static and outlive a test, so each test sets them again.
		ShotPlanner2.humanPlayers = 2;
		PoolTable.untimed = false;
	}

	private void start(Board board) {
		// Built as the game builds it, so the rules see the same state and balls.
		TableSimulation table = new TableSimulation(new Scene(1));
		table.bind(board);
		table.initialize();
		rules = board;
		gs = table.matchState;
		balls = table.balls;
	}

	/** One shot: the cue ball first touches ball first, the given balls drop, cushions are hit. */
	private void shot(int first, int cushions, int... potted) {
		// The calls follow a shot in order: the stroke, first contact, cushions, pots, then rest.
		rules.onShot(gs);
		// A first of 0 means the cue ball touched nothing.
		if (first > 0) rules.onContact(gs, first, 0, balls);
		for (int i = 0; i < cushions; i++) rules.onCushionHit(gs);
		for (int b : potted) {
			// The ball is taken off the table before the rules hear of the pot.
			balls[b].active = false;
			rules.ballPocketed(gs, b, balls);
		}
		rules.onBallsStopped(gs, balls);
	}

	@Test
	public void eightBallOpenTableGroupsAndFouls() {
		start(new EightBallRules());
		// Phases as these tests use them: 1 aiming, 2 balls moving, 3 cue ball in hand, 4 game
		// over.
		assertEquals(1, gs.phase);
		shot(1, 0, 3); // the break pots a ball: same player, table still open
		assertEquals(0, gs.currentPlayer);
		assertTrue(rules.isLegalTarget(gs, balls, 12) && rules.isLegalTarget(gs, balls, 2));
		shot(12, 0, 12); // first pot after the break gives player 0 the balls 9 to 15
		assertEquals(0, gs.currentPlayer);
		assertTrue(rules.isLegalTarget(gs, balls, 9));
		assertFalse(rules.isLegalTarget(gs, balls, 2));
		shot(2, 2); // opponent's ball first: foul, ball in hand for player 1
		assertEquals(3, gs.phase);
		assertEquals(1, gs.currentPlayer);
		assertEquals(0, gs.pendingTurn);
		assertTrue(rules.isLegalTarget(gs, balls, 2));
		assertFalse(rules.isSpotFree(balls, 0, 0, -540)); // the cue ball may not be put on a pocket
		assertTrue(rules.isSpotFree(balls, 0, -600, 0));
		shot(0, 0); // touching no ball is a foul too
		assertEquals(0, gs.currentPlayer);
		shot(9, 1); // legal, nothing potted: turn passes
		assertEquals(1, gs.phase);
		assertEquals(1, gs.currentPlayer);
		shot(8, 0, 8); // the 8 before the group is cleared loses
		assertEquals(4, gs.phase);
		assertEquals(0, gs.winner);
	}

	@Test
	public void eightBallWinsOnlyAfterGroup() {
		start(new EightBallRules());
		shot(1, 0, 8); // the 8 on the break re-racks
		assertTrue(balls[8].active);
		assertEquals(1, gs.phase);
		shot(1, 0, 9);
		for (int b = 1; b < 15; b++) balls[b].active = b == 8;
		assertFalse(rules.isLegalTarget(gs, balls, 8)); // the 15 is still up
		for (int b = 1; b <= 15; b++) balls[b].active = b != 9;
		shot(1, 0, 1); // player 0 takes 1 to 7
		for (int b = 2; b <= 7; b++) shot(b, 0, b);
		assertEquals(0, gs.currentPlayer);
		shot(8, 0, 8);
		assertEquals(4, gs.phase);
		assertEquals(0, gs.winner);
	}

	@Test
	public void nineBallLowestFirstBreakAndNine() {
		start(new PoolRules());
		assertEquals(3, gs.phase); // the breaker places the cue ball
		shot(1, 2); // a break with no pot and two cushions is a foul
		assertEquals(3, gs.phase);
		assertEquals(1, gs.currentPlayer);
		assertFalse(rules.isLegalTarget(gs, balls, 3));
		shot(1, 0, 2); // lowest ball first and a pot: player 1 goes on
		assertEquals(1, gs.phase);
		assertEquals(1, gs.currentPlayer);
		shot(3, 0, 9); // 9 dropped after hitting 3 while 1 is up: foul, loss
		assertEquals(4, gs.phase);
		assertEquals(0, gs.winner);

		start(new PoolRules());
		shot(1, 3);
		shot(1, 0, 9); // 9 on a legal hit wins
		assertEquals(4, gs.phase);
		assertEquals(1, gs.winner);

		start(new PoolRules());
		balls[9].x = 2000; // the 9 leaves the table on a break that touches nothing: respotted, a foul all the same
		shot(0, 0);
		assertTrue(balls[9].active);
		assertEquals(3, gs.phase);
		assertEquals(1, gs.currentPlayer);
	}

	@Test
	public void timedModeChainTimeAndBonus() {
		TriangleRack rack = new TriangleRack();
		rack.level = 1;
		start(rack);
		assertTrue(gs.playable);
		int time = gs.timeLeft;
		shot(1, 0, 1, 2); // chain: (100 + 130) << level, 240 s of level 1's first round per ball
		// 230 << 1 = 460.
		assertEquals(460, gs.scores[0]);
		assertEquals(2, gs.chain);
		// Integer division: 240000 / 9 = 26666 ms added per potted ball.
		assertEquals(time + 2 * (240000 / 9), gs.timeLeft);
		shot(3, 0);
		// A shot that pots nothing breaks the chain.
		assertEquals(0, gs.chain);
		shot(3, 0, 3);
		// A single pot after the chain reset adds 100 << 1 = 200.
		assertEquals(460 + 200, gs.scores[0]);

		gs.elapsed = 200000;
		// 200000 ms elapsed earns tier 1, and popping resets elapsed to 0.
		assertEquals(1, BasketRules.popBonusTier(gs));
		assertEquals(0, gs.elapsed);
		gs.elapsed = 300001;
		// Just over 300000 ms earns tier 2. A second pop with nothing elapsed gives 0.
		assertEquals(2, BasketRules.popBonusTier(gs));
		assertEquals(0, BasketRules.popBonusTier(gs));
		gs.round = 1;
		rack.addPottingPoints(gs, 0);
		// Round 1 adds 8000 to the 660 scored so far.
		assertEquals(660 + 8000, gs.scores[0]);

		rules.onShot(gs);
		rules.onTimeUp(gs); // time runs out while balls roll: game ends when they stop
		assertEquals(2, gs.phase);
		assertFalse(gs.playable);
		// With the clock at 0 as the balls stop, the game ends.
		gs.timeLeft = 0;
		rules.onBallsStopped(gs, balls);
		assertEquals(4, gs.phase);
	}

	@Test
	public void computerFindsOpenPot() {
		EightBallRules eight = new EightBallRules();
		eight.level = 1;
		start(eight);
		// Only the cue ball and ball 1 stay on the table.
		for (int i = 2; i < balls.length; i++) balls[i].active = false;
		balls[1].x = 817;
		balls[1].y = 425;
		balls[0].x = 17;
		balls[0].y = 25;
		Stepper ai = eight.getPlanner();
		// Ball 1 lies 800 across and 400 down from the cue ball, and the pocket 400 across and 200
		// down from ball 1. Both ratios are 0.5, and atan(0.5) = 26.565°.
		ai.planShot(gs, balls);
		// straight at the corner pocket (1217, 625), in line with both balls
		assertEquals(26.565f, ai.getAngle(), 0.05f);
		assertTrue(ai.getPower() > 0 && ai.getPower() <= 4000);
	}
}
