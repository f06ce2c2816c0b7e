package com.privalor.basket.util;

import com.privalor.basket.math.Matrix;

/**
 * The transform stack of the nodes being visited; it starts with the identity.
 */
public final class MatrixStack {

	/**
	 * 32 levels, so more than 31 pushes without a pop overflow the array.
	 */
	private final Matrix[] stack = new Matrix[32];

	private int top = 0;

	public MatrixStack() {
		for (int i = 0; i < stack.length; i++)
			stack[i] = new Matrix();
	}

	/**
	 * Pushes a copy of the top.
	 */
	public void push() {
		// Copies into a matrix made up front, so push allocates nothing.
		stack[top].copyTo(stack[top + 1]);
		top++;
	}

	public void pop() {
		top--;
	}

	public Matrix top() {
		return stack[top];
	}
}
