/*
 * A render node that keeps its children in a fixed-size array and forwards ticks and visits to
 * them in insertion order. Visiting runs beginDraw, the base visit, the children and endDraw, in
 * that order; subclasses hook the first and last. The layer draws nothing itself.
 */
package com.privalor.basket;

import com.privalor.basket.core.Game;
import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;

/**
 * A node holding up to a fixed number of children, ticked and visited in the order added.
 */
public class Layer extends RenderNode {

	private final RenderNode[] children;

	private int count = 0;

	public Layer(int capacity) {
		children = new RenderNode[capacity];
	}

	public void add(RenderNode node) {
		// Adding more children than the capacity throws.
		children[count++] = node;
	}

	public void clear() {
		// Slots are nulled so dropped children are no longer referenced.
		for (int i = 0; i < count; i++)
			children[i] = null;
		count = 0;
	}

	/**
	 * Drops the children.
	 */
	@Override
	public void release() {
		clear();
	}

	public void update(long elapsed) {
		for (int i = 0; i < count; i++)
			children[i].tick(elapsed);
	}

	@Override
	public void tick(long elapsed) {
		update(elapsed);
	}

	@Override
	public void visit(Game game, CommandQueue queue) {
		// Children are visited after beginDraw and the base visit, and before endDraw, so those
		// hooks bracket all child drawing.
		beginDraw(game);
		super.visit(game, queue);
		draw(game, queue);
		endDraw(game, queue);
	}

	public void beginDraw(Game game) {
	}

	/**
	 * Visits the children.
	 */
	public void draw(Game game, CommandQueue queue) {
		for (int i = 0; i < count; i++)
			children[i].visit(game, queue);
	}

	public void endDraw(Game game, CommandQueue queue) {
	}

	@Override
	public void drawFixed(GL1Context gl, Object state) {
	}

	@Override
	public void draw(GL2Context gl, Object state) {
	}
}
