package com.bribenix.pool.ai;

import android.util.Log;

import com.bribenix.pool.ball.Ball;
import com.bribenix.pool.ball.GameState;
import com.privalor.basket.math.MathUtil;

/**
 * Shot planning for the AI on a fixed table whose cushions run from x -1225 to 1217 and y -605 to
 * 625; the literal bounds below must stay in step with railSegments and pockets.
 */
public class ShotPlanner2 extends PoolTable {

  public static int humanPlayers = 2;

  /** Cushion segments of the table: x1, y1, x2, y2 per segment. */
  private static float[] railSegments = {-1225.0f, -605.0f, -1225.0f, 625.0f, -1225.0f, -605.0f, 1217.0f, -605.0f,
      1217.0f, -605.0f, 1217.0f, 625.0f, -1225.0f, 625.0f, 1217.0f, 625.0f};
  /** Pocket positions: x, y per pocket. */
  static final float[] pockets = {-1225.0f, -605.0f, -1225.0f, 625.0f, 0.0f, -605.0f, 0.0f, 625.0f, 1217.0f, -605.0f,
      1217.0f, 625.0f};

  float aimAngle;
  float power;
  float endX;
  float endY;
  float cutAngle;
  private int blockingBall;

  /**
   * Distance along the unit ray (dx, dy) until it touches a circle of radius r centred at (ox, oy),
   * or -1 if it does not.
   */
  private static float rayCircleDistance(float dx, float dy, float ox, float oy, float r) {
    // a is the projection of the circle centre onto the ray; a negative value means the circle
    // lies behind the start, so no hit is reported.
    float a = ox * dx + oy * dy;
    if (a < 0) return -1;
    float b = dx * dx + dy * dy;
    float c = ox * ox + oy * oy - r * r;
    // Quadratic discriminant for |t*d - o| = r, written with the 4 factors kept; with a unit ray b
    // is 1, so the result reduces to a - sqrt(a*a - c).
    float discriminant = a * a * 4 - b * c * 4;
    if (discriminant < 0) return -1;
    // Smaller root, the first contact; it is negative when the start point is already inside the
    // circle, and callers keep only positive distances.
    return (a * 2 - MathUtil.sqrt(discriminant)) / (b * 2);
  }

  protected static void markLoss(GameState rs) {
    Log.d("Pool", "Player " + rs.currentPlayer + " losed.");
    rs.phase = 4;
    rs.winner = 1 - rs.currentPlayer;
  }

  protected static void markWin(GameState rs) {
    Log.d("Pool", "Player " + rs.currentPlayer + " win.");
    rs.phase = 4;
    rs.winner = rs.currentPlayer;
  }

  protected static void switchPlayer(GameState rs) {
    rs.currentPlayer = 1 - rs.currentPlayer;
  }

  /**
   * Checks the line from ball ballNo to (tx, ty); len must be the true distance, since it both
   * normalises the direction and bounds the hit test. The cue ball is never tested as an obstacle.
   */
  private static boolean isPathClear(Ball[] balls, float tx, float ty, int ballNo, float len) {
    float bdx = tx - balls[ballNo].x;
    float bdy = ty - balls[ballNo].y;
    float nx = bdx / len;
    float ny = bdy / len;
    float diameter = balls[0].radius * 2;
    for (int i = 1; i < balls.length; i++) {
      if (i == ballNo || !balls[i].active) continue;
      // Using the diameter as radius treats every ball as a point against a doubled circle, so any
      // overlap of two moving and resting balls counts as a block.
      float dist = rayCircleDistance(nx, ny, balls[i].x - balls[ballNo].x, balls[i].y - balls[ballNo].y, diameter);
      if (dist > 0 && dist < len) return false;
    }
    return true;
  }

