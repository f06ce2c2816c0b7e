package com.doodlemobile.gamecenter.logging;

import android.util.Base64;

/**
 * @brief ByteEncoder turns bytes into Base64 text, as the protocol carries
 *        them
 */
public final class ByteEncoder {
	public static byte[] encode(final byte[] bytes) {
		// NO_WRAP keeps the output on one line with no line breaks.
		return Base64.encode(bytes, Base64.NO_WRAP);
	}
}
