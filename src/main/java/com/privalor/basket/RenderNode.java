package com.privalor.basket;

import com.privalor.basket.core.Game;
import com.privalor.basket.core.RenderCommand;

/**
 * A node of the scene: ticked and visited on the game thread, where prepare copies what it draws
 * into a state object that the GL thread then draws from.
 */
public abstract class RenderNode implements RenderCommand {

	private final Object[] freeStates = new Object[4];

	private int freeCount = 0;

	public void tick(long elapsed) {
	}

	/**
	 * Queues this node with a freshly prepared state, if prepare says it draws.
	 */
	public void visit(Game game, CommandQueue queue) {
		Object state = freeCount > 0 ? freeStates[--freeCount] : createState();
		if (prepare(game, state))
			queue.add(this, state);
		else
			releaseState(state);
	}

	protected boolean prepare(Game game, Object state) {
		return false;
	}

	protected Object createState() {
		return null;
	}

	@Override
	public void releaseState(Object state) {
		if (state != null && freeCount < freeStates.length)
			freeStates[freeCount++] = state;
	}

	public void release() {
	}
}
