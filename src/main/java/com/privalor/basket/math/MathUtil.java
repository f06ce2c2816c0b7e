package com.privalor.basket.math;

/**
 * Float maths with angles in degrees.
 */
public final class MathUtil {

	public static float sin(float degrees) {
		return (float) Math.sin(Math.toRadians(degrees));
	}

	public static float cos(float degrees) {
		return (float) Math.cos(Math.toRadians(degrees));
	}

	/**
	 * The angle of the vector x, y, in degrees.
	 */
	public static float atan2(float y, float x) {
		return (float) Math.toDegrees(Math.atan2(y, x));
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
