package com.doodlemobile.gamecenter;

/**
 * @brief SubmitListener hears how a score submission ended; both calls come on
 *        the UI thread
 */
public interface SubmitListener {
	/** The score was submitted. */
	void onSubmitted();

	/** The submission failed. */
	void onSubmitFailed();
}
