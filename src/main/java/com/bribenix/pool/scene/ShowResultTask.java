/*
 * A runnable that opens a three-button dialog and records the answer for the scene to act on.
 */
package com.bribenix.pool.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bribenix.pool.R;

/**
 * Asks whether to leave the game (pendingAction 11) or send the score (pendingAction 7).
 */
final class ShowResultTask implements Runnable, DialogInterface.OnClickListener {
	private final GameScene scene;

	ShowResultTask(GameScene scene) {
		this.scene = scene;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(scene.main).setTitle(R.string.leave_title)
				.setPositiveButton(R.string.leave_yes, this)
				.setNeutralButton(R.string.leave_submit, this)
				.setNegativeButton(R.string.leave_no, null).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive and neutral buttons have this listener: yes gives 11 and submit gives
		// 7. No has a null listener, so it leaves pendingAction unchanged.
		scene.pendingAction = which == DialogInterface.BUTTON_POSITIVE ? 11 : 7;
	}
}
