package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.view.View;

/**
 * @brief BackClickListener closes the screen its Back button is on
 */
final class BackClickListener implements View.OnClickListener {
	private final Activity activity;

	BackClickListener(final Activity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {
		// finish closes this screen, and the one below it shows again.
		activity.finish();
	}
}
