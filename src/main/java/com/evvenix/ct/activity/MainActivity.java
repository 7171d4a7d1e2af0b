/*
 * Builds the start screen: it checks for an app update, asynchronously fetches a participant
 * count, and sizes the title, buttons and count text from the screen dimensions. Buttons open the
 * picture gallery, the game and the answer list, each after playing a sound through MyApp. The
 * background task's result is parsed as JSON in handleResult, which shows or hides the count text.
 * CopyAssets recursively copies an asset folder to a file path and is not called within this
 * class.
 */
package com.evvenix.ct.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.ct.R;
import com.evvenix.ct.base.GlobalFunction;
import com.evvenix.ct.base.HttpUtil;
import com.evvenix.ct.base.MyApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends Activity {
	
	
	private Button btn,picture_btn;
	private TextView txt,game_txt,zyb_txt;

	/**
	 * Static, like scale and pscale below, so each onCreate recomputes and overwrites the values
	 * for all instances.
	 */
	private static float densityDpi=0;
	private int windowWidth,windowHigh;
	private MyApp myApp;
	 private LinearLayout layout;
	 private static final String FILE_NAME = "ct";
	 private static float scale = 0,pscale = 0;//320分辨率下的缩放比例

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//加载更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// The update check runs on any network type, shows its own popup, and with a null listener
		// no result callback is handled here.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(null); 
		UmengUpdateAgent.update(this);
		//判断是否是新用户
		if (GlobalFunction.isNewUser(this)) {
			// A new user is only marked as no longer new; nothing else depends on the check here.
			GlobalFunction.setNotNewUser(this);
		}
		//加载参加人数
		myAsy myAsy = new myAsy();
		// Starting the task before the views are found still works: onPostExecute is posted to the
		// main thread and cannot run until onCreate has returned and game_txt is set.
		myAsy.execute();
		
		myApp = (MyApp) getApplication();
		windowWidth = getResources().getDisplayMetrics().widthPixels;
		windowHigh = getResources().getDisplayMetrics().heightPixels;
		densityDpi = getResources().getDisplayMetrics().densityDpi;
		if(1200 == windowWidth && 1920 == windowHigh){
			// Exactly 1200 x 1920 is treated as 1824 px tall for all later height-based layout.
			windowHigh = 1824;
		}
		// Float division, then the same clamp as GameHelpActivity: 400 dpi gives 1.25 → 0.8, 480
		// dpi gives 1.5 → 1.0, and 320 dpi stays 1.0.
		scale = densityDpi/320;//320分辨率下的缩放比例
		pscale = scale;
		//将部分手机的画面缩放比例定为80%
		if(1.0f < scale && scale < 1.3){
			scale = 0.8f;
		}else if(scale > 1.3){
			scale = 1.0f;
		}
		getExtraInfo();
		init();
	}
	
	private void getExtraInfo(){
        // These lookups must precede init, which reads each view's layout params.
        txt = (TextView) findViewById(R.id.title_tx);
        game_txt = (TextView) findViewById(R.id.person_num_tx);
        zyb_txt = (TextView) findViewById(R.id.zyb_tx);
        btn = (Button) findViewById(R.id.begin_btn);
        picture_btn = (Button) findViewById(R.id.picture_btn);
        layout = (LinearLayout) findViewById(R.id.main);
        //画册
        picture_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				myApp.playEnterSound();
				//进入画册界面
				Intent intent = new Intent();  
                intent.setClass(MainActivity.this, PicturesActivity.class);   
                startActivity(intent); 
			}});
        //开始游戏
        btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				myApp.playEnterSound();
				//进入游戏界面
				Intent intent = new Intent();  
                intent.setClass(MainActivity.this, GameActivity.class);   
                startActivity(intent);  
			}
        	
        });
        //载易榜
        zyb_txt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				myApp.playEnterSound();
				//进入载易榜界面
				Intent intent = new Intent();  
                intent.setClass(MainActivity.this, GameAnswerActivity.class);   
                startActivity(intent);  
				
			}});
	}
	
	private void init(){
		//设置字体大小
		txt.setTextSize((int) (windowWidth/10f * 0.23/pscale));
		// Text sizes are fractions of a width-tenth divided by the raw density ratio, e.g. 1080 px
		// at 480 dpi gives 108*0.21/1.5 → 15 sp.
		game_txt.setTextSize((int) (windowWidth/10f * 0.21/pscale));
		zyb_txt.setTextSize((int) (windowWidth/10f * 0.18/pscale));
		btn.setTextSize((int) (windowWidth/10f * 0.2/pscale));
		picture_btn.setTextSize((int) (windowWidth/10f * 0.2/pscale));
		//设置层的高与宽
		RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		// The root layout is forced to the measured screen size, including the adjusted 1824
		// height.
		lparams.width = windowWidth;// 设置层的宽
		lparams.height = windowHigh;// 设置层的高
		layout.setLayoutParams(lparams);
		//设置标头尺寸和外部布局
		LinearLayout.LayoutParams params = (LayoutParams) txt.getLayoutParams();
		//设置标题的宽
		params.width = (int) (windowWidth/10f * 6.6);
		//设置外部布局的距离
		params.setMargins(0, (int)(windowHigh/10f * 5.6), 0, 0);
		// The title sits 56% down the screen: a 1920 px height gives a top margin of 1075 px, and
		// its width is 66% of the screen width.
		txt.setLayoutParams(params);
		//设置开始游戏按钮的长宽和外部布局
		LinearLayout.LayoutParams paramBtn = (LayoutParams) btn.getLayoutParams();
		paramBtn.width = (int) (windowWidth/10f * 6.8);
		paramBtn.height = (int) (windowWidth/10f * 1.3);
		paramBtn.setMargins(0, (int)(windowWidth/10f * 0.3*scale), 0, 0);
		btn.setLayoutParams(paramBtn);
		// Both buttons share one LayoutParams object, so they always keep the same size and
		// margins.
		picture_btn.setLayoutParams(paramBtn);
		//设置游戏人数外部布局，按屏幕分辨率调整
		LinearLayout.LayoutParams numParams = (LayoutParams) game_txt.getLayoutParams();
		// The count text's top margin is picked by an exact resolution match; 800x1280 and
		// 1080x1800 use 0.2 tenths, 320x480 uses 0.4, and every other size uses 0.45, all
		// multiplied by scale.
		if(800 == windowWidth && 1280 == windowHigh){
			numParams.setMargins(0, (int)(windowWidth/10f * 0.2*scale), 0, 0);
		}
		else if(1080 == windowWidth && 1800 == windowHigh){
			numParams.setMargins(0, (int)(windowWidth/10f * 0.2*scale), 0, 0);
		}
		else if(320 == windowWidth && 480 == windowHigh){
			numParams.setMargins(0, (int)(windowWidth/10f * 0.4*scale), 0, 0);
		}else{
			numParams.setMargins(0, (int)(windowWidth/10f * 0.45*scale), 0, 0);
		}
		game_txt.setLayoutParams(numParams);
		//设置载易榜外部布局
		LinearLayout.LayoutParams zybParams = (LayoutParams) zyb_txt.getLayoutParams();
		// Top and right margins only, so the label's position depends on the layout's gravity.
		zybParams.setMargins(0, (int)(windowWidth/10f * 0.58*scale), (int)(windowWidth/10f * 0.5*scale), 0);
		zyb_txt.setLayoutParams(zybParams);
	}

	/**
	 * A null result or the "httpFail" marker hides the count text; a "result" of "0" hides it too;
	 * any other value shows "num" in the label.
	 */
	private void handleResult(String result){
		if (result == null) {
			game_txt.setVisibility(View.INVISIBLE);
			return;
		}
		if (result.equals("httpFail")) {
			game_txt.setVisibility(View.INVISIBLE);
			return;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
		} catch (Exception e) {
			// Unparseable text returns without touching visibility, so the label keeps its layout
			// default.
			return;
		}
		try {
			// A missing "result" or "num" key throws and is swallowed, again leaving the label
			// unchanged.
			if(jsonObject.getString("result").equals("0")){
				game_txt.setVisibility(View.INVISIBLE);
			}else{
				String num =jsonObject.getString("num");
				game_txt.setVisibility(View.VISIBLE);
				game_txt.setText("参加人数："+num+"人");
				
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Filled only in doInBackground, with an empty map sent as the request parameters.
	 */
	Map<String, String> map = null;
	
	class myAsy extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			
			map = new HashMap<String, String>();
			// Defaulting to "httpFail" means any exception from HttpUtil.get ends in
			// handleResult's hide branch.
			String result = "httpFail";
			try {
				// HttpUtil.get may return null; handleResult checks for that first.
				result = HttpUtil.get("get_num", map); 
			} catch (Exception e) {
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so handleResult can change game_txt directly.
			handleResult(result);
		}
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
	

	
	/**            
	* param: Context context ,Activity 所属的上下文
	* param: String assetDir assets下的路径
	* param: String dir 目标路径
	* 目的是拷贝assets中的文件夹、子文件夹和文件到目标路径中
	*/

	public void CopyAssets(Context context,String assetDir,String dir)
    {
	  
        // Names without a '.' are treated as folders and copied by recursion; any other name is
        // copied as a file into dir, replacing an existing one.
        String[] files;
        try
        {
            //获得Assets一共有几多文件
            files = context.getResources().getAssets().list(assetDir); 
        }
        catch (IOException e1)
        {
           // If the folder cannot be listed, nothing is copied and no error is reported.
           return;
        }
       // Created once per level, so each file in the loop is written into a folder that already
       // exists.
       File mWorkingPath = new File(dir);
		   //如果文件路径不存在
	       if (!mWorkingPath.exists())
	        {
	        	//创建文件夹
	            mWorkingPath.mkdirs();
	        }
		    for (int i = 0; i < files.length; i++)
		    {
			    try
			    {
				     //获得每个文件的名字
					 String fileName = files[i];
					// 名字中不含'.'的当作文件夹处理
					if (!fileName.contains("."))
					{
					// 递归
					if (0 == assetDir.length()) 
					 {
					    // dir is expected to end with '/', since child paths are built by string
					    // joining: dir "/x/" with folder "img" becomes "/x/img/".
					    CopyAssets(context, fileName, dir
					   			+ fileName + "/");
					 } 
					else
					 {
					       CopyAssets(context, assetDir + "/"
					   				+ fileName, dir + fileName + "/");
					 }
					// Folders are never opened as files; the loop moves on to the next name.
					continue;
					}
						
				File outFile = new File(mWorkingPath, fileName);
				//如果文件存在先删除
				if (outFile.exists())
				{
				// The old file is deleted first so the copy fully replaces it instead of mixing
				// with old bytes.
				outFile.delete();
				}
				//获得输入流
				InputStream in = null;
				if (0 != assetDir.length())
				{
				in = context.getAssets().open(assetDir + "/" + fileName);
				}
				else
				{
				in = context.getAssets().open(fileName);
				}
				//得到输出流
				OutputStream out = new FileOutputStream(outFile);
				//得到字节数据
				byte[] buffer = new byte[1024];
				// Copies in 1 KB chunks until read returns no more bytes.
				int readBytes = 0;
				//读到没有数据为止
				while ((readBytes = in.read(buffer)) > 0)
				{out.write(buffer, 0, readBytes);}
	            //关闭输入流
				in.close();
				//关闭输出流
				out.close();
		    }
				catch (FileNotFoundException e)
				{
					// Errors are caught per file, so one failed file is printed and the remaining
					// names are still copied.
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
	        }
    }
}
