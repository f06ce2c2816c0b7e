package com.bribenix.pool.ball;

public interface Stepper {
    /**
     * The computer player: planShot finds the angle and power of a shot, planPlacement also the spot
     * for a cue ball in hand.
     */
    float getAngle();
    void planShot(GameState state, Ball[] balls);
    float getPower();
    void planPlacement(GameState state, Ball[] balls);
    float getSpotX();
    float getSpotY();
}
