/*
 * Runs a one-player timed pool mode on the shared GameState. initState resets the state, and
 * onShot sets phase 2 while balls move. onBallsStopped then disables balls outside the table
 * bounds and returns to phase 1, or moves to phase 3 or 4. Each object-ball pot adds chain-scaled
 * points and extra time. rerack advances the round, which raises the point multiplier in
 * addPottingPoints and picks the time-award column.
 */
package com.bribenix.pool.ai;

import com.bribenix.pool.ball.Ball;
import com.bribenix.pool.ball.GameState;

public class BasketRules extends PoolTable {
   /**
    * Seconds per whole rack: the row is the level and the column is the round, spread evenly
    * across the object balls.
    */
   private static int[][] timeLimits =
       {
         { 8 * 60, 3 * 60, 2 * 60, 1 * 90, 1 * 60, 30 },
         { 4 * 60, 3 * 60, 2 * 60, 1 * 90, 1 * 60, 30},
         { 3 * 60, 1 * 90, 1 * 60, 45, 30, 15},
       };
	@Override
	public final void initState(GameState state) {
		state.phase = 1;
		state.currentPlayer = 0;
		state.fouls = 0;
		state.calledBall = -1;
		state.chain = 0;
		state.scores = new int[1];
		state.playable = !untimed;
		state.timeLeft = 1 * 120 * 1000;
		state.misses = 0;
		state.elapsed = 0;
		state.chain = 0;
		state.shotPots = 0;
		state.round = 0;
	}
	public static int popBonusTier(GameState state)
	{
		int count = state.elapsed;
		state.elapsed = 0;
		// Above 300000 gives tier 2, above 180000 gives tier 1, otherwise tier 0; elapsed is
		// cleared, so each call measures only since the last one.
		return count > 300000 ? 2 : (count > 180000 ? 1 : 0);
	}
	public final void addPottingPoints(GameState state, int tier)
	{
		int frame = 0;
		switch(tier)
		{
		case 0:
			frame = 20*100;
			break;
		case 1:
			frame = 10*100;
			break;
		case 2:
			frame = 5*100;
			break;
	    }
		// For example, tier 1 in round 2 at level 1 gives 1000<<2<<1 = 8000 points.
		state.scores[0] += (frame << state.round) << level;
	}
	@Override
	public final void placeBall(GameState state, Ball ball) {
		// These clamps use the same bounds that onBallsStopped uses to disable balls, so a placed
		// ball stays active.
		if (ball.x < -525 - 700)
			ball.x = -525 - 700;
		if (ball.x > 525 + 692)
			ball.x = 525 + 692;
		if (ball.y < -25 - 580)
			ball.y = -25 - 580;
		if (ball.y > 25 + 600)
			ball.y = 25 + 600;
	}

	@Override
	public final void onBallsStopped(GameState state, Ball[] ballset) {
		for (int p = 0; p < ballset.length; p++) {
			if (ballset[p].x < -525 - 700 || ballset[p].x > 525 + 692 || ballset[p].y < -25 - 580
					|| ballset[p].y > 25 + 600) {
				ballset[p].active = false;
				ballset[p].setEnabled(false);
			}
		}
		state.phase = 1;
		if (!ballset[0].active) {
			if (untimed)
				state.phase = 3;
			placeCueBall(ballset, 0, -700 + -5, untimed);
		}
		if (state.timeLeft <= 0)
			state.phase = 4; // time-out
		state.playable = !untimed;
		// Breaking the chain here means the bonus counts only pots made in consecutive shots.
		if (state.shotPots == 0) {
		    state.chain = 0; // chain breaks when nothing was potted
		}
		state.shotPots = 0;
	}
	@Override
	public final boolean ballPocketed(GameState state, int p, Ball[] ballset) {
		if (p != 0) {
			// At level 0 the third pot in a row (chain 2) scores 160; the cue ball scores nothing.
			state.scores[0] += ((state.chain * 30 + 100) << level);
			state.chain++;
			state.shotPots++;
			 // Past the last column no time is added; at level 0 round 0 with 16 balls, each pot
			 // adds 480*1000/15 = 32000.
			 if (state.round < timeLimits[level].length)
			    state.timeLeft += timeLimits[level][state.round] * 1000 / (ballset.length - 1);
		}
		return false;
	}
	@Override
	public final int controllerOf(int player) {
		return 0;
	}
	@Override
	public final void onShot(GameState state) {
		state.phase = 2;
		state.playable = !untimed;		
	}
	@Override
	public final void rerack(GameState state, Ball[] ballset)
	{
		setBalls(ballset);
		state.round ++;
	}
	@Override
	public final void onTimeUp(GameState state)
	{
		// A time-up during a moving shot leaves the phase alone; onBallsStopped sets phase 4 once
		// timeLeft is spent.
		if(state.phase != 2)
			state.phase = 4;
		state.playable = false;
	}
	@Override
	public final int getPlayerCount() {
		return 1;
	}
	@Override
	public final GameState getState() {
		GameState state = new GameState();
		state.scores = new int[1];
		return state;
	}
}
