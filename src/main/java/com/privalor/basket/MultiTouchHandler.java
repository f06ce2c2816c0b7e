package com.privalor.basket;

import android.view.MotionEvent;

/**
 * The multi-touch implementation of TouchListener
 *
 */
final class MultiTouchHandler implements TouchListener {
	
	/**
	 * Handle a touch event.  This updates the position, velocity and
	 * pressure of every pointer, then uses the action index and
	 * action mask to record presses and releases.
	 * 
	 * @param event The motion event
	 * @see android.view.View#onTouchEvent
	 */
	@Override
	public final void onTouchEvent(MotionEvent event) {

		// Every pointer in the event is refreshed, not just the one that changed, so positions
		// stay current during moves.
		int pointerCount = event.getPointerCount();

		for (int i = 0; i < pointerCount; i++) {
			int id = event.getPointerId(i);
			
			float x = event.getX(i) * TouchManager.scaleX;
			float y = event.getY(i) * TouchManager.scaleY;
			long t = event.getEventTime();
			// Velocity is in scaled units per millisecond; e.g. moving 30 units over 15 ms gives
			// 2.0.
			long dt = t - TouchManager.pointers[id].lastTime;
			// A zero or negative gap keeps the previous velocity, which avoids a divide by zero on
			// repeated timestamps.
			if (dt > 0) {
				TouchManager.pointers[id].velocityX = (x - TouchManager.pointers[id].x) / dt;
				TouchManager.pointers[id].velocityY = (y - TouchManager.pointers[id].y) / dt;
			}
			TouchManager.pointers[id].lastTime = t;
			TouchManager.pointers[id].x = x;
			TouchManager.pointers[id].y = y;
    		TouchManager.pointers[id].pressure = event.getPressure(i);
		}
		
		int action = event.getAction();
		// The high bits of the action carry the index of the pointer that went down or up;
		// ACTION_MASK strips them below.
		int pointerIndex = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int pointerId = event.getPointerId(pointerIndex);

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			TouchManager.pointers[pointerId].downCount++;
			TouchManager.pointers[pointerId].down = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		// Outside and cancel count as releases, so a drag ends as if the finger lifted.
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			TouchManager.pointers[pointerId].upCount++;
			TouchManager.pointers[pointerId].down = false;
			break;
		}
	}
}
