package com.privalor.basket;

import android.view.MotionEvent;

/**
 * Touch handling class.
 * 
 * <p>
 * This class is designed to help process touch events from the
 * device screen.  It will detect and adapt to either multi-touch
 * or single-touch events, depending on the features of the device.
 * <p>
 * To use this class, call {@link #dispatchTouch(MotionEvent)} from
 * the View's event handlers (onTouchEvent) and then call
 * {@link #dispatchTaps} from your game logic.
 *
 */
public final class TouchManager {
	
	/**
	 * The state of each tracked pointer
	 */
	static Pointer[] pointers = new Pointer[10];
	
	/**
	 * Private lock to serialize data access
	 */
	private static Object lock = new Object();
	
	/**
	 * The scale factor applied to the X coordinate of touch events.
	 */
	public static float scaleX = 1f;
	
	/**
	 * The scale factor applied to the Y coordinate of touch events.
	 */
	public static float scaleY = 1f;
	
	/**
	 * The detected number of pointers this touch state supports.
	 * If this value is 1, the device only supports a single
	 * touch point.  
	 */
	private static int touchLevel = 0;
	
	/**
	 * The TouchListener that was selected during class initialization
	 * depending on the pointer methods available in MotionEvent
	 */
	private static TouchListener handler;
	
	static {
		for (int i = 0; i < 10; i++)
			pointers[i] = new Pointer();
		
		int apiLevel = 1;
		try {
			// Pointer methods are looked up by reflection; any failure falls back to single touch.
			if (MotionEvent.class.getMethod("getPointerCount") != null && MotionEvent.class.getMethod("getPointerId", int.class) != null
					&& MotionEvent.class.getMethod("getX", int.class) != null && MotionEvent.class.getMethod("getY", int.class) != null)
				apiLevel = 5;
		} catch (Exception e) {
			// Does not have pointer level functions or 
			// does not recognize the Method Class
		}
		touchLevel = apiLevel;
		
		if (touchLevel >= 5) {
			handler = new MultiTouchHandler();
		} else {
			// Single pointer drop back strategy
			handler = new SingleTouchHandler();
		}
	}

	public static Pointer getPointer(int pointer) {
		return pointers[pointer];
	}
		
	public static void capture(int pointer, com.privalor.basket.touch.TouchListener dragListener) {
		if (pointers[pointer].dragListener != null)
			pointers[pointer].dragListener.onCancel(pointer);
		pointers[pointer].dragListener = dragListener;
		pointers[pointer].grabX = 0;
		// A zero grab offset reports raw pointer positions to the listener.
		pointers[pointer].grabY = 0;
		dragListener.onPress(pointer, pointers[pointer].x, pointers[pointer].y);
	}
	
	public static void captureAt(int pointer, com.privalor.basket.touch.TouchListener dragListener, float x, float y) {
		if (pointers[pointer].dragListener != null)
			pointers[pointer].dragListener.onCancel(pointer);
		pointers[pointer].dragListener = dragListener;
		pointers[pointer].grabX = x;
		pointers[pointer].grabY = y;
		// The grab point is subtracted so drag positions stay relative to where the object was
		// held.
		dragListener.onPress(pointer, pointers[pointer].x - x, pointers[pointer].y - y);
	}
	
	public static void dispatchTouch(MotionEvent event) {
		// The same lock guards touch input and tap dispatch, which run on different threads.
		synchronized (lock) {
			handler.onTouchEvent(event);
		}
	}
	
	public static void dispatchTaps(TapListener tapListener) {
		synchronized (lock) {

			for (int i = 0; i < 10; i++) {
				// Any press since the last dispatch is a tap, also one already released within the
				// tick.
				if (pointers[i].downCount > 0)
					tapListener.onTap(i);
				pointers[i].downCount = 0;
			}
			
			// Drags run after taps so an onTap handler can capture the pointer and get its first
			// drag this tick.
			for (int i = 0; i < 10; i++) {
				if (pointers[i].down && pointers[i].dragListener != null)
					pointers[i].dragListener.onMove(i, pointers[i].x - pointers[i].grabX, pointers[i].y - pointers[i].grabY);
			}
			
			for (int i = 0; i < 10; i++) {
				// A drag ends only if the pointer was released and is still up, which survives a
				// quick re-press.
				if (pointers[i].upCount > 0 && !pointers[i].down && pointers[i].dragListener != null) {
					pointers[i].dragListener.onRelease(i);
					pointers[i].dragListener = null;
				}
				pointers[i].upCount = 0;
			}
		}
	}
	
	/**
	 * Cancels, rather than ends, any drag on this pointer.
	 */
	public static void release(final int pointer) {
		if (pointers[pointer].dragListener != null) {
			pointers[pointer].dragListener.onCancel(pointer);
			pointers[pointer].dragListener = null;
		}
	}
	
}
