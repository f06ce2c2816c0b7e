package com.bribenix.pool.ai;

import android.util.Log;

import com.bribenix.pool.ball.Ball;
import com.bribenix.pool.ball.GameState;
import com.bribenix.pool.ball.Stepper;

/**
 * Plans the computer's shots through the Stepper interface: the aim angle and power of a shot, and
 * for a cue ball in hand the spot to put it on.
 */
final class ShotPlanner implements Stepper {
	private ShotPlanner2 rules;
	private float angle;
	private float power;
	private boolean quiet;
	private float bestScore;
	private float hitDistance;
	private int bestLevel;
	private int action;
	private float aimX, aimY;
	private int targetBall;

	ShotPlanner(ShotPlanner2 rules)
	{
		this.rules = rules;
		quiet = false;
	}
	
    private void jitterShot()
	{
		// Adds a random turn in [-0.5, 0.5) and raises power by 40%, capped at 4000.
		angle += ShotPlanner2.random.nextFloat() * 1 - 0.5f;
		power *= 1.4f;
		if(power > 4000) {power=4000;}
	}
	
	@Override
	public final float getAngle() {
		return angle;
	}
	
	@Override
	public final void planShot(GameState state, Ball[] ballset) {
		Log.d("Basket","Thinking for shoot");
		// Default power; a found shot overwrites it with rules.power.
		power = 4000.0f;
		boolean hasShot = false;
		float shotScore = 0.0f;
		int t = 0;
		int pocket = 0;
		for(int i = 1; i < ballset.length; i++)
			if(ballset[i].active && rules.isLegalTarget(state,ballset,i))
				for(int j = 0; j < rules.pockets.length/2; j++) {					
						float score = rules.planPocketShot(ballset, i, j);
						// Among direct pots, the highest rules.cutAngle wins, not the lowest
						// score; bestScore is a field, so it carries over between calls.
						if(score>=0 && ((!hasShot)||((rules.cutAngle>bestScore)))) {
							power = rules.power;
							angle = rules.aimAngle;
							bestScore = rules.cutAngle;
							shotScore = score;
							hasShot = true;
							t = i;
							pocket = j;
						}
					
				}
		
			// action codes: 3 direct pot, 2 banked pot, 1 hit a ball, 0 any contact, -1 give up.
			if(hasShot) {
				this.action = 3;
				targetBall = t;
				if(!quiet)
					Log.d("Pool","Try potting ball "+t+"into hole"+pocket);
				if(rules.level == 0) jitterShot();
				return;
			}
			else {				
				// During free-ball search bestLevel holds the best action so far; once a direct
				// pot is known, a lesser result from this spot is dropped with action -1.
				if(bestLevel >= 3) {this.action = -1; return; }
			}
			// Banked pots are only tried at search depth 2 or more.
			if(rules.level >= 2) {
			for(int i = 1; i < ballset.length; i++)
				if(ballset[i].active && rules.isLegalTarget(state,ballset,i))
					for(int j = 0; j < rules.pockets.length/2; j++) {					
							float score = rules.planBankedPocketShot(ballset, i, j);
							if(score>=0 && ((!hasShot)||(rules.cutAngle>bestScore))) {
								power = rules.power;
								angle = rules.aimAngle;
								bestScore = rules.cutAngle;
								shotScore = score;
								hasShot = true;
								t = i;
								pocket = j;
							}
						
					}
			
				if(hasShot) {
					this.action = 2;
					targetBall = t;
					if(rules.level == 0) jitterShot();
					if(!quiet)
						Log.d("Pool","Try potting ball "+t+"into hole"+pocket+" by hit block once.");
					return;
				}
			}

			if(bestLevel >= 2) { this.action = -1; return; }
			
				for(int i = 1; i < ballset.length; i++)
					if(ballset[i].active && rules.isLegalTarget(state,ballset,i)) {
						float score = rules.aimAtBall(ballset, i, true);
						// For plain hits the smallest positive score wins; it is kept as
						// hitDistance for comparing cue spots.
						if(score > 0 && ((!hasShot) || (score < shotScore))) {
							shotScore = score;
							angle = rules.aimAngle;
							hasShot = true;
							t = i;
						}
					}
			if(hasShot) {

				this.action = 1;
				hitDistance = shotScore;
				targetBall = t;
				if(rules.level == 0) jitterShot();
				if(!quiet)
					Log.d("Pool","Try hitting ball "+t+" directly");
				
				return;
			}
			
			// Cushion-first hits also need search depth 2 or more.
			if(rules.level >= 2) 	for(int i = 1; i < ballset.length; i++)
			{
				if(ballset[i].active && rules.isLegalTarget(state,ballset,i)) {
					float score = rules.findCushionShot(ballset, i);
					if(score > 0 && ((!hasShot) || (score < shotScore))) {
						shotScore = score;
						angle = rules.aimAngle;
						hasShot = true;
						t = i;
					}
				}
			}
			if(hasShot) {				
				this.action = 1;
				hitDistance = shotScore;
				targetBall = t;
				if(rules.level == 0) jitterShot();
				if(!quiet)
					Log.d("Pool","Try hitting ball "+t+" by hit block once.");				
				return;
			}
			if(bestLevel > 0) {this.action = -1; return; }
			else
			{
				this.action = 0;
			}
			
			// Nothing better found: just hit any reachable ball
			for(int i = 1; i < ballset.length; i++)
			    if(ballset[i].active && rules.isLegalTarget(state,ballset,i)) {
				// The last pass calls aimAtBall with false instead of true, after action is set to
				// 0.
				float score = rules.aimAtBall(ballset, i, false);
				if(score > 0 && ((!hasShot) || (score < shotScore))) {
					shotScore = score;
					angle = rules.aimAngle;
					t = i;
					hasShot = true;
				}
			    }

		
		if(hasShot) {
			Log.d("Pool", "Try hitting ball "+t);
		} else {
			this.action = -1;
			// With no target at all, the angle is a uniform random value in [0, 360).
			angle = ShotPlanner2.random.nextFloat()*360.0f; 
			Log.d("Pool", "No available target, Random click");
		}
	}
	
