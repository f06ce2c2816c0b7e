/*
 * Adds motion, spin, a fade-out and a pair of trailing particle emitters to the rendered sphere
 * from BallModel. Each frame, tick fades a deactivated ball to black and then disables it, and
 * keeps the head and tail emitters on the ball's centre while the head emitter runs a
 * shrink-and-brighten cycle. reset returns spin, velocity, tint and the pocket link to their
 * starting values.
 */
package com.bribenix.pool.ball;

import com.privalor.basket.graphics.Texture;
import com.privalor.basket.particle.Emitter;

public final class Ball extends BallModel {
    public int number;
    long fadeTimer;
    public Emitter emitterA;
    public Emitter emitterB;
    public float spinX;
    public float sideSpin;
    public float spinY;
    public float velocityY;
    public float velocityX;
    public TexturedQuad pocket;
    public boolean active = true;
    public Emitter headParticle;
    public Emitter tailParticle;

    public Ball(Texture texture) {
        super(texture);
    }

    @Override
    public final void tick(long elapsed) {
        // A ball that is no longer active but still enabled counts fadeTimer down by the elapsed
        // milliseconds. Once the timer drops below zero the ball is disabled; until then red,
        // green and blue all become fadeTimer/500, so 250 ms left gives a 0.5 grey.
        if (!active && isEnabled()) {
            fadeTimer -= elapsed;
            if (fadeTimer < 0) {
                setEnabled(false);
            } else {
                float f = fadeTimer / 500.0f;
                green = f;
                blue = f;
                red = f;
            }
        }

        if (headParticle != null && tailParticle != null) {
            headParticle.x =
            tailParticle.x = x;
            headParticle.y =
            tailParticle.y = y;
            tailParticle.alpha = 0;
            // Head cycle: while alpha is negative, width shrinks 0.06 per ms until it reaches
            // zero, then resets to four radii with alpha 0. From there it shrinks 0.13 per ms
            // while alpha rises 0.0008 per ms, and once it is at most two radii alpha falls 0.013
            // per tick until it turns negative again.
            if (headParticle.alpha < 0) {
                if (headParticle.width > 0) {
                    headParticle.width =
                    headParticle.height = headParticle.width - elapsed * 0.06f;
                } else {
                    headParticle.width =
                    headParticle.height = radius * 4;
                    headParticle.alpha = 0;
                }
            } else {
                if (headParticle.width <= radius * 2) {
                    headParticle.alpha -= 0.013f;
                } else {
                    headParticle.width =
                    headParticle.height = headParticle.width - elapsed * 0.13f;
                    headParticle.alpha += elapsed * 0.0008f;
                }
            }
        }
    }

    // reset to defaults
    public final void reset() {
        // Leaves position, orientation, active and fadeTimer untouched.
        sideSpin = 0;
        spinY = 0;
        spinX = 0;
        velocityY = 0;
        velocityX = 0;
        red = 1;
        green = 1;
        blue = 1;
        pocket = null;
    }
}
