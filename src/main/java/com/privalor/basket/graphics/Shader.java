package com.privalor.basket.graphics;

/**
 * The GLSL source of one shader stage.
 */
public final class Shader {

	final String source;

	public Shader(String source) {
		this.source = source;
	}
}
