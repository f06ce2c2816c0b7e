package com.bribenix.pool.scene;

import com.bribenix.pool.ball.Ball;
import com.bribenix.pool.ball.TableSimulation;
import com.privalor.basket.touch.TouchListener;

/**
 * Cue ball in hand: drags the scene's grabbedBall under the finger when it was pressed near the
 * ball, else by the finger's movement; the rules keep it in the allowed area. Letting go on a free
 * spot starts aiming.
 */
final class PullTouchHandler implements TouchListener {
	private final GameScene scene;

	private float lastX;

	private float lastY;

	PullTouchHandler(GameScene scene) {
		this.scene = scene;
	}

	@Override
	public void onPress(int pointer, float x, float y) {
		lastX = x;
		lastY = y;
	}

	@Override
	public void onMove(int pointer, float x, float y) {
		TableSimulation table = scene.table;
		Ball ball = scene.grabbedBall;
		if (scene.nearTarget) {
			// Close to the ball, the finger's screen point is mapped straight into table
			// coordinates.
			ball.x = (x - table.offsetX) / table.scaleX;
			ball.y = (y - table.offsetY) / table.scaleY;
		} else {
			// Away from the ball, only the finger's movement is applied, scaled to the table, so
			// the ball keeps its distance from the finger.
			ball.x += (x - lastX) / table.scaleX;
			ball.y += (y - lastY) / table.scaleY;
		}
		// Kept after every move, so each delta is counted once.
		lastX = x;
		lastY = y;
		// The rules move the ball back into the allowed area after every drag.
		scene.level.placeBall(table.matchState, ball);
	}

	@Override
	public void onRelease(int pointer) {
		TableSimulation table = scene.table;
		Ball ball = scene.grabbedBall;
		// Outside phase 3, or on a taken spot, the ball stays in hand and can be dragged again.
		if (table.matchState.phase == 3 && scene.level.isSpotFree(table.balls, 0, ball.x, ball.y))
			table.resetState();
	}

	@Override
	public void onCancel(int pointer) {
	}
}
