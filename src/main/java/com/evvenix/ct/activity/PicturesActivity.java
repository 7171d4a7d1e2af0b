/*
 * Shows a grid with one cell per database question, where unlocked cells show an asset image and
 * locked cells show a cover image. onCreate runs initData first, which opens the database, reads
 * the comma-separated picture names saved under "PICTURES" and builds the cell list. getExtraInfo
 * then binds the views, sizes them from the screen width, and chooses between the grid and an
 * empty-state panel. The adapter and the grid click listener both read the shared data list by
 * position. The handler briefly shows a title banner when at least one picture is unlocked.
 */
package com.evvenix.ct.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.ct.R;
import com.evvenix.ct.base.MyApp;
import com.evvenix.ct.modle.db.GuessMapDbAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicturesActivity extends Activity implements View.OnClickListener {
	private static final String FILE_NAME = "ct";
	private LinearLayout linaer_title, linear_1;
	private GuessMapDbAdapter mDbHelper;// 数据库帮助类
	private GridView gridView;
	private TextView picText;
	private Button picBtn;
	private MyApp myApp;
	private static float densityDpi = 0f;// 分辨率
	/**
	 * Density divided by 320, clamped in initData; it scales margins only.
	 */
	private static float scale = 0f; // 屏幕比例
	/**
	 * Keeps the unclamped ratio, used to divide text sizes in initPopuptWindow.
	 */
	private static float pscale = 0f; // 屏幕比例
	private int length;
	private SharedPreferences sp;
	private String bufferPics = null;
	private PicturesAdapter adapter;
	private int windowWidth;
	private int windowHigh;
	private View viewParent;
	private List<String> pictureLists;
	/**
	 * One map per question: "type" is "1" for unlocked, with "imagename" holding the asset file
	 * name, and "0" for locked.
	 */
	private List<Map<String, Object>> data = null;
	/**
	 * Message 1 shows the banner and queues message 2 two seconds later, which hides it unless a
	 * tap in onClick already hid it.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				linaer_title.setVisibility(View.VISIBLE);
				Message message = new Message();
				message.what = 2;
				hand.sendMessageDelayed(message, 2000);
				break;
			case 2:
				if (linaer_title != null
						&& linaer_title.getVisibility() == View.VISIBLE) {
					linaer_title.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		viewParent  =LayoutInflater.from(this).inflate(R.layout.activity_picture, null);
		initData();
		getExtraInfo();
	}

	@SuppressLint("NewApi")
	private void initData() {
		myApp = (MyApp) getApplication();
		mDbHelper = new GuessMapDbAdapter(this);
		mDbHelper.open();// 数据库
		// The question count sets both the number of grid cells and the denominator of the
		// unlocked counter.
		length = GuessMapDbAdapter.getAllQuestion().size();

		windowWidth = this.getResources().getDisplayMetrics().widthPixels;
		windowHigh = this.getResources().getDisplayMetrics().heightPixels;

		densityDpi = getResources().getDisplayMetrics().densityDpi;
		// densityDpi is a float, so this is real division. For example, 400 dpi gives 1.25, which
		// becomes 0.8; 480 dpi gives 1.5, which becomes 1; 240 dpi stays 0.75; exactly 1.3 is left
		// unchanged.
		scale = densityDpi / 320;
		pscale = scale;
		if (1 < scale && scale < 1.3) {
			scale = 0.8f;
		} else if (scale > 1.3) {
			scale = 1;
		}

		sp = getSharedPreferences("LOLGM", Context.MODE_PRIVATE);
		bufferPics = sp.getString("PICTURES", null);
		System.out.println("bufferPics======" + bufferPics);
		pictureLists = new ArrayList<String>();

		// With nothing saved, the list stays empty and getExtraInfo shows the empty-state panel
		// instead of the grid.
		if (bufferPics != null) {
			String[] picId = bufferPics.split(",");
			for (int j = 0; j < picId.length; j++) {
				pictureLists.add(picId[j]);
			}
		}

		data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Unlocked pictures fill the first cells in stored order. For example, "a.png,b.png"
			// with five questions makes cells 0 and 1 unlocked and cells 2 to 4 locked. Names
			// beyond the question count get no cell.
			if (0 < pictureLists.size() && i < pictureLists.size()) {
				map.put("type", "1");
				map.put("imagename", pictureLists.get(i));

			} else {
				map.put("type", "0");
			}
			data.add(map);
		}

	}

	private void getExtraInfo() {
		gridView = (GridView) this.findViewById(R.id.picture_gv);
		picBtn = (Button) this.findViewById(R.id.pic_btn);
		picText = (TextView) findViewById(R.id.pic_tx);
		linear_1 = (LinearLayout) findViewById(R.id.linear_1);
		linaer_title = (LinearLayout) findViewById(R.id.linaer_title_1);

		// Shows unlocked over total, for example 2/5.
		picText.setText("已解锁:" + pictureLists.size() + "/" + length);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Typewriter.TTF");
		picText.setTypeface(typeface);

		linaer_title.setOnClickListener(this);
		picBtn.setOnClickListener(this);
		linear_1.setOnClickListener(this);
		initPopuptWindow();

		// The banner and the grid appear only when at least one picture is unlocked; otherwise
		// only linear_1 is shown, and tapping it leads to the game.
		if (pictureLists.size() != 0) {
			Message message = new Message();
			message.what = 1;
			hand.sendMessage(message);
			adapter = new PicturesAdapter(this);
			gridView.setAdapter(adapter);
			gridView.setVisibility(View.VISIBLE);
			picText.setVisibility(View.VISIBLE);
			picBtn.setVisibility(View.VISIBLE);
			linear_1.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.GONE);
			picText.setVisibility(View.GONE);
			picBtn.setVisibility(View.GONE);
			linear_1.setVisibility(View.VISIBLE);
		}

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.gridView
				.getLayoutParams();
		// The top margin is 0.3 of a tenth of the screen width times scale; on a 1080 px wide
		// screen with scale 1 that is 32 px.
		layoutParams.setMargins(0, (int) ((windowWidth / 10f) * 0.3
				* scale), 0, 0);
		this.gridView.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams picbuttonParams = (RelativeLayout.LayoutParams) picBtn
				.getLayoutParams();
		// On a 1080 px wide screen the button becomes 183 by 108 px.
		picbuttonParams.height = (int) ((windowWidth / 10f) * 1.0f);
		picbuttonParams.width = (int) ((windowWidth / 10f) * 1.7);
		picbuttonParams.setMargins(0, (int) ((windowWidth / 10f) * 0.4 * scale),
				0, 0);
		picBtn.setLayoutParams(picbuttonParams);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("position==========" + position + "=="
						+ "id==" + id);
				// Locked cells ignore taps. pic_id is the grid position, which for an unlocked
				// cell is also its index in the saved picture list.
				if (data.get(position).get("type").equals("1")) {
					myApp.playEnterSound();
					Intent intent = new Intent();
					intent.putExtra("pic_id", position);
					intent.setClass(PicturesActivity.this,
							PicturesShareActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		  mDbHelper.close();
	}

	// A screen destroyed without finish, on rotation say, closes its helper here.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_btn:
			myApp.playEnterSound();
			finish();
			break;
		case R.id.linear_1:
			// finish only marks this screen to close, so the game screen still starts after it.
			finish();
			myApp.playEnterSound();
			Intent intent = new Intent();
			intent.setClass(PicturesActivity.this, GameActivity.class);
			startActivity(intent);
			break;

		case R.id.linaer_title_1:

			if (linaer_title != null
					&& linaer_title.getVisibility() == View.VISIBLE) {
				linaer_title.setVisibility(View.GONE);
			}

			break;
		default:
		}

	}

	private void initPopuptWindow() {

		TextView titleTx = (TextView) findViewById(R.id.p_num_tv);
		TextView title_1 = (TextView) findViewById(R.id.p_num_1);
		TextView title_2 = (TextView) findViewById(R.id.p_num_2);
		// For example, 1080 px width and pscale 1.5 give 108 × 0.38 / 1.5 = 27.36, cast to 27.
		// Dividing by the density ratio offsets the density scaling that setTextSize applies to
		// its default unit.
		titleTx.setTextSize((int) (windowWidth / 10f * 0.38 / pscale));
		title_1.setTextSize((int) (windowWidth / 10f * 0.38 / pscale));
		title_2.setTextSize((int) (windowWidth / 10f * 0.38 / pscale));
		titleTx.setText("您已经解锁出" + pictureLists.size() + "个英雄");

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Typenum.TTF");
		titleTx.setTypeface(typeface);
		title_1.setTypeface(typeface);
		title_2.setTypeface(typeface);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTx
				.getLayoutParams();
		// The top margin pushes the text about halfway down the screen (5.2 tenths of its height).
		layoutParams.setMargins(0,
				(int) (((windowHigh / 10f) * 5.2) ),
				0,
				(int) (((windowHigh / 10f) * 0.4) ));
		titleTx.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) title_1
				.getLayoutParams();
		layoutParams.setMargins(0, (int) ((windowWidth / 10f * 0.3)), 0,
				(int) (((windowHigh / 10f) * 0.4) ));
		title_1.setLayoutParams(layoutParams);
		// Both views now share one LayoutParams object, so a later change through either one
		// alters both.
		title_2.setLayoutParams(layoutParams);

	}

	/**
	 * Supplies one cell per entry in data, reading the activity's fields directly, so data must be
	 * built before setAdapter is called.
	 */
	private class PicturesAdapter extends BaseAdapter {

		LayoutInflater m_inflater;
		Context m_context;

		public PicturesAdapter(Context context) {
			m_context = context;
			m_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ParserError")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell reuses the holder stored in its tag, so findViewById runs only when
			// a cell is first inflated.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = m_inflater.inflate(
						R.layout.activity_picture_item, null);
				holder.pictureImg = (ImageView) convertView
						.findViewById(R.id.picture_imga);
				holder.pictureUpImg = (ImageView) convertView
						.findViewById(R.id.picture_up);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// About 3.4 cells fit across the width; 1080 px gives 317 px square cells, with side
			// margins of 0.2 of a tenth of the width times scale.
			int width = (int) (windowWidth / 3.4f);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.pictureImg
					.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = width;
			layoutParams.setMargins((int) ((0.2 * (windowWidth / 10f)) * scale),
					0,
					(int) ((0.2 * (windowWidth / 10f)) * scale),
					0);
			holder.pictureImg.setLayoutParams(layoutParams);
			holder.pictureUpImg.setLayoutParams(layoutParams);

			Map<String, Object> map = data.get(position);
			if (map.get("type").equals("1")) {
				// Guards the lookup by the picture list's size, matching how initData assigned
				// unlocked entries.
				if (position < pictureLists.size()) {
					try {
						AssetManager asm = m_context.getAssets();
						// Images are read from the "pc/" asset folder under the saved name. If
						// loading fails, the image view keeps whatever drawable it already had.
						InputStream in = asm.open("pc/" + map.get("imagename"));
						Drawable drawable = Drawable.createFromStream(in, null);
						in.close();
						holder.pictureImg.setImageDrawable(drawable);

					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Each branch sets both views' visibility, because a recycled cell may arrive in
				// the opposite state.
				holder.pictureUpImg.setVisibility(View.GONE);
				holder.pictureImg.setVisibility(View.VISIBLE);
			} else {
				holder.pictureImg.setVisibility(View.GONE);
				holder.pictureUpImg.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Caches a cell's two image views, the picture and the locked cover, which share the same size
	 * and margins.
	 */
	private class ViewHolder {
		ImageView pictureImg;
		ImageView pictureUpImg;
	}
	
	
	 @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // Back closes the screen through finish, which also closes the database helper.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {  
	        	this.finish();
	        }
		return false;
	 }
	   
}
