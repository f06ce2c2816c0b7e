package com.bribenix.pool.ai;

public final class EightBallState extends com.bribenix.pool.ball.GameState {

  /** The camp decided. */
  public int camp;
   /** Mark the player's shot is foul. */
  public boolean foul;
   /** The first contacted ball. */
  public int firstContact;
   /** The first potted ball. */
  public int firstPotted;
  public int pottedCount;
  public int turnCount;
   /** Whether the eight ball was potted in the shot. */
  public boolean eightBallPotted;

  /** Consecutive fouls of each player. */
  public int[] pottedPerPlayer;

  private EightBallRules rules;

  public EightBallState(EightBallRules rules) {
    this.rules = rules;
  }

}