  /**
   * Test if the path from the cue ball to the target position is clear.
   * @param balls
   * @param tx, ty the target position
   * @param targetBallNo
   * @param len distance to the target
   */
  private boolean isCueBallPathClear(Ball[] balls, float tx, float ty, int targetBallNo, float len) {
    float bdx = tx - balls[0].x;
    float bdy = ty - balls[0].y;
    float nx = bdx / len;
    float ny = bdy / len;
    float r = balls[0].radius;
    // A target point closer than one radius to any cushion is rejected, since the cue ball could
    // not reach it.
    if (tx - r < -1225.0f) return false;
    if (tx + r > 1217.0f) return false;
    if (ty - r < -605.0f) return false;
    if (ty + r > 625.0f) return false;
    float diameter = r * 2;
    for (int i = 1; i < balls.length; i++) {
      if (i == targetBallNo || !balls[i].active) continue;
      float dist = rayCircleDistance(nx, ny, balls[i].x - balls[0].x, balls[i].y - balls[0].y, diameter);
      if (dist > 0 && dist < len) {
        // Remembers the first blocking ball so aimAtBall can turn away from it; only this method
        // sets it.
        blockingBall = i;
        return false;
      }
    }
    return true;
  }

  /**
   * Tries one-cushion shots by reflecting the cue ball across each cushion line and keeps the
   * shortest clear path; returns that length, or -1 with aimAngle untouched.
   */
  protected final float findCushionShot(Ball[] balls, int ballNo) {
    float bestDist = 0;
    boolean found = false;
    for (int i = 0; i < 4; i++) {
      // mirror the cue ball on one of the cushions
      float cx = balls[0].x, cy = balls[0].y;
      float mx, my;
      switch (i) {
        // Mirror across x = -1177.85; e.g. cx = 0 gives mx = -2355.7, so the reflection point
        // lands at x = -1177.85, one ball radius inside the cushion.
        case 0: my = cy; mx = -2355.7f - cx; break;
        case 1: my = -1115.7f - cy; mx = cx; break;
        case 2: my = cy; mx = 2339.7f - cx; break;
        case 3: my = 1155.7f - cy; mx = cx; break;
        default: my = cy; mx = cx; break;
      }
      float bdx = balls[ballNo].x - mx;
      float bdy = balls[ballNo].y - my;
      float rx, ry; // reflection point
      switch (i) {
        // The reflection point is halfway between the cue ball and its mirror on the cushion axis;
        // bdx is zero when the target is level with the mirror, giving a division by zero.
        case 0: case 2: rx = (cx + mx) / 2f; ry = my + (bdy / bdx) * (rx - mx); break;
        case 1: case 3: ry = (cy + my) / 2f; rx = mx + (bdx / bdy) * (ry - my); break;
        default: ry = 0; rx = 0; break;
      }
      int pi;
      for (pi = 0; pi < pockets.length / 2; pi++) {
        float pdx = pockets[pi * 2] - rx;
        float pdy = pockets[pi * 2 + 1] - ry;
        // Squared distance threshold to a pocket (about 127 units); a bounce this close would
        // likely drop the cue ball.
        if (pdx * pdx + pdy * pdy < 16167.123f) break;
      }
      if (pi < pockets.length / 2) continue; // reflection point too close to a pocket
      float len = MathUtil.sqrt(bdx * bdx + bdy * bdy);
      // len is the mirror-to-target length, not the cue-to-reflection length, so this only bounds
      // the first leg loosely.
      if (!isCueBallPathClear(balls, rx, ry, -1, len)) continue;
      // The cue ball is moved temporarily to its mirror so the shared path test can check the
      // second leg; it must be restored on every path below.
      balls[0].x = mx;
      balls[0].y = my;
      if (isCueBallPathClear(balls, balls[ballNo].x, balls[ballNo].y, ballNo, len) && (!found || len < bestDist)) {
        // angle from reflection point to cue ball
        switch (i) {
          // Flipping the component across the cushion turns the mirror-to-target direction into
          // the cue-to-cushion direction.
          case 0: case 2: bdx = -bdx; break;
          case 1: case 3: bdy = -bdy; break;
        }
        aimAngle = MathUtil.atan2(bdy, bdx);
        found = true;
        bestDist = len;
      }
      balls[0].x = cx;
      balls[0].y = cy;
    }
    return found ? bestDist : -1;
  }

