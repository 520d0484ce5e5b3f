/*
 * Shows one user's photos in a swipeable gallery with two-finger zoom, and lets the viewer like,
 * share or save the shown photo and see who liked it. onCreate reads the start index and
 * HomePageBean from the Intent. viewWillAppear must bind the views before viewDidAppear fills the
 * header; 500 ms later, loadImages builds the gallery. photoIndex is the shared cursor: selection
 * changes update it, and getZanlist, zan, the share paths and save all read it. Like lists are
 * fetched per index, cached as raw JSON in hashZanList and rendered by reloadZanList, while a
 * background thread drives the unread-message badge through the handler.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.MyGallery;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.GalleryAdapter;
import com.pellebex.meeti.bean.HomePageBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.JsonUtil;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.MyMediaScanner;
import com.pellebex.meeti.util.SdcardUtil;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.weibo.tencent.TencentWeiboHelper;
import com.pellebex.meeti.weibo.tencent.oauthv2.OAuthV2;
import com.pellebex.meeti.weibo.tencent.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that onTouch, registered on the gallery in viewWillAppear, sees
 * pinch gestures.
 */
public class MyPhotoZoomActivity extends BaseActivity implements View.OnTouchListener {
	/**
	 * Start position taken from the Intent extra "selected" (default 0); it is also saved and
	 * restored across state changes.
	 */
	private int selected = 0;
	private HomePageBean homePageBean;
	private MyGallery mGallery;
	private GalleryAdapter galleryAdapter;
	
	private ImageView iv_zan;
	private ImageView iv_share;
	private ImageView iv_save;
	private Button btnback;			// 返回按钮
	private TextView tv_title;		// 标题
	private TextView tv_age;
	private TextView tv_constellation;
	private TextView tv_time;
	private TextView tv_distance;
	private ImageView iv_sex_inimage;
	private LinearLayout ll_zanlist;
	private TextView tv_zan_num;
	// 最新消息提示数
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	// 图片
	private ImageLoader imageLoader;
	private ImageLoader photoImageLoader; 	// 图片下载类
	/**
	 * Static, so the last measured size is shared by every instance and can be read without one.
	 */
	public static int screenWidth;			// 手机的显示宽度
	public static int screenHeight;			// 手机的显示高度
	// 当前图片序号及各图片的点赞人员列表
	private int photoIndex;
	/**
	 * The key is the gallery position and the value is the raw photo_info response; a null value,
	 * whether stored or missing, means the list must be fetched again.
	 */
	private HashMap<Integer,String> hashZanList = new HashMap<Integer, String>();
	
	//缩放用的参数开始
	private float beforeLenght = 0.0f;      
	/**
	 * afterLenght is the finger spacing in the current move; beforeLenght, above, is the spacing
	 * at the last applied zoom step.
	 */
	private float afterLenght = 0.0f;    
	
	/**
	 * True only from a second finger landing more than 5 px away until a pointer goes up.
	 */
	private boolean isScale=false;    
	
	/**
	 * Size multiplier for the selected gallery view; 1.0 means unzoomed, and it is reset whenever
	 * another photo is selected.
	 */
	private float currentScale=1.0f;//当前的缩放比例    
   //缩放用的参数结束
	
	// 手势控制
	private boolean imageSwitcherTouched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		imageLoader = new ImageLoader();
		photoImageLoader = new ImageLoader();
		
		// 获取传入的值
		selected = this.getIntent().getIntExtra("selected", 0);
		// The bean must be non-null and must have a photo at index selected, since the log lines
		// below dereference both.
		homePageBean = (HomePageBean)this.getIntent().getSerializableExtra("homepagebean");
		
