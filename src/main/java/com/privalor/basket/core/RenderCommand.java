package com.privalor.basket.core;

import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;

/**
 * A queued draw: run on the GL thread with the state its node prepared, then the state is handed
 * back on the game thread.
 */
public interface RenderCommand {

	void drawFixed(GL1Context gl, Object state);

	void draw(GL2Context gl, Object state);

	void releaseState(Object state);
}
