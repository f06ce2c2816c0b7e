/*
 * Implements GL1Context by forwarding each call to the GL10 it was built with, mostly one to one.
 * GL10 calls that take an array get an offset of zero. The four-float light call first packs its
 * values into a reused array. RendererBase builds a new wrapper whenever the surface hands in a
 * different GL10.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL1Context over the GL10 the surface hands in.
 */
public final class GL1Wrapper implements GL1Context {

	/**
	 * Package-visible so that RendererBase can compare it with the GL10 of the next callback.
	 */
	final GL10 gl;

	/**
	 * One buffer reused by every glLightf4 call, so no array is allocated per call.
	 */
	private final float[] params = new float[4];

	public GL1Wrapper(GL10 gl) {
		this.gl = gl;
	}

	@Override
	public int getVersion() {
		// GLBase defines 0x10000 as GL ES 1; GL2Wrapper answers 0x20000.
		return 0x10000;
	}

	@Override
	public void glViewport(int x, int y, int width, int height) {
		gl.glViewport(x, y, width, height);
	}

	@Override
	public void glEnable(int cap) {
		gl.glEnable(cap);
	}

	@Override
	public void glDisable(int cap) {
		gl.glDisable(cap);
	}

	@Override
	public void glScissor(int x, int y, int width, int height) {
		gl.glScissor(x, y, width, height);
	}

	@Override
	public void glBlendFunc(int sfactor, int dfactor) {
		gl.glBlendFunc(sfactor, dfactor);
	}

	@Override
	public void glClearColor(float red, float green, float blue, float alpha) {
		gl.glClearColor(red, green, blue, alpha);
	}

	@Override
	public void glClear(int mask) {
		gl.glClear(mask);
	}

	@Override
	public void glDrawArrays(int mode, int first, int count) {
		gl.glDrawArrays(mode, first, count);
	}

	@Override
	public void glGenTextures(int n, int[] textures, int offset) {
		gl.glGenTextures(n, textures, offset);
	}

	@Override
	public void glBindTexture(int target, int texture) {
		gl.glBindTexture(target, texture);
	}

	@Override
	public void glTexParameterf(int target, int pname, float param) {
		gl.glTexParameterf(target, pname, param);
	}

	@Override
	public void glTexImage2D(int target, int level, int internalformat, int width, int height,
			int border, int format, int type, Buffer pixels) {
		gl.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
	}

	@Override
	public void glMatrixMode(int mode) {
		gl.glMatrixMode(mode);
	}

	@Override
	public void glLoadIdentity() {
		gl.glLoadIdentity();
	}

	@Override
	public void glLoadMatrixf(float[] m) {
		// GL10 takes an array and an offset; the 16 column-major floats are read from element 0.
		gl.glLoadMatrixf(m, 0);
	}

	@Override
	public void glLightf4(int light, int pname, float a, float b, float c, float d) {
		params[0] = a;
		params[1] = b;
		params[2] = c;
		params[3] = d;
		// glLightfv reads the four values from params, starting at index 0.
		gl.glLightfv(light, pname, params, 0);
	}

	@Override
	public void glColor4f(float red, float green, float blue, float alpha) {
		gl.glColor4f(red, green, blue, alpha);
	}

	@Override
	public void glEnableClientState(int array) {
		gl.glEnableClientState(array);
	}

	@Override
	public void glDisableClientState(int array) {
		gl.glDisableClientState(array);
	}

	@Override
	public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
		// GL reads client-side arrays when the draw runs, so this buffer must stay unchanged until
		// glDrawArrays or glDrawElements is called.
		gl.glVertexPointer(size, type, stride, pointer);
	}

	@Override
	public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
		gl.glTexCoordPointer(size, type, stride, pointer);
	}

	@Override
	public void glNormalPointer(int type, int stride, Buffer pointer) {
		gl.glNormalPointer(type, stride, pointer);
	}

	@Override
	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		gl.glDrawElements(mode, count, type, indices);
	}

	@Override
	public void glCullFace(int mode) {
		gl.glCullFace(mode);
	}

	@Override
	public void glFrontFace(int mode) {
		gl.glFrontFace(mode);
	}
}
