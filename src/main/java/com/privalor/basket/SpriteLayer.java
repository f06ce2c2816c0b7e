/*
 * A Layer that draws inside its own translate, rotate and scale transform on the game's matrix
 * stack, and can be hidden.
 */
package com.privalor.basket;

import com.privalor.basket.core.Game;
import com.privalor.basket.util.MatrixStack;

public class SpriteLayer extends Layer {
	
	public float offsetX = 0;
	public float offsetY = 0;
	
	public float scaleX = 1;
	public float scaleY = 1;
	
	private float rotation = 0;
	
	private boolean visible = true;	
	
	public SpriteLayer(int capacity)
	{
		super(capacity);
	}
		
	/**
	 * The transforms apply to the pushed top matrix in this order: translate, then rotate, then
	 * scale.
	 */
	@Override
	public final void beginDraw(Game game) {
		
		MatrixStack stack = game.getMatrixStack();
		stack.push();
		stack.top().translate(offsetX, offsetY);		
		stack.top().rotate(rotation);
		stack.top().scale(scaleX, scaleY);
	}
	
	@Override
	public final void draw(Game game, CommandQueue queue) {
	
		if(visible)
			super.draw(game, queue);
	}
	
	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	/**
	 * Pops the matrix pushed by beginDraw, so the stack stays balanced only when both run for each
	 * draw.
	 */
	@Override
	public void endDraw(Game game, CommandQueue queue) {	
		game.getMatrixStack().pop();
	}
	
	public final boolean isVisible()
	{
		return visible;
	}
}
