/*
 * Holds a segment's two end points, set together by setBounds and read back through getters, plus
 * an enabled flag that starts true and has no setter.
 */
package com.privalor.basket.sprite;

/**
 * A segment from a start point to an end point.
 */
public class Vector2 {

	private float startX;
	private float startY;
	private float endX;
	private float endY;

	private boolean enabled = true;

	public void setBounds(float x1, float y1, float x2, float y2) {
		startX = x1;
		startY = y1;
		endX = x2;
		endY = y2;
	}

	public float getStartX() {
		return startX;
	}

	public float getStartY() {
		return startY;
	}

	public float getEndX() {
		return endX;
	}

	public float getEndY() {
		return endY;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
