package com.doodlemobile.gamecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.doodlemobile.gamecenter.net.ServerClient;
import com.doodlemobile.gamecenter.request.SubmitScoreRequest;

/**
 * @brief ScoreSubmission submits a score: setScore takes it, send sends it off
 *        the UI thread and tells the listener on the UI thread
 */
public final class ScoreSubmission {
	private Context context;
	private int score;

	public void setScore(final Context context, final int score) {
		this.context = context;
		this.score = score;
	}

	public void send(final SubmitListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// context and score are read when the thread runs, so setScore must come before send.
		new Thread() {
			@Override
			public void run() {
				final boolean sent = ServerClient.send(new SubmitScoreRequest(context, score));
				// The listener is called exactly once, on the main looper, whether or not the send
				// succeeded.
				handler.post(new Runnable() {
					public void run() {
						if (sent)
							listener.onSubmitted();
						else
							listener.onSubmitFailed();
					}
				});
			}
		}.start();
	}
}
