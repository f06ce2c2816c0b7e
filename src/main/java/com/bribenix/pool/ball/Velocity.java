/*
 * A Vector2 with an added speed value; Board.setCushions takes an array of them.
 */
package com.bribenix.pool.ball;

import com.privalor.basket.sprite.Vector2;

public final class Velocity extends Vector2 {
    public float speed;
}
