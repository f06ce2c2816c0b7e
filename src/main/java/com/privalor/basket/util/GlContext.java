package com.privalor.basket.util;

import com.privalor.basket.opengl.GL2Context;

/**
 * The GL ES 2 context, for the shader programs; set by RendererBase when the view uses GL ES 2.
 */
public final class GlContext {
	/**
	 * Null until RendererBase sets it.
	 */
	public static GL2Context gl20;
}
