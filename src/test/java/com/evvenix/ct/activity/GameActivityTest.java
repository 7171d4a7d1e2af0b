/*
 * Drives the guessing screen through Robolectric, using the question database and the GameServer
 * that AppTestSupport sets up. The helpers read the screen's state: current finds the question by
 * joining the grid's characters and matching them against a question's options, type taps grid
 * cells, slots reads the answer row, and clock reads the timer text. Tests start either a fresh
 * game from an empty intent or a saved game through the type 1 extras. They then advance the
 * paused main looper with idleFor to move the two-minute clock and the delayed screen changes.
 */
package com.evvenix.ct.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenix.ct.AppTestSupport;
import com.evvenix.ct.R;
import com.evvenix.ct.modle.Question;
import com.evvenix.ct.modle.db.GuessMapDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends AppTestSupport {

	private static GameActivity begin() {
		// An empty intent is the fresh-game case these tests rely on: counter 1 and a full two
		// minutes on the clock.
		return launch(GameActivity.class, new Intent());
	}

	private static GameActivity resume(int id, String buffer, int num, long timeLeft) {
		// Extras of a saved game: type 1, the id of the question to show, buffer listing the ids
		// already asked with a trailing comma, num heroes already guessed, and currentTimeN as the
		// milliseconds left. For example, resume(10, "1,2,3,10,", 3, 60_000L) shows question 10
		// with counter 4 and one minute on the clock.
		Intent intent = new Intent().putExtra("type", 1).putExtra("id", id).putExtra("buffer", buffer)
				.putExtra("num", num).putExtra("currentTimeN", timeLeft);
		return launch(GameActivity.class, intent);
	}

	/** The question on screen, found by the characters its grid offers. */
	private static Question current(Activity game) {
		ListAdapter grid = ((GridView) game.findViewById(R.id.game_grid)).getAdapter();
		// The match works only because the grid holds the option characters in the order stored in
		// options.
		StringBuilder options = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			options.append(grid.getItem(i));
		}
		// getAllQuestion reads the static handle that the screen opened, so current can only be
		// called after a screen has launched.
		for (Question question : GuessMapDbAdapter.getAllQuestion()) {
			if (question.getOptions().equals(options.toString())) {
				return question;
			}
		}
		throw new AssertionError("no question offers " + options);
	}

	/** Taps each character in the grid, the first shown cell that holds it. */
	private static void type(Activity game, String word) {
		GridView grid = (GridView) game.findViewById(R.id.game_grid);
		for (char c : word.toCharArray()) {
			// Each character starts its search at 0 and skips cells already tapped, which become
			// invisible, so a repeated character takes the next visible cell that holds it. If no
			// visible cell holds c, getItem runs past the grid and throws.
			int position = 0;
			while (!grid.getAdapter().getItem(position).equals(c)
					|| grid.getChildAt(position).getVisibility() != View.VISIBLE) {
				position++;
			}
			// The position also serves as the row id.
			grid.performItemClick(grid.getChildAt(position), position, position);
		}
		// There is one idle after all the taps, so a completed answer's popup is showing but its
		// delayed close has not run yet.
		idle();
	}

	private static String slots(Activity game) {
		LinearLayout input = (LinearLayout) game.findViewById(R.id.input);
		StringBuilder text = new StringBuilder();
		// Empty slots add empty text, so an empty row reads "".
		for (int i = 0; i < input.getChildCount(); i++) {
			text.append(((TextView) input.getChildAt(i)).getText());
		}
		return text.toString();
	}

	private static String clock(Activity game) {
		return ((TextView) game.findViewById(R.id.game_time)).getText().toString();
	}

	private static ArrayList<Integer> ids(ArrayList<Question> questions) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Question question : questions) {
			ids.add(question.getId());
		}
		return ids;
	}

	@Test
	public void aRightAnswerShowsTheNextQuestionAndUnlocksItsPicture() throws Exception {
		GameActivity game = begin();
		Question first = current(game);
		// The answer row holds one slot per character of the answer.
		assertEquals(first.getAnswer().length(), ((LinearLayout) game.findViewById(R.id.input)).getChildCount());
		assertEquals("1", ((TextView) game.findViewById(R.id.guess_num)).getText().toString());

		type(game, first.getAnswer());
		assertTrue(latestPopup().isShowing());
		// 300 ms lets the success popup close and the next question load.
		idleFor(300);

		assertFalse(latestPopup().isShowing());
		assertEquals(1, timesPlayed("coin.wav"));
		assertEquals("2", ((TextView) game.findViewById(R.id.guess_num)).getText().toString());
		assertNotEquals(first.getId(), current(game).getId());
		assertEquals("", slots(game));
		// Each solved picture is appended to PICTURES with a trailing comma, so after one answer
		// the value is pic + ",".
		assertEquals(first.getPic() + ",", game.getSharedPreferences("LOLGM", Context.MODE_PRIVATE).getString("PICTURES", null));
	}

	@Test
	public void aWrongAnswerTurnsRedAndASlotGivesItsCharacterBack() {
		GameActivity game = begin();
		Question question = current(game);
		String wrong = "";
		// Takes the option characters that are not in the answer until the guess is as long as the
		// answer. For example, answer AB with options ABCD gives CD.
		for (char c : question.getOptions().toCharArray()) {
			if (wrong.length() < question.getAnswer().length() && question.getAnswer().indexOf(c) < 0) {
				wrong += c;
			}
		}
		type(game, wrong);
		LinearLayout input = (LinearLayout) game.findViewById(R.id.input);
		assertEquals(wrong, slots(game));
		// A full row with a wrong guess turns its text red.
		assertEquals(Color.RED, ((TextView) input.getChildAt(0)).getCurrentTextColor());

		GridView grid = (GridView) game.findViewById(R.id.game_grid);
		// A grid cell's position equals its character's index in options.
		int position = question.getOptions().indexOf(wrong.charAt(0));
		assertEquals(View.INVISIBLE, grid.getChildAt(position).getVisibility());
		// Emptying a slot returns its character to the grid and clears the red from the remaining
		// slots.
		input.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, grid.getChildAt(position).getVisibility());
		assertEquals(wrong.substring(1), slots(game));
		assertEquals(Color.BLACK, ((TextView) input.getChildAt(1)).getCurrentTextColor());

		// The freed slot takes the next character.
		type(game, wrong.substring(0, 1));
		assertEquals(wrong, slots(game));
	}

	@Test
	public void aRefilledSlotOfARepeatedCharacterKeepsTheAnswerRight() {
		Context app = RuntimeEnvironment.getApplication();
		// Opening and closing once creates and fills guessmap.db, so the test can then edit it
		// directly.
		new GuessMapDbAdapter(app).open().close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("guessmap.db").getPath(), null, 0);
		// The new answer holds 冰 twice, so refilling the third slot with the second 冰 has to be
		// accepted too.
		db.execSQL("UPDATE question SET answer = ?, options = ? WHERE id = 1",
				new String[] { "冰寒冰手", "冰射火刀冰虎海手灵寒风雷" });
		db.close();
		GameActivity game = resume(1, "1,", 0, 120_000L);
		// Fills 冰寒冰, empties the third slot, and then types 冰手. The row ends as 冰寒冰手, with the
		// slot refilled.
		type(game, "冰寒冰");
		((LinearLayout) game.findViewById(R.id.input)).getChildAt(2).performClick();
		type(game, "冰手");
		idleFor(300);
		// Counter 2 shows the answer was scored, since num started at 0.
		assertEquals("2", ((TextView) game.findViewById(R.id.guess_num)).getText().toString());
	}

	@Test
	public void theClockRunsOutToTheResultScreen() throws Exception {
		GameActivity game = begin();
		type(game, current(game).getAnswer());
		idleFor(300);
		idleFor(60_000);
		// One minute and 300 ms after the start leaves about 59.7 s, shown as 0:59, or 0:58 if a
		// tick ran ahead.
		assertTrue(clock(game).startsWith("0:59:") || clock(game).startsWith("0:58:"));

		idleFor(60_000);
		assertEquals("0:00:00", clock(game));
		// Once the clock is empty the time-up popup shows, and a second later the result screen
		// starts with the count guessed.
		assertTrue(latestPopup().isShowing());
		idleFor(1000);

		Intent result = shadowOf(game).getNextStartedActivity();
		assertEquals(GameTimeOverActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(1, result.getIntExtra("num", -1));
		assertTrue(game.isFinishing());
	}

	@Test
	public void aRightAnswerAfterAResumedClockRanOutStaysOnTheQuestion() {
		GameActivity game = begin();
		click(game, R.id.pause_btn);
		clickInPopup(R.id.goon_btn);
		idleFor(120_000);
		assertEquals("0:00:00", clock(game));

		type(game, current(game).getAnswer());
		idleFor(300);
		// The counter stays 1 because after the clock has reached zero a right answer is not
		// scored.
		assertEquals("1", ((TextView) game.findViewById(R.id.guess_num)).getText().toString());
	}

	@Test
	public void pauseStopsTheClockUntilGoOn() {
		GameActivity game = begin();
		idleFor(10_000);
		click(game, R.id.pause_btn);
		PopupWindow pause = latestPopup();
		assertTrue(pause.isShowing());
		// The pause popup states how many heroes have been guessed so far.
		assertEquals("您已经猜中0位英雄，是否继续游戏?",
				((TextView) pause.getContentView().findViewById(R.id.title_tx)).getText().toString());
		String paused = clock(game);
		idleFor(30_000);
		assertEquals(paused, clock(game));

		clickInPopup(R.id.goon_btn);
		assertFalse(pause.isShowing());
		idleFor(1000);
		// 10 s before the pause plus 1 s after go-on leaves 109 s, shown as 1:49, or 1:48 if a
		// tick came early.
		assertTrue(clock(game), clock(game).startsWith("1:48:") || clock(game).startsWith("1:49:"));

		// Back pauses as well, and a second Back goes on.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(latestPopup().isShowing());
		paused = clock(game);
		idleFor(5000);
		assertEquals(paused, clock(game));
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(latestPopup().isShowing());
		idleFor(1000);
		assertNotEquals(paused, clock(game));
	}

	@Test
	public void pauseOffersAgainAndExit() {
		GameActivity game = begin();
		click(game, R.id.pause_btn);
		clickInPopup(R.id.again_btn);
		assertTrue(game.isFinishing());

		game = begin();
		click(game, R.id.pause_btn);
		clickInPopup(R.id.exit_btn);
		Intent home = shadowOf(game).getNextStartedActivity();
		// Exit sends the user to the home screen and kills the process. ShadowProcess records the
		// kill instead of ending the test.
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void helpAndAnswerPauseTheClockUntilTheGameIsBack() {
		// The controller is kept so the test can pause, stop and restart the screen the way
		// leaving for another screen would.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, new Intent()).setup();
		GameActivity game = controller.get();
		idleFor(5000);
		String pic = current(game).getPic();

		click(game, R.id.share_game_btn);
		Intent help = shadowOf(game).getNextStartedActivity();
		assertEquals(GameHelpActivity.class.getName(), help.getComponent().getClassName());
		// The help screen receives the current question's picture name as imageName.
		assertEquals(pic, help.getStringExtra("imageName"));
		controller.pause().stop();
		String paused = clock(game);
		idleFor(20_000);
		controller.restart().resume();
		idle();
		// The 20 s spent on the help screen do not count; the clock still shows the paused time.
		assertEquals(paused, clock(game));
		idleFor(1000);
		// 5 s before help plus 1 s after returning leaves 114 s, shown as 1:54 or 1:53.
		assertTrue(clock(game), clock(game).startsWith("1:53:") || clock(game).startsWith("1:54:"));

		click(game, R.id.answer_game_btn);
		assertEquals(GameAnswerActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop();
		idleFor(20_000);
		controller.restart().resume();
		idleFor(1000);
		// One more second after the answer page gives 113 s, shown as 1:53 or 1:52.
		assertTrue(clock(game), clock(game).startsWith("1:52:") || clock(game).startsWith("1:53:"));
	}

	@Test
	public void aSavedGameResumesAtItsQuestionAndTime() {
		GameActivity game = resume(10, "1,2,3,10,", 3, 60_000L);
		assertEquals(10, current(game).getId());
		// The counter shows num plus one, the number of the question being asked.
		assertEquals("4", ((TextView) game.findViewById(R.id.guess_num)).getText().toString());
		idleFor(500);
		// Half a second into the 60 s left, the clock reads 0:59.
		assertTrue(clock(game), clock(game).startsWith("0:59:"));

		type(game, current(game).getAnswer());
		idleFor(300);
		assertEquals("5", ((TextView) game.findViewById(R.id.guess_num)).getText().toString());
		// The next question comes from those not yet listed in buffer.
		assertFalse(Set.of(1, 2, 3, 10).contains(current(game).getId()));
	}

	@Test
	public void aWholeGameAsksEachQuestionOnceFromThePoolsInTurn() throws Exception {
		GameActivity game = begin();
		ArrayList<Integer> levelOne = ids(GuessMapDbAdapter.getAllLevelQuestion("1"));
		ArrayList<Integer> levelsOneTwo = ids(GuessMapDbAdapter.getAllOneTwoQuestion());
		int total = GuessMapDbAdapter.getAllQuestion().size();
		Set<Integer> asked = new HashSet<Integer>();
		// Answers every question in the database exactly once.
		for (int n = 0; n < total; n++) {
			Question question = current(game);
			assertTrue("asked twice: " + question.getId(), asked.add(question.getId()));
			// The first 5 questions must be level 1 and the next 11 (n from 5 to 15) level 1 or 2.
			// Later draws are not checked.
			if (n < 5) {
				assertTrue(levelOne.contains(question.getId()));
			} else if (n <= 15) {
				assertTrue(levelsOneTwo.contains(question.getId()));
			}
			type(game, question.getAnswer());
			idleFor(300);
		}
		// The last answer opens the result screen at once.
		Intent result = shadowOf(game).getNextStartedActivity();
		assertEquals(GameTimeOverActivity.class.getName(), result.getComponent().getClassName());
		// num equals total because every question was answered.
		assertEquals(total, result.getIntExtra("num", -1));
	}

	@Test
	public void everyQuestionOfAPoolCanBeDrawn() {
		// Questions 7 and 8 are the last two of level 1 left; either may come next.
		Set<Integer> drawn = new HashSet<Integer>();
		// Each run resumes after questions 1 to 6 and draws once. If draws are even, 40 runs miss
		// one of the two with a chance of about 2 in 2^40, and the loop stops as soon as both have
		// appeared.
		for (int i = 0; i < 40 && drawn.size() < 2; i++) {
			GameActivity game = resume(6, "1,2,3,4,5,6,", 3, 120_000L);
			type(game, current(game).getAnswer());
			idleFor(300);
			drawn.add(current(game).getId());
			game.finish();
		}
		assertEquals(Set.of(7, 8), drawn);
	}
}
