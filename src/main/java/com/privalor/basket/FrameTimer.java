package com.privalor.basket;

/**
 * Utility for counting time of current frame (Logic or Render)
 *
 */
public final class FrameTimer {

	/**
	 * Current time of current render frame
	 */
	protected static long renderTime;
	
	/**
	 * Current time of current logic frame
	 */
	protected static long logicTime;
	
	/**
	 * Start time of current render frame
	 */
	private static long renderStart;
	
	/**
	 * Time of the previous render frame
	 */
	private static long previousRenderTime;
	
	/**
	 * Time elapsed in milliseconds since last frame
	 */
	private static int renderDeltaMs;
	
	/**
	 * Time elapsed in seconds (float) since last frame
	 */
	private static float renderDeltaSeconds;
	
	/**
	 * Start time of current logic frame
	 */
	private static long logicStart;
	
	/**
	 * Time of the previous logic frame
	 */
	private static long previousLogicTime;
	
	/**
	 * Time elapsed in milliseconds since last logic frame
	 */
	private static int logicDeltaMs;
	
	/**
	 * Time elapsed in seconds (float) since last logic frame
	 */
	private static float logicDeltaSeconds;
	
	/**
	 * Time subtracted from the system clock to get frame times
	 */
	private static long startTime;
	
	/**
	 * While set, the frame times and deltas are not updated.
	 */
	private static boolean paused;
	
	/**
	 * Records the current time on the render thread and
	 * computes the elapsed time since last frame.
	 */
	protected static void updateRenderTime() {
		// The previous time is saved before the pause check, so a paused frame leaves both the
		// time and the delta unchanged.
		previousRenderTime = FrameTimer.renderTime;
		renderStart = System.currentTimeMillis();
		if (!FrameTimer.paused) {
			FrameTimer.renderTime = renderStart - startTime;
			// The first frame has no previous time, so no delta is computed and the delta stays
			// zero.
			if (previousRenderTime != 0) {
				renderDeltaMs = (int) (renderTime - previousRenderTime);
				renderDeltaSeconds = renderDeltaMs / 1000f;
			}
		}
	}
		
	/**
	 * Same as updateRenderTime, but for the logic thread's frame.
	 */
	protected static void updateLogicTime() {
		previousLogicTime = FrameTimer.logicTime;
		logicStart = System.currentTimeMillis();
		if (!FrameTimer.paused) {
			FrameTimer.logicTime = logicStart - startTime;
			if (previousLogicTime != 0) {
				logicDeltaMs = (int) (logicTime - previousLogicTime);
				logicDeltaSeconds = logicDeltaMs / 1000f;
			}
		}
	}
}
