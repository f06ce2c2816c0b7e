package com.doodlemobile.gamecenter;

/**
 * @brief bp hears how a score submission ended; both calls come on the UI
 *        thread
 */
public interface bp {
	/** The score was submitted. */
	void c();

	/** The submission failed. */
	void d();
}