		// 屏幕宽高
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Log.i("other", "screenWidth : " + screenWidth);
		Log.i("other", "screenHeight : " + screenHeight);
		Log.i("other", "MyPhotoZoomActivity num:" + selected);
		Log.i("other", "MyPhotoZoomActivity size:" + homePageBean.getPhotos().size());
		Log.i("other", "photo : " + homePageBean.getPhotos().get(selected).getPhotoImage());
		// photoIndex starts equal to selected, so loadImages opens the gallery on that photo.
		photoIndex = selected;
		getUIAsyncTask().execute();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving both values lets a recreated activity return to the same user and photo.
		outState.putInt("selected", selected);
		outState.putSerializable("homepagebean",homePageBean);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// This runs after onCreate, so these values replace the ones read from the Intent, and
		// photoIndex is reset to match.
		selected = savedInstanceState.getInt("selected");
		homePageBean = (HomePageBean)savedInstanceState.getSerializable("homepagebean");
		photoIndex = selected;
	}
	
	/**
	 * One listener serves every clickable control and dispatches by view id; the tv_distance case
	 * only fires when viewDidAppear attached it, that is, when the distance is visible.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btnback:
					finish();
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					break;
				case R.id.iv_share:
					share();
					break;
				case R.id.tv_distance:
					// Passes the user's name, gender, role and coordinates to the map screen, with
					// both titles built from the nickname.
					Intent intent = new Intent();
					intent.putExtra("Nickname", homePageBean.getNickname());
					intent.putExtra("Gender", homePageBean.getGender());
					intent.putExtra("Role", homePageBean.getRole());
					intent.putExtra("Longitude", homePageBean.getLongitude());
					intent.putExtra("Latitude", homePageBean.getLatitude());
					intent.putExtra("ViewTitle", homePageBean.getNickname() + "的位置");
					intent.putExtra("MapPopTitle", "[" + homePageBean.getNickname() + "的位置]");
					intent.setClass(MyPhotoZoomActivity.this, MyMapLocationActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					break;
				case R.id.iv_zan:
					zan();
					break;
				case R.id.iv_save:
					save();
					break;
			}
		}
	};
	
	@Override
	public void viewWillAppear() {
		// The layout must be set before any findViewById below; every later method assumes these
		// fields are non-null.
		setContentView(R.layout.my_user_photo_zoom);
		// 页面顶部
		btnback =  (Button) this.findViewById(R.id.btnback);
		// 标题
		tv_title = (TextView)this.findViewById(R.id.tv_title);
		iv_zan = (ImageView)this.findViewById(R.id.iv_zan);
		iv_share = (ImageView)this.findViewById(R.id.iv_share);
		iv_save = (ImageView)this.findViewById(R.id.iv_save);
		tv_age = (TextView)this.findViewById(R.id.tv_age);
		tv_constellation = (TextView)this.findViewById(R.id.tv_constellation);
		tv_time = (TextView)this.findViewById(R.id.tv_time);
		tv_distance = (TextView)this.findViewById(R.id.tv_distance);
		iv_sex_inimage = (ImageView)this.findViewById(R.id.iv_sex_inimage);
		ll_zanlist = (LinearLayout)this.findViewById(R.id.ll_zanlist);
		mGallery = (MyGallery)this.findViewById(R.id.mGallery);
		tv_zan_num = (TextView)this.findViewById(R.id.tv_zan_num);
		rl_budge = (RelativeLayout)this.findViewById(R.id.rl_budge);
		tv_budge = (TextView)this.findViewById(R.id.tv_budge);
		
		iv_zan.setOnClickListener(onclick);
		iv_share.setOnClickListener(onclick);
		iv_save.setOnClickListener(onclick);
		btnback.setOnClickListener(onclick);
		// The touch listener on the gallery lets onTouch see pinches before the gallery handles
		// swipes.
		mGallery.setVerticalFadingEdgeEnabled(false);
		mGallery.setHorizontalFadingEdgeEnabled(false);
		mGallery.setOnTouchListener(this);
	}
	
	@Override
	public void viewLoadingInBackground() {
		
	}

	@Override
	public void viewDidAppear() {
		tv_title.setText(homePageBean.getNickname() + "的照片");
		tv_age.setText(MeetiUtil.age(homePageBean.getBirthdate()) + "岁");
		tv_constellation.setText(homePageBean.getXingZuo());
		tv_time.setText(MeetiUtil.timeInterval(homePageBean.getLastLoginTime()));
		// 如果是v认证用户，需要人工设置最小亲密度
			double ruleValue = 0;
			// ruleValue is the minimum intimacy needed to reveal distance. It is 0 for ordinary
			// users, so any non-negative value passes; for role VUser (case-insensitive) it is the
			// configured value under D0003.
			if(homePageBean.getRole() != null && homePageBean.getRole().equalsIgnoreCase("VUser")){
				// 获取系统配置参数值
				ruleValue = MeetiUtil.findRuleValue("D0003"); 
			}
		// Only the first QinMiDu entry is checked. For example, with a rule value of 0 and a first
		// entry of 12, the distance is shown and becomes clickable; otherwise "未知" is shown and no
		// click listener is set.
		if(homePageBean.getQinMiDu() != null && homePageBean.getQinMiDu().get(0) != null && homePageBean.getQinMiDu().get(0).getQinMiDu() >= ruleValue)
		{
			tv_distance.setText(MeetiUtil.distance(this, homePageBean.getLongitude(), homePageBean.getLatitude()));
			tv_distance.setOnClickListener(onclick);
		}
		else
		{
			tv_distance.setText("未知");
		}
		if (homePageBean.getGender().equalsIgnoreCase("Male"))
			iv_sex_inimage.setBackgroundResource(R.drawable.male);
		else
			iv_sex_inimage.setBackgroundResource(R.drawable.female);
		
		// 延迟加载图片
		new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						// Runs 500 ms after the header is filled, posted through a Handler created
						// on the calling thread.
						loadImages();
					}
				}, 500);
	}

	/**
	 * 监听触屏，双指缩放当前图片
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("other", "onTouch()");
		// Masking strips the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match whichever finger moved.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			if (isScale)
			{
				afterLenght = spacing(event);
				// Below 5 px the fingers count as touching and the step is ignored.
				if (afterLenght < 5) {
					break;
				}
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght == 0) 
				{
					break;
				}
				// Changes of 5 px or less are ignored and beforeLenght is kept, so small movements
				// add up until they pass the threshold.
				if (Math.abs(gapLenght) > 5f) 
				{
						// The spacing change divided by 854 gives the scale delta. Fingers
						// spreading by 427 px give 0.5, taking currentScale from 1.0 to 1.5 and
						// the view to 720 by 1281 px; pinching in gives a negative delta.
						float scaleRate = gapLenght / 854;
						//第一个表示X轴方向上一开始的放大（缩小）倍数；
						//第二个表示如果会动画结束，X轴方向的放大（缩小）倍数 ；
						//第三个表示Y轴方向上一开始的放大（缩小）倍数
						//第四个表示Y轴方向上动画结束时的放大（缩小）倍数 ；
						//第五个表示缩放的中心点的样式，有三种值：ABSOLUTE、RELATIVE_TO_SELF、RELATIVE_TO_PARENT
						//第六个表示缩放的中心点X坐标的位置
						//第七个表示缩放的中心点Y坐标的位置
						Animation myAnimation_Scale = new ScaleAnimation(currentScale, (currentScale + scaleRate),
								currentScale, (currentScale + scaleRate),
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						//设置动画的播放时长
						myAnimation_Scale.setDuration(100);
						//android:fillAfter   动画结束后控件停留在动画结束的位置上
						myAnimation_Scale.setFillAfter(true);
						myAnimation_Scale.setFillEnabled(true);
						// currentScale is updated first, so the new layout size uses the new
						// factor.
						currentScale += scaleRate;
						// Only the currently selected gallery child is resized; other items keep
						// their size.
						mGallery.getSelectedView().setLayoutParams(
								new Gallery.LayoutParams((int)(currentScale * 480), (int)(currentScale * 854)));
						// Moving the baseline makes the next step relative to this one, not to
						// where the pinch began.
						beforeLenght = afterLenght;
				}
				// Returning true consumes the move while pinching, so the gallery does not scroll;
				// every other path returns false and the gallery handles the event.
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger sets the starting spacing; zooming is armed only if the two fingers
			// are more than 5 px apart.
			beforeLenght = spacing(event);
			if (beforeLenght > 5f) {
				isScale = true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting a non-last finger ends zooming, and the scale reached stays until another
			// photo is selected.
			isScale = false;
			break;
		default:
			break;
		}
		return false;
	}
	
	/** 
	 * 计算两点之间的距离 
	 */  
	private float spacing(MotionEvent event) {    
	    // Uses only the first two pointers; for example, (0,0) and (30,40) give 50. It is called
	    // only on pointer-down and while isScale is set, so two pointers exist.
	    float x = event.getX(0) - event.getX(1);    
	    float y = event.getY(0) - event.getY(1);    
	    return FloatMath.sqrt(x * x + y * y);    
	} 
	
	private void loadImages(){
		// The adapter gets photoImageLoader, which is separate from imageLoader; imageLoader
		// serves liker avatars and save.
		galleryAdapter = new GalleryAdapter(this, homePageBean.getPhotos(), photoImageLoader);
		mGallery.setAdapter(galleryAdapter);
		// With fling callbacks off, selection is reported once a fling stops, so no like lists are
		// fetched for photos merely passed over.
		mGallery.setCallbackDuringFling(false);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The photo at photoIndex is skipped here because loadImages fetches its list
				// directly after setSelection. Like, share and save act on the photo shown.
				if (position != photoIndex) {
					Log.i("other", "onItemSelected()");
					new GalleryChangeListener().onItemSelected(parent, view, position, id);
					getZanlist(position);
				}
				photoIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
		
		// Selecting before the first fetch keeps photoIndex equal to the selected position, so the
		// listener's skip covers this initial selection.
		mGallery.setSelection(photoIndex);
		getZanlist(photoIndex);
	}
	
	@Override
	public void taskWillDo() {
	}
	
	@Override
	public void taskDoingInBackground() {
	}
	
	@Override
	public void taskDone() {
	}
	
	// 最新消息提示数
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity, so it runs on the main thread and may
			// update the badge views that the background thread cannot touch.
			switch(msg.what)
			{
			case 2:
				// A total of 3 shows "3" and reveals the badge; 0 or less clears the text and
				// hides the badge.
				if (MeetiUtil.config.getMsgTotal() > 0) {
					tv_budge.setText("" + MeetiUtil.config.getMsgTotal());
					rl_budge.setVisibility(View.VISIBLE);
				}
				else
				{
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	// 线程
	private NewComingMessageThread thread = new NewComingMessageThread();
	/**
	 * Posts message 2 at once and then every 5000 ms. The loop ends when running is false, or when
	 * an interrupt during sleep throws and the exception is caught below.
	 */
	class NewComingMessageThread extends Thread {
		/**
		 * volatile so that the write from onPause on the main thread is seen by the loop.
		 */
		public volatile boolean running = true;
		@Override
		public void run() {
			if (running) {
				try {
					while(running)
					{
						handler.sendEmptyMessage(2);
						Thread.sleep(5000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause nulls the field and a Thread can only be started once, so each resume needs a
		// fresh thread.
		if (thread == null)
			thread = new NewComingMessageThread();
		thread.running = true;
		thread.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag and interrupting ends the loop whether it is posting or sleeping.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases imageLoader, the loader behind the liker avatars and the cache paths that save
		// reads.
		imageLoader.destroy();
	}

	/**
	 * Resets all zoom state, so each newly selected photo starts at scale 1.0 with no pinch in
	 * progress.
	 */
	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			currentScale=1.0f;
			isScale=false;  
			beforeLenght = 0.0f;     
            afterLenght = 0.0f;  
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	// 获取点赞人员列表
	private void getZanlist(final int position)
	{
		// A cached response is rendered again without a request; for example, returning to
		// position 2 reuses its stored JSON.
		if(hashZanList.get(position)!= null)
			reloadZanList(hashZanList.get(position));
		else
		{
		new MyAsyncTask(this,"","数据处理中...",false){
			HashMap<String, String> paramMap = new HashMap<String,String>();
			String response = "";
			@Override
			protected void onPreExecute() {
				// The request names the logged-in user, the photo id at this position, and
				// visit=1.
				paramMap.put("using",""+ MeetiUtil.getLoginUserid(getBaseContext()));
				paramMap.put("pid", homePageBean.getPhotos().get(position).getPhotoId());
				paramMap.put("visit", "1");
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread; response is read only in onPostExecute, after this
				// finishes.
				response = HttpUtils.doPost("user/photo_info.php", paramMap);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Stored under the position captured when the task was created, so a late reply is
				// filed under its own photo even if the user has swiped on. It is still rendered
				// into the one shared list.
				hashZanList.put(position, response);
				reloadZanList(response);
			}
		}.execute();
		}
	}
	
	// 点赞
	private void zan(){
		new MyAsyncTask(this,"","数据处理中..."){
			HashMap<String, String> paramMap = new HashMap<String,String>();
			String response = "";
			@Override
			protected void onPreExecute() {
				paramMap.put("using",""+ MeetiUtil.getLoginUserid(getBaseContext()));
				// Reads photoIndex when the task starts, which is the photo shown when the button
				// was tapped.
				paramMap.put("pid", homePageBean.getPhotos().get(photoIndex).getPhotoId());
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				response = HttpUtils.doPost("user/zan.php", paramMap);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(response != null && response.length() > 0){
					try {
						JSONObject jsonObj = new JSONObject(response);
						// A success value of 0 shows the server's error text; any other value
						// counts as a like.
						if(jsonObj.getInt("success") == 0)
							Toast.makeText(getBaseContext(), jsonObj.getString("error"), Toast.LENGTH_SHORT).show();
						else
						{
							// Storing null drops the cached list, so the next getZanlist for this
							// index requests a fresh one that includes the new like.
							hashZanList.put(photoIndex, null);
							// The reward amount in the toast is the configured rule value under
							// B0007.
							Toast.makeText(getBaseContext(), "您赞了这张照片，系统将赠送您" + MeetiUtil.findRuleValue("B0007") + "美豆", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A reply that is not JSON, or that lacks success or error, is only logged
						// and no toast appears.
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}
	
	// 分享
	private void share()
	{
		// Only index 0 acts; choosing "取消" matches no case and simply closes the dialog.
		final String[] mlist = {"新浪微博","取消"};
		AlertDialog.Builder share = new AlertDialog.Builder(this);
		share.setTitle("分享");
		share.setItems(mlist, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openSinaWeibo();
					break;
				}
			}
		}).setCancelable(true);
		share.create().show();
	}
	
	// 打开新浪微博
	private void openSinaWeibo()
	{
		SinaWeiboHelper sinaWeiboHelper = new SinaWeiboHelper(this);
		// A stored token that is still valid skips authorization and goes straight to the share
		// screen.
		Oauth2AccessToken accessToken = sinaWeiboHelper.readAccessToken(this);
		if(accessToken.isSessionValid()) {
			Intent intent = new Intent();
			intent.putExtra("weiboType", 1);
			// Passes the thumbnail URL of the shown photo, not the full image, with weiboType 1;
			// the Tencent paths pass 2.
			intent.putExtra("picUrl", homePageBean.getPhotos().get(photoIndex).getPhotoThumbnail());
	
			intent.setClass(this, WeiboActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		} else {
			sinaWeiboHelper.getWeibo().authorize(MyPhotoZoomActivity.this, new WeiboAuthListener() {				
				@Override
				public void onWeiboException(WeiboException e) {
					Toast.makeText(getBaseContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onError(WeiboDialogError e) {
					Toast.makeText(getBaseContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onComplete(Bundle values) {
					// Builds a token from the callback's access_token and expires_in. Only if that
					// token is valid does it save the token and open the same share screen as the
					// valid-token branch.
					SinaWeiboHelper sinaWeiboHelperTemp = new SinaWeiboHelper(getBaseContext());
					String token = values.getString("access_token");
					String expires_in = values.getString("expires_in"); 
					sinaWeiboHelperTemp.accessToken = new Oauth2AccessToken(token, expires_in);

					if(sinaWeiboHelperTemp.accessToken.isSessionValid())
					{
						new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(sinaWeiboHelperTemp.accessToken.getExpiresTime()));
				    	try {
						    Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				    	} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
				    	sinaWeiboHelperTemp.keepAccessToken(getBaseContext(), sinaWeiboHelperTemp.accessToken);
				    	Toast.makeText(getBaseContext(), "认证成功", Toast.LENGTH_SHORT).show();
				    	Intent intent = new Intent();
				    	intent.putExtra("weiboType", 1);
						intent.putExtra("picUrl", homePageBean.getPhotos().get(photoIndex).getPhotoThumbnail());
				    	intent.setClass(MyPhotoZoomActivity.this, WeiboActivity.class);
				    	startActivity(intent);
				    	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}

				@Override
				public void onCancel() {
					Toast.makeText(getBaseContext(), "Auth cancel", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	// 打开腾讯微博
	private void openTencentWeibo(){
		// Follows the same pattern as openSinaWeibo with weiboType 2; without a valid session it
		// opens the authorize page with request code 8, which onActivityResult handles.
		TencentWeiboHelper tencentWeiboHelper = new TencentWeiboHelper(this);
		boolean isVaild = tencentWeiboHelper.isSessionValid(this);
		if(isVaild)
		{
			Intent intent = new Intent();
			intent.putExtra("weiboType", 2);
			intent.putExtra("picUrl", homePageBean.getPhotos().get(photoIndex).getPhotoThumbnail());
			intent.setClass(this, WeiboActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}else{
			Intent intent = new Intent(this, OAuthV2AuthorizeWebView.class);
	        intent.putExtra("oauth", tencentWeiboHelper.init());
			startActivityForResult(intent, 8);
		}
	}
	
	// 保存图片
	private void save()
	{
		// 获取图片名称
		String filename = imageLoader.getFileName(homePageBean.getPhotos().get(photoIndex).getPhotoImage());
		// Both the file name and the cache path are derived from the shown photo's full-size image
		// URL.
		String cachePath = imageLoader.getImageCachePath(homePageBean.getPhotos().get(photoIndex).getPhotoImage());
		// A null path copies nothing and shows the "try later" toast.
		if(cachePath != null)
		{
			try {
				FileInputStream input = new FileInputStream(new File(cachePath));
				BufferedInputStream inBuff = new BufferedInputStream(input);
				FileOutputStream output = null;
				try {
					// The copy keeps the cached file's name under Download in the SD card path; if
					// that file cannot be created, the input is closed and the method returns
					// without a toast.
					output = new FileOutputStream(SdcardUtil.getSdcardPath() + "/Download/" + filename);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					inBuff.close();
					return;
				}
				BufferedOutputStream outBuff = new BufferedOutputStream(output);
				// Copies in 5 KB chunks until read returns -1 at end of file.
				byte[] b = new byte[1024 * 5];  
				int len = 0;  
				while((len = inBuff.read(b)) != -1) {  
					outBuff.write(b, 0, len);  
				}  
				//刷新此缓冲的输出流  
				outBuff.flush();  
				//关闭流  
				inBuff.close();  
				outBuff.close();  
				output.close();  
				input.close();  
				// Registers the new file with the media scanner as image/jpeg, so it appears in
				// gallery apps.
				new MyMediaScanner(this).scanFile(SdcardUtil.getSdcardPath() + "/Download/" + filename, "image/jpeg");
				Toast.makeText(this, "图片已保存完成", Toast.LENGTH_SHORT).show();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "请稍后在试", Toast.LENGTH_SHORT).show();
		}
	}
	
	// 刷新点赞人员列表
	private void reloadZanList(String response)
	{
		// A null or empty response leaves the current list and count untouched.
		if(response != null && response.length() > 0)
		{
			// Clears the previous photo's rows before this photo's likers are added.
			ll_zanlist.removeAllViewsInLayout();
			ll_zanlist.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// The count text is the "zan" field as given, or "0" when JsonUtil finds none.
			String zan = JsonUtil.getJsonStr(response, "zan");
			if(zan == null)
				tv_zan_num.setText("0");
			else 
				tv_zan_num.setText(zan);
			try {
				JSONObject jsonObj = new JSONObject(response);
				// 各用户的亲密度
				HashMap<Integer,Integer> qinmiduHash = new HashMap<Integer,Integer>();
				// org.json's getString throws JSONException when QinMiDu is absent, and that skips
				// every row below; an empty string means no intimacy values are known.
				if(jsonObj.getString("QinMiDu") != null && jsonObj.getString("QinMiDu").trim().length() > 0)
				{
					JSONArray jsonEvents = jsonObj.getJSONArray("QinMiDu");
					for(int i = 0; i < jsonEvents.length(); i ++)
					{
						JSONObject event = jsonEvents.getJSONObject(i);
						// Maps each user id to its intimacy, parsed as a base-10 integer.
						qinmiduHash.put(event.getInt("UserId"), Integer.parseInt(event.getString("QinMiDu"),10));
					}
				}
				JSONArray jsonEvents = jsonObj.getJSONArray("zan_users");
				for(int i = 0; i < jsonEvents.length(); i ++)
				{
					JSONObject event = (JSONObject) jsonEvents.getJSONObject(i);
					LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// 添加分隔线
					View view = mInflater.inflate(R.layout.splite_line, null);
					// Each liker gets a divider followed by a row, so n likers add 2n child views.
					ll_zanlist.addView(view);
					
					View dataView = mInflater.inflate(R.layout.item_user_view, null);
					// 用户主页面
					RelativeLayout rl_userinfo = (RelativeLayout)dataView.findViewById(R.id.rl_userinfo);
					// 图片等待
					ProgressBar progressbar = (ProgressBar)dataView.findViewById(R.id.progressbar);
					// 头像
					ImageView iv_user_photo = (ImageView)dataView.findViewById(R.id.iv_user_photo);
					// V标志
					ImageView iv_v = (ImageView)dataView.findViewById(R.id.iv_v);
					// 昵称
					TextView tv_nickname = (TextView)dataView.findViewById(R.id.tv_nickname);
					// 年龄
					TextView tv_age = (TextView)dataView.findViewById(R.id.tv_age);
					// 性别
					ImageView iv_sex = (ImageView)dataView.findViewById(R.id.iv_sex);
					// 星座
					TextView tv_constellation = (TextView)dataView.findViewById(R.id.tv_constellation);
					// 距离
					TextView tv_distance = (TextView)dataView.findViewById(R.id.tv_distance);
					// 签名
					TextView tv_signature = (TextView)dataView.findViewById(R.id.tv_signature);
					
					// The avatar loads through imageLoader, which also receives the row's progress
					// bar.
					imageLoader.setImagSrc(iv_user_photo, progressbar, event.getString("TouXiang"), 15);
					Resources res = getBaseContext().getResources();
					if (event.getString("Gender").equalsIgnoreCase("Male"))
						iv_sex.setImageDrawable(res.getDrawable(R.drawable.male));
					else
						iv_sex.setImageDrawable(res.getDrawable(R.drawable.female));
					
					// Only role VUser sets the badge image; other roles leave iv_v as the layout
					// defines it.
					if(event.getString("Role").equalsIgnoreCase("VUser")) 
						iv_v.setImageDrawable(res.getDrawable(R.drawable.vuser));
					// 昵称
					tv_nickname.setText(event.getString("Nickname"));
					tv_nickname.setTextColor(res.getColor(R.color.black));
					// 年龄
					tv_age.setText(MeetiUtil.age(event.getString("Birthdate")) + "岁");
					tv_age.setTextColor(res.getColor(R.color.black));
					// 星座
					tv_constellation.setText(event.getString("XingZuo"));
					tv_constellation.setTextColor(res.getColor(R.color.black));
					// 距离
					tv_distance.setTextColor(res.getColor(R.color.black));
					// 显示距离所需的最小亲密度
					double ruleValue = MeetiUtil.findRuleValue("D0003"); 
					int qinmidu = 0;
					// Likers missing from qinmiduHash count as 0. For example, with a rule value
					// of 10, a liker at 8 shows "未知" and one at 10 shows the distance.
					if(qinmiduHash != null && qinmiduHash.get(event.getInt("UserId")) != null)
						qinmidu = qinmiduHash.get(event.getInt("UserId"));
					if(qinmidu >= ruleValue)
						tv_distance.setText(MeetiUtil.distance(this, event.getDouble("Longitude"), event.getDouble("Latitude")));
					else
						tv_distance.setText("未知");
					// 签名
					tv_signature.setText(event.getString("Signature"));
					
					// This local bean shadows the field and only carries the liker's data on the
					// row's tag.
					HomePageBean homePageBean = new HomePageBean();
					homePageBean.setUserId(event.getInt("UserId"));
					homePageBean.setGender(event.getString("Gender"));
					homePageBean.setNickname(event.getString("Nickname"));
					homePageBean.setSignature(event.getString("Signature"));
					homePageBean.setTouXiang(event.getString("TouXiang"));
					homePageBean.setRole(event.getString("Role"));
					homePageBean.setLastLoginTime(event.getString("LastLoginTime"));
					homePageBean.setLongitude(event.getDouble("Longitude"));
					homePageBean.setLatitude(event.getDouble("Latitude"));
					homePageBean.setBirthdate(event.getString("Birthdate"));
					homePageBean.setXingZuo(event.getString("XingZuo"));
					
					rl_userinfo.setTag(homePageBean);
					rl_userinfo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							// Reads the bean back from the clicked view's tag, so each row opens
							// its own user's home page.
							intent.putExtra("userid", ((HomePageBean)view.getTag()).getUserId());
							intent.putExtra("role", ((HomePageBean)view.getTag()).getRole());
							intent.setClass(MyPhotoZoomActivity.this, MyUserHomePageActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					});

					ll_zanlist.addView(dataView);
				}
			} catch (JSONException e) {
				// A parse error stops the loop partway; rows already added stay on screen.
				e.printStackTrace();
			}
		}
	}
	
	/* 接收activity返回的结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case 8:
				// Code 8 is the Tencent authorize page. Only result code 2 with OAuth status 0
				// saves the token and opens the share screen with weiboType 2.
				if (resultCode == 2) {
					TencentWeiboHelper tencentWeiboHelper = new TencentWeiboHelper(this);
					OAuthV2 oAuth = (OAuthV2)data.getExtras().getSerializable("oauth");
					
					if(oAuth.getStatus() == 0)
					{
						Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT).show();
						tencentWeiboHelper.keepAccessToken(this, oAuth);
						Intent intent = new Intent();
						intent.putExtra("weiboType", 2);
						intent.putExtra("picUrl", homePageBean.getPhotos().get(photoIndex).getPhotoThumbnail());
						intent.setClass(this, WeiboActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}
				break;
		}
	}
}
