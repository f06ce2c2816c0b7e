package com.privalor.basket.opengl;

import java.nio.Buffer;

/**
 * The GL calls both GL ES versions share.
 */
public interface GLBase {

	/**
	 * 0x10000 for GL ES 1, 0x20000 for GL ES 2.
	 */
	int getVersion();

	void glViewport(int x, int y, int width, int height);

	void glEnable(int cap);

	void glDisable(int cap);

	void glScissor(int x, int y, int width, int height);

	void glBlendFunc(int sfactor, int dfactor);

	void glClearColor(float red, float green, float blue, float alpha);

	void glClear(int mask);

	void glDrawArrays(int mode, int first, int count);

	void glGenTextures(int n, int[] textures, int offset);

	void glBindTexture(int target, int texture);

	void glTexParameterf(int target, int pname, float param);

	void glTexImage2D(int target, int level, int internalformat, int width, int height,
			int border, int format, int type, Buffer pixels);
}
