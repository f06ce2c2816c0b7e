package com.bribenix.pool.scene;

import com.privalor.basket.core.Game;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.touch.TouchListener;

/**
 * The aim arrow on the cue ball, drawn length long. Captured with the cue ball as origin, the
 * finger's direction from the ball sets the scene's aimAngle while touchId holds it.
 */
final class AimPointer extends Sprite implements TouchListener {
	public float length;

	public int touchId = -1;

	private final GameScene scene;

	AimPointer(Texture texture, GameScene scene) {
		super(texture);
		this.scene = scene;
	}

	@Override
	protected boolean prepare(Game game, Object state) {
		// Set on every frame, so a change to length shows on the next draw.
		setWidth(length);
		return super.prepare(game, state);
	}

	@Override
	public void onPress(int pointer, float x, float y) {
		// The pointer that pressed last takes over the aim.
		touchId = pointer;
		onMove(pointer, x, y);
	}

	@Override
	public void onMove(int pointer, float x, float y) {
		// A point exactly on the cue ball gives no direction, so the angle is left as it was.
		if (pointer == touchId && (x != 0 || y != 0)) {
			scene.aimAngle = MathUtil.atan2(y, x);
			scene.updateAim();
		}
	}

	@Override
	public void onRelease(int pointer) {
		if (pointer == touchId)
			touchId = -1;
	}

	@Override
	public void onCancel(int pointer) {
		// A cancelled touch only lets go; the angle already set stays.
		onRelease(pointer);
	}
}
