/*
 * Supplies the table: the playfield box, ten cushion segments, six pockets, ball textures and a
 * search for a free spot when a ball is put back. The rule callbacks here are empty or return
 * fixed values: a null planner, zero players and balls, and every ball but 0 a legal target. The
 * box x -1225..1217, y -605..625 recurs across the class. isSpotFree keeps a ball 47.15 inside it,
 * and placeCueBall keeps candidate x in -1177.85..1169.85, the same box shrunk by 47.15. Cushion
 * and pocket data live in static arrays shared by every instance.
 */
package com.bribenix.pool.ai;

import android.util.Log;

import com.bribenix.pool.Resources;
import com.bribenix.pool.ball.Ball;
import com.bribenix.pool.ball.Board;
import com.bribenix.pool.ball.GameState;
import com.bribenix.pool.ball.Stepper;
import com.bribenix.pool.ball.TexturedQuad;
import com.bribenix.pool.ball.Velocity;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.math.MathUtil;
import com.kyview.demo.R;

import java.util.Random;

public class PoolTable implements Board {
    public static boolean untimed;
    private static float[] rectCoords;
    /**
     * Six pockets as (x, y, radius) triples; setPockets and isSpotFree read them in steps of three.
     */
    private static float[] pocketCoords = {0.0f, -628.0f, 80.0f, -1220.0f, -600.0f, 70.0f, 1220.0f, -600.0f, 70.0f, 0.0f, 650.0f, 80.0f, -1230.0f, 630.0f, 70.0f, 1220.0f, 630.0f, 70.0f};
    public int level = 0;
    /**
     * Texture for ball 0; getTexture serves ballSprites for every other number.
     */
    Texture cueSprite = Resources.load(R.drawable.ball_0);
    Texture[] ballSprites;
    private Texture backgroundSprite;
    private Texture markerSprite;
    private Texture borderSprite;
    static Random random = new Random();

    static {
        // Ten segments as (x1, y1, x2, y2); setCushions reads entry i from offset i * 4, so
        // getCushionCount() is 40 / 4 = 10.
        float[] coords = new float[40];
        // The first four segments frame the table at x ±1305, y ±665. The other six run along the
        // playfield edges and leave gaps at the corners and around x = 0 on both long sides, where
        // pocketCoords places the pockets.
        coords[0] = -1305.0f;
        coords[1] = -665.0f;
        coords[2] = 1305.0f;
        coords[3] = -665.0f;
        coords[4] = -1305.0f;
        coords[5] = -665.0f;
        coords[6] = -1305.0f;
        coords[7] = 665.0f;
        coords[8] = 1305.0f;
        coords[9] = -665.0f;
        coords[10] = 1305.0f;
        coords[11] = 665.0f;
        coords[12] = -1305.0f;
        coords[13] = 665.0f;
        coords[14] = 1305.0f;
        coords[15] = 665.0f;
        coords[16] = -1225.0f;
        coords[17] = 520.0f;
        coords[18] = -1225.0f;
        coords[19] = -490.0f;
        coords[20] = -1120.0f;
        coords[21] = -605.0f;
        coords[22] = -100.0f;
        coords[23] = -605.0f;
        coords[24] = 100.0f;
        coords[25] = -605.0f;
        coords[26] = 1120.0f;
        coords[27] = -605.0f;
        coords[28] = 1217.0f;
        coords[29] = 520.0f;
        coords[30] = 1217.0f;
        coords[31] = -500.0f;
        coords[32] = -1120.0f;
        coords[33] = 625.0f;
        coords[34] = -100.0f;
        coords[35] = 625.0f;
        coords[36] = 100.0f;
        coords[37] = 625.0f;
        coords[38] = 1120.0f;
        coords[39] = 625.0f;
        rectCoords = coords;
    }

    public PoolTable() {
        // Entry k is the texture for ball k + 1, so getTexture(n) reads ballSprites[n - 1] and
        // covers balls 1 to 15.
        int[] ballTextureIds = {R.drawable.spread_logo, R.drawable.ball_2, R.drawable.ball_3, R.drawable.ball_4, R.drawable.ball_5, R.drawable.ball_6, R.drawable.ball_7, R.drawable.ball_8, R.drawable.ball_9, R.drawable.ball_10, R.drawable.ball_11, R.drawable.ball_12, R.drawable.ball_13, R.drawable.ball_14, R.drawable.ball_15};
        ballSprites = new Texture[ballTextureIds.length];
        for (int i = 0; i < ballSprites.length; i++) {
            ballSprites[i] = Resources.load(ballTextureIds[i]);
        }
        backgroundSprite = Resources.load(R.drawable.ball_shadow);
        markerSprite = Resources.load(R.drawable.ball_shine);
        borderSprite = Resources.load(R.drawable.ball_ring);
    }

