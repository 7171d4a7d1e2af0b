/*
 * Runs as a single Robolectric test. It builds the activity the launcher would start, lets the
 * main looper settle, and then prints that screen's title, its player count and three button
 * labels to standard output. ct.server is set before the launch so that HttpUtil requests reach
 * the chosen server. Background tasks run inline, so their results are already on screen when the
 * views are read.
 */
package com.evvenix.ct;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvenix.ct.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as the launcher does and prints its main screen. Left out of the test run; the
 * README's start command runs it. Without -Dct.server it brings up the game server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		if (System.getProperty("ct.server") == null) {
			// The server's url() becomes the base address that HttpUtil puts in front of every
			// action.
			System.setProperty("ct.server", new GameServer(0).url());
		}
		// Tasks run on the calling thread, and their results are posted to the main looper. They
		// appear after the idle below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The screen is whichever activity the manifest marks as the launcher, not a fixed class.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(screen, launcher).setup().get();
		// Runs the posted work, such as a server answer, before any view is read.
		shadowOf(Looper.getMainLooper()).idle();

		TextView count = (TextView) main.findViewById(R.id.person_num_tx);
		System.out.println("== " + screen.getSimpleName() + " (server " + System.getProperty("ct.server") + ")");
		System.out.println("title: " + ((TextView) main.findViewById(R.id.title_tx)).getText());
		// Hidden counts are printed as (hidden) rather than as stale text.
		System.out.println("players: " + (count.getVisibility() == View.VISIBLE ? count.getText() : "(hidden)"));
		for (int id : new int[] { R.id.begin_btn, R.id.picture_btn, R.id.zyb_tx }) {
			System.out.println("button: " + ((TextView) main.findViewById(id)).getText());
		}
	}
}
