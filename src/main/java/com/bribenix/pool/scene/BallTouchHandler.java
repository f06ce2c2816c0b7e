package com.bribenix.pool.scene;

import com.privalor.basket.math.MathUtil;
import com.privalor.basket.touch.TouchListener;

/**
 * While the spin selector (a disc of radius 100 at the scene centre) is open, the finger picks
 * where the cue strikes the cue ball: aimOffsetX/Y within the unit circle. Letting go closes it.
 */
final class BallTouchHandler implements TouchListener {
	private final GameScene scene;

	BallTouchHandler(GameScene scene) {
		this.scene = scene;
	}

	@Override
	public void onPress(int pointer, float x, float y) {
		scene.selectedIndex = pointer;
		onMove(pointer, x, y);
	}

	@Override
	public void onMove(int pointer, float x, float y) {
		if (pointer != scene.selectedIndex)
			return;
		// Offsets are scaled to the disc's radius of 100 units.
		float dx = (x - scene.width / 2) / 100;
		float dy = (y - scene.height / 2) / 100;
		float d = MathUtil.sqrt(dx * dx + dy * dy);
		// A finger outside the disc is pulled back onto its rim; 150 units right of the centre
		// gives (1, 0).
		if (d > 1) {
			dx /= d;
			dy /= d;
		}
		scene.aimOffsetX = dx;
		scene.aimOffsetY = dy;
		// The offsets are scaled back to disc units, so a clamped indicator stays on the rim.
		scene.grabIndicator.setPosition(dx * 100, dy * 100);
	}

	@Override
	public void onRelease(int pointer) {
		// Only the pointer that opened the selector can close it.
		if (pointer == scene.selectedIndex) {
			scene.selectedIndex = -1;
			scene.grabHandle.setVisible(false);
			scene.grabIndicator.setVisible(false);
		}
	}

	@Override
	public void onCancel(int pointer) {
		onRelease(pointer);
	}
}
