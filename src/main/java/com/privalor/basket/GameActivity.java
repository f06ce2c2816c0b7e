package com.privalor.basket;

import android.app.Activity;

import com.privalor.basket.audio.SoundPlayer;
import com.privalor.basket.core.Game;
import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;

/**
 * The activity a GameLoop drives. The subclass keeps the loop it creates in game, so that the
 * loop and the music pause and resume with the activity.
 */
public abstract class GameActivity extends Activity {

	protected Game game;

	/**
	 * A pointer was pressed since the last tick (game thread).
	 */
	public abstract void onTap(int pointer);

	public abstract void onUpdate(long elapsed);

	/**
	 * Fill the queue for the next frame, e.g. by visiting the shown scene (game thread).
	 */
	public abstract void onQueueRender(CommandQueue queue);

	/**
	 * Called on the GL thread before the queued commands are drawn.
	 */
	public abstract void onRender(GL1Context gl);

	public abstract void onRender(GL2Context gl);

	public abstract void onSurfaceChanged(GL1Context gl, int width, int height);

	public abstract void onSurfaceChanged(GL2Context gl, int width, int height);

	@Override
	protected void onPause() {
		super.onPause();
		// The guard is for a subclass that never assigns game.
		if (game != null)
			game.pause();
		SoundPlayer.playMusic(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (game != null)
			game.resume();
		SoundPlayer.playMusic(true);
	}
}