  /**
   * Aims the target ball straight into the given pocket and computes where it comes to rest.
   * @param balls
   * @param targetBall
   * @return the distance from the target ball to the pocket, -1 if blocked
   */
  protected final float aimAtPocket(Ball[] balls, int targetBall, int pocket) {
    // Plans the target ball rolling straight into the pocket, then chooses where the cue ball
    // should stop behind it and the power for that.
    Ball ball = balls[targetBall];
    float px = pockets[pocket * 2];
    float py = pockets[pocket * 2 + 1];
    float bdx = px - ball.x;
    float bdy = py - ball.y;
    float len = MathUtil.sqrt(bdx * bdx + bdy * bdy);
    if (!isPathClear(balls, px, py, targetBall, len)) return -1;
    // Unit vector from the pocket back through the target ball, the direction the cue ball travels
    // after contact.
    float nx = -bdx / len;
    float ny = -bdy / len;
    float diameter = balls[0].radius * 2;
    // find shortest distance to balls
    float shortestDist = -1;
    for (int i = 1; i < balls.length; i++) {
      if (i == targetBall || !balls[i].active) continue;
      float dist = rayCircleDistance(nx, ny, balls[i].x - balls[targetBall].x, balls[i].y - balls[targetBall].y, diameter);
      if (dist > 0 && (shortestDist < 0 || dist < shortestDist)) shortestDist = dist;
    }
    float r = balls[0].radius;
    // find distance to cushion
    for (int i = 0; i < railSegments.length / 4; i++) {
      float ax = railSegments[i * 4];
      float ay = railSegments[i * 4 + 1];
      float bx = railSegments[i * 4 + 2];
      float by = railSegments[i * 4 + 3];
      float dx = bx - ax;
      float dy = by - ay;
      // Cushions are axis aligned with increasing coordinates, so dx + dy equals the segment
      // length.
      float edgeLen = dx + dy;
      dx /= edgeLen;
      dy /= edgeLen;
      // Offsets the cushion line by one radius toward the ball, so t measures where the ball's
      // edge, not its centre, meets the cushion.
      float sx = dy * r, sy = -dx * r;
      if (sx * nx + sy * ny < 0) {
        sx = -sx;
        sy = -sy;
      }
      sx += ball.x;
      sy += ball.y;
      float abx = ax - sx;
      float aby = ay - sy;
      float det = dy * nx - dx * ny;
      float s = abx * dy - aby * dx;
      float t = -1; // distance to the border
      if (Math.abs(det) < 0.001) {
        // paralle, ignore
      } else {
        t = s / det;
        if (t > 0) {
          float pdx = -abx + t * nx;
          float pdy = -aby + t * ny;
          s = pdx * dx + pdy * dy;
          if (!(0 <= s && s <= edgeLen)) {
            t = -1;
          }
        } else {
          t = -1;
        }
      }
      if (t > 0 && (shortestDist < 0 || t < shortestDist)) {
        shortestDist = t;
      }
    }
    // Less than one ball diameter of room behind the target means no stop position, so the shot is
    // dropped.
    if (shortestDist < 2 * r) return -1; // blocked
    // Stops halfway to the nearest obstacle, clamped to between one and five diameters.
    float maxDist = shortestDist * 0.5f;
    if (maxDist > 5 * 2 * r) maxDist = 5 * 2 * r;
    if (maxDist < 2 * r) maxDist = 2 * r;
    endX = ball.x + maxDist * nx; // interpolated position
    endY = ball.y + maxDist * ny;
    aimAngle = MathUtil.atan2(-ny, -nx);
    power = maxDist + len;
    power *= 100;
    // Power grows with the square root of total travel; e.g. 500 units gives sqrt(500*2000) =
    // 1000, and 8000 units hits the 4000 cap.
    power *= 20; // convert velocity^2 = force * distance, for full hit.
    power = MathUtil.sqrt(power);
    if (power > 4000) power = 4000;
    return len;
  }

