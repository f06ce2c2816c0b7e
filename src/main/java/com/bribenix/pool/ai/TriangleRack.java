/*
 * Builds a ten-slot diamond rack once, with the cue at (-705, 0). Each setupRack call shuffles
 * some slots and copies the positions onto the balls. The shuffle works on the static array, so
 * each rack builds on the previous one.
 */
package com.bribenix.pool.ai;

import com.bribenix.pool.ball.Ball;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.math.MathUtil;

import java.util.Random;

public final class TriangleRack extends BasketRules {
    private static float[] rackPositions;
    private static Random random2;

    static {
        float[] positions = new float[20];
        positions[0] = 0.0f;
        positions[1] = 0.0f;
        positions[2] = -200.0f;
        positions[3] = 0.0f;
        positions[4] = 0.0f;
        positions[5] = 200.0f;
        positions[6] = 200.0f;
        positions[7] = 0.0f;
        positions[8] = 0.0f;
        positions[9] = -200.0f;
        positions[10] = -350.0f;
        positions[11] = 0.0f;
        positions[12] = 350.0f;
        positions[13] = 0.0f;
        positions[14] = -500.0f;
        positions[15] = 0.0f;
        positions[16] = 500.0f;
        positions[17] = 0.0f;
        positions[18] = -650.0f;
        positions[19] = 0.0f;
        rackPositions = positions;
        rackPositions[0] = -705.0f;
        rackPositions[1] = 0.0f;
        float xShift = 49.15f * MathUtil.cos(30.0f) * 2.0f;
        float yShift = (-49.15f) * MathUtil.sin(30.0f) * 2.0f;
        int pos = 2;
        int i = 0;
        while (i < 5) {
            int j = 0;
            while (j <= i) {
                // Dropping the ends of row 3 and all but the middle of row 4 leaves 1 + 2 + 3 + 2
                // + 1 = 9 slots, which fill exactly the remaining 18 floats.
                if ((i != 3 || (j != 0 && j != i)) && (i != 4 || j == 2)) {
                    rackPositions[pos] = 505.0f + (i * xShift) + (j * 0.0f);
                    rackPositions[pos + 1] = (i * yShift) + 0.0f + (98.3f * j);
                    pos += 2;
                }
                j++;
            }
            i++;
        }
        // Slot 5 is the middle of row 2, so after this swap slot 9 holds the diamond's centre.
        // setupRack never moves slots 1 and 9, so ball 1 stays in the single-ball first row and
        // ball 9 in the centre.
        swapRackBalls(5, 9);
        random2 = new Random();
    }

    private static void swapRackBalls(int of, int with) {
        float temp = rackPositions[of * 2];
        rackPositions[of * 2] = rackPositions[with * 2];
        rackPositions[with * 2] = temp;
        float temp2 = rackPositions[(of * 2) + 1];
        rackPositions[(of * 2) + 1] = rackPositions[(with * 2) + 1];
        rackPositions[(with * 2) + 1] = temp2;
    }

    public static void setupRack(Ball[] balls) {
        int i = 0;
        for (int slot = 2; slot <= 8; slot++) {
            // index is in 2..slot, which gives a shuffle of slots 2 to 8.
            int index = random2.nextInt(slot - 1) + 2;
            if (slot != index) {
                swapRackBalls(slot, index);
            }
        }
        int n = 0;
        while (n < balls.length && n < rackPositions.length) {
            balls[n].x = rackPositions[i];
            balls[n].y = rackPositions[i + 1];
            balls[n].reset();
            balls[n].active = true;
            balls[n].setEnabled(true);
            n++;
            i += 2;
        }
    }

    @Override
    public final void setBalls(Ball[] balls) {
        setupRack(balls);
    }

    @Override
    public final Texture getTexture(int ball) {
        return ball == 0 ? this.cueSprite : this.ballSprites[ball - 1];
    }

    @Override
    public final int getBallCount() {
        return 10;
    }
}
