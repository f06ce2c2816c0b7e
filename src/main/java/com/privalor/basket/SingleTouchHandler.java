/*
 * Copies each touch event onto pointer 0: its position in world units, its velocity since the last
 * event, its pressure, and press and release counts.
 */
package com.privalor.basket;

import android.view.MotionEvent;

/**
 * The single-touch implementation of TouchListener: every event moves pointer 0.
 */
final class SingleTouchHandler implements TouchListener {

	@Override
	public final void onTouchEvent(MotionEvent event) {
		Pointer p = TouchManager.pointers[0];
		float x = event.getX() * TouchManager.scaleX;
		float y = event.getY() * TouchManager.scaleY;
		long t = event.getEventTime();
		long dt = t - p.lastTime;
		// Events with the same or an earlier timestamp keep the old velocity; moving 30 units in
		// 10 ms gives 3 units per ms.
		if (dt > 0) {
			p.velocityX = (x - p.x) / dt;
			p.velocityY = (y - p.y) / dt;
		}
		p.lastTime = t;
		p.x = x;
		p.y = y;
		p.pressure = event.getPressure();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			p.downCount++;
			p.down = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			p.upCount++;
			p.down = false;
			break;
		}
	}
}
