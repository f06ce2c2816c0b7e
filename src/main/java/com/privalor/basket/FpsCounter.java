package com.privalor.basket;

import android.util.Log;

/**
 * A simple class to count the frames per second that are set
 * to the screen.  This class counts both GameLoop frames and
 * GLSurfaceView render frames for diagnostic purposes. 
 *
 */
final class FpsCounter {

	/**
	 * The frame counter during the current render window
	 */
	private static int renderFrames = 0;
	
	/**
	 * The render time when the render window counter resets
	 */
	private static long renderWindowStart = 0;
	
	/**
	 * The frame counter during the current logic window
	 */
	private static int logicFrames = 0;
	
	/**
	 * The logic time when the logic window counter resets
	 */
	private static long logicWindowStart = 0;
	
	/**
	 * The most recent frames per second that have been counted.
	 */
	private static float renderFps = 0;
	
	/**
	 * The most recent tick per second that have been counted.
	 */
	private static float logicFps = 0;

	/**
	 * Count the current render frame and update the FPS as needed.
	 */
	protected static void countRenderFrame() {
		// The first call starts the window at the current render time; a time of zero keeps it
		// restarting.
		if (renderWindowStart == 0) {
			renderWindowStart = FrameTimer.renderTime;
			renderFrames++;
		} else {
			renderFrames++;
			// Windows last 5000 ms; adding 5000 rather than resetting keeps them aligned when a
			// frame runs late.
			if ((FrameTimer.renderTime - renderWindowStart) >= 5000) {
				renderWindowStart += 5000;
				// Integer division drops fractions, e.g. 298 frames gives 59 fps.
				renderFps = renderFrames / 5;
				Log.d("Basket", "Render FPS " + ((int) renderFps));
				renderFrames = 0;
			}
		}
	}
	
	/**
	 * Same as countRenderFrame, but counts logic ticks.
	 */
	protected static void countLogicFrame() {
		if (logicWindowStart == 0) {
			logicWindowStart = FrameTimer.logicTime;
			logicFrames++;
		} else {
			logicFrames++;
			if ((FrameTimer.logicTime - logicWindowStart) >= 5000) {
				logicWindowStart += 5000;
				logicFps = logicFrames / 5;
				Log.d("Basket", "Logic FPS " + ((int) logicFps));
				logicFrames = 0;
			}
		}
	}
}
