package com.bribenix.pool.ball;

/**
 * State of one game, filled by the rules' initState and read by the table and the scene.
 */
public class GameState {
    /** 1 aiming, 2 balls rolling, 3 cue ball in hand, 4 game over. */
    public int phase;
    public int currentPlayer;
    public int winner;
    public int[] scores;
    /** The clock runs. */
    public boolean playable;
    /** Milliseconds left on the clock. */
    public int timeLeft;
    /** The player who just fouled or lost, else -1. */
    public int pendingTurn;
    public int elapsed;
    public int totalElapsed;
    public int chain;
    public int shotPots;
    public int round;
    public int misses;
    public int fouls;
    public int calledBall;
    public int score;
    public int shots;
    public int shotCount;
    public int foulCount;
    public int pendingPoints;
}
