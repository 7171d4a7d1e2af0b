package com.evvenix.ct;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import com.evvenix.ct.base.MyApp;
import com.evvenix.ct.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

/** Starts each test with the game server's stand-in up and ct.server pointed at it. */
public abstract class AppTestSupport {

	protected GameServer server;

	@Before
	public void startServer() throws Exception {
		server = new GameServer(0);
		// HttpUtil reads ct.server on every request, so the app talks to this test's server.
		System.setProperty("ct.server", server.url());
		// Requests run at once, so their answers are shown on the next idle of the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
		// Cleared so that a later run does not keep a stopped server's address.
		System.clearProperty("ct.server");
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// setup() carries the activity through create, start and resume; idle() then runs the work
		// it posted, such as request answers.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity that the given one started last, as the system would. */
	protected static Activity follow(Activity from) throws ClassNotFoundException {
		// Takes only the last started intent, which must name an explicit component, or
		// getComponent returns null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return launch(screen, intent);
	}

	protected static void idle() {
		// Runs only tasks that are already due. Delayed ones wait for idleFor, which also moves
		// the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static PopupWindow latestPopup() {
		// The popup shown most recently anywhere in the app, not just on one activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected static void clickInPopup(int id) {
		View button = latestPopup().getContentView().findViewById(id);
		button.performClick();
		idle();
	}

	/** How often the app has played one of its sounds, "enter.wav" say. */
	protected static int timesPlayed(String sound) throws Exception {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// Read by reflection because MyApp has no getter for it; renaming soundPool breaks this.
		Field field = MyApp.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		SoundPool pool = (SoundPool) field.get(app);
		// Plays are counted by path, so this path must match what MyApp loads: the files dir +
		// "/sounds/" + the name.
		return shadowOf(pool).getPathPlaybacks(app.getFilesDir().getPath() + "/sounds/" + sound).size();
	}
}
