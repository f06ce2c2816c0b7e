/*
 * Implements GL2Context by forwarding to the static GLES20 methods. It has no fields, so it
 * ignores the GL10 of the surface callbacks. RendererBase creates one instance and stores it in
 * GlContext.gl20, where ShaderProgram reaches it. Each call acts on whichever GL ES 2 context is
 * current on the calling thread, so the calls belong on the GL thread.
 */
package com.privalor.basket.opengl;

import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * GL2Context over android.opengl.GLES20.
 */
public final class GL2Wrapper implements GL2Context {

	@Override
	public int getVersion() {
		// Tells callers of GLBase.getVersion that they hold a GL ES 2 context; GL1Wrapper answers
		// 0x10000.
		return 0x20000;
	}

	@Override
	public void glViewport(int x, int y, int width, int height) {
		GLES20.glViewport(x, y, width, height);
	}

	@Override
	public void glEnable(int cap) {
		GLES20.glEnable(cap);
	}

	@Override
	public void glDisable(int cap) {
		GLES20.glDisable(cap);
	}

	@Override
	public void glScissor(int x, int y, int width, int height) {
		GLES20.glScissor(x, y, width, height);
	}

	@Override
	public void glBlendFunc(int sfactor, int dfactor) {
		GLES20.glBlendFunc(sfactor, dfactor);
	}

	@Override
	public void glClearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);
	}

	@Override
	public void glClear(int mask) {
		GLES20.glClear(mask);
	}

	@Override
	public void glDrawArrays(int mode, int first, int count) {
		GLES20.glDrawArrays(mode, first, count);
	}

	@Override
	public void glGenTextures(int n, int[] textures, int offset) {
		GLES20.glGenTextures(n, textures, offset);
	}

	@Override
	public void glBindTexture(int target, int texture) {
		GLES20.glBindTexture(target, texture);
	}

	@Override
	public void glTexParameterf(int target, int pname, float param) {
		GLES20.glTexParameterf(target, pname, param);
	}

	@Override
	public void glTexImage2D(int target, int level, int internalformat, int width, int height,
			int border, int format, int type, Buffer pixels) {
		// GL_RGBA with unsigned bytes, as Texture.load passes them, takes 4 bytes per pixel, so a
		// 64 x 32 image needs 8192 bytes of pixels.
		GLES20.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
	}

	@Override
	public int glCreateShader(int type) {
		// A return of 0 means creation failed; if that is the vertex shader, ShaderProgram stores
		// it as the vertex handle and isCompiled then reports false.
		return GLES20.glCreateShader(type);
	}

	@Override
	public void glShaderSource(int shader, String source) {
		GLES20.glShaderSource(shader, source);
	}

	@Override
	public void glCompileShader(int shader) {
		GLES20.glCompileShader(shader);
	}

	@Override
	public int glCreateProgram() {
		return GLES20.glCreateProgram();
	}

	@Override
	public void glAttachShader(int program, int shader) {
		GLES20.glAttachShader(program, shader);
	}

	@Override
	public void glBindAttribLocation(int program, int index, String name) {
		GLES20.glBindAttribLocation(program, index, name);
	}

	@Override
	public void glLinkProgram(int program) {
		GLES20.glLinkProgram(program);
	}

	@Override
	public void glUseProgram(int program) {
		GLES20.glUseProgram(program);
	}

	@Override
	public int glGetUniformLocation(int program, String name) {
		// Returns -1 when the name is not an active uniform of the linked program; GL ignores
		// uniform calls made to location -1.
		return GLES20.glGetUniformLocation(program, name);
	}

	@Override
	public void glUniform1i(int location, int x) {
		// For a sampler uniform, x is the texture unit index; ShaderProgram.setTexture pairs 0
		// with GL_TEXTURE0.
		GLES20.glUniform1i(location, x);
	}

	@Override
	public void glUniform4f(int location, float x, float y, float z, float w) {
		GLES20.glUniform4f(location, x, y, z, w);
	}

	@Override
	public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value) {
		// GLES20 takes an offset, so the matrix is read from element 0; in GL ES 2, transpose must
		// be false.
		GLES20.glUniformMatrix4fv(location, count, transpose, value, 0);
	}

	@Override
	public void glActiveTexture(int texture) {
		GLES20.glActiveTexture(texture);
	}

	@Override
	public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride,
			Buffer pointer) {
		// The buffer is client memory that is read when the draw runs, so it must stay unchanged
		// until then, and the attribute array must be enabled.
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
	}

	@Override
	public void glEnableVertexAttribArray(int index) {
		GLES20.glEnableVertexAttribArray(index);
	}

	@Override
	public void glDisableVertexAttribArray(int index) {
		GLES20.glDisableVertexAttribArray(index);
	}
}
