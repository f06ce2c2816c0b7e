package com.privalor.basket.math;

/**
 * A rotation quaternion a + bi + cj + dk (a is the real part).
 */
public final class Quaternion {

	public float a = 1;
	public float b = 0;
	public float c = 0;
	public float d = 0;

	public void set(Quaternion q) {
		a = q.a;
		b = q.b;
		c = q.c;
		d = q.d;
	}

	/**
	 * this = this * q, the rotation q followed by this one.
	 */
	public void multiply(Quaternion q) {
		float na = a * q.a - b * q.b - c * q.c - d * q.d;
		float nb = a * q.b + b * q.a + c * q.d - d * q.c;
		float nc = a * q.c - b * q.d + c * q.a + d * q.b;
		float nd = a * q.d + b * q.c - c * q.b + d * q.a;
		a = na;
		b = nb;
		c = nc;
		d = nd;
	}

	/**
	 * The rotation by degrees around the axis x, y, z (normalised here).
	 */
	public void setAxisAngle(float degrees, float x, float y, float z) {
		float s = MathUtil.sin(degrees / 2) / MathUtil.sqrt(x * x + y * y + z * z);
		a = MathUtil.cos(degrees / 2);
		b = x * s;
		c = y * s;
		d = z * s;
	}

	public void toMatrix(Matrix m) {
		float[] v = m.getValues();
		v[0] = 1 - 2 * (c * c + d * d);
		v[1] = 2 * (b * c + a * d);
		v[2] = 2 * (b * d - a * c);
		v[3] = 0;
		v[4] = 2 * (b * c - a * d);
		v[5] = 1 - 2 * (b * b + d * d);
		v[6] = 2 * (c * d + a * b);
		v[7] = 0;
		v[8] = 2 * (b * d + a * c);
		v[9] = 2 * (c * d - a * b);
		v[10] = 1 - 2 * (b * b + c * c);
		v[11] = 0;
		v[12] = v[13] = v[14] = 0;
		v[15] = 1;
	}
}
