/*
 * Runs the pool game on the engine's landscape GameLoop and holds its two scenes: the high-score
 * menu and the game table. The field shown picks the one scene that receives taps, ticks and
 * render-queue visits, and showScene and showMenu switch it. The two racks are created once here
 * and reused for every game. Each surface change records the pixel size and sets the touch scale
 * so that both scenes work in an 800 x 480 world whatever the screen is.
 */
package com.bribenix.pool;

import android.os.Bundle;

import com.bribenix.pool.ai.RandomRack;
import com.bribenix.pool.ai.TriangleRack;
import com.bribenix.pool.ball.Board;
import com.bribenix.pool.scene.GameScene;
import com.privalor.basket.CommandQueue;
import com.privalor.basket.GameActivity;
import com.privalor.basket.GameLoop;
import com.privalor.basket.Scene;
import com.privalor.basket.TouchManager;
import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;

import javax.microedition.khronos.opengles.GL10;

/**
 * The launcher: the menu and the game scene on the engine's GameLoop, in an 800 x 480 world.
 * Taps, updates and drawing go to the scene shown.
 */
public final class Main extends GameActivity {
  /**
   * Pixel width of the drawing surface, written on each surface change.
   */
  public static float screenWidth;

  public static float screenHeight;

  /** The 8-ball rack: modes 101 and 103, records 0 to 2. */
  public RandomRack poolBoardA;

  /** The 9-ball rack: modes 102 and 104, records 3 to 5. */
  public TriangleRack poolBoardB;

  public GameMenuScene highScores;

  private GameScene gameScene;

  private Scene shown;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The loop has to be kept in game, because GameActivity pauses and resumes it only when this
    // field is non-null.
    game = GameLoop.createLandscape(this);
    ScoreSubmitter.create(this);
    poolBoardA = new RandomRack();
    poolBoardB = new TriangleRack();
    highScores = new GameMenuScene(this);
    gameScene = new GameScene(this);
    // The menu is shown first, so the game scene gets no input until showScene is called.
    shown = highScores;
  }

  /**
   * Starts a game on board, with the ready/go intro.
   */
  public void showScene(Board board) {
    // Reset comes before setLevel so the new board starts from cleared scene state; clearing
    // introShown makes the ready/go intro play again.
    gameScene.reset();
    gameScene.setLevel(board);
    gameScene.introShown = false;
    shown = gameScene;
  }

  public void showMenu() {
    shown = highScores;
  }

  @Override
  public void onTap(int pointer) {
    // This is an identity check: any scene other than the menu sends its taps to the game scene.
    if (shown == highScores)
      highScores.handleTouch(pointer);
    else
      gameScene.handleTouch(pointer);
  }

  @Override
  public void onUpdate(long elapsed) {
    shown.update(elapsed);
  }

  @Override
  public void onQueueRender(CommandQueue queue) {
    shown.visit(game, queue);
  }

  @Override
  public void onRender(GL1Context gl) {
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
  }

  @Override
  public void onRender(GL2Context gl) {
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
  }

  @Override
  public void onSurfaceChanged(GL1Context gl, int width, int height) {
    setScreenSize(width, height);
  }

  @Override
  public void onSurfaceChanged(GL2Context gl, int width, int height) {
    setScreenSize(width, height);
  }

  private void setScreenSize(int width, int height) {
    screenWidth = width;
    screenHeight = height;
    // World units per pixel; for example, a 1600-pixel-wide surface gives 0.5.
    TouchManager.scaleX = 800f / width;
    TouchManager.scaleY = 480f / height;
    // Both scenes are always given the fixed 800 x 480 world size rather than the pixel size, so
    // their layout stays in world units.
    highScores.onSizeChanged(800, 480);
    gameScene.onSizeChanged(800, 480);
  }
}
