/*
 * Runs a timed picture-guessing game: each question's picture is loaded from assets, its option
 * characters fill a grid, and tapping grid cells fills answer slots until the typed string can be
 * compared with the answer. Questions come from three pools read from the database: the level "1"
 * pool for the first five, a combined pool for numbers 5 to 15, and the full list after that, and
 * each pick is removed from every pool. A CountDownTimer drives the clock; cdTimerCancel saves the
 * remaining time to the "LOLGM" preferences before stopping it, and sharetoMain later restarts
 * from that saved value, so the save must happen before any restart. A correct answer shows a
 * popup, and after 300 ms the handler field loads the next question and saves the guessed picture
 * names. Time-out shows a game-over popup, and after 1000 ms the hand field opens the result
 * screen.
 */
package com.evvenix.ct.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.ct.R;
import com.evvenix.ct.base.MyApp;
import com.evvenix.ct.modle.Question;
import com.evvenix.ct.modle.db.GuessMapDbAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GameActivity extends Activity implements View.OnClickListener {
	private static float densityDpi = 0;
	/**
	 * scale is densityDpi / 320, remapped in initData to 0.8 or 1.0 for some ranges, and it
	 * multiplies margins and text sizes; pscale keeps the unmapped ratio and divides text sizes.
	 */
	private static float scale = 0;
	private static float pscale = 0;
	/**
	 * Static, so it outlives this instance; it is set to 1 when the help or answer screen is
	 * opened, and onResume then restarts the timer from the saved time instead of showing the
	 * pause popup.
	 */
	public static int typeShare = 0;
	private GirdViewAdapter adapter;
	private int windowHigh, windowWidth;
	private LinearLayout layout, inputLayout, imageLayout, timeLayout;
	private GridView gridview;
	private TextView time_txt, guess_txt;
	private TextView t_1_txt, t_2_txt;
	private Button pause_btn, share_main_btn, answer_main_btn;
	private ImageView pictrue, time_pic;
	/**
	 * Count of questions answered correctly so far; it picks the pool in initQuestionUi, and the
	 * on-screen number is this value plus one.
	 */
	private int currentQuestionNo = 0;
	private PopupWindow gameOverPopupWindow, correctPopupWindow, mPopupWindow;
	private RelativeLayout num_title;
	/**
	 * buffers holds the comma-separated question ids passed in to resume a game, bufferPics the
	 * raw "PICTURES" preference, and imageName the current picture passed to the help screen.
	 */
	private String buffers, bufferPics, imageName;
	/**
	 * Id of the question to restore when the intent's type is 1.
	 */
	private int id = 1;
	private GuessMapDbAdapter mDbHelper;
	/**
	 * Initial countdown length from the intent; currentTimeN below tracks the remaining
	 * milliseconds on every tick and is what cdTimerCancel saves.
	 */
	private Long currentTime = 120000L;
	private MyApp myApp;
	private Long currentTimeN = 120000L;
	private ArrayList<Question> questions = new ArrayList<Question>();
	private ArrayList<Question> oneQs = new ArrayList<Question>();
	private ArrayList<Question> oneTwoQs = new ArrayList<Question>();
	/**
	 * Picture names of correctly guessed questions, seeded from the "PICTURES" preference and
	 * written back after each correct answer.
	 */
	private Set<String> pictures;
	private Set<Question> ones = new HashSet<Question>();
	/**
	 * Characters placed in the answer slots, kept in slot order so it can be compared directly
	 * with the answer.
	 */
	private StringBuffer result;
	private Question question = new Question();
	/**
	 * intputTvNum equals the answer length and so the slot count; index counts the slots currently
	 * filled.
	 */
	private int intputTvNum, index;
	/**
	 * Ids of asked questions, each followed by a comma, starting from the intent's "buffer"
	 * string.
	 */
	private StringBuffer bufferAnswer = new StringBuffer();
	private StringBuffer bufferPicture = new StringBuffer();
	private CountDownTimer cdTimer = null;
	private SharedPreferences sp;
	private int type = 0;
	/**
	 * typeBack is -1 before the first onResume, 1 after leaving for another screen or exiting, and
	 * 0 otherwise; when it is 0, onResume shows the pause popup.
	 */
	private int typeBack = -1;
	private int typeStop = 0;
	private int typePop = 0;// 0: pause popup closed, 1: pause popup open
	private View viewParent;

	/**
	 * initData must run first because the later steps use the window sizes and pools. getExtraInfo
	 * must come before init, which uses the view fields. initTimer runs last because its ticks
	 * write to time_txt.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_game);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// A second inflation of the same layout, used only as the anchor view passed to
		// showAtLocation for every popup.
		viewParent = LayoutInflater.from(this).inflate(
				R.layout.activity_game, null);
		initData();
		getExtraInfo();
		init();
		initTimer();
	}

	@SuppressLint("NewApi")
	private void initData() {
		myApp = (MyApp) getApplication();
		mDbHelper = new GuessMapDbAdapter(this);
		mDbHelper.open();
		questions = GuessMapDbAdapter.getAllQuestion();
		oneQs = GuessMapDbAdapter.getAllLevelQuestion("1");
		oneTwoQs = GuessMapDbAdapter.getAllOneTwoQuestion();
		Intent intent = GameActivity.this.getIntent();
		// The default 120000 ms is a two-minute game.
		currentTime = intent.getLongExtra("currentTimeN", 120000L);
		type = intent.getIntExtra("type", 0);
		currentQuestionNo = intent.getIntExtra("num", 0);
		id = intent.getIntExtra("id", 1);
		buffers = intent.getStringExtra("buffer");
		if (buffers != null) {
			bufferAnswer.append(buffers);
		}
		result = new StringBuffer();
		windowWidth = getResources().getDisplayMetrics().widthPixels;// get
																		// screen
		windowHigh = getResources().getDisplayMetrics().heightPixels;
		densityDpi = getResources().getDisplayMetrics().densityDpi;
		// A reported 1200x1920 screen is treated as 1824 high; initCorrectPopuptWindow matches on
		// that adjusted height.
		if (windowWidth == 1200 && windowHigh == 1920) {
			windowHigh = 1824;
		}
		// Examples: 480 dpi gives 1.5, which maps to 1.0; 400 dpi gives 1.25, which maps to 0.8;
		// 320 dpi gives exactly 1.0 and 240 dpi gives 0.75, and both are kept, as is exactly 1.3
		// (416 dpi), since neither branch matches.
		scale = densityDpi / 320f;
		pscale = scale;
		if (1f < scale && scale < 1.3) {
			scale = 0.8f;
		} else if (scale > 1.3) {
			scale = 1.0f;
		}
		sp = this.getSharedPreferences("LOLGM", Activity.MODE_PRIVATE);
		pictures = new HashSet<String>();
		// The preference is saved with a trailing comma, which String.split drops, so "a,b,"
		// yields just a and b.
		bufferPics = sp.getString("PICTURES", null);
		if (bufferPics != null) {
			String[] picId = bufferPics.split(",");
			for (int i = 0; i < picId.length; i++) {
				pictures.add(picId[i]);
			}
		}
	}

	private void initTimer() {
		// Ticks every 100 ms and shows minute:second:tenth without zero padding; for example 65432
		// ms gives s = 65 and is shown as "1:5:4".
		cdTimer = new CountDownTimer(currentTime, 100) {
			public void onTick(long millisUntilFinished) {
				currentTimeN = millisUntilFinished;
				long s = millisUntilFinished / 1000;
				long minute = s / 60;
				long second = s % 60;
				long tenth = millisUntilFinished % 1000 / 100;
				// In the last second the pause, share and answer buttons stop responding, so the
				// timer cannot be cancelled and saved right at the end.
				setClick(millisUntilFinished);
				time_txt.setText(minute + ":" + second + ":" + tenth);
			}

			// typeStop = 1 keeps a late correct answer from opening the correct popup, and the
			// message to hand moves on to the result screen one second later.
			public void onFinish() {
				typeStop = 1;
				time_txt.setText("0:00:00");
				try {
					getGameOverPopupWindowInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				hand.sendMessageDelayed(msg, 1000);
			}
		}.start();
	}

	private void getExtraInfo() {
		layout = (LinearLayout) GameActivity.this.findViewById(R.id.main);
		num_title = (RelativeLayout) findViewById(R.id.num_title_relative);
		t_1_txt = (TextView) findViewById(R.id.t_1);
		t_2_txt = (TextView) findViewById(R.id.t_2);
		pictrue = (ImageView) findViewById(R.id.game_pic);
		inputLayout = (LinearLayout) findViewById(R.id.input);
		imageLayout = (LinearLayout) findViewById(R.id.image_linear);
		timeLayout = (LinearLayout) findViewById(R.id.time_layout);
		gridview = (GridView) findViewById(R.id.game_grid);
		time_txt = (TextView) findViewById(R.id.game_time);
		time_pic = (ImageView) findViewById(R.id.time_pic);
		guess_txt = (TextView) findViewById(R.id.guess_num);
		pause_btn = (Button) findViewById(R.id.pause_btn);
		share_main_btn = (Button) findViewById(R.id.share_game_btn);
		answer_main_btn = (Button) findViewById(R.id.answer_game_btn);
		pause_btn.setOnClickListener(this);
		share_main_btn.setOnClickListener(this);
		answer_main_btn.setOnClickListener(this);
	}

	/**
	 * Sizes are fractions of a tenth of the screen width; for example, at width 1080 with pscale
	 * 1.5 the time text is (int)(108 * 0.26 / 1.5) = 18.
	 */
	private void init() {
		time_txt.setTextSize((int) (windowWidth / 10f * 0.26 / pscale));
		pause_btn.setTextSize((int) (windowWidth / 10f * 0.2 / pscale));
		share_main_btn.setTextSize((int) (windowWidth / 10f * 0.2 / pscale));
		answer_main_btn.setTextSize((int) (windowWidth / 10f * 0.2 / pscale));
		t_1_txt.setTextSize((int) (windowWidth / 10f * 0.36 / pscale));
		t_2_txt.setTextSize((int) (windowWidth / 10f * 0.36 / pscale));
		guess_txt.setTextSize((int) (windowWidth / 10f * 0.4 / pscale));
		guess_txt.setText(currentQuestionNo + 1 + "");

		RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) layout
				.getLayoutParams(); // background
		lparams.width = windowWidth;
		lparams.height = windowHigh;
		layout.setLayoutParams(lparams);

		LinearLayout.LayoutParams paramsRNum = (LinearLayout.LayoutParams) num_title
				.getLayoutParams();
		paramsRNum.setMargins((int) (windowWidth / 10f * 0.3 * scale),
				(int) (windowHigh / 10f * 0.3), (int) (windowWidth / 10f * 0.3
						* scale), 0);
		num_title.setLayoutParams(paramsRNum);

		LinearLayout.LayoutParams paramsInput = (LinearLayout.LayoutParams) inputLayout
				.getLayoutParams(); // input
		paramsInput.setMargins(0, (int) (windowWidth / 10f * 0.17), 0, 0);
		inputLayout.setLayoutParams(paramsInput);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLayout
				.getLayoutParams();
		params.height = (int) (windowWidth / 10f * 8);
		params.width = (int) (windowWidth / 10f * 6.4);
		params.setMargins(0, (int) (windowWidth / 10f * 1.6), 0, 0);
		imageLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) timeLayout
				.getLayoutParams();
		timeParams.height = (int) (windowWidth / 10f * 1);
		timeParams.width = (int) (windowWidth / 10f * 3.6);
		timeParams.setMargins(0, (int) (windowWidth / 10f * 0.2), 0, 0);
		timeLayout.setLayoutParams(timeParams);

		int imageBtnWSize = (int) (windowWidth / 10f * 1.6);
		int imageBtnHSize = (int) (windowWidth / 10f * 1.4);
		pause_btn.getLayoutParams().height = imageBtnHSize;
		pause_btn.getLayoutParams().width = imageBtnWSize;
		share_main_btn.getLayoutParams().height = imageBtnHSize;
		share_main_btn.getLayoutParams().width = imageBtnWSize;
		answer_main_btn.getLayoutParams().height = imageBtnHSize;
		answer_main_btn.getLayoutParams().width = imageBtnWSize;

		time_pic.getLayoutParams().width = (int) ((windowWidth / 10f) * 0.6);
		time_pic.getLayoutParams().height = (int) ((windowWidth / 10f) * 0.6);

		RelativeLayout.LayoutParams pauseParams = (RelativeLayout.LayoutParams) pause_btn
				.getLayoutParams();
		pauseParams.setMargins(0, 0, (int) (windowWidth / 10f * 0.2 * scale), 0);
		pause_btn.setLayoutParams(pauseParams);

		RelativeLayout.LayoutParams sharemParams = (RelativeLayout.LayoutParams) share_main_btn
				.getLayoutParams();
		sharemParams.setMargins((int) (windowWidth / 10f * 0.2 * scale),
				(int) (windowWidth / 10f * 2.2), 0, 0);
		share_main_btn.setLayoutParams(sharemParams);

		RelativeLayout.LayoutParams answermParams = (RelativeLayout.LayoutParams) answer_main_btn
				.getLayoutParams();
		answermParams.setMargins((int) (windowWidth / 10f * 0.2 * scale),
				(int) (windowWidth / 10f * 0.3), 0, 0);
		answer_main_btn.setLayoutParams(answermParams);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridview
				.getLayoutParams();
		lp.width = (int) (windowWidth / 10f * 9);
		lp.setMargins(0, (int) (windowWidth / 10f * 0.4 * scale), 0, 0);
		gridview.setLayoutParams(lp);

		initPictrue();
		// A tapped option hides its grid cell, goes into the first empty slot, and once every slot
		// is filled the assembled string is checked.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				myApp.playEnterSound();
				String word = data[position] + "";
				// When every slot is already filled, further taps are ignored.
				if (index < intputTvNum) {
					view.setVisibility(View.INVISIBLE);
					// The slot is tagged with the grid position so tapping it later can make the
					// same cell visible again.
					for (int i = 0; i < intputTvNum; i++) {
						TextView inputTv = (TextView) inputLayout
								.getChildAt(i);
						String text = inputTv.getText().toString();
						if (text == null || text.equals("")) {
							inputTv.setText(word);
							inputTv.setTag(position);
							inputTv.setBackgroundResource(R.drawable.answer_unselect);
							// i is the first empty slot, so exactly i filled slots come before it,
							// and inserting at i keeps result in slot order; with slots A,_,C the
							// result is "AC", and filling slot 1 with B gives "ABC".
							result.insert(i, word);
							if (result.length() == intputTvNum) {
								if (isAnswerCorrect()) {
									currentQuestionNo = currentQuestionNo + 1;
									// An empty full list means there is nothing left to ask, so
									// the game ends on the result screen with the count.
									if (questions.size() == 0) {// no questions left
										Intent intent = new Intent();
										intent.putExtra("num",
												currentQuestionNo);
										intent.setClass(GameActivity.this,
												GameTimeOverActivity.class);
										startActivity(intent);
										cdTimerCancel();
										GameActivity.this.finish();
										return;
									} else {
										// After time-out the popup and the next question are
										// skipped, since hand is already closing the game.
										if (typeStop != 1) {
											pictures.add(question.getPic());
											getCorrectPopupWindowInstance();
											Message msg = new Message();
											handler.sendMessageDelayed(msg, 300);
										}
										return;
									}

								} else {
									// A wrong full answer turns every slot red; the slot click
									// listener resets them to black.
									for (int j = 0; j < intputTvNum; j++) {
										TextView txt = (TextView) inputLayout
												.getChildAt(j);
										txt.setTextColor(Color.RED);
									}
								}
							}
							break;
						}
					}
					index++;
				}
			}
		});

		// Resuming expects the "buffer" id list: the stored question is restored by id, and every
		// listed id is taken out of all three pools so it is not asked again.
		if (type == 1) {// resume a saved game: restore the question and drop the answered ones
			ArrayList<Question> question_all = GuessMapDbAdapter
					.getAllQuestion();
			for (Question q : question_all) {
				if (q.getId() == id) {
					question = q;
					break;
				}
			}
			String[] ids = buffers.split(",");
			for (int i = 0; i < ids.length; i++) {
				int qId = Integer.parseInt(ids[i]);
				for (int j = 0; j < questions.size(); j++) {
					Question quest = questions.get(j);
					if (quest.getId() == qId) {
						questions.remove(quest);
						break;
					}
				}
				for (int j = 0; j < oneTwoQs.size(); j++) {
					Question quest = oneTwoQs.get(j);
					if (quest.getId() == qId) {
						oneTwoQs.remove(quest);
						break;
					}
				}
				for (int j = 0; j < oneQs.size(); j++) {
					Question quest = oneQs.get(j);
					if (quest.getId() == qId) {
						oneQs.remove(quest);
						break;
					}
				}
			}
			// The restored question is shown directly; its id is already in bufferAnswer through
			// buffers, so nothing is appended.
			type = 0;
			setQuestionUi();
		} else {
			initQuestionUi(currentQuestionNo);
		}

	}

	/**
	 * The picture is a square 5.4 tenths of the screen width wide, with a top margin scaled by
	 * scale.
	 */
	private void initPictrue() {
		LinearLayout.LayoutParams rLayoutParams = (LinearLayout.LayoutParams) pictrue
				.getLayoutParams();
		rLayoutParams.height = (int) ((windowWidth / 10f) * 5.4);
		rLayoutParams.width = (int) ((windowWidth / 10f) * 5.4);
		rLayoutParams.setMargins(0, (int) (windowWidth / 10f * 0.5 * scale), 0,
				0);
		pictrue.setLayoutParams(rLayoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// typeBack = 1 makes onResume skip the pause popup, and typeShare = 1 makes it restart the
		// timer from the time saved by cdTimerCancel.
		case R.id.share_game_btn:
		{
			typeBack = 1;
			myApp.playEnterSound();
			cdTimerCancel();
			Intent intent = new Intent();
			intent.putExtra("imageName", imageName);
			intent.setClass(this, GameHelpActivity.class);
			startActivity(intent);
			typeShare = 1;
		}
			break;
		case R.id.answer_game_btn:
		{
			typeBack = 1;
			myApp.playEnterSound();
			cdTimerCancel();
			typeShare = 1;
			Intent intent = new Intent();
			intent.setClass(this, GameAnswerActivity.class);
			startActivity(intent);
		}
			break;
		// typePop = 1 marks the pause popup as open, so the back key will close it instead of
		// opening another.
		case R.id.pause_btn:
			myApp.playCancelSound();
			typePop = 1;
			cdTimerCancel();
			getPopupWindowInstance();
			break;
		// Closes the pause popup and restarts the countdown from the time saved when pausing.
		case R.id.goon_btn:
			typePop = 0;
			myApp.playEnterSound();
			if (mPopupWindow != null && mPopupWindow.isShowing()
					&& !GameActivity.this.isFinishing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			sharetoMain();
			break;
		// Finishing returns to whichever activity started this game.
		case R.id.again_btn:
			GameActivity.this.finish();
			myApp.playEnterSound();
			break;
		// Opens the home screen, then kills this app's process.
		case R.id.exit_btn:
			myApp.playEnterSound();
			typeBack = 1;
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				GameActivity.this.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	/**
	 * Dismisses the popup if it is showing; otherwise creates and shows a new one.
	 */
	private void getGameOverPopupWindowInstance() {
		if (gameOverPopupWindow != null && gameOverPopupWindow.isShowing()
				&& !GameActivity.this.isFinishing()) {
			gameOverPopupWindow.dismiss();
			gameOverPopupWindow = null;
		} else {
			initGameOverPopuptWindow();
		}
	}

	private void initGameOverPopuptWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_correct,
				null);
		view.setBackgroundResource(R.drawable.game_over);
		gameOverPopupWindow = new PopupWindow(view, windowWidth, windowHigh,
				false);
		gameOverPopupWindow.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
	}

	private void getCorrectPopupWindowInstance() {
		if (correctPopupWindow != null && correctPopupWindow.isShowing()
				&& !GameActivity.this.isFinishing()) {
			correctPopupWindow.dismiss();
			correctPopupWindow = null;
		} else {
			initCorrectPopuptWindow();
		}
	}

	/**
	 * Full-window popup whose picture's top margin depends on exact screen sizes; for example, at
	 * 480x800 it is (int)(80 * 2.15) = 172 px, and unlisted sizes use 2 tenths of the height.
	 */
	private void initCorrectPopuptWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_correct,
				null);
		ImageView correct_pic = (ImageView) view.findViewById(R.id.correct_pic);
		LinearLayout.LayoutParams rLayoutParams = (LinearLayout.LayoutParams) correct_pic
				.getLayoutParams();
		rLayoutParams.height = (int) ((windowWidth / 10f) * 5.4);
		rLayoutParams.width = (int) ((windowWidth / 10f) * 5.4);
		if (windowWidth == 1200 && windowHigh == 1824) {
			rLayoutParams.setMargins(0, (int) (windowHigh / 10f * 1.9), 0, 0);
		} else if (windowWidth == 480 && windowHigh == 800) {
			rLayoutParams.setMargins(0, (int) (windowHigh / 10f * 2.15), 0, 0);
		} else if (windowWidth == 320 && windowHigh == 480) {
			rLayoutParams.setMargins(0, (int) (windowHigh / 10f * 2.3), 0, 0);
		} else if (windowWidth == 800 && windowHigh == 1280) {
			rLayoutParams.setMargins(0, (int) (windowHigh / 10f * 2.2), 0, 0);
		} else if (windowWidth == 1080 && windowHigh == 1776) {
			rLayoutParams.setMargins(0, (int) (windowHigh / 10f * 2.1), 0, 0);
		} else if (windowWidth == 480 && windowHigh == 854) {
			rLayoutParams.setMargins(0, (int) (windowHigh / 10f * 1.9), 0, 0);
		} else {
			rLayoutParams.setMargins(0, (int) (windowHigh / 10f * 2), 0, 0);
		}
		correct_pic.setLayoutParams(rLayoutParams);
		correctPopupWindow = new PopupWindow(view, windowWidth, windowHigh,
				false);
		correctPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		correctPopupWindow.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
	}

	/**
	 * The pool depends on num: below 5 the level "1" pool, 5 to 15 the combined pool, otherwise
	 * the full list. When num is below 5 but oneQs is empty, neither of the first two conditions
	 * holds, so the pick comes from the full list.
	 */
	private void initQuestionUi(int num) {
		int deleteId = -1, deleteTwoId = -1;
		if (num < 5 && oneQs.size() != 0) {
			// The pick spans the whole pool. Whatever is picked is removed from this pool and, by
			// id, from the wider pools, so it is not asked again this game.
			int questID = (int) (Math.random() * oneQs.size());
			question = oneQs.get(questID);
			oneQs.remove(questID);
			for (int i = 0; i < oneTwoQs.size(); i++) {
				if (oneTwoQs.get(i).getId() == question.getId()) {
					deleteTwoId = i;
					break;
				}
			}
			if (deleteTwoId != -1) {
				oneTwoQs.remove(deleteTwoId);
			}
			for (int i = 0; i < questions.size(); i++) {
				if (questions.get(i).getId() == question.getId()) {
					deleteId = i;
					break;
				}
			}
			if (deleteId != -1) {
				questions.remove(deleteId);
			}
		} else if (num >= 5 && num <= 15) {
			// The same pick as above is used on the combined pool. The picked question is then
			// also removed from the full list.
			int questID = (int) (Math.random() * oneTwoQs.size());
			question = oneTwoQs.get(questID);
			oneTwoQs.remove(questID);
			for (int i = 0; i < questions.size(); i++) {
				if (questions.get(i).getId() == question.getId()) {
					deleteId = i;
					break;
				}
			}
			if (deleteId != -1) {
				questions.remove(deleteId);
			}
		} else {
			// Math.random() is below 1, so the index is always between 0 and size - 1.
			int questID = (int) (Math.random() * questions.size());
			question = questions.get(questID);
			questions.remove(questID);
		}
		bufferAnswer.append(question.getId());// remember asked question ids
		bufferAnswer.append(",");
		setQuestionUi();
	}

	private void setClick(long millisUntilFinished) {
		if (millisUntilFinished < 1000) {
			pause_btn.setClickable(false);
			share_main_btn.setClickable(false);
			answer_main_btn.setClickable(false);
		} else {
			pause_btn.setClickable(true);
			share_main_btn.setClickable(true);
			answer_main_btn.setClickable(true);
		}
	}

	/**
	 * Resets the typed result, the slots and the fill count before building the new question;
	 * intputTvNum must be set before initInputTextView, and data before the adapter that shares
	 * it.
	 */
	private void setQuestionUi() {
		result.delete(0, result.length());
		inputLayout.removeAllViews();
		index = 0;
		String rightAnswer = question.getAnswer();
		intputTvNum = rightAnswer.length();
		setImage(question.getPic());
		initInputTextView();

		String options = question.getOptions();
		data = options.toCharArray();
		imageName = question.getPic();
		adapter = new GirdViewAdapter(this, data);
		
		gridview.setAdapter(adapter);
		gridview.startLayoutAnimation();
		adapter.notifyDataSetChanged();

	}

	// Loads the question picture from assets
	private void setImage(String assetName) {
		try {

			AssetManager asm = getAssets();
			// Pictures are read from the "pc/" folder of assets; an unreadable file leaves the
			// previous image in place.
			InputStream in = asm.open("pc/" + assetName);
			Drawable drawable = Drawable.createFromStream(in, null);
			in.close();
			pictrue.setImageDrawable(drawable);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Option characters of the current question; a grid position indexes both this array and the
	 * adapter's copy of the reference.
	 */
	char[] data;

	// Creates one answer slot per character of the answer
	public void initInputTextView() {
		// Each slot is a square a tenth of the screen width wide, with 5 px of side margin.
		int btnSize = (int) (windowWidth / 10f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				btnSize, btnSize);
		params.setMargins(5, 0, 5, 0);

		for (int i = 0; i < intputTvNum; i++) {
			TextView inputTv = new TextView(GameActivity.this);
			inputTv.setLayoutParams(params);
			inputTv.setGravity(Gravity.CENTER);
			inputTv.setBackgroundResource(R.drawable.answer_select);
			if (windowWidth == 320 && windowHigh == 480) {
				inputTv.setTextSize(18);
			} else {
				inputTv.setTextSize(22 * scale);
			}
			inputTv.setTextColor(Color.BLACK);
			inputLayout.addView(inputTv, i);
			inputTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a filled slot removes its character from result, shows its grid cell
					// again and frees the slot; tapping an empty slot does nothing.
					String word = ((TextView) v).getText().toString();
					((TextView) v)
							.setBackgroundResource(R.drawable.answer_select);
					if (word == null || word.equals("")) {
						return;
					} else {
						// The same pass clears any red from a wrong answer and counts the filled
						// slots before the tapped one.
						int slot = 0;
						for (int j = 0; j < intputTvNum; j++) {
							TextView txt = (TextView) inputLayout
									.getChildAt(j);
							txt.setTextColor(Color.BLACK);
							if (j < inputLayout.indexOfChild(v) && txt.length() > 0) {
								slot++;
							}
						}
						// The typed result holds the filled slots in order, so the tapped slot's
						// character sits after those of the filled slots before it.
						result.deleteCharAt(slot);
						// The tag was set to the grid position when the slot was filled.
						int position = (Integer) v.getTag();
						gridview.getChildAt(position).setVisibility(View.VISIBLE);
						((TextView) v).setText(null);
						// One fewer filled slot lets the grid accept another tap.
						index = index - 1;
						return;
					}
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("onStop", "----onStop------");
	}

	/**
	 * The database helper opened in initData is closed on every finish path.
	 */
	@Override
	public void finish() {
		super.finish();
		mDbHelper.close();
	}

	/**
	 * Exact, case-sensitive comparison of the typed string with the stored answer.
	 */
	private boolean isAnswerCorrect() {
		String rightAnswer = question.getAnswer();
		if (rightAnswer.equals(result.toString())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Back opens the pause popup and stops the clock when none is open, or closes it and resumes
	 * the countdown from the saved time when it is open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("onKeyDown", "----onKeyDown------");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (typePop == 0) {
				cdTimerCancel();
				getPopupWindowInstance();
				typePop = 1;
			} else if (typePop == 1) {
				if (mPopupWindow != null && mPopupWindow.isShowing()
						&& !GameActivity.this.isFinishing()) {
					typePop = 0;
					myApp.playEnterSound();
					mPopupWindow.dismiss();
					mPopupWindow = null;
					sharetoMain();
				}
			}
		}
		return false;
	}

	/**
	 * Leaving the screen always saves the remaining time and stops the clock.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		cdTimerCancel();
	}

	/**
	 * A new popup is built only when none is showing, so repeated calls do not stack popups.
	 */
	private void getPopupWindowInstance() {
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
			mPopupWindow = null;
			initPopuptWindow();
		}
	}

	// Builds and shows the pause popup
	private void initPopuptWindow() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_game_back, null);
		TextView titleTx = (TextView) view.findViewById(R.id.title_tx);
		Button exitBtn = (Button) view.findViewById(R.id.exit_btn);
		Button goOnBtn = (Button) view.findViewById(R.id.goon_btn);
		Button againBtn = (Button) view.findViewById(R.id.again_btn);
		LinearLayout btn_linear = (LinearLayout) view
				.findViewById(R.id.btn_linear);
		titleTx.setTextSize((int) (windowWidth / 10f * 0.21 / pscale));
		goOnBtn.setTextSize((int) (windowWidth / 10f * 0.21 / pscale));
		exitBtn.setTextSize((int) (windowWidth / 10f * 0.21 / pscale));
		againBtn.setTextSize((int) (windowWidth / 10f * 0.21 / pscale));
		exitBtn.setOnClickListener(this);
		goOnBtn.setOnClickListener(this);
		againBtn.setOnClickListener(this);

		// The title includes currentQuestionNo, the number of questions guessed so far.
		titleTx.setText("\u60a8\u5df2\u7ecf\u731c\u4e2d" + (currentQuestionNo)
				+ "\u4f4d\u82f1\u96c4\uff0c\u662f\u5426\u7ee7\u7eed\u6e38\u620f?");
		LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleTx
				.getLayoutParams();
		titleParams.setMargins(0, (int) (windowHigh / 10f * 3.8), 0,
				(int) (windowHigh / 10f * 0.4));
		titleTx.setLayoutParams(titleParams);

		LinearLayout.LayoutParams goOnParams = (LinearLayout.LayoutParams) goOnBtn
				.getLayoutParams();
		goOnParams.width = (int) (windowWidth / 10f * 6.5);
		goOnParams.height = (int) (windowWidth / 10f * 1.4);
		goOnParams.setMargins(0, (int) (windowWidth / 10f * 0.2), 0, 0);
		goOnBtn.setLayoutParams(goOnParams);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) btn_linear
				.getLayoutParams();
		linearParams.width = (int) (windowWidth / 10f * 6.5);
		linearParams.height = (int) (windowWidth / 10f * 1.4);
		linearParams.setMargins(0, (int) (windowWidth / 10f * 0.2), 0, 0);
		btn_linear.setLayoutParams(linearParams);

		// Covers the whole window and is created non-focusable.
		mPopupWindow = new PopupWindow(view, windowWidth, windowHigh, false);

		mPopupWindow.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Coming back from help or answer restarts the timer; the first resume and an exit do nothing
	 * more; any other return, such as from the background after onPause, shows the pause popup.
	 */
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onResume==========");
		MobclickAgent.onResume(this);
		if (typeShare == 1) {
			sharetoMain();
			typeShare = 0;
			typeBack = 0;
		} else if ((typeBack == 1) || (typeBack == -1)) {
			if (typeBack == -1)
				typeBack = 0;
		} else {
			getPopupWindowInstance();
			typePop = 1;
			typeBack = 0;
		}
	}

	// Restarts the countdown from the time saved in preferences
	private void sharetoMain() {
		if (sp == null) {
			sp = this.getSharedPreferences("LOLGM", Activity.MODE_PRIVATE);
		}
		// With nothing saved the length is 0, and CountDownTimer then goes straight to onFinish,
		// ending the game.
		currentTimeN = sp.getLong("currentTimeN", 0L);
		cdTimer = new CountDownTimer(currentTimeN, 100) {
			public void onTick(long millisUntilFinished) {
				currentTimeN = millisUntilFinished;
				long s = millisUntilFinished / 1000;
				long minute = s / 60;
				long second = s % 60;
				long tenth = millisUntilFinished % 1000 / 100;
				setClick(millisUntilFinished);
				time_txt.setText(minute + ":" + second + ":" + tenth);
			}

			public void onFinish() {
				typeStop = 1;
				time_txt.setText("0:00:00");
				try {
					getGameOverPopupWindowInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				hand.sendMessageDelayed(msg, 1000);
			}
		}.start();
	}

	/**
	 * Saves before cancelling so sharetoMain can restart from the same point; setting cdTimer to
	 * null makes further calls do nothing until a new timer exists.
	 */
	private void cdTimerCancel() {
		if (cdTimer != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("currentTimeN", currentTimeN);
			editor.commit();
			cdTimer.cancel();
			cdTimer = null;
		}
	}

	// Closes the correct-answer popup, shows the next question and saves the guessed pictures
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// The correct popup is closed 300 ms after it appeared.
			correctPopupWindow.dismiss();
			myApp.playCoinSound();
			guess_txt.setText(currentQuestionNo + 1 + "");
			initQuestionUi(currentQuestionNo);
			// Writes every guessed picture, each followed by a comma, for example "a,b,", in the
			// set's own order.
			Iterator<String> iterator = pictures.iterator();
			while (iterator.hasNext()) {
				bufferPicture.append(iterator.next());
				bufferPicture.append(",");
			}
			// The key is removed and then written with separate commits.
			SharedPreferences.Editor clearEditor = sp.edit();
			clearEditor.remove("PICTURES");
			clearEditor.commit();
			SharedPreferences.Editor saveEditor = sp.edit();
			saveEditor.putString("PICTURES", bufferPicture.toString());
			saveEditor.commit();

			// Cleared so the next save starts from an empty buffer.
			bufferPicture.delete(0, bufferPicture.length());
		}
	};

	// Time is up: closes the game-over popup and opens the result screen
	Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The popup is dismissed only while it is showing and the activity is not finishing,
			// and a failing dismiss is ignored, so the result screen always opens.
			if (gameOverPopupWindow != null && gameOverPopupWindow.isShowing()
					&& !GameActivity.this.isFinishing()) {
				try {
					gameOverPopupWindow.dismiss();
				} catch (Exception e) {
				}
			}
			Intent intent = new Intent();
			intent.putExtra("num", currentQuestionNo);
			intent.setClass(GameActivity.this, GameTimeOverActivity.class);
			startActivity(intent);
			GameActivity.this.finish();
		}
	};

	/**
	 * One grid cell per option character; the cell for position p shows data[p].
	 */
	private class GirdViewAdapter extends BaseAdapter {
		LayoutInflater inflater;
		private char[] arr;

		public GirdViewAdapter(Context context, char[] col_array) {
			this.inflater = LayoutInflater.from(context);
			this.arr = col_array;
		}

		public int getCount() {
			return arr.length;
		}

		public Object getItem(int position) {
			return arr[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.game_gridview_item, null);
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.gridviewtextview);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Cells are a seventh of the screen width; at width 1080 that is 154 px.
			int btnSize = (int) (windowWidth / 7f);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.name_tv
					.getLayoutParams();
			params.width = btnSize;
			params.height = btnSize;
			holder.name_tv.setLayoutParams(params);

			holder.name_tv.setText(arr[position] + "");
			if (windowWidth == 320 && windowHigh == 480) {
				holder.name_tv.setTextSize(18);
			} else {
				holder.name_tv.setTextSize(20 * scale);
			}
			return convertView;
		}

	}

	private class ViewHolder {
		private TextView name_tv;
	}

}
