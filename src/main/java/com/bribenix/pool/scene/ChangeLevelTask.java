/*
 * A runnable that pops a short toast saying who fouled.
 */
package com.bribenix.pool.scene;

import android.widget.Toast;

import com.bribenix.pool.R;

/**
 * Tells who fouled: 0 the computer, 1 you, 2 player one, 3 player two.
 */
final class ChangeLevelTask implements Runnable {
	/**
	 * Indexed by who, so who must be between 0 and 3, or run throws.
	 */
	private static final int[] MESSAGES = { R.string.foul_computer, R.string.foul_you,
			R.string.foul_player1, R.string.foul_player2 };

	private final GameScene scene;

	private final int who;

	ChangeLevelTask(GameScene scene, int who) {
		this.scene = scene;
		this.who = who;
	}

	@Override
	public void run() {
		// The scene's main activity serves as the toast's context.
		Toast.makeText(scene.main, MESSAGES[who], Toast.LENGTH_SHORT).show();
	}
}
