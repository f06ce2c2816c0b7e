package com.bribenix.pool.ai;

import com.bribenix.pool.ball.GameState;

/**
 * Per-shot rule state for PoolRules; ballCounts and scores are sized by getPlayerCount() in
 * PoolRules.getState.
 */
public final class ShotState extends GameState {
    public int[] ballCounts;
    public int firstContact;
    public boolean foul;
    public boolean ballPotted;
    private PoolRules owner;
    public int phase;
    public int hitCount;
    public int pocketCount;

    public ShotState(PoolRules owner) {
        this.owner = owner;
    }
}
