/*
 * Turns the aim while the finger moves on the wheel, at a rate scaled by the time between events.
 */
package com.bribenix.pool.scene;

import android.os.SystemClock;

import com.privalor.basket.touch.TouchListener;

/**
 * While held, turns the scene's aimAngle by spinSpeed degrees per millisecond.
 */
final class WheelTouchHandler implements TouchListener {
	private final GameScene scene;

	private long last;

	WheelTouchHandler(GameScene scene) {
		this.scene = scene;
	}

	@Override
	public void onPress(int pointer, float x, float y) {
		// The press stamps the time, so the first move measures its time from the press.
		last = SystemClock.uptimeMillis();
	}

	@Override
	public void onMove(int pointer, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The angle grows by the time since the last event; for example, spinSpeed 0.1 over 50 ms
		// adds 5. A finger held still sends no moves, so the aim does not turn.
		scene.aimAngle += scene.spinSpeed * (now - last);
		last = now;
		scene.updateAim();
	}

	@Override
	public void onRelease(int pointer) {
	}

	@Override
	public void onCancel(int pointer) {
	}
}
