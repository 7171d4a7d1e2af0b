package com.evvenix.ct.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evvenix.ct.AppTestSupport;
import com.evvenix.ct.R;
import com.evvenix.ct.base.GlobalFunction;
import com.evvenix.ct.base.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	private Activity startFromLauncher() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evvenix.ct");
		return launch(MainActivity.class, launcher);
	}

	@Test
	public void showsThePlayerCountFromTheServer() throws Exception {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("user_id", "0");
		result.put("num", "4");
		HttpUtil.get("save_result", result);
		HttpUtil.get("save_result", result);

		Activity main = startFromLauncher();
		assertFalse(GlobalFunction.isNewUser(main));

		TextView count = (TextView) main.findViewById(R.id.person_num_tx);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("参加人数：2人", count.getText().toString());
	}

	@Test
	public void hidesTheCountWithoutPlayersOrServer() throws Exception {
		Activity main = startFromLauncher();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.person_num_tx).getVisibility());


		server.stop();
		main = startFromLauncher();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.person_num_tx).getVisibility());
	}

	@Test
	public void buttonsOpenTheirScreensWithTheEnterSound() throws Exception {
		Activity main = startFromLauncher();
		int[] buttons = { R.id.begin_btn, R.id.picture_btn, R.id.zyb_tx };
		Class<?>[] screens = { GameActivity.class, PicturesActivity.class, GameAnswerActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertEquals(i + 1, timesPlayed("enter.wav"));
		}
	}
}
