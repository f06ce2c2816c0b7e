/*
 * Adds to GLBase the GL ES 1 fixed-pipeline calls: matrix loading, lighting, colour, client-side
 * vertex, texture-coordinate and normal arrays, indexed drawing and face culling.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;

/**
 * The fixed-pipeline (GL ES 1) calls the engine and the game make.
 */
public interface GL1Context extends GLBase {

	void glMatrixMode(int mode);

	void glLoadIdentity();

	void glLoadMatrixf(float[] m);

	/**
	 * Sets a four-float light parameter from four separate values instead of an array.
	 */
	void glLightf4(int light, int pname, float a, float b, float c, float d);

	void glColor4f(float red, float green, float blue, float alpha);

	void glEnableClientState(int array);

	void glDisableClientState(int array);

	void glVertexPointer(int size, int type, int stride, Buffer pointer);

	void glTexCoordPointer(int size, int type, int stride, Buffer pointer);

	void glNormalPointer(int type, int stride, Buffer pointer);

	void glDrawElements(int mode, int count, int type, Buffer indices);

	void glCullFace(int mode);

	void glFrontFace(int mode);
}
