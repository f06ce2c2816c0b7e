/*
 * Connects the ball table to one game's rules. The table hands it cushions, pockets and balls
 * through the setters and initState. It then reports contacts, pockets, shots, cushion hits,
 * timeouts and balls coming to rest, and asks it about legal targets, free spots, player control,
 * counts and textures. getPlanner supplies the Stepper that plans computer shots.
 */
package com.bribenix.pool.ball;

import com.privalor.basket.graphics.Texture;

public interface Board {
    Texture getShadowTexture();
    Texture getTexture(int id);
    void initState(GameState state);
    void onContact(GameState state, int first, int second, Ball[] balls);
    void placeBall(GameState state, Ball ball);
    void onBallsStopped(GameState state, Ball[] balls);
    Stepper getPlanner();
    void setCushions(Velocity[] cushions);
    void setPockets(TexturedQuad[] pockets);
    void setBalls(Ball[] balls);
    /**
     * Ball n was pocketed; true when it goes to the current player.
     */
    boolean ballPocketed(GameState state, int n, Ball[] balls);
    boolean isLegalTarget(GameState state, Ball[] balls, int index);
    boolean isSpotFree(Ball[] balls, int index, float x, float y);
    int controllerOf(int player);
    Texture getShineTexture();
    void onShot(GameState state);
    void rerack(GameState state, Ball[] balls);
    GameState getState();
    Texture getRingTexture();
    void onTimeUp(GameState state);
    int getCushionCount();
    void onCushionHit(GameState state);
    int getPocketCount();
    boolean marksTargets(GameState state);
    int getBallCount();
    int getPlayerCount();
}
