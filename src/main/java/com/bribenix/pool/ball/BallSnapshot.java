/*
 * Per-frame draw state for one ball: its view matrix, an orientation copy, and four tint floats.
 */
package com.bribenix.pool.ball;

import com.privalor.basket.math.Matrix;
import com.privalor.basket.math.Quaternion;

final class BallSnapshot {
    Matrix matrix = new Matrix();
    float height;
    float offsetY;
    float width;
    float offsetX;
    Quaternion transform = new Quaternion();
}
