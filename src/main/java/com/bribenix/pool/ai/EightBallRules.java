/*
 * Applies eight-ball rules on top of the shot planner. During a shot, onContact, ballPocketed and
 * onCushionHit fill per-shot fields of EightBallState; onBallsStopped then judges those fields and
 * clears them. The camp field starts open (0). A clean break sets it to 1, where any object ball
 * is a target. A later foul-free shot that pots a legal ball sets it to 2 or 3, which fixes which
 * player takes balls 1–7. isLegalTarget reads camp and the balls' active flags, including to
 * decide when the eight ball may be played.
 */
package com.bribenix.pool.ai;

import android.util.Log;

import com.bribenix.pool.ball.Ball;
import com.bribenix.pool.ball.GameState;

import java.util.Arrays;

public final class EightBallRules extends ShotPlanner2 {

  @Override
  public final void initState(GameState gs) {
    gs.phase = 1;
    gs.score = 0;
    // With humanPlayers 1 the starting player is random; otherwise player 0 always breaks.
    gs.currentPlayer = humanPlayers == 1 ? random.nextInt(2) : 0;
    gs.winner = -1;
    gs.shots = 0;
    Arrays.fill(gs.scores, 0);
    gs.playable = false;
    gs.shotCount = 0;
    gs.foulCount = 0;
    gs.shots = 0;
    gs.pendingPoints = 0;
    gs.timeLeft = 0;
    gs.pendingTurn = -1;
    // Requires a state created by getState; the cast fails for any other GameState.
    EightBallState rs = (EightBallState) gs;
    rs.camp = CAMP_OPEN;
    rs.foul = false;
    rs.firstContact = -1;
    rs.firstPotted = -1;
    rs.pottedCount = 0;
    rs.turnCount = 0;
    rs.eightBallPotted = false;
    Arrays.fill(rs.pottedPerPlayer, 0);
  }

  @Override
  public final void onContact(GameState gs, int first, int second, Ball[] balls) {
    // update firstContact if cue ball touches balls.
    if (first != 0 && second != 0) return;
    EightBallState rs = (EightBallState) gs;
    int n = first == 0 ? second : first;
    // firstContact starts at -1, so only the first cue-ball contact of a shot is recorded and
    // judged.
    if (rs.firstContact > 0) return;
    rs.firstContact = n;
    if (!isLegalTarget(gs, balls, n)) rs.foul = true;
  }

  @Override
  public final void placeBall(GameState gs, Ball ball) {
    EightBallState rs = (EightBallState) gs;
    // While the table is open, the cue ball is kept between the left cushion and x -612.5, halfway
    // to the centre pockets at x 0; otherwise anywhere inside the cushions.
    if (rs.camp == CAMP_OPEN) {
      if (ball.x < -1225.0f) ball.x = -1225.0f;
      if (ball.x > -612.5f) ball.x = -612.5f;
      if (ball.y < -605.0f) ball.y = -605.0f;
      if (ball.y > 625.0f) ball.y = 625.0f;
    } else {
      if (ball.x < -1225.0f) ball.x = -1225.0f;
      if (ball.x > 1217.0f) ball.x = 1217.0f;
      if (ball.y < -605.0f) ball.y = -605.0f;
      if (ball.y > 625.0f) ball.y = 625.0f;
    }
  }

  @Override
  public final void onBallsStopped(GameState gs, Ball[] balls) {
    // remove balls that left the table
    for (int i = 0; i < balls.length; i++) {
      if (balls[i].x < -1225.0f || balls[i].x > 1217.0f
          || balls[i].y < -605.0f || balls[i].y > 625.0f) {
        balls[i].active = false;
        balls[i].setEnabled(false);
      }
    }
    gs.phase = 1;
    boolean lastOpenBreak = false;
    EightBallState rs = (EightBallState) gs;
    if (rs.camp == CAMP_OPEN) {
      lastOpenBreak = true;
      // On the break, a shot with no legal pot and fewer than three cushion hits is a foul.
      if (rs.pottedCount == 0 && rs.turnCount < 3) {
        rs.foul = true;
      }
      // Losing the eight ball on the break re-racks and returns early, so the same player breaks
      // again with camp still open.
      if (!balls[8].active) {
        Log.d("Pool", "Ball8 not available, reset balls.");
        RandomRack.setupRandomRack(balls);
        rs.foul = false;
        rs.firstContact = -1;
        rs.firstPotted = -1;
        rs.pottedCount = 0;
        rs.turnCount = 0;
        rs.eightBallPotted = false;
        return;
      }
      if (!rs.foul) {
        // The lastOpenBreak flag stops this same break shot from also assigning groups below.
        rs.camp = 1;
      }
    }
    if (rs.eightBallPotted) {
      // pottedCount includes a legal eight ball, so a count above one means other balls dropped on
      // the same shot, which loses like a foul.
      if (rs.pottedCount > 1 || rs.foul) {
        gs.pendingTurn = gs.currentPlayer;
        markLoss(rs);
      } else {
        markWin(rs);
      }
    } else if (!balls[8].active) {
      // 8 ball is rolled out instead of potted
      gs.pendingTurn = gs.currentPlayer;
      markLoss(rs);
    } else {
      if (!lastOpenBreak && rs.camp == 1 && rs.pottedCount > 0 && !rs.foul) {
        // Example: player 0 pots ball 3 first, giving CAMP_PLAYER1, so player 0 gets balls 1–7;
        // had ball 11 dropped first, 2+3-2 gives CAMP_AI and player 0 gets 9–15.
        int camp = rs.currentPlayer == 0 ? CAMP_PLAYER1 : CAMP_AI;
        Log.d("Pool", "rs.currentPlayer=" + rs.currentPlayer +", rs.firstpot=" + rs.firstPotted);
        if (rs.firstPotted > 8) camp = CAMP_PLAYER1 + CAMP_AI - camp;
        Log.d("Pool", "Camp decided, " + (camp == CAMP_PLAYER1 ? "player" : "ai") + " pot color balls");
        rs.camp = camp;
      }
      // Potting nothing and touching no cushion is a foul.
      if (rs.pottedCount == 0 && rs.turnCount == 0) rs.foul = true;
      if (rs.firstContact == -1) rs.foul = true; // cue ball miss all balls
      // pendingTurn and the consecutive-foul count both use the shooter, before switchPlayer
      // changes currentPlayer.
      if (rs.foul)
      {
        gs.pendingTurn = gs.currentPlayer;
        rs.pottedPerPlayer[gs.currentPlayer]++;
      } else
      {
        rs.pottedPerPlayer[gs.currentPlayer] = 0;
      }
      // A pocketed or off-table cue ball is respotted at x -705 and makes the shot a foul.
      if (!balls[0].active) {
        placeCueBall(balls, 0, -705.0f, true);
        rs.foul = true;
      }
      // Phase 3 follows a foul; a clean shot keeps the turn only if it potted a legal ball.
      if (rs.foul) {
        Log.d("Pool", "Player fouled!");
        gs.phase = 3;
        switchPlayer(rs);
      } else if (rs.pottedCount == 0) {
        switchPlayer(rs);
      }
      // The win and loss branches above skip this reset.
      rs.foul = false;
      rs.firstContact = -1;
      rs.firstPotted = -1;
      rs.pottedCount = 0;
      rs.turnCount = 0;
      rs.eightBallPotted = false;
    }
  }