	@Override
	public final float getPower() {
		return power;
	}
	
	@Override
	public final void planPlacement(GameState state, Ball[] ballset) {
		Log.d("Basket","Thinking for freeball");
		
		// aim at best pot if there is
		boolean hasShot = false;
		int t = 0;
		float bestShotScore = 0.0f;
		power = 4000.0f;
		// On an open table, first look for a pot from the current cue position; if one exists,
		// aimX/aimY hold rules.endX/endY rather than a cue spot.
		if(rules.isOpenTable(state)) {
			hasShot = false;
			for(int i = 1; i < ballset.length; i++)
				if(ballset[i].active && rules.isLegalTarget(state, ballset, i))
					for(int k = 0; k < rules.pockets.length/2; k++)
					{
						float curShotScore = rules.aimAtPocket(ballset, i, k);
						if(curShotScore >= 0 && (!hasShot || curShotScore < bestShotScore)) {
							power = rules.power;
							angle = rules.aimAngle;
							aimX = rules.endX;
							aimY = rules.endY;
							hasShot = true;
							bestShotScore = curShotScore;
							t = i;
						}
					}
			if(hasShot)
			{
				Log.d("Pool","Try potting ball "+t);
				return;
			}
		}

		// Aim at best position
		int tries = 0;
		// From here the cue ball is moved to random spots and planShot is reused to score each
		// spot; below every action, so the first free spot is taken even when it finds no target.
		bestLevel = -2;
		float originX = ballset[0].x;
		float originY = ballset[0].y;
		float domainX = 2332.0f;
		// Spot x spans [-1170, 1162) on a full table but [-1170, -625) on an open one; y spans
		// [-550, 570).
		if(rules.isOpenTable(state)) domainX = 545.0f;
		// Stops per-spot logging during the search.
		quiet = true;
		float bestCut = 0;
		float maAngle = 0, maPower = 0;
		// stop after 30 free cue spots in a row that bring no better shot
		while (tries < 30)
		{
			float spotX = ShotPlanner2.random.nextFloat() * domainX - 1170.0f;
			float spotY = ShotPlanner2.random.nextFloat() * 1120.0f - 550.0f;
			// Occupied spots are skipped without counting toward tries.
			if(!rules.isSpotFree(ballset, 0, spotX, spotY)) {
				continue;
			}
			
			ballset[0].x = spotX;
			ballset[0].y = spotY;

			planShot(state, ballset);
			
			boolean acceptShot = false;
			// A higher action level always wins; equal levels compare cutAngle for banked pots or
			// hit distance for plain hits.
			if(action > bestLevel) {
				acceptShot = true;
			}
			else if(action == bestLevel) {
				if(action == 2 && bestScore > bestCut)
					acceptShot = true;
				else if(action == 1 && hitDistance < bestShotScore)
					acceptShot = true;	
					
			}	
			
			
			if(acceptShot)
			{
				bestLevel = action;
				bestCut = bestScore;
				bestShotScore = hitDistance;
				maPower = power;
				maAngle = angle;
				t = targetBall;
				aimX = spotX;
				aimY = spotY;
				Log.d("Pool","angle="+angle);
				// Any improvement resets the counter, so the search ends only after 30 fruitless
				// spots in a row.
				tries = 0; continue;
			}
			tries++;
		}
		// Power is raised by 25% over the best spot's value.
		this.power = maPower*1.25f;
		angle = maAngle;
		quiet = false;		
		// The cue ball is put back; only aimX/aimY report the chosen spot.
		ballset[0].x = originX;
		ballset[0].y = originY;
		Log.d("Pool","Freeball got level "+bestLevel);
		if(bestLevel == 1)
			Log.d("Pool","Try hitting ball "+t);
		else if(bestLevel >= 2)
		{
			Log.d("Pool","Try potting ball "+t);
		}
		// Reset so later planShot calls are not cut short by the search level.
		bestLevel = -1;
	}

	@Override
	public final float getSpotX() {
		return aimX;
	}

	@Override
	public final float getSpotY() {
		return aimY;
	}
}
