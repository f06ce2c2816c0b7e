package com.privalor.basket;

import com.privalor.basket.touch.TouchListener;

/**
 * The state of one touch pointer, in world units (pixels times TouchManager's scale).
 */
public final class Pointer {

	public float x;
	public float y;

	/**
	 * World units per millisecond.
	 */
	public float velocityX;
	public float velocityY;

	public long lastTime;

	public float pressure;

	/**
	 * Presses and releases since the last dispatch.
	 */
	public int downCount;
	public int upCount;

	public boolean down;

	/**
	 * The listener that captured this pointer, and the origin subtracted from what it is told.
	 */
	public TouchListener dragListener;
	public float grabX;
	public float grabY;
}