    @Override
    public final Texture getShadowTexture() {
        return this.backgroundSprite;
    }

    @Override
    public final Texture getShineTexture() {
        return this.markerSprite;
    }

    @Override
    public GameState getState() {
        return new GameState();
    }

    @Override
    public int getBallCount() {
        return 0;
    }

    @Override
    public void setBalls(Ball[] balls) {
    }

    @Override
    public final Texture getRingTexture() {
        return this.borderSprite;
    }

    @Override
    public Texture getTexture(int ball) {
        // ball must be 0 to 15; a negative value or one above 15 falls outside ballSprites.
        return ball == 0 ? this.cueSprite : this.ballSprites[ball - 1];
    }

    @Override
    public void initState(GameState state) {
    }

    @Override
    public boolean marksTargets(GameState state) {
        return false;
    }

    @Override
    public void onTimeUp(GameState state) {
    }

    @Override
    public int getPlayerCount() {
        return 0;
    }

    @Override
    public void rerack(GameState state, Ball[] balls) {
    }

    @Override
    public final void setCushions(Velocity[] cushions) {
        // cushions must not be longer than 10 entries, or rectCoords is read out of range.
        for (int i = 0; i < cushions.length; i++) {
            cushions[i].setBounds(rectCoords[i * 4], rectCoords[(i * 4) + 1], rectCoords[(i * 4) + 2], rectCoords[(i * 4) + 3]);
            cushions[i].speed = 1200.0f;
        }
    }

    @Override
    public final void setPockets(TexturedQuad[] pockets) {
        // pockets must not be longer than 6 entries; the quad side is twice the pocket radius, e.g.
        // 2 * 80 = 160.
        for (int i = 0; i < pockets.length; i++) {
            pockets[i].setPosition(pocketCoords[i * 3], pocketCoords[(i * 3) + 1]);
            float size = pocketCoords[(i * 3) + 2] * 2.0f;
            pockets[i].setSize(size, size);
        }
    }

