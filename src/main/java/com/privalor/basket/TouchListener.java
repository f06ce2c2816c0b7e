package com.privalor.basket;

import android.view.MotionEvent;

/**
 * Converts motion events into pointer state in TouchManager.
 */
interface TouchListener {

	/**
	 * Handle a touch event.
	 * 
	 * @param event The current motion event
	 */
	void onTouchEvent(MotionEvent event);
	
}
