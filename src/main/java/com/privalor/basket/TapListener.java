/*
 * Receives the index of a pointer that was tapped.
 */
package com.privalor.basket;

public interface TapListener {
	void onTap(int pointer);
}