    @Override
    public final boolean isSpotFree(Ball[] balls, int ignore, float x, float y) {
        // A spot is rejected first if a ball there would come within 47.15 of any edge of the box;
        // x = 1180 fails because 1180 + 47.15 > 1217.
        if (x - 47.15f < -1225.0f || x + 47.15f > 1217.0f || y - 47.15f < -605.0f || y + 47.15f > 625.0f) {
            return false;
        }
        for (int i = 0; i < balls.length; i++) {
            if (i != ignore && balls[i].active) {
                float dx = balls[i].x - x;
                float dy = balls[i].y - y;
                // 8892.49 is 94.3 squared, twice the 47.15 margin, so squared distances are
                // compared without a square root; ignore skips the ball being placed.
                if ((dx * dx) + (dy * dy) < 8892.49f) {
                    return false;
                }
            }
        }
        for (int pocket = 0; pocket < pocketCoords.length / 3; pocket++) {
            float dx2 = x - pocketCoords[pocket * 3];
            float dy2 = y - pocketCoords[(pocket * 3) + 1];
            // The pocket test adds the placed ball's own radius to the pocket's, so ignore must be
            // a valid index into balls. At (0, -540), pocket 0 at (0, -628, 80) is 88 away and
            // blocks any ball with a radius above 8.
            float reach = balls[ignore].radius + pocketCoords[(pocket * 3) + 2];
            if ((dx2 * dx2) + (dy2 * dy2) < reach * reach) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onContact(GameState state, int first, int second, Ball[] balls) {
    }

    @Override
    public boolean isLegalTarget(GameState state, Ball[] balls, int index) {
        return index != 0;
    }

    @Override
    public void placeBall(GameState state, Ball b) {
    }

    @Override
    public boolean ballPocketed(GameState state, int index, Ball[] balls) {
        return false;
    }

    @Override
    public void onShot(GameState state) {
    }

    @Override
    public void onBallsStopped(GameState state, Ball[] balls) {
    }

    @Override
    public void onCushionHit(GameState state) {
    }

    @Override
    public int controllerOf(int player) {
        return 0;
    }

    @Override
    public Stepper getPlanner() {
        return null;
    }

    @Override
    public final int getCushionCount() {
        return rectCoords.length / 4;
    }

    @Override
    public final int getPocketCount() {
        return pocketCoords.length / 3;
    }

    // Puts the ball at (x, 0); if that spot is taken, moves it along y = 0 to the
    // nearest free spot touching another ball.
    public static void placeCueBall(Ball[] balls, int index, float x, boolean cueskip) {
        Ball ball = balls[index];
        // The ball is reset and re-enabled before any position is chosen; with cueskip true it
        // lands at (x, 0) with no overlap check.
        ball.reset();
        ball.setEnabled(true);
        ball.active = true;
        if (!cueskip) {
            boolean blocked = false;
            for (int i = 0; i < balls.length; i++) {
                if (i != index && balls[i].active) {
                    float dx = balls[i].x - x;
                    float dy = balls[i].y - 0.0f;
                    // Squared distances in this method are compared with 9082.091, a clearance of
                    // about 95.3.
                    if ((dx * dx) + (dy * dy) < 9082.091f) {
                        blocked = true;
                        break;
                    }
                }
            }
            if (!blocked) {
                ball.x = x;
                ball.y = 0.0f;
                return;
            }
            float bestX = x;
            boolean first = true;
            float bestY = 0.0f;
            float bestDist = 0.0f;
            // Each other active ball offers two candidates on y = 0 at exactly that clearance, x =
            // other.x ± sqrt(9082.091 - dy²); a ball farther than the clearance from the line
            // offers none. A ball at (600, 30) gives off ≈ 90.45, so the candidates are 690.45 and
            // 509.55.
            for (int other = 0; other < balls.length; other++) {
                if (other != index && balls[other].active) {
                    float dy2 = balls[other].y - 0.0f;
                    float angle = 9082.091f - (dy2 * dy2);
                    if (!(angle < 0.0f)) {
                        float off = MathUtil.sqrt(angle);
                        ball.x = balls[other].x + off;
                        ball.y = 0.0f;
                        float ddr = Math.abs(ball.x - x);
                        // A candidate is kept only if it lies in -1177.85..1169.85, is strictly
                        // closer to the requested x than the best so far, and is clear of every
                        // third active ball. On a tie the earlier candidate stays: with x = 600
                        // above, the + side 690.45 wins.
                        if (ball.x <= 1169.85f && ball.x >= -1177.85f && (first || ddr < bestDist)) {
                            boolean taken = false;
                            for (int k = 0; k < balls.length; k++) {
                                if (k != index && k != other && balls[k].active) {
                                    float dx2 = balls[k].x - ball.x;
                                    float dy3 = balls[k].y - ball.y;
                                    if ((dx2 * dx2) + (dy3 * dy3) < 9082.091f) {
                                        taken = true;
                                        break;
                                    }
                                }
                            }
                            if (!taken) {
                                Log.d("Pool", "I'm here! ddr = " + ddr);
                                first = false;
                                bestX = ball.x;
                                bestY = ball.y;
                                bestDist = ddr;
                            }
                        }
                        // ball.y is still 0 from the + candidate, so only x changes for the -
                        // candidate.
                        ball.x = balls[other].x - off;
                        float ddr2 = Math.abs(ball.x - x);
                        if (ball.x <= 1169.85f && ball.x >= -1177.85f && (first || ddr2 < bestDist)) {
                            boolean taken2 = false;
                            for (int k = 0; k < balls.length; k++) {
                                if (k != index && k != other && balls[k].active) {
                                    float dx3 = balls[k].x - ball.x;
                                    float dy4 = balls[k].y - ball.y;
                                    if ((dx3 * dx3) + (dy4 * dy4) < 9082.091f) {
                                        taken2 = true;
                                        break;
                                    }
                                }
                            }
                            if (!taken2) {
                                Log.d("Pool", "I'm here! ddr = " + ddr2);
                                first = false;
                                bestX = ball.x;
                                bestY = ball.y;
                                bestDist = ddr2;
                            }
                        }
                    }
                }
            }
            // If no candidate passed, bestX and bestY still hold the requested (x, 0), so the ball
            // ends on the blocked spot.
            ball.x = bestX;
            ball.y = bestY;
            return;
        }
        ball.x = x;
        ball.y = 0.0f;
    }
}
