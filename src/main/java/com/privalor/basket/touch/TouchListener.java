package com.privalor.basket.touch;

/**
 * Receives the drag of a pointer captured through TouchManager, in coordinates relative to the
 * capture origin.
 */
public interface TouchListener {

	void onPress(int pointer, float x, float y);

	void onMove(int pointer, float x, float y);

	/**
	 * Ends the drag of that pointer and carries no position.
	 */
	void onRelease(int pointer);

	void onCancel(int pointer);
}
