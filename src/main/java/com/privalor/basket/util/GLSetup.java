package com.privalor.basket.util;

import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GLBase;

import javax.microedition.khronos.opengles.GL10;

/**
 * The 2D state: blending of premultiplied colours, no depth test, and on GL ES 1 an identity
 * projection (each draw loads its full matrix).
 */
public final class GLSetup {

	public static void configure(GLBase gl) {
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		// A source factor of GL_ONE needs colours already multiplied by alpha. Otherwise
		// transparent texels still add their colour.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if (gl instanceof GL1Context) {
			GL1Context gl1 = (GL1Context) gl;
			// Leaves GL_MODELVIEW current for the draws that load their matrix.
			gl1.glMatrixMode(GL10.GL_PROJECTION);
			gl1.glLoadIdentity();
			gl1.glMatrixMode(GL10.GL_MODELVIEW);
		}
	}
}
