package com.bribenix.pool.ball;

public interface Stepper {
    /**
     * Bounds of the area the physics works in, with forces and impulses applied to all balls each
     * step.
     */
    float getMinX();
    void applyForces(GameState state, Ball[] balls);
    float getMinY();
    void applyImpulses(GameState state, Ball[] balls);
    float getMaxX();
    float getMaxY();
}
