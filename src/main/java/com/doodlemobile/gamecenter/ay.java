package com.doodlemobile.gamecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.doodlemobile.gamecenter.net.ServerClient;
import com.doodlemobile.gamecenter.request.SubmitScoreRequest;

/**
 * @brief ay submits a score: a(Context, int) takes it, a(bp) sends it off the
 *        UI thread and tells the listener on the UI thread
 */
public final class ay {
	private Context context;
	private int score;

	public void a(final Context context, final int score) {
		this.context = context;
		this.score = score;
	}

	public void a(final bp listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final boolean sent = ServerClient.send(new SubmitScoreRequest(context, score));
				handler.post(new Runnable() {
					public void run() {
						if (sent)
							listener.c();
						else
							listener.d();
					}
				});
			}
		}.start();
	}
}
