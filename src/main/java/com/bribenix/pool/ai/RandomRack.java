/*
 * Builds a sixteen-slot layout once in a static array, with the cue at (-705, 0) and fifteen balls
 * in a jittered triangle. Each setupRandomRack call flips and reshuffles that array and copies it
 * onto the balls. The changes persist between calls, so each rack starts from the previous one.
 */
package com.bribenix.pool.ai;

import com.bribenix.pool.ball.Ball;
import com.bribenix.pool.ball.Board;
import com.privalor.basket.math.MathUtil;

public final class RandomRack extends BasketRules implements Board {
    private static float[] rackPositions = {0.0f, 0.0f, -200.0f, 0.0f, 0.0f, 200.0f, 200.0f, 0.0f, 0.0f, -200.0f, -350.0f, 0.0f, 350.0f, 0.0f, -500.0f, 0.0f, 500.0f, 0.0f, -650.0f, 0.0f, 650.0f, 0.0f, -800.0f, 0.0f, 800.0f, 0.0f, -950.0f, 0.0f, 950.0f, 0.0f, -1100.0f, 0.0f, 1100.0f, 0.0f};

    static {
        rackPositions[0] = -705.0f;
        rackPositions[1] = 0.0f;
        float xShift = 49.15f * MathUtil.cos(30.0f) * 2.0f;
        float yShift = (-49.15f) * MathUtil.sin(30.0f) * 2.0f;
        int pos = 2;
        int i = 0;
        while (i < 5) {
            int j = 0;
            while (j <= i) {
                // Even rows are pulled back by the slot's distance from the row's middle, so row 4
                // gets -2, -1, 0, -1, -2; every coordinate also gets jitter in [-0.5, 0.5).
                float pullBack = i % 2 == 0 ? Math.abs(j - (i / 2)) * (-1.0f) : 0.0f;
                rackPositions[pos] = pullBack + (505.0f + (i * xShift) + (j * 0.0f) + (random.nextFloat() * 1.0f) - 0.5f);
                rackPositions[pos + 1] = (i * yShift) + 0.0f + (98.3f * j) + (random.nextFloat() * 1.0f) - 0.5f;
                j++;
                pos += 2;
            }
            i++;
        }
        swapRackBalls(5, 8);
        swapRackBalls(2, 10);
        swapRackBalls(6, 11);
        swapRackBalls(7, 14);
    }

    private static void swapRackBalls(int of, int with) {
        float temp = rackPositions[of * 2];
        rackPositions[of * 2] = rackPositions[with * 2];
        rackPositions[with * 2] = temp;
        float temp2 = rackPositions[(of * 2) + 1];
        rackPositions[(of * 2) + 1] = rackPositions[(with * 2) + 1];
        rackPositions[(with * 2) + 1] = temp2;
    }

    public static void setupRandomRack(Ball[] balls) {
        int i = 0;
        for (int slot = 1; slot <= 15; slot++) {
            int yIndex = (slot * 2) + 1;
            // Negating y in place makes consecutive calls alternate the triangle's orientation,
            // independently of mirrored below.
            rackPositions[yIndex] = -rackPositions[yIndex];
        }
        if (random.nextBoolean()) {
            for (int slot = 1; slot <= 7; slot++) {
                swapRackBalls(slot, slot + 8);
            }
        }
        for (int slot = 1; slot <= 7; slot++) {
            // q is in 1..slot, so slot 1 never moves here; slots 9..15 are shuffled the same way,
            // and slot 8 stays put.
            int q = random.nextInt(slot) + 1;
            if (slot != q) {
                swapRackBalls(slot, q);
            }
            int q2 = random.nextInt(slot) + 1;
            if (slot != q2) {
                swapRackBalls(slot + 8, q2 + 8);
            }
        }
        boolean mirrored = random.nextBoolean();
        int n = 0;
        while (n < balls.length && n < rackPositions.length) {
            balls[n].x = rackPositions[i];
            balls[n].y = rackPositions[i + 1];
            if (mirrored) {
                balls[n].y = -balls[n].y;
            }
            balls[n].reset();
            balls[n].active = true;
            balls[n].setEnabled(true);
            n++;
            i += 2;
        }
    }

    @Override
    public final void setBalls(Ball[] balls) {
        setupRandomRack(balls);
    }

    @Override
    public final int getBallCount() {
        return 16;
    }
}
