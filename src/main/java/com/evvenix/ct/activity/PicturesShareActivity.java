/*
 * A swipeable picture viewer that lets the user step through pictures, copy the shown one to
 * storage or send it to social channels. onCreate runs the setup in a fixed order: initData reads
 * screen metrics, a scale factor and the comma-separated picture list from preferences;
 * getExtraInfo binds the views and click listeners; initView sizes them from screen width and
 * height; initPageAdapter builds one ImageView per picture from the assets; initShare sizes and
 * wires the share buttons. The fields imageId and imageName always point at the shown picture, and
 * every click handler reads them. Arrow clicks, swipes and the page listener keep the two in step.
 */
package com.evvenix.ct.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenix.ct.R;
import com.evvenix.ct.base.GlobalFunction;
import com.evvenix.ct.base.MyApp;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PicturesShareActivity extends Activity implements View.OnClickListener{
	/**
	 * Base for the picture URL; each share handler appends imageName to it.
	 */
	private String picpUrl="http://share.example//upload/";	
	/**
	 * Base for the link that is shared; imageName is appended the same way.
	 */
	private String shareUrl="http://share.example/test/az?pic=/upload/";
	/**
	 * Message body sent by every share channel below.
	 */
	private String sharetext = "史上最坑爹LOL猜英雄，谁猜出来，我请谁吃6元麻辣烫！";
	private ViewPager mPager,adViewPager;
	private int imageId,windowWidth,windowHigh;
	private Button left_btn,right_btn,share_btn,download_btn,cancel_btn;
	private TextView pic_share_tx;
	/**
	 * One page per entry of pictureLists, in the same order, so a page position is also a list
	 * index.
	 */
	private List<View> pageViews;
	private AdPageAdapter adapter;
	/**
	 * bufferPics holds the raw comma-joined preference value; imageName is the file name of the
	 * page now shown.
	 */
	private String bufferPics,imageName;
	private MyApp myApp;
	private List<String> pictureLists ;
	private SharedPreferences sp;
	private LinearLayout share_1,share_2,share_3,share_linear;
	private static final String FILE_NAME="ct";
	/**
	 * Static, so one copy is shared by all instances; initData overwrites all three each time an
	 * instance is created.
	 */
	private static float densityDpi=0,scale=0,pscale=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: initView needs the views found by getExtraInfo and the sizes
		// from initData, and initPageAdapter needs mPager to be bound first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_share);		
		initData();
		getExtraInfo();
		initView();
		initPageAdapter();
		initShare();
	}

	@SuppressLint("NewApi")
	private void initData() {
		// Index of the first picture to show; it defaults to 0 when the intent has no such extra.
		imageId=getIntent().getIntExtra("pic_id", 0);
		myApp=(MyApp) getApplication();
		windowWidth=getResources().getDisplayMetrics().widthPixels;
		windowHigh=getResources().getDisplayMetrics().heightPixels;
		densityDpi=getResources().getDisplayMetrics().densityDpi;
		//修正特定分辨率下的屏幕高度
		if(windowWidth==1200&&windowHigh==1824){
			windowHigh=1920;
		}
		//不同分辨率下屏幕比例系数
		scale=densityDpi/320;
		// pscale keeps the unclamped ratio, which the text size in initView divides by.
		pscale=scale;
		if(scale<1.3&&scale>1){
			scale=0.8f;
		}else if(scale>1.3){
			scale=1.0f;
		}
		//读入图片
		sp = getSharedPreferences("LOLGM", MODE_PRIVATE);
		// Stored as one comma-separated string of asset file names; when the key is missing the
		// list stays empty.
		bufferPics = sp.getString("PICTURES", null);
		pictureLists = new ArrayList<String>();
		if(bufferPics!=null){
			String[] picId=bufferPics.split(",");
			for(int i=0;i<picId.length;i++){
				pictureLists.add(picId[i]);
			}
		}
		// The starting picture name is taken by index, so pic_id must be a position in this list.
		imageName=pictureLists.get(imageId);
	}

	private void initPageAdapter() {
		pageViews= new ArrayList<View>();
		for (int i = 0; i < pictureLists.size(); i++) {
			try {
				// The page is added first, so a picture that fails to load leaves an empty page and
				// the page positions stay in step with pictureLists.
				ImageView imageView = new ImageView(this);
				pageViews.add(imageView);
				// Pictures are read from the assets folder "pc", the same folder the download
				// button copies from.
				InputStream in = getAssets().open("pc/"+pictureLists.get(i));
				// The stream is decoded at once, so it can be closed on the next line.
				imageView.setImageDrawable(Drawable.createFromStream(in,null));
				in.close();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		adapter = new AdPageAdapter(pageViews);
		mPager.setAdapter(adapter);
		// Set after the adapter so the pager opens on the picture chosen by pic_id.
		mPager.setCurrentItem(imageId);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Swipes update both fields, so the arrow buttons and the share and download
				// actions act on the page now shown.
				imageId=position;
				imageName=pictureLists.get(imageId);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
				
			}
		});
	}

	/**
	 * Serves the pre-built views from initPageAdapter; each page object is the View itself.
	 */
	private final class AdPageAdapter extends PagerAdapter {
		private List<View> views = null;		
		public AdPageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works by identity, because instantiateItem returns the view itself as the key.
			return view == object;
		}
	}

	/**
	 * Despite the name, this finds the views and registers this activity as the click listener for
	 * the five buttons.
	 */
	private void getExtraInfo() {		
		mPager=(ViewPager)findViewById(R.id.viewPager);
		pic_share_tx=(TextView)findViewById(R.id.pic_share_tx);
		left_btn=(Button)findViewById(R.id.left_btn);
		right_btn=(Button)findViewById(R.id.right_btn);
		share_btn=(Button)findViewById(R.id.share_btn);
		download_btn=(Button)findViewById(R.id.download_btn);
		cancel_btn=(Button)findViewById(R.id.cancel_btn);
		share_1=(LinearLayout)findViewById(R.id.share_linear_1);
		share_2=(LinearLayout)findViewById(R.id.share_linear_2);
		share_3=(LinearLayout)findViewById(R.id.share_linear_3);
		share_linear=(LinearLayout)findViewById(R.id.share_linear);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		download_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
	}
	
	private void initView() {
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) mPager.getLayoutParams();
		// Sizes are fractions of the screen; e.g. at 1080x1920 the pager is 648x648 px with a 230
		// px top margin.
		params.setMargins(0, (int)(windowHigh/10f*1.2),0, 0);
		params.width=(int)(windowWidth/10f*6);
		params.height=(int)(windowWidth/10f*6);
		mPager.setLayoutParams(params);
		params=(RelativeLayout.LayoutParams) left_btn.getLayoutParams();
		// The side margins are measured from height and multiplied by scale; at 1920 px and scale
		// 1.0 this gives 38 px.
		params.setMargins((int)(windowHigh/10f*0.2*scale), (int)(windowHigh/10f*2.6), 0, 0);
		params.width=(int)(windowWidth/10f*1.6);
		params.height=(int)(windowWidth/10f*1.6);
		left_btn.setLayoutParams(params);
		params=(RelativeLayout.LayoutParams) right_btn.getLayoutParams();
		params.setMargins(0,(int)(windowHigh/10f*2.6),(int)(windowHigh/10f*0.2*scale), 0);
		params.width=(int)(windowWidth/10f*1.6);
		params.height=(int)(windowWidth/10f*1.6);
		right_btn.setLayoutParams(params);		
		LinearLayout.LayoutParams lparams=(LinearLayout.LayoutParams) share_btn.getLayoutParams();
		lparams.width=(int)(windowWidth/10f*2.4);
		lparams.height=(int)(windowWidth/10f*0.9);
		share_btn.setLayoutParams(lparams);
		// cancel_btn gets the same params object as share_btn, so both get the same size.
		cancel_btn.setLayoutParams(lparams);
		lparams=(LinearLayout.LayoutParams) download_btn.getLayoutParams();
		lparams.width=(int)(windowWidth/10f*2.4);
		lparams.height=(int)(windowWidth/10f*0.9);
		lparams.setMargins((int)(windowWidth/10f*0.3*scale), 0, (int)(windowWidth/10f*0.3*scale), 0);
		download_btn.setLayoutParams(lparams);
		LinearLayout.LayoutParams lparams1=(LinearLayout.LayoutParams) share_1.getLayoutParams();
		LinearLayout.LayoutParams lparams3=(LinearLayout.LayoutParams) share_3.getLayoutParams();
		RelativeLayout.LayoutParams rlparams=(RelativeLayout.LayoutParams) share_linear.getLayoutParams();
		rlparams.width=windowWidth;
		// The share panel takes 36% of the screen height, e.g. 691 px at 1920.
		rlparams.height=(int)(windowHigh/10f*3.6);
		share_linear.setLayoutParams(rlparams);
		lparams3.width=windowWidth;
		lparams3.height=(int)(windowWidth/10f*1.2);
		lparams3.setMargins(0,(int)(windowWidth/10f*0.1*scale), 0, 0);
		share_3.setLayoutParams(lparams3);
		lparams1.width=(int)(windowWidth/10f*8.5);
		lparams1.height=(int)(windowWidth/10f*2);
		lparams1.setMargins(0,(int)(windowWidth/10f*0.1*scale), 0, 0);
		share_1.setLayoutParams(lparams1);
		// share_2 shares lparams1 with share_1, so the two rows match in size.
		share_2.setLayoutParams(lparams1);
		LinearLayout.LayoutParams lparams4 = (LinearLayout.LayoutParams) pic_share_tx.getLayoutParams();
		lparams4.width=(int)(windowWidth/10f*8);
		lparams4.setMargins(0,(int)(windowWidth/10f*1*scale), 0, 0);
        pic_share_tx.setLayoutParams(lparams4);	
        // The integer result is passed as a size in sp; at 1080 px width and pscale 1.5 it is
        // (int)18.72 = 18.
        pic_share_tx.setTextSize((int)(windowWidth/10f*0.26/pscale));
	}

	public void onResume() {
	    super.onResume();
	    // Lifecycle hooks passed on to the analytics library.
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:	
			// The bounds check keeps imageId within the list; at either end the click does nothing
			// and plays no sound.
			if(imageId>0){
			myApp.playEnterSound();
			imageId--;
			mPager.setCurrentItem(imageId);
			// Moves the pager and imageName together, so a share right after the click uses the
			// new picture.
			imageName=pictureLists.get(imageId);
			}
			break;
		case R.id.right_btn:	
			if(imageId<(pictureLists.size()-1)){
			myApp.playEnterSound();
			imageId++;
			mPager.setCurrentItem(imageId);
			imageName=pictureLists.get(imageId);
			}
			break;
		case R.id.share_btn:
			myApp.playEnterSound();
			// Shows the two rows of share channel buttons and hides the text line, which
			// download_btn shows again.
			share_1.setVisibility(View.VISIBLE);
			share_2.setVisibility(View.VISIBLE);
			pic_share_tx.setVisibility(View.GONE);
			break;
		case R.id.download_btn:
			pic_share_tx.setVisibility(View.VISIBLE);
			share_1.setVisibility(View.GONE);
			share_2.setVisibility(View.GONE);
			myApp.playEnterSound();
			//下载逻辑
			GlobalFunction.CopyAssets(this, "pc", imageName, ShareActivity.IMAGE_DOWN_DIR);
			Toast.makeText(this, "图片下载成功,保存路径为AnZoGM/GM_Images/"+imageName, Toast.LENGTH_SHORT).show();
			break;
		case R.id.cancel_btn:
			myApp.playEnterSound();
			finish();
			break;
		}
	}

	private void initShare() {
		Button py_btn = (Button) findViewById(R.id.sns_py_layout);
		Button qz_btn = (Button) findViewById(R.id.sns_qzone_layout);
		Button sina_btn = (Button) findViewById(R.id.sns_sina_layout);
		Button qq_btn = (Button) findViewById(R.id.sns_qq_layout);
		Button wx_btn = (Button) findViewById(R.id.sns_wx_layout);
		Button tx_btn = (Button) findViewById(R.id.sns_tx_layout);
		Button qt_btn = (Button) findViewById(R.id.sns_qt_layout);
		
		TextView py_tx = (TextView) findViewById(R.id.sns_py_tx);
		TextView wx_tx = (TextView) findViewById(R.id.sns_wx_tx);
		TextView qz_tx = (TextView) findViewById(R.id.sns_qz_tx);
		TextView qq_tx = (TextView) findViewById(R.id.sns_qq_tx);
		TextView sina_tx = (TextView) findViewById(R.id.sns_sina_tx);
		TextView tx_tx = (TextView) findViewById(R.id.sns_tx_tx);
		TextView qt_tx = (TextView) findViewById(R.id.sns_qt_tx);
     
        // Label size follows the clamped scale, e.g. 16 sp at scale 1.0 and 12.8 sp at 0.8.
        py_tx.setTextSize(16*scale);  
        wx_tx.setTextSize(16*scale); 
        qz_tx.setTextSize(16*scale);
        qq_tx.setTextSize(16*scale);
        sina_tx.setTextSize(16*scale);
        tx_tx.setTextSize(16*scale);
        qt_tx.setTextSize(16*scale);
        
        // All seven channel buttons get this one params object, sized to 12% of screen width, e.g.
        // 129 px at 1080.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) py_btn.getLayoutParams();
		layoutParams.width = (int) (windowWidth / 10f * 1.2);
		layoutParams.height = (int) (windowWidth / 10f * 1.2);
		py_btn.setLayoutParams(layoutParams);
		qz_btn.setLayoutParams(layoutParams);
		sina_btn.setLayoutParams(layoutParams);
		wx_btn.setLayoutParams(layoutParams);
		tx_btn.setLayoutParams(layoutParams);
		qt_btn.setLayoutParams(layoutParams);
		qq_btn.setLayoutParams(layoutParams);
		
		py_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Every channel handler runs only when GlobalFunction.isWifiConnected returns
				// true, and shows the same toast otherwise.
				if (GlobalFunction.isWifiConnected(PicturesShareActivity.this)) {						
					// This channel and the next call methods on a new ShareActivity instance
					// directly instead of starting it; the image URL and link are built from the
					// current imageName.
					new ShareActivity().sendWeiChat(PicturesShareActivity.this,false, "LOL看图猜英雄分享", sharetext,shareUrl+imageName,picpUrl+imageName);
				} else {					
					Toast.makeText(PicturesShareActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}
			}
		});
		wx_btn.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {	
				if (GlobalFunction.isWifiConnected(PicturesShareActivity.this)) {						
					new ShareActivity().sendWechatFavorite(PicturesShareActivity.this,false,"LOL看图猜英雄分享",sharetext,shareUrl+imageName,picpUrl+imageName);
				} else {					
					Toast.makeText(PicturesShareActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}				
			}
			});
		//qq空间
		qz_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalFunction.isWifiConnected(PicturesShareActivity.this)) {						
					// The remaining named channels start ShareActivity with these bundle keys;
					// SNS_INTENT_CHANNEL holds the key string for the channel.
					Bundle bundle = new Bundle();
				    bundle.putString("SNS_INTENT_CHANNEL", "qzone");				    
				    bundle.putString("IMAGEPATH",picpUrl+imageName);
				    bundle.putString("SNS_TEXT", sharetext);
				    bundle.putString("HOME_ADDRESS",shareUrl+imageName);
				    Intent intent = new Intent();
					intent.setClass(PicturesShareActivity.this, ShareActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {					
					Toast.makeText(PicturesShareActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}				
			}
		});
		// QQ
		qq_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				if (GlobalFunction.isWifiConnected(PicturesShareActivity.this)) {						
					Bundle bundle = new Bundle();
				    bundle.putString("SNS_INTENT_CHANNEL", "qq");				    
				    bundle.putString("IMAGEPATH",picpUrl+imageName);
				    bundle.putString("SNS_TEXT", sharetext);
				    bundle.putString("HOME_ADDRESS",shareUrl+imageName);
				    Intent intent = new Intent();
					intent.setClass(PicturesShareActivity.this, ShareActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {					
					Toast.makeText(PicturesShareActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}				
			}
		});
		//新浪
		sina_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GlobalFunction.isWifiConnected(PicturesShareActivity.this)) {						
					Bundle bundle = new Bundle();
				    bundle.putString("SNS_INTENT_CHANNEL", "sina");				    
				    bundle.putString("IMAGEPATH",picpUrl+imageName);
				    bundle.putString("SNS_TEXT", sharetext);
				    bundle.putString("HOME_ADDRESS",shareUrl+imageName);
				    // This channel and the one below also pass the bare file name as IMAGENAME.
				    bundle.putString("IMAGENAME",imageName);
				    Intent intent = new Intent();
					intent.setClass(PicturesShareActivity.this, ShareActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {					
					Toast.makeText(PicturesShareActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}			
			}
			
		});
		tx_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalFunction.isWifiConnected(PicturesShareActivity.this)) {						
					Bundle bundle = new Bundle();
				    bundle.putString("SNS_INTENT_CHANNEL", "tencentweibo");				    
				    bundle.putString("IMAGEPATH",picpUrl+imageName);
				    bundle.putString("IMAGENAME", imageName);
				    bundle.putString("SNS_TEXT", sharetext);
				    bundle.putString("HOME_ADDRESS",shareUrl+imageName);
				    Intent intent = new Intent();
					intent.setClass(PicturesShareActivity.this, ShareActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {					
					Toast.makeText(PicturesShareActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}	
			}
		});	
		qt_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalFunction.isWifiConnected(PicturesShareActivity.this)) {						
					String msgTitle = "#LOL#";
					String msgText =sharetext;
					String msgHomeAddress =shareUrl+imageName;
					// Joins title, text and link into one plain string, with no separators between
					// them.
					String content = msgTitle + msgText + msgHomeAddress;
					Intent intentItem = new Intent(Intent.ACTION_SEND);
					intentItem.setType("text/plain");
					intentItem.putExtra(Intent.EXTRA_TEXT, content);
					// The system chooser lists any app that takes plain text sent through
					// ACTION_SEND.
					intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intentItem, "分享")); 
				} else {				
				Toast.makeText(PicturesShareActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
			}
		}
		});
	}
}
