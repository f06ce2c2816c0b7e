package com.bribenix.pool.ball;

import com.privalor.basket.graphics.Texture;

/**
 * Game board rules and placement. GameState is passed in, and the Ball arrays are indexed by the
 * int arguments.
 */
public interface Board {
    Texture getBackground();
    Texture getTexture(int id);
    void drawBoard(GameState state);
    void placeAt(GameState state, int x, int y, Ball[] balls);
    void placeBall(GameState state, Ball ball);
    void placeAll(GameState state, Ball[] balls);
    Stepper getPhysics();
    void setVelocities(Velocity[] velocities);
    void setSprites(TexturedQuad[] sprites);
    void setBalls(Ball[] balls);
    /**
     * Tells whether n balls can still be placed.
     */
    boolean canPlace(GameState state, int n, Ball[] balls);
    boolean tryPlaceAt(GameState state, Ball[] balls, int index);
    boolean hitTest(Ball[] balls, int index, float x, float y);
    int countOf(int player);
    Texture getForeground();
    void clearBoard(GameState state);
    void removeBalls(GameState state, Ball[] balls);
    GameState getState();
    Texture getOverlay();
    void fill(GameState state);
    int getWidth();
    void drop(GameState state);
    int getHeight();
    boolean isValid(GameState state);
    int getScore();
    int getFrame();
}
