/*
 * Checks the result screen, which takes the number of heroes guessed as its num extra, against the
 * local GameServer. The tests cover the count text and title picture chosen for each count, the
 * hint to the next title, and the ranking the server returns. They also check that the ranking is
 * hidden when the request fails, and that the share popup and the other buttons work. otherPlayer
 * posts results directly through HttpUtil, so the server already holds other players before the
 * screen asks for its rank.
 */
package com.evvenix.ct.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenix.ct.AppTestSupport;
import com.evvenix.ct.R;
import com.evvenix.ct.base.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GameTimeOverActivityTest extends AppTestSupport {

	private static Activity result(int num) {
		return launch(GameTimeOverActivity.class, new Intent().putExtra("num", num));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int title(Activity screen) {
		// The title is a background drawable, so the test compares the resource id it was created
		// from.
		return shadowOf(screen.findViewById(R.id.chenghao_pic).getBackground()).getCreatedFromResId();
	}

	private void otherPlayer(int num) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// With user_id 0 the server adds a new player on each call. After three calls, the
		// screen's own result is given id 4.
		params.put("user_id", "0");
		params.put("num", String.valueOf(num));
		HttpUtil.get("save_result", params);
	}

	@Test
	public void noHeroGuessedPostsNothing() throws Exception {
		Activity screen = result(0);
		assertEquals("您一个英雄都没猜到", text(screen, R.id.guess_num_tx));
		assertEquals(R.drawable.pic_yigeyadan, title(screen));
		assertEquals("有木有那么难", text(screen, R.id.quali_tx));
		assertEquals(View.GONE, screen.findViewById(R.id.quali_1_tx).getVisibility());
		assertEquals("快去掌游宝好好学习一番再来挑战吧。", text(screen, R.id.next_tx));
		// A count of 0 posts nothing, so get_num still reports result 0.
		assertEquals("{\"result\":\"0\"}", HttpUtil.get("get_num", new HashMap<String, String>()));
	}

	@Test
	public void eachTitleStartsAtItsBound() {
		// Pairs each count with its title and hint. Titles change at 1, 6, 10, 14, 18 and 24, and
		// the hint says how many more answers reach the next title. For example, 1 needs 5 more to
		// reach 6, and 18 needs 6 more to reach 24.
		int[] bounds = { 1, 5, 6, 9, 10, 14, 18, 23, 24 };
		int[] titles = { R.drawable.pic_jingtianjukeng, R.drawable.pic_jingtianjukeng, R.drawable.pic_caidekoujiao,
				R.drawable.pic_caidekoujiao, R.drawable.pic_sijipansen, R.drawable.pic_kangyazhixing,
				R.drawable.pic_jiejinyushen, R.drawable.pic_jiejinyushen, R.drawable.pic_yuzhoudiyi };
		String[] next = { "再猜中5题，即可获得菜得抠脚称号", "再猜中1题，即可获得菜得抠脚称号", "再猜中4题，即可获得四级潘森称号",
				"再猜中1题，即可获得四级潘森称号", "再猜中4题，即可获得抗压之星称号", "再猜中4题，即可获得接近于神称号",
				"再猜中6题，即可获得宇宙第一称号", "再猜中1题，即可获得宇宙第一称号", "大神快去晒成绩,闪瞎你的小伙伴。" };
		for (int i = 0; i < bounds.length; i++) {
			Activity screen = result(bounds[i]);
			assertEquals(titles[i], title(screen));
			assertEquals(next[i], text(screen, R.id.next_tx));
		}
	}

	@Test
	public void theServerRanksTheResultAndKeepsThePlayersId() throws Exception {
		otherPlayer(9);
		otherPlayer(3);
		otherPlayer(5);
		// Against 9, 3 and 5, a score of 7 beats two of the three and ranks 2nd.
		Activity screen = result(7);
		assertEquals("您猜中了7个英雄", text(screen, R.id.guess_num_tx));
		assertEquals(R.drawable.pic_caidekoujiao, title(screen));
		assertEquals("再猜中3题，即可获得四级潘森称号", text(screen, R.id.next_tx));
		assertEquals("您击败了66.0%的召唤师", text(screen, R.id.quali_tx));
		assertEquals("排名第2位", text(screen, R.id.quali_1_tx));
		// The id the server assigned is saved as user_id in LOLGM and is sent with the next
		// result.
		assertEquals(4, screen.getSharedPreferences("LOLGM", Context.MODE_PRIVATE).getInt("user_id", 0));

		// The next result goes under the same id: still four players.
		screen = result(12);
		// 12 now ranks above 9, 3 and 5.
		assertEquals("排名第1位", text(screen, R.id.quali_1_tx));
		// get_num still counts 4 players, so the second result replaced the first instead of
		// adding a player.
		assertEquals("{\"result\":\"1\",\"num\":\"4\"}", HttpUtil.get("get_num", new HashMap<String, String>()));
	}

	@Test
	public void theRankingHidesWhenTheServerFails() {
		// An answer other than 200 fails as a refused connection does.
		System.setProperty("ct.server", server.url() + "missing/");
		// The request under missing/ gets an answer other than 200, HttpUtil throws, and the count
		// text still shows.
		Activity screen = result(7);
		assertEquals("您猜中了7个英雄", text(screen, R.id.guess_num_tx));
		assertEquals(View.GONE, screen.findViewById(R.id.quali_tx).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.quali_1_tx).getVisibility());

		// With the server stopped the connection fails, and both ranking views stay gone as
		// before.
		server.stop();
		screen = result(7);
		assertEquals(View.GONE, screen.findViewById(R.id.quali_tx).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.quali_1_tx).getVisibility());
	}

	@Test
	public void shareOpensAPopupThatCancelAndBackClose() {
		Activity screen = result(3);
		click(screen, R.id.share_btn);
		PopupWindow share = latestPopup();
		assertTrue(share.isShowing());
		clickInPopup(R.id.share_cancel_btn);
		assertFalse(share.isShowing());

		click(screen, R.id.share_btn);
		assertTrue(latestPopup().isShowing());
		// The first Back closes only the popup; the screen finishes on the second.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(latestPopup().isShowing());
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void againFinishesAndFindTheAnswerOpensTheAnswerPage() {
		Activity screen = result(3);
		click(screen, R.id.find_answer_btn);
		assertEquals(GameAnswerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		click(screen, R.id.again_btn);
		assertTrue(screen.isFinishing());
	}
}
