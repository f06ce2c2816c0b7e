/*
 * Judges shots for a ten-ball rack in which ball 0 is the cue ball and pocketing ball 9 ends the
 * game. While balls move, onContact records the cue ball's first contact, and ballPocketed and
 * onCushionHit count events in ShotState. onBallsStopped then rules on the shot, re-spots balls,
 * passes the turn and clears those fields. Every callback casts its state to ShotState, so the
 * state must come from getState.
 */
package com.bribenix.pool.ai;

import android.util.Log;

import com.bribenix.pool.ball.Ball;
import com.bribenix.pool.ball.GameState;

import java.util.Arrays;

public final class PoolRules extends ShotPlanner2 {
    @Override
    public final void initState(GameState state) {
        state.phase = 3;
        state.score = 0;
        // When humanPlayers is 1 the break player is random; otherwise player 0 breaks.
        state.currentPlayer = this.humanPlayers == 1 ? random.nextInt(2) : 0;
        state.winner = -1;
        state.shots = 0;
        Arrays.fill(state.scores, 0);
        state.playable = false;
        state.shotCount = 0;
        state.foulCount = 0;
        state.shots = 0;
        state.pendingPoints = 0;
        state.timeLeft = 0;
        state.pendingTurn = -1;
        ShotState shotState = (ShotState) state;
        shotState.foul = false;
        shotState.firstContact = -1;
        shotState.hitCount = 0;
        shotState.pocketCount = 0;
        shotState.ballPotted = false;
        // This writes ShotState's own phase, which hides GameState.phase; the static type of the
        // reference picks the field, so state.phase and ss.phase hold different values.
        shotState.phase = 0;
        Arrays.fill(shotState.ballCounts, 0);
    }

    @Override
    public final void onContact(GameState state, int first, int second, Ball[] balls) {
        if (first == 0 || second == 0) {
            ShotState ss = (ShotState) state;
            int target = first != 0 ? first : second;
            // Only the first cue-ball contact counts, until onBallsStopped resets firstContact to
            // -1.
            if (ss.firstContact > 0) {
                return;
            }
            ss.firstContact = target;
            // A first hit on any ball other than the lowest-numbered one still on the table is a
            // foul.
            if (!isLegalTarget(state, balls, target)) {
                ss.foul = true;
            }
        }
    }

    @Override
    public final void placeBall(GameState state, Ball b) {
        // Until the first shot is judged, the ball is kept in x -1225..-612.5, so x = 0 becomes
        // -612.5; later the whole playfield box is allowed.
        if (((ShotState) state).phase == 0) {
            if (b.x < -1225.0f) {
                b.x = -1225.0f;
            }
            if (b.x > -612.5f) {
                b.x = -612.5f;
            }
            if (b.y < -605.0f) {
                b.y = -605.0f;
            }
            if (b.y > 625.0f) {
                b.y = 625.0f;
                return;
            }
            return;
        }
        if (b.x < -1225.0f) {
            b.x = -1225.0f;
        }
        if (b.x > 1217.0f) {
            b.x = 1217.0f;
        }
        if (b.y < -605.0f) {
            b.y = -605.0f;
        }
        if (b.y > 625.0f) {
            b.y = 625.0f;
        }
    }

    @Override
    public final void onBallsStopped(GameState state, Ball[] balls) {
        for (int i = 0; i < balls.length; i++) {
            // Balls outside the playfield box are taken out of play before any active flag below
            // is read.
            if (balls[i].x < -1225.0f || balls[i].x > 1217.0f || balls[i].y < -605.0f || balls[i].y > 625.0f) {
                balls[i].active = false;
                balls[i].setEnabled(false);
            }
        }
        state.phase = 1;
        ShotState ss = (ShotState) state;
        if (ss.phase == 0) {
            // On the break, a shot with no ballPocketed count and fewer than three onCushionHit
            // counts is a foul.
            if (ss.hitCount == 0 && ss.pocketCount < 3) {
                ss.foul = true;
            }
            ss.phase = 1;
        }
        // Ball 9 down ends judging here: with a foul, pendingTurn is set and markLoss is called,
        // otherwise markWin; the per-shot fields are not cleared.
        if (ss.ballPotted) {
            if (ss.foul) {
                state.pendingTurn = state.currentPlayer;
                markLoss(ss);
                return;
            } else {
                markWin(ss);
                return;
            }
        }
        // When ball 9 left the table without counting as potted, it is re-spotted and the shot is
        // judged as usual.
        if (!balls[9].active) {
            placeCueBall(balls, 9, 590.1303f, false);
        }
        if (ss.hitCount == 0 && ss.pocketCount == 0) {
            ss.foul = true;
        }
        if (ss.firstContact == -1) {
            ss.foul = true;
        }
        // ballCounts is each player's run of fouled shots: it goes up by 1 on a foul and back to 0
        // after a legal shot.
        if (ss.foul) {
            state.pendingTurn = state.currentPlayer;
            ss.ballCounts[state.currentPlayer] = ss.ballCounts[state.currentPlayer] + 1;
        } else {
            ss.ballCounts[state.currentPlayer] = 0;
        }
        if (!balls[0].active) {
            ss.foul = true;
            placeCueBall(balls, 0, -705.0f, true);
        }
        // A foul passes the turn and sets GameState.phase to 3; a legal shot with nothing counted
        // by ballPocketed also passes it.
        if (ss.foul) {
            Log.d("Pool", "Player fouled!");
            state.phase = 3;
            switchPlayer(state);
        } else if (ss.hitCount == 0) {
            switchPlayer(state);
        }
        ss.foul = false;
        ss.firstContact = -1;
        ss.hitCount = 0;
        ss.pocketCount = 0;
        ss.ballPotted = false;
    }

    @Override
    public final void setBalls(Ball[] balls) {
        TriangleRack.setupRack(balls);
    }

    @Override
    public final boolean ballPocketed(GameState state, int fromBall, Ball[] ignore) {
        ShotState shotState = (ShotState) state;
        switch (fromBall) {
            // Pocketing the cue ball is a foul and returns false; every other ball adds to
            // hitCount and returns true.
            case 0:
                shotState.foul = true;
                return false;
            case 9:
                shotState.ballPotted = true;
                shotState.hitCount++;
                return true;
            default:
                shotState.hitCount++;
                return true;
        }
    }

    @Override
    public final boolean isLegalTarget(GameState state, Ball[] balls, int target) {
        if (target == 0) {
            return false;
        }
        // With balls 1 and 2 inactive, ball 3 is legal, and ball 4 is not while 3 is active.
        for (int i = 1; i < target; i++) {
            if (balls[i].active) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void rerack(GameState state, Ball[] balls) {
        ShotState ss = (ShotState) state;
        // Scores, the current player and ShotState.phase carry over.
        TriangleRack.setupRack(balls);
        ss.foul = false;
        ss.firstContact = -1;
        ss.ballPotted = false;
        Arrays.fill(ss.ballCounts, 0);
    }

    @Override
    public final void onCushionHit(GameState state) {
        ShotState ss = (ShotState) state;
        ss.pocketCount++;
    }

    @Override
    public final boolean marksTargets(GameState state) {
        return true;
    }

    @Override
    public final int getBallCount() {
        return 10;
    }

    @Override
    protected final boolean isOpenTable(GameState state) {
        return ((ShotState) state).phase == 0;
    }

    @Override
    public final GameState getState() {
        ShotState ss = new ShotState(this);
        // Both arrays are sized by getPlayerCount(), so currentPlayer must be below it.
        ss.scores = new int[getPlayerCount()];
        ss.ballCounts = new int[getPlayerCount()];
        return ss;
    }
}