  /**
   * Calculate the angle from the cue ball to the target ball.
   * If insert, turn the aim step by step until the cue ball path is not blocked by an obstacle ball.
   * @param balls
   * @param targetBall
   * @param insert
   * @return the distance the cue ball travels to the target, -1 if no clear aim is found.
   */
  protected final float aimAtBall(Ball[] balls, int targetBall, boolean insert) {
    float dx = balls[targetBall].x - balls[0].x;
    float dy = balls[targetBall].y - balls[0].y;
    float len = MathUtil.sqrt(dx * dx + dy * dy);
    if (insert) {
      aimAngle = MathUtil.atan2(dy, dx);
      // When the straight line is blocked, the aim is turned 0.1 radian at a time away from the
      // blocker until a clear line still touches the target.
      if (!isCueBallPathClear(balls, balls[targetBall].x, balls[targetBall].y, targetBall, len)) {
        float bdx = balls[blockingBall].x - balls[0].x;
        float bdy = balls[blockingBall].y - balls[0].y;
        float side = bdy * dx - bdx * dy; // >0: blockedBall is on left side
        float da = side > 0 ? -0.1f : 0.1f;
        float d2 = balls[0].radius * 2;
        int i;
        do {
          aimAngle += da;
          float cos = MathUtil.cos(aimAngle);
          float sin = MathUtil.sin(aimAngle);
          len = rayCircleDistance(cos, sin, balls[targetBall].x - balls[0].x, balls[targetBall].y - balls[0].y, d2);
          // No contact with the target along the new angle means the turn has swung past it, so
          // the search gives up.
          if (len <= 0) return -1;
          for (i = 1; i < balls.length; i++) {
            if (i == targetBall || !balls[i].active) continue;
            float dist = rayCircleDistance(cos, sin, balls[i].x - balls[0].x, balls[i].y - balls[0].y, d2);
            // Unlike the other path tests, a distance of zero also counts as a block here.
            if (dist >= 0 && dist < len) break;
          }
        } while (i != balls.length);
        return len;
      }
    } else {
      aimAngle = MathUtil.atan2(dy, dx);
    }
    return len;
  }

  /**
   * Plans a cut shot: the cue ball must reach the ghost position one combined radius behind the
   * target on the pocket line.
   */
  protected final float planPocketShot(Ball[] balls, int targetBall, int pocket) {
    Ball ball = balls[targetBall];
    float px = pockets[pocket * 2];
    float py = pockets[pocket * 2 + 1];
    float bdx = px - ball.x;
    float bdy = py - ball.y;
    float len = MathUtil.sqrt(bdx * bdx + bdy * bdy);
    if (!isPathClear(balls, px, py, targetBall, len)) return -1;
    float r = ball.radius + balls[0].radius;
    // spos is the cueball position when hit the target ball
    float spx = ball.x - bdx / len * r;
    float spy = ball.y - bdy / len * r;
    float len2 = MathUtil.sqrt((spx - balls[0].x) * (spx - balls[0].x) + (spy - balls[0].y) * (spy - balls[0].y));
    // Cosine between the pocket line and the cue approach; 1 is a full hit, below 0.1 is too thin
    // to use.
    float cutAngle = (bdx * (spx - balls[0].x) + bdy * (spy - balls[0].y)) / len / len2;
    if (cutAngle < 0.1) return -1;
    if (!isCueBallPathClear(balls, spx, spy, targetBall, len2)) return -1;
    len += len2;
    float aa = MathUtil.atan2(spy - balls[0].y, spx - balls[0].x);
    this.cutAngle = cutAngle;
    aimAngle = aa;
    // Dividing by the cosine raises power for thin cuts, since less speed passes to the target;
    // over 4000 is rejected.
    power = MathUtil.sqrt(100 * len * 20 / cutAngle);
    if (power > 4000) return -1;
    return len;
  }

