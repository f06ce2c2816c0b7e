package com.privalor.basket.graphics;

import android.opengl.GLES20;

import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL2Context;
import com.privalor.basket.opengl.GLBase;
import com.privalor.basket.util.GlContext;

import java.util.ArrayList;

/**
 * A GL ES 2 program: compile() compiles the two shaders, linkLocations links them, binding each
 * attribute to its index in the array, and looks up u_vmatrix, u_Color and, if textured,
 * u_texture. Both run on the GL thread.
 */
public class ShaderProgram {

	private static final ArrayList<ShaderProgram> programs = new ArrayList<ShaderProgram>();

	private final Shader vertexShader;

	private final Shader fragmentShader;

	private final String[] attributes;

	private final boolean textured;

	private int vertexHandle = 0;

	private int fragmentHandle = 0;

	protected int handle = 0;

	private int matrixLocation;

	private int colorLocation;

	private int textureLocation;

	public ShaderProgram(Shader vertexShader, Shader fragmentShader, String[] attributes) {
		this(vertexShader, fragmentShader, attributes, false);
	}

	public ShaderProgram(Shader vertexShader, Shader fragmentShader, String[] attributes, boolean textured) {
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
		this.attributes = attributes;
		this.textured = textured;
		synchronized (programs) {
			programs.add(this);
		}
	}

	/**
	 * Every program is compiled and linked again when next used (the GL context was lost).
	 */
	public static void resetAll() {
		synchronized (programs) {
			for (ShaderProgram program : programs)
				program.vertexHandle = program.fragmentHandle = program.handle = 0;
		}
	}

	public boolean isCompiled() {
		return vertexHandle != 0;
	}

	public void compile() {
		vertexHandle = compile(GLES20.GL_VERTEX_SHADER, vertexShader);
		fragmentHandle = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
	}

	private static int compile(int type, Shader shader) {
		GL2Context gl = GlContext.gl20;
		int id = gl.glCreateShader(type);
		gl.glShaderSource(id, shader.source);
		gl.glCompileShader(id);
		return id;
	}

	public boolean isLinked() {
		return handle != 0;
	}

	/**
	 * Links the compiled shaders; does nothing once a handle exists.
	 */
	public void linkLocations(GLBase base) {
		if (handle != 0)
			return;
		GL2Context gl = (GL2Context) base;
		int program = gl.glCreateProgram();
		gl.glAttachShader(program, vertexHandle);
		gl.glAttachShader(program, fragmentHandle);
		for (int i = 0; i < attributes.length; i++)
			gl.glBindAttribLocation(program, i, attributes[i]);
		gl.glLinkProgram(program);
		matrixLocation = gl.glGetUniformLocation(program, "u_vmatrix");
		colorLocation = gl.glGetUniformLocation(program, "u_Color");
		if (textured)
			textureLocation = gl.glGetUniformLocation(program, "u_texture");
		handle = program;
	}

	/**
	 * Attributes are bound to their index in the constructor's array.
	 */
	public int getAttributeLocation(int index) {
		return index;
	}

	public void use(GL2Context gl) {
		gl.glUseProgram(handle);
	}

	public void setTexture(Texture texture) {
		GlContext.gl20.glActiveTexture(GLES20.GL_TEXTURE0);
		texture.bind();
		GlContext.gl20.glUniform1i(textureLocation, 0);
	}

	public void setMatrix(Matrix matrix) {
		GlContext.gl20.glUniformMatrix4fv(matrixLocation, 1, false, matrix.getValues());
	}

	public void setColor(float red, float green, float blue, float alpha) {
		GlContext.gl20.glUniform4f(colorLocation, red, green, blue, alpha);
	}
}
