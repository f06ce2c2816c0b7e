/*
 * Feeds MotionEvents for pointer 0 into TouchManager's static state and checks what dispatchTaps
 * and a captured TouchListener receive. Touches are recorded when they arrive, and dispatchTaps,
 * here tick, is the point at which taps are handed out. Because that state outlives a test,
 * freePointer clears it before each one.
 */
package com.privalor.basket;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.privalor.basket.touch.TouchListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchManagerTest {

	/**
	 * Both the listener and tick record into this one list, so the assertions check the order of
	 * everything received.
	 */
	private final List<String> events = new ArrayList<String>();

	private final TouchListener listener = new TouchListener() {
		@Override public void onPress(int p, float x, float y) { events.add("press " + x + " " + y); }
		@Override public void onMove(int p, float x, float y) { events.add("move " + x + " " + y); }
		@Override public void onRelease(int p) { events.add("release"); }
		@Override public void onCancel(int p) { events.add("cancel"); }
	};

	private static void touch(int action, float x, float y) {
		TouchManager.dispatchTouch(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * The tap callback records the pointer index of each tap handed out.
	 */
	private void tick() {
		TouchManager.dispatchTaps(pointer -> events.add("tap " + pointer));
	}

	@Before
	public void freePointer() {
		// Pointer 0 may still be captured or pressed from an earlier test; releasing it, lifting
		// it and draining its taps starts each test clean.
		TouchManager.release(0);
		touch(MotionEvent.ACTION_UP, 0, 0);
		// The leftover taps are consumed here without being recorded.
		TouchManager.dispatchTaps(pointer -> {});
	}

	@Test
	public void everyPressSinceTheLastTickIsATap() {
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		tick();
		touch(MotionEvent.ACTION_UP, 10, 10);
		tick();
		// A press released before the next tick still counts as a tap, giving the second "tap 0".
		touch(MotionEvent.ACTION_DOWN, 10, 10); // pressed and released within one tick
		touch(MotionEvent.ACTION_UP, 10, 10);
		tick();
		assertEquals(List.of("tap 0", "tap 0"), events);
	}

	@Test
	public void aCapturedListenerGetsOffsetMovesAndReleaseOnlyWhileUp() {
		touch(MotionEvent.ACTION_DOWN, 300, 200);
		tick();
		events.clear();
		// Touch positions reach the listener minus the offset: the press at (300, 200) is reported
		// as (200, 150), and the move to (310, 220) as (210, 170).
		TouchManager.captureAt(0, listener, 100, 50);
		touch(MotionEvent.ACTION_MOVE, 310, 220);
		tick();
		// released and pressed again within one tick: the drag goes on
		touch(MotionEvent.ACTION_UP, 310, 220);
		touch(MotionEvent.ACTION_DOWN, 320, 230);
		tick();
		touch(MotionEvent.ACTION_UP, 320, 230);
		tick();
		tick();
		// The up and down within one tick give a tap and a move to (320 - 100, 230 - 50) = (220,
		// 180), not a release. The release comes only once the pointer is up at a tick, and the
		// last tick adds nothing.
		assertEquals(List.of("press 200.0 150.0", "move 210.0 170.0", "tap 0", "move 220.0 180.0", "release"), events);
	}
}
