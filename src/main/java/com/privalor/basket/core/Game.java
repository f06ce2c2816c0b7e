package com.privalor.basket.core;

import com.privalor.basket.util.MatrixStack;

/**
 * What render nodes and the activity see of the running game loop.
 */
public interface Game {

	void finish();

	void setLoadCallback(LoadCallback callback);

	void pause();

	void resume();

	/**
	 * The transform stack that nodes push and pop on the game thread while they are visited.
	 */
	MatrixStack getMatrixStack();
}
