package com.privalor.basket.math;

/**
 * A 4x4 matrix in GL's column-major order. translate, rotate, scale and multiply apply the new
 * transform first (this = this * t), as GL does.
 */
public final class Matrix {

	public static final Matrix IDENTITY = new Matrix();

	private final float[] values = new float[16];

	private final float[] temp = new float[16];

	public Matrix() {
		values[0] = values[5] = values[10] = values[15] = 1;
	}

	public float[] getValues() {
		return values;
	}

	public void copyTo(Matrix target) {
		System.arraycopy(values, 0, target.values, 0, 16);
	}

	/**
	 * Replaces this matrix by the projection of the box left..right, bottom..top onto the screen.
	 */
	public void setOrtho(float left, float right, float bottom, float top) {
		for (int i = 0; i < 16; i++)
			values[i] = 0;
		values[0] = 2 / (right - left);
		values[5] = 2 / (top - bottom);
		values[10] = -1;
		values[12] = -(right + left) / (right - left);
		values[13] = -(top + bottom) / (top - bottom);
		values[15] = 1;
	}

	public void translate(float x, float y) {
		for (int i = 0; i < 4; i++)
			values[12 + i] += values[i] * x + values[4 + i] * y;
	}

	public void rotate(float degrees) {
		float c = MathUtil.cos(degrees);
		float s = MathUtil.sin(degrees);
		for (int i = 0; i < 4; i++) {
			float a = values[i];
			float b = values[4 + i];
			values[i] = a * c + b * s;
			values[4 + i] = b * c - a * s;
		}
	}

	public void scale(float x, float y) {
		for (int i = 0; i < 4; i++) {
			values[i] *= x;
			values[4 + i] *= y;
		}
	}

	public void multiply(Matrix m) {
		float[] r = m.values;
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 4; row++) {
				temp[col * 4 + row] = values[row] * r[col * 4] + values[4 + row] * r[col * 4 + 1]
						+ values[8 + row] * r[col * 4 + 2] + values[12 + row] * r[col * 4 + 3];
			}
		}
		System.arraycopy(temp, 0, values, 0, 16);
	}
}
