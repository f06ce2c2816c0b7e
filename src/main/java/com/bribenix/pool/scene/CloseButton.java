package com.bribenix.pool.scene;

import com.privalor.basket.graphics.Texture;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.touch.TouchListener;

/**
 * The power control beside the table. Captured with its centre as origin: the finger's distance
 * from the centre sets the scene's aimPower (25 per unit, at most 4000), and letting go with some
 * power strikes.
 */
final class CloseButton extends Sprite implements TouchListener {
	private final GameScene scene;

	private int touchId = -1;

	CloseButton(Texture texture, GameScene scene) {
		super(texture);
		this.scene = scene;
	}

	boolean hitTest(float x, float y) {
		// A hidden control never hits, and a point exactly on an edge counts as outside.
		return isVisible() && Math.abs(x - getX()) < getWidth() / 2 && Math.abs(y - getY()) < getHeight() / 2;
	}

	@Override
	public void onPress(int pointer, float x, float y) {
		touchId = pointer;
		onMove(pointer, x, y);
	}

	@Override
	public void onMove(int pointer, float x, float y) {
		if (pointer == touchId)
			scene.aimPower = Math.min(4000, MathUtil.sqrt(x * x + y * y) * 25);
	}

	@Override
	public void onRelease(int pointer) {
		if (pointer == touchId) {
			touchId = -1;
			// Letting go at the exact centre leaves the power at 0, and nothing is struck.
			if (scene.aimPower > 0)
				scene.fire();
		}
	}

	@Override
	public void onCancel(int pointer) {
		if (pointer == touchId) {
			touchId = -1;
			// A cancelled touch never strikes and drops the power to 0.
			scene.aimPower = 0;
		}
	}
}
