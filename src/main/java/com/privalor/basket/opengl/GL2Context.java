/*
 * Adds to GLBase the GL ES 2 calls for compiling and linking shaders, setting uniforms, choosing
 * the texture unit and feeding vertex attribute arrays; ShaderProgram drives the shader and
 * uniform calls.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;

/**
 * The GL ES 2 calls the engine and the game make.
 */
public interface GL2Context extends GLBase {

	int glCreateShader(int type);

	void glShaderSource(int shader, String source);

	void glCompileShader(int shader);

	int glCreateProgram();

	void glAttachShader(int program, int shader);

	/**
	 * This only takes effect at the next glLinkProgram; ShaderProgram binds each attribute to its
	 * array index before linking.
	 */
	void glBindAttribLocation(int program, int index, String name);

	void glLinkProgram(int program);

	void glUseProgram(int program);

	int glGetUniformLocation(int program, String name);

	void glUniform1i(int location, int x);

	void glUniform4f(int location, float x, float y, float z, float w);

	void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value);

	void glActiveTexture(int texture);

	void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride,
			Buffer pointer);

	void glEnableVertexAttribArray(int index);

	void glDisableVertexAttribArray(int index);
}
