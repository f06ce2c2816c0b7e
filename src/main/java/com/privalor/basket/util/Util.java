package com.privalor.basket.util;

import android.app.Activity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Util {

	/**
	 * The running game activity, set by GameLoop.
	 */
	public static Activity activity;

	/**
	 * A direct buffer in native order, as GL reads it.
	 */
	public static ByteBuffer floatBuffer(float[] values) {
		// 4 bytes per float, in native order, because GL reads the memory as it lies.
		ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder());
		// Writing through the float view leaves the byte buffer's position at 0, ready for GL.
		buffer.asFloatBuffer().put(values);
		return buffer;
	}

	public static ByteBuffer shortBuffer(short[] values) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder());
		buffer.asShortBuffer().put(values);
		return buffer;
	}
}
