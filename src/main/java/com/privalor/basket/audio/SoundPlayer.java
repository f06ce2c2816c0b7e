package com.privalor.basket.audio;

import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.privalor.basket.util.Util;

/**
 * The game's sounds, res/raw files found by name: 0 ball on ball, 1 cushion, 2 pocket, 3 cue
 * strike, 4 table-clear bonus, 5 new record; and the music loop res/raw/music. A missing file is
 * silent.
 */
public final class SoundPlayer {

	private static final String[] NAMES = { "ball_hit", "cushion", "pocket", "cue", "bonus", "record" };

	static SoundPool pool;

	private static int[] sounds;

	private static MediaPlayer music;

	private static int rawId(String name) {
		Resources res = Util.activity.getResources();
		return res.getIdentifier(name, "raw", Util.activity.getPackageName());
	}

	public static void play(int id) {
		play(id, 1f);
	}

	/**
	 * Starts loading every sample in the background, once, so they are ready by the first play.
	 */
	public static synchronized void load() {
		if (pool != null)
			return;
		pool = new SoundPool(NAMES.length, AudioManager.STREAM_MUSIC, 0);
		sounds = new int[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			int raw = rawId(NAMES[i]);
			if (raw != 0)
				sounds[i] = pool.load(Util.activity, raw, 1);
		}
	}

	/**
	 * Plays sound id at volume 0 to 1, unless sound is off; nothing before load.
	 */
	public static synchronized void play(int id, float volume) {
		if (!SoundSettings.isSoundOn() || pool == null)
			return;
		if (sounds[id] != 0)
			pool.play(sounds[id], volume, volume, 1, 0, 1f);
	}

	/**
	 * Plays the music loop if play is set and music is on, else pauses it.
	 */
	public static synchronized void playMusic(boolean play) {
		if (play && SoundSettings.isMusicOn()) {
			if (music == null) {
				int raw = rawId("music");
				if (raw != 0)
					music = MediaPlayer.create(Util.activity, raw);
				if (music == null)
					return;
				music.setLooping(true);
			}
			music.start();
		} else if (music != null) {
			music.pause();
		}
	}
}
