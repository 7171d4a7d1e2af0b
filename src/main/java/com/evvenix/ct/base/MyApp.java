package com.evvenix.ct.base;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The application: holds the three short sounds every screen plays.
 */
public class MyApp extends Application {

	private SoundPool soundPool;
	private int enterSound, coinSound, cancelSound;

	@Override
	public void onCreate() {
		super.onCreate();
		// Up to three sounds can play at the same time on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		// SoundPool reads files, so the sounds are copied out of assets first.
		String dir = getFilesDir().getPath() + "/sounds/";
		enterSound = loadSound(dir, "enter.wav");
		coinSound = loadSound(dir, "coin.wav");
		cancelSound = loadSound(dir, "cancel.wav");
	}

	private int loadSound(String dir, String fileName) {
		GlobalFunction.CopyAssets(this, "sounds", fileName, dir);
		// load returns the id at once, but the sound plays only after loading has finished.
		return soundPool.load(dir + fileName, 1);
	}

	public void playEnterSound() {
		// Plays at full volume on both sides, with priority 0, no loop and normal rate.
		soundPool.play(enterSound, 1f, 1f, 0, 0, 1f);
	}

	public void playCoinSound() {
		soundPool.play(coinSound, 1f, 1f, 0, 0, 1f);
	}

	public void playCancelSound() {
		soundPool.play(cancelSound, 1f, 1f, 0, 0, 1f);
	}
}
