package com.privalor.basket;

import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;
import com.privalor.basket.opengl.RendererBase;

/**
 * This class delegates the render callbacks from the
 * {@link com.privalor.basket.opengl.GLSurfaceView} 
 * to the {@link GameLoop}.  This isolates the GameLoop from the
 * renderer implementation.
 * 
 *
 */
final class GameRenderer extends RendererBase {

	/**
	 * The game loop to delegate events to
	 */
	private GameLoop loop;
	
	/**
	 * Construct a new surface listener with the specified game
	 * loop as the delegate for callback events.
	 * 
	 * @param loop
	 *            the game loop to control
	 */
	GameRenderer(final GameLoop loop) {
		// Stores the loop that every surface callback forwards to.
		this.loop = loop;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * This will delegate the call to the control structure.
	 */
	@Override
	public final void onSurfaceLost() {
		// Forwards surface loss so the loop resets resources.
		loop.onSurfaceLost();
	}
	
	/**
	 * Each GL version has its own overload, so the loop sees the matching context type.
	 */
	@Override
	protected final void onSurfaceCreated(GL1Context gl) {
		loop.onSurfaceCreated(gl);
	}
	
	@Override
	protected final void onSurfaceChanged(GL1Context gl, int width,
			int height) {
		loop.onSurfaceChanged(gl, width, height);
	}
	
	@Override
	protected final void onSurfaceCreated(GL2Context gl) {
		loop.onSurfaceCreated(gl);
	}

	@Override
	protected final void onSurfaceChanged(GL2Context gl, int width,
			int height) {
		loop.onSurfaceChanged(gl, width, height);
	}
	
	/**
	 * Called on the GL thread once per frame.
	 */
	@Override
	protected final void onDrawFrame(GL1Context gl) {
		loop.onDrawFrame(gl);
	}

	@Override
	protected final void onDrawFrame(GL2Context gl) {
		loop.onDrawFrame(gl);
	}
}