  /**
   * Like planPocketShot, but the cue ball first bounces off one cushion; keeps the shortest
   * workable bounce.
   */
  protected final float planBankedPocketShot(Ball[] balls, int targetBall, int pocket) {
    Ball ball = balls[targetBall];
    float px = pockets[pocket * 2];
    float py = pockets[pocket * 2 + 1];
    float bdx = px - ball.x;
    float bdy = py - ball.y;
    float len = MathUtil.sqrt(bdx * bdx + bdy * bdy);
    if (!isPathClear(balls, px, py, targetBall, len)) return -1;
    float r = ball.radius + balls[0].radius;
    float spx = ball.x - bdx / len * r; // the position to hit the target ball
    float spy = ball.y - bdy / len * r;
    int best = 0;
    float minLen2 = 0;
    for (int i = 0; i < 4; i++) {
      float rx, ry, nx, ny;
      float mx = balls[0].x;
      float my = balls[0].y;
      switch (i) {
        case 0: ry = my; rx = -2355.7f - mx; break;
        case 1: rx = mx; ry = -1115.7f - my; break;
        case 2: ry = my; rx = 2339.7f - mx; break;
        case 3: rx = mx; ry = 1155.7f - my; break;
        default: continue;
      }
      nx = spx - rx;
      ny = spy - ry;
      float cutAngle = (bdx * nx + bdy * ny) / len / MathUtil.sqrt(nx * nx + ny * ny);
      if (cutAngle < 0.1) continue;
      float mrx, mry; // reflection point
      switch (i) {
        case 0: case 2: mrx = (mx + rx) / 2f; mry = ry + (ny / nx) * (mrx - rx); break;
        case 1: case 3: mry = (my + ry) / 2f; mrx = rx + (nx / ny) * (mry - ry); break;
        default: continue;
      }
      int pi;
      for (pi = 0; pi < pockets.length / 2; pi++) {
        float pdx = pockets[pi * 2] - mrx;
        float pdy = pockets[pi * 2 + 1] - mry;
        if (pdx * pdx + pdy * pdy < 16167.123f) break;
      }
      if (pi < pockets.length / 2) continue; // reflection point too close to a pocket
      float ml2 = MathUtil.sqrt(nx * nx + ny * ny);
      if (!isCueBallPathClear(balls, mrx, mry, -1, ml2)) continue;
      balls[0].x = rx;
      balls[0].y = ry;
      if (!isCueBallPathClear(balls, spx, spy, targetBall, ml2)) {
        balls[0].x = mx;
        balls[0].y = my;
        continue;
      }
      balls[0].x = mx;
      balls[0].y = my;
      ml2 += len;
      // angle from reflection point to cue ball
      switch (i) {
        case 0: case 2: nx = -nx; break;
        case 1: case 3: ny = -ny; break;
      }
      float aa = MathUtil.atan2(ny, nx);
      // Uses factor 30 instead of 20 to cover the energy lost at the cushion.
      float power = MathUtil.sqrt(ml2 * 100 * 30 / cutAngle);
      if (power > 4000) continue;
      if (best == 0 || ml2 < minLen2) {
        best = i + 1;
        minLen2 = ml2;
        aimAngle = aa;
        this.power = power;
        this.cutAngle = cutAngle;
      }
    }
    return best == 0 ? -1 : minLen2;
  }

  @Override
  public final int controllerOf(int player) {
    // Players below humanPlayers are people (0), the others the computer (1).
    return player < humanPlayers ? 0 : 1;
  }

  @Override
  public final void onShot(GameState rs) {
    rs.phase = 2;
  }

  protected boolean isOpenTable(GameState gs) {
    return false;
  }

  @Override
  public final int getPlayerCount() {
    return 2;
  }

  @Override
  public final com.bribenix.pool.ball.Stepper getPlanner() {
    return strategy;
  }
  private com.bribenix.pool.ball.Stepper strategy = new ShotPlanner(this);
}
