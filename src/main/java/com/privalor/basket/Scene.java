package com.privalor.basket;

import com.privalor.basket.core.Game;
import com.privalor.basket.util.MatrixStack;

/**
 * A top layer with a camera: width x height world units centred on x, y (plus the shake offset),
 * y pointing down.
 */
public class Scene extends Layer {

	public float x = 0;
	public float y = 0;
	public float width = 0;
	public float height = 0;

	public float shakeX = 0;
	public float shakeY = 0;

	public Scene(int capacity) {
		super(capacity);
	}

	/**
	 * A scene is active once onSizeChanged has given its camera a size.
	 */
	public boolean isActive() {
		return width > 0 && height > 0;
	}

	public void onSizeChanged(float width, float height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void beginDraw(Game game) {
		MatrixStack stack = game.getMatrixStack();
		float cx = x + shakeX;
		float cy = y + shakeY;
		stack.push();
		stack.top().setOrtho(cx - width / 2, cx + width / 2, cy + height / 2, cy - height / 2);
	}

	@Override
	public void endDraw(Game game, CommandQueue queue) {
		game.getMatrixStack().pop();
	}
}