  @Override
  public final GameState getState() {
    EightBallState gs = new EightBallState(this);
    // getPlayerCount returns 2, so currentPlayer 0 or 1 indexes these arrays.
    gs.scores = new int[getPlayerCount()];
    gs.pottedPerPlayer = new int[getPlayerCount()];
    return gs;
  }

  @Override
  public final void setBalls(Ball[] balls) {
    RandomRack.setupRandomRack(balls);
  }

  @Override protected final boolean isOpenTable(GameState gs) {
    EightBallState rs = (EightBallState) gs;
    return rs.camp == CAMP_OPEN;
  }

  @Override
  public final boolean ballPocketed(GameState gs, int pottedBall, Ball[] balls) {
    // variable pottedBall:  0 for cue ball
    EightBallState rs = (EightBallState) gs;
    boolean wasLegal = false;
    if (pottedBall == 0) {
      rs.foul = true;
    } else {
      // Records the first object ball potted, legal or not; onBallsStopped uses it to choose
      // groups.
      if (rs.firstPotted < 0) rs.firstPotted = pottedBall;
      if (isLegalTarget(gs, balls, pottedBall)) {
        rs.pottedCount++;
        wasLegal = true;
      }
      if (pottedBall == 8) {
        if (!isLegalTarget(gs, balls, 8)) rs.foul = true;
        rs.eightBallPotted = true;
      }
    }
    return wasLegal;
  }


  /**
   * Camp value 1 is used as a literal: the table is opened by a clean break, but groups are not
   * yet chosen.
   */
  private static final int CAMP_OPEN = 0;
  private static final int CAMP_PLAYER1 = 2;
  private static final int CAMP_AI = 3;

  @Override
  public final boolean isLegalTarget(GameState gs, Ball[] balls, int ball) {

    EightBallState rs = (EightBallState) gs;
    int camp;
    switch (rs.camp) {
      case CAMP_OPEN: // before camp decided, any ball but the cue ball counts.
        return ball != 0;
      case 1:
        if (ball == 8) {
          // With groups undecided, the eight ball is legal only when balls 1–7 and 9–15 are all
          // inactive.
          for (int b = 1; b <= 15; b++) {
            if (b == 8) continue;
            if (balls[b].active) return false;
          }
          return true;
        }
        return ball != 0;
      case CAMP_PLAYER1:
        // A result of 1 means the shooter owns balls 1–7, and 0 means balls 9–15.
        camp = gs.currentPlayer == 0 ? 1 : 0;
        break;
      case CAMP_AI:
        camp = gs.currentPlayer == 1 ? 1 : 0;
        break;
      default:
        camp = 0;
    }
    if (ball == 8) {
      // Checks the seven balls of the shooter's group, starting at ball 1 or ball 9.
      int x = camp != 0 ? 1 : 9;
      for (int i = 0; i < 7; i++) {
        if (balls[x + i].active) return false;
      }
      return ball != 0;
    } else {
      return camp != 0 ? (ball > 0 && ball <= 7) : (9 <= ball && ball <= 15);
    }
  }

  @Override
  public final void rerack(GameState gs, Ball[] balls) {
    // Leaves phase, scores and currentPlayer unchanged.
    RandomRack.setupRandomRack(balls);

    EightBallState rs = (EightBallState) gs;
    rs.camp = CAMP_OPEN;
    rs.foul = false;
    rs.firstContact = -1;
    rs.firstPotted = -1;
    rs.pottedCount = 0;
    rs.turnCount = 0;
    rs.eightBallPotted = false;
    Arrays.fill(rs.pottedPerPlayer, 0);
  }

  @Override public final int getBallCount() {
    return 16;
  }

  @Override public final void onCushionHit(GameState gs) {
    EightBallState rs = (EightBallState) gs;
    // turnCount counts cushion hits in the current shot.
    rs.turnCount++;
  }

  @Override public final boolean marksTargets(GameState gs) {
    EightBallState rs = (EightBallState) gs;
    // True only once groups are assigned (camp 2 or 3).
    return rs.camp != CAMP_OPEN && rs.camp != 1;
  }
}
