/*
 * Shows one user's photos full screen with that user's profile summary, and lets the viewer move
 * between photos, zan the shown photo, share it to Sina Weibo, save it to the SD card, and see who
 * zanned it. The HomePageBean and the starting index arrive in the launching Intent. viewDidAppear
 * fills the header and, 500 ms later, loadImages shows an ImageSwitcher when every photo already
 * has a cache path, or a Gallery otherwise. photoIndex is the shared cursor: flings and gallery
 * selection move it, and getZanlist, zan, share and save all act on the photo at that index. Zan
 * list responses are cached per index in hashZanList, and a background thread refreshes the unread
 * message badge every five seconds while the activity is resumed.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.pellebex.meeti.BaseActivity;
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
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.net.RequestListener;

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

public class MyPhotoActivity extends BaseActivity {
	private Button btnback;
	private TextView tv_title;
	private ImageView iv_zan;
	private ImageView iv_share;
	private ImageView iv_save;
	private TextView tv_age;
	private TextView tv_constellation;
	private TextView tv_time;
	private TextView tv_distance;
	private ImageView iv_sex_inimage;
	private LinearLayout ll_zanlist;
	/**
	 * Index of the photo the caller asked to open; it is the only position written to the saved
	 * state, so a restore starts again from here.
	 */
	private int selected = 0;
	private Gallery gallery;
	private ImageSwitcher imgswitcher;
	/**
	 * Set by mOnTouchListener when a touch lands on the ImageSwitcher, and cleared after a fling
	 * passes the 120 px threshold; onFling ignores flings while it is false.
	 */
	private boolean imageSwitcherTouched=false;
	private GalleryAdapter oneImageAdapter;
	private ImageLoader imageLoader;
	private HomePageBean homePageBean;//获取当前用户的首页信息
	/**
	 * Position of the photo on screen. Swipes, gallery selection and restores write it, and zan,
	 * share, save and the zan list read it, so it must stay within 0 to getPhotos().size() - 1.
	 */
	private int photoIndex;
	/**
	 * Cache of raw photo_info.php responses keyed by photo position. A missing or null entry makes
	 * getZanlist fetch again, which is how zan forces a refresh for the current photo.
	 */
	private HashMap<Integer,String> hashZanList = new HashMap<Integer, String>();
	private TextView tv_zan_num;
	private TextView tv_budge;
	private RelativeLayout rl_budge;
	/**
	 * Runs on the main thread, so the badge views can be changed here; what 2 is posted by
	 * NewComingMessageThread on each poll.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// With a total of 3 the badge reads "3" and is shown; with 0 or less it is emptied
				// and hidden.
				if (MeetiUtil.config.getMsgTotal() > 0) {
					tv_budge.setText(MeetiUtil.config.getMsgTotal() + "");
					rl_budge.setVisibility(View.VISIBLE);
				} else {
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	/**
	 * A Thread can be started only once, so onPause drops this instance and onResume builds a new
	 * one when the field is null.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();
	
	private View.OnClickListener onclick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				// The right-pushing animation is applied after finish, matching the left-push used
				// when screens are opened from here.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.iv_zan:
				zan();
				break;
			case R.id.iv_share:
				share();
				break;
			case R.id.iv_save:
				save();
				break;
			case R.id.tv_distance://距离 跳转到地图
			{
				Intent intent=new Intent();
				// The map screen gets the bean's identity and coordinates; this listener is
				// attached to tv_distance only when viewDidAppear shows a real distance.
				intent.putExtra("Nickname", homePageBean.getNickname());
				intent.putExtra("Gender", homePageBean.getGender());
				intent.putExtra("Role", homePageBean.getRole());
				intent.putExtra("Longitude", homePageBean.getLongitude());
				intent.putExtra("Latitude", homePageBean.getLatitude());
				intent.putExtra("ViewTitle", homePageBean.getNickname()+"的位置");
				intent.putExtra("MapPopTitle","["+homePageBean.getNickname()+"的位置]");
				intent.setClass(MyPhotoActivity.this, MyMapLocationActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
				break;
			default:
				break;
			}
		}
	};
	
	//触摸监听
	private View.OnTouchListener mOnTouchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.imgswitcher:
				imageSwitcherTouched=true;
				break;
			default:
				break;
			}
			// Returning true consumes the touch, so the switcher's own handling never sees it; the
			// fling is still detected because dispatchTouchEvent feeds every event to
			// photoGestureDetector first.
			return true;
		}
	};
	
	/** 图片滑动监听 **/
	private GestureDetector photoGestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}
				@Override
				public void onShowPress(MotionEvent e) {

				}
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}
				@Override
				public void onLongPress(MotionEvent e) {

				}
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// A fling only changes photos when it started from a touch on the
					// ImageSwitcher; in Gallery mode the gallery handles its own scrolling.
					if(MyPhotoActivity.this.imageSwitcherTouched){//判断 ImageSwitcher是否被touch
						// The horizontal travel must exceed 120 px: starting at x=400 and ending
						// at x=250 gives 150, a leftward fling that moves to the next photo unless
						// photoIndex is already the last one.
						if (e1.getX() - e2.getX() > 120) {//向左滑动
							//是否滑到了最后一张图片
							if (photoIndex < homePageBean.getPhotos().size() - 1) {
								MyPhotoActivity.this.imgswitcher.setInAnimation(getBaseContext(),
												R.anim.push_left_in);
								MyPhotoActivity.this.imgswitcher.setOutAnimation(
												getBaseContext(),
												R.anim.push_left_out);
								// photoIndex is advanced before the zan list and the image are
								// loaded, so both use the new position.
								photoIndex=photoIndex+1;
								getZanlist(photoIndex);
								MyPhotoActivity.this.imgswitcher.setImageDrawable(getPhotoContentView(photoIndex).getDrawable());
							}
							// The flag is cleared even at the last photo, so a further fling needs
							// a fresh touch on the switcher.
							MyPhotoActivity.this.imageSwitcherTouched=false;
							return true;
						} else if (e1.getX() - e2.getX() < -120) {//向右滑动
							if (photoIndex > 0) {//是否滑动了第一张
								MyPhotoActivity.this.imgswitcher.setInAnimation(
												getBaseContext(),
												R.anim.push_right_in);
								MyPhotoActivity.this.imgswitcher.setOutAnimation(
												getBaseContext(),
												R.anim.push_right_out);
								photoIndex=photoIndex-1;
								getZanlist(photoIndex);
								MyPhotoActivity.this.imgswitcher.setImageDrawable(getPhotoContentView(photoIndex).getDrawable());
							}
							MyPhotoActivity.this.imageSwitcherTouched=false;
							return true;
						}
					}
					return false;
				}
				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});
	private SinaWeiboHelper sinaWeiboHelper;
	private String sid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created before anything else because openSinaWeibo and requestListener
		// read it.
		sinaWeiboHelper=new SinaWeiboHelper(this);
		imageLoader=new ImageLoader();
		selected=getIntent().getIntExtra("selected", 0);
		homePageBean=(HomePageBean)getIntent().getSerializableExtra("homepagebean");
		// photoIndex starts at the requested photo; loadImages later selects this position in
		// whichever view it uses.
		photoIndex=selected;
		// A window feature has to be requested before any content view is set, and setContentView
		// happens only in viewWillAppear.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getUIAsyncTask().execute();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the starting index is saved, not photoIndex, so after a restore the screen returns
		// to the photo it was opened on.
		outState.putInt("selected", selected);
		outState.putSerializable("homepagebean", homePageBean);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selected=savedInstanceState.getInt("selected");
		homePageBean=(HomePageBean)savedInstanceState.getSerializable("homepagebean");
		// This restores both the bean and the cursor; the bean is needed because every later step
		// reads homePageBean.
		photoIndex=selected;
	}

	@Override
	public void viewWillAppear() {
		setContentView(R.layout.my_user_photo);
		btnback = (Button) this.findViewById(R.id.btnback);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		iv_zan = (ImageView) this.findViewById(R.id.iv_zan);
		iv_share = (ImageView) this.findViewById(R.id.iv_share);
		iv_save = (ImageView) this.findViewById(R.id.iv_save);
		tv_age = (TextView) this.findViewById(R.id.tv_age);
		tv_constellation = (TextView) this.findViewById(R.id.tv_constellation);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		tv_distance = (TextView) this.findViewById(R.id.tv_distance);
		iv_sex_inimage = (ImageView) this.findViewById(R.id.iv_sex_inimage);
		ll_zanlist = (LinearLayout) this.findViewById(R.id.ll_zanlist);
		gallery = (Gallery) this.findViewById(R.id.gallery);
		imgswitcher=(ImageSwitcher)this.findViewById(R.id.imgswitcher);
		tv_zan_num=(TextView) this.findViewById(R.id.tv_zan_num);
		rl_budge = (RelativeLayout) this.findViewById(R.id.rl_budge);
		tv_budge = (TextView) this.findViewById(R.id.tv_budge);
		
		// tv_distance is not wired here; viewDidAppear gives it the listener only when a distance
		// can be shown.
		iv_zan.setOnClickListener(onclick);
		iv_share.setOnClickListener(onclick);
		iv_save.setOnClickListener(onclick);
		btnback.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground() {

	}

	@Override
	public void viewDidAppear() {
		tv_title.setText(homePageBean.getNickname()+"的照片");
		tv_age.setText(MeetiUtil.age(homePageBean.getBirthdate())+"岁");
		tv_constellation.setText(homePageBean.getXingZuo());
		tv_time.setText(MeetiUtil.timeInterval(homePageBean.getLastLoginTime()));
		// The threshold stays 0 unless the viewed user's role is VUser, in which case it comes
		// from the rule value stored under D0003.
		double ruleValueOfQinmidu = 0;
		//普通用户查看VIP信息
		if (homePageBean.getRole() != null && homePageBean.getRole().equalsIgnoreCase("VUser")) {
			ruleValueOfQinmidu = MeetiUtil.findRuleValue("D0003");// 加载距离规则
		}
		//亲密度
		if (homePageBean.getQinMiDu() != null && homePageBean.getQinMiDu().get(0) != null
				&& homePageBean.getQinMiDu().get(0).getQinMiDu() >= ruleValueOfQinmidu) {
			tv_distance.setText(MeetiUtil.distance(MyPhotoActivity.this,homePageBean.getLongitude(), homePageBean.getLatitude()));
			tv_distance.setOnClickListener(onclick);
		} else {
			tv_distance.setText("未知");
		}
		// Any gender other than "Male", ignoring case, gets the female icon.
		if(homePageBean.getGender().equalsIgnoreCase("Male")){
			iv_sex_inimage.setBackgroundResource(R.drawable.male);
		}else{
			iv_sex_inimage.setBackgroundResource(R.drawable.female);
		}
		// The Handler is created on the main thread, so loadImages runs there 500 ms after the
		// header is filled.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadImages();
			}
		}, 500);
	}
	
	/**
	 * 加载照片
	 */
	private void loadImages() {
		Resources resources=getBaseContext().getResources();
		if (homePageBean.getPhotos() != null && homePageBean.getPhotos().size() > 0) {
			//判断当前照片是否都进行过缓存
			boolean usingImageSwitcher=true;
			for (int i = 0; i < homePageBean.getPhotos().size(); i++) {
				String cachePath=imageLoader.getImageCachePath(homePageBean.getPhotos().get(i).getPhotoImage());
				if(cachePath==null){
					usingImageSwitcher=false;
				}
			}
			//全部缓存 就使用ImageSwitcher
			if(usingImageSwitcher){
				imgswitcher.setVisibility(View.VISIBLE);
				gallery.setVisibility(View.GONE);
				// The factory builds the switcher's child views, each showing the photo at
				// photoIndex as read when the view is made.
				imgswitcher.setFactory(new ViewSwitcher.ViewFactory(){
					@Override
					public View makeView() {
						ImageView iView = new ImageView(getBaseContext());
						iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						iView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
						iView.setBackgroundColor(0xFF000000);
						// getPhotoContentView asks the ImageLoader for the photo and hands back
						// its ImageView, whose drawable is copied here.
						iView.setImageDrawable(getPhotoContentView(photoIndex).getDrawable());
						return iView;
					}
				});
			}else{
				imgswitcher.setVisibility(View.GONE);
				gallery.setVisibility(View.VISIBLE);
				oneImageAdapter=new GalleryAdapter(this, homePageBean.getPhotos(),imageLoader);
				gallery.setAdapter(oneImageAdapter);
				// With callbacks off during a fling, selection events arrive only once the gallery
				// settles, so getZanlist is not run for every photo passed over.
				gallery.setCallbackDuringFling(false);
				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
							// Skips the position equal to photoIndex, because loadImages already
							// requests that photo's like list at its end. Like, share and save act
							// on the photo shown.
							if(position != photoIndex)
								getZanlist(position);
							photoIndex=position;
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			}
			// Called in both modes so the hidden gallery stays aligned with photoIndex; in Gallery
			// mode this selection fires onItemSelected for the same position, which the listener
			// skips.
			gallery.setSelection(photoIndex);
			imgswitcher.setSelected(true);
		} else {
			// With no photos, both views show the placeholder image and no zan list is requested.
			gallery.setBackgroundDrawable(resources.getDrawable(R.drawable.img_meeti_photo));
			imgswitcher.setBackgroundDrawable(resources.getDrawable(R.drawable.img_meeti_photo));
		}
		// The touch listener is attached even when there are no photos; onFling would then have no
		// photo to move to.
		imgswitcher.setOnTouchListener(mOnTouchListener);
		if (homePageBean.getPhotos() != null && homePageBean.getPhotos().size() > 0) {
			// Requests the zan list of the starting photo; onItemSelected skips this position for
			// that reason.
			getZanlist(photoIndex);
		}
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

	@Override
	protected void onResume() {
		super.onResume();
		// After onPause the field is null, so a new thread is made here; on the first resume the
		// one built at field initialization is started.
		if(thread == null){
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing running ends the loop and interrupt wakes the five-second sleep, whose
		// InterruptedException is caught inside run, so the thread finishes.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
	}
	
	/**
	 * Builds an ImageView inside a RelativeLayout with a centered 20x20 ProgressBar that starts
	 * hidden, and gives both to the ImageLoader for the photo at index; callers use only the
	 * returned ImageView's drawable.
	 */
	private ImageView getPhotoContentView(int index){
		RelativeLayout rLayout = new RelativeLayout(getBaseContext());
		ImageView iv_gift = new ImageView(getBaseContext());
		iv_gift.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv_gift.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ProgressBar bar  = new ProgressBar(getBaseContext());
		RelativeLayout.LayoutParams barLayoutParams=new RelativeLayout.LayoutParams(20,20);
		barLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(barLayoutParams);
		bar.setVisibility(View.GONE);
		rLayout.addView(iv_gift);
		rLayout.addView(bar);
		imageLoader.setImagSrc(iv_gift, bar,homePageBean.getPhotos().get(index).getPhotoImage(),0);
		return iv_gift;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches the gesture detector before normal dispatch, so flings are seen even
		// on views that consume touches.
		photoGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 获取赞列表
	 */
	private void getZanlist(final int position){
		//缓存机制
		if(hashZanList.get(position) != null){
			reloadZanList(hashZanList.get(position));
		}else{
			new MyAsyncTask(this, "", "数据处理中...", false) {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				String response = "";
				@Override
				protected void onPreExecute() {
					// Request parameters: using is the logged-in user id, pid is the photo id at
					// position, and visit is "1".
					paramMap.put("using",MeetiUtil.getLoginUserid(getBaseContext())+ "");
					paramMap.put("pid",homePageBean.getPhotos().get(position).getPhotoId());
					paramMap.put("visit", "1");
					super.onPreExecute();
				}
				@Override
				protected Void doInBackground(Void... params) {
					response = HttpUtils.doPost("user/photo_info.php", paramMap);
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// The response is cached before drawing; an empty string is cached too and
					// makes reloadZanList do nothing, while a null reply stays missing and is
					// fetched again next time.
					hashZanList.put(position,response);
					reloadZanList(response);
				}
			}.execute();
		}
	}
	
	/**
	 * 赞
	 */
	private void zan(){
		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String,String> paramMap=new HashMap<String,String>();
			String response="";
			@Override
			protected void onPreExecute() {
				//接口参数：using=客户端ID
				paramMap.put("using",MeetiUtil.getLoginUserid(getBaseContext())+"");
				paramMap.put("pid", homePageBean.getPhotos().get(photoIndex).getPhotoId());
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				response=HttpUtils.doPost("user/zan.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(response != null && response.length() > 0){
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(response);
						// success 0 shows the server's error text; any other value counts as a
						// success.
						if (jsonObj.getInt("success") == 0) {
							Toast.makeText(getBaseContext(), jsonObj.getString("error"), Toast.LENGTH_SHORT).show();
						}else{
							// Clearing the cached response makes the next getZanlist for this
							// photo fetch fresh data with the new zan.
							hashZanList.put(photoIndex,null);
							// The amount in the toast is the rule value stored under B0007.
							Toast.makeText(getBaseContext(), "您赞了这张照片，系统将赠送您"+MeetiUtil.findRuleValue("B0007")+"美豆", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * 分享
	 */
	private void share(){
		String[] mlist={"新浪微博","取消"};
		AlertDialog.Builder share=new AlertDialog.Builder(this);
		share.setTitle("分享");
		share.setItems(mlist, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openSinaWeibo();
					break;
				default:
					break;
				}
			}
		}).setCancelable(true);
		share.create().show();
	}
	
	/**
	 * 打开新浪微博
	 */
	private void openSinaWeibo(){
		// A valid stored token goes straight to WeiboActivity; otherwise the Sina authorize flow
		// runs first and opens the same screen on success.
		Oauth2AccessToken accessToken = sinaWeiboHelper.readAccessToken(this);
		if (accessToken.isSessionValid()) {
			Intent intent=new Intent();
			// weiboType 1 is the value this activity sends for Sina; the Tencent paths send 2.
			intent.putExtra("weiboType", 1);
			intent.putExtra("picUrl", homePageBean.getPhotos().get(photoIndex).getPhotoThumbnail());
			intent.setClass(this, WeiboActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		} else {
			sinaWeiboHelper.getWeibo().authorize(this, new WeiboAuthListener() {
					@Override
					public void onComplete(Bundle values) {
						// This local helper hides the field; the token is kept through it, while
						// requestListener later saves the uid through the field's helper.
						SinaWeiboHelper sinaWeiboHelper=new SinaWeiboHelper(getBaseContext());
						String token = values.getString("access_token");
						String expires_in = values.getString("expires_in");
						// The token is built from the access_token and expires_in values returned
						// by the authorize dialog, and only a session it reports as valid goes on.
						sinaWeiboHelper.accessToken = new Oauth2AccessToken(token,expires_in);
						if (sinaWeiboHelper.accessToken.isSessionValid()) {
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							String date=sdf.format(new Date(sinaWeiboHelper.accessToken.getExpiresTime()));
							try {
								Class.forName("com.weibo.sdk.android.api.WeiboAPI");
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							//记录开放平台返回的token
							sinaWeiboHelper.keepAccessToken(MyPhotoActivity.this.getBaseContext(), sinaWeiboHelper.accessToken);
							// getSinaUID reports back through requestListener, which stores the
							// uid in sid and then binds it (off the UI thread).
							getSinaUID(sinaWeiboHelper.accessToken);
							Toast.makeText(getBaseContext(), "认证成功", Toast.LENGTH_SHORT).show();
							Intent intent=new Intent();
							intent.putExtra("weiboType", 1);
							// The thumbnail URL, not the full image, is what WeiboActivity
							// receives.
							intent.putExtra("picUrl", homePageBean.getPhotos().get(photoIndex).getPhotoThumbnail());
							intent.setClass(MyPhotoActivity.this, WeiboActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					}
					@Override
					public void onError(WeiboDialogError e) {
						// An auth error, a cancel or an SDK exception only shows a toast and
						// leaves the user on this screen.
						Toast.makeText(getBaseContext(),"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
					@Override
					public void onCancel() {
						Toast.makeText(getBaseContext(), "Auth cancel", Toast.LENGTH_LONG).show();
					}
					@Override
					public void onWeiboException(WeiboException e) {
						Toast.makeText(getBaseContext(),"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
		}
	}
	
	/**
	 * 获取新浪微博uid
	 */
	public void getSinaUID(Oauth2AccessToken token){
		// The uid request is asynchronous; its result reaches requestListener, which sets sid
		// before bindSinaWeibo reads it.
		AccountAPI accountAPI=new AccountAPI(token);
		accountAPI.getUid(requestListener);
	}
	
	/**
	 * On success, sets sid, persists the uid through saveUID and binds it. An IOException is
	 * ignored and an API error is only logged.
	 */
	RequestListener requestListener = new RequestListener(){
        @Override
        public void onComplete(String response) {
            try {
            if(response != null && response.length()>0){
            	JSONObject jsonObj = new JSONObject(response);
            	// getString throws when uid is missing, so in that case sid keeps its old value
            	// and no bind is made.
            	sid = jsonObj.getString("uid");
            	sinaWeiboHelper.saveUID(getBaseContext(), sid);
            	Log.i("other", "UID : " + sid);
            	bindSinaWeibo();
            }
            } catch (JSONException e) {
            	e.printStackTrace();
            }
        }
        @Override
        public void onIOException(IOException e) {
        }
        @Override
        public void onError(WeiboException e) {
        	Log.i("other", "未获取到UID。");
        }
    };
	
	/**
	 * 将新浪的UID与当前用户绑定
	 */
	public void bindSinaWeibo(){
		// This reads sid, so it must run after requestListener has stored the uid.
		HashMap<String,String> paramMap=new HashMap<String,String>();
		paramMap.put("using", MeetiUtil.getLoginUserid(this)+"");
		paramMap.put("sid", sid);
		paramMap.put("type", "1");
		String result=HttpUtils.doPost("user/bind.php", paramMap);
		if(result!=null && result.length()>0){
			try {
				JSONObject json=new JSONObject(result);
				String resultMsg=json.getString("msg");
				Log.i("other", "server : "+resultMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 打开腾讯微博
	 */
	private void openTencentWeibo(){
		TencentWeiboHelper tencentWeiboHelper=new TencentWeiboHelper(this);
		if(tencentWeiboHelper.isSessionValid(this)){
			Intent intent=new Intent();
			intent.putExtra("weiboType", 2);
			intent.putExtra("picUrl", homePageBean.getPhotos().get(photoIndex).getPhotoThumbnail());
			intent.setClass(this, WeiboActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}else{
			Intent intent=new Intent(this,OAuthV2AuthorizeWebView.class);
			intent.putExtra("oauth", tencentWeiboHelper.init());
			startActivityForResult(intent, 8);
		}
	}
	
	/**
	 * 保存照片
	 */
	private void save(){
		String filename=imageLoader.getFileName(homePageBean.getPhotos().get(photoIndex).getPhotoImage());
		String cachePath=imageLoader.getImageCachePath(homePageBean.getPhotos().get(photoIndex).getPhotoImage());
		// No cache path means the photo has not been downloaded yet, so the user is told to try
		// again later.
		if(cachePath!=null){
			try {
				FileInputStream input = new FileInputStream(new File(cachePath));
				BufferedInputStream inBuff = new BufferedInputStream(input);
				FileOutputStream output = null;
				try {
					// If the target cannot be opened, the input is closed and the method returns
					// with no toast.
					output = new FileOutputStream(SdcardUtil.getSdcardPath()+"/Download/"+filename);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					inBuff.close();
					return;
				}
				BufferedOutputStream outBuff = new BufferedOutputStream(output);
				// A 5 KB buffer (1024 * 5 = 5120 bytes): a 12,000-byte file is copied in three
				// reads of 5120, 5120 and 1760 bytes.
				byte[] b = new byte[1024*5];
				int len;
				while ((len = inBuff.read(b)) != -1) {
					outBuff.write(b, 0, len);
				}
				outBuff.flush();
				inBuff.close();
				outBuff.close();
				output.close();
				input.close();
				MyMediaScanner mediaScanner=new MyMediaScanner(this);
				// Scanning the new file lets the media store pick it up.
				mediaScanner.scanFile(SdcardUtil.getSdcardPath()+"/Download/"+filename, "image/jpeg");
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

	/**
	 * 重新加载赞列表
	 */
	private void reloadZanList(String response){
		// A null or empty response leaves the previous list and count on screen.
		if (response != null && response.length() > 0) {
			ll_zanlist.removeAllViewsInLayout();
			ll_zanlist.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// A missing zan field shows "0" as the count.
			String zan=JsonUtil.getJsonStr(response, "zan");
			if(zan==null){
				tv_zan_num.setText("0");
			}else{
				tv_zan_num.setText(zan);
			}
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(response);
				//亲密度
				HashMap<Integer,Integer> qinmiduHash=new HashMap<Integer, Integer>();
				// QinMiDu values are read into a map of UserId to the value parsed as base 10, so
				// each user's row can test its own value.
				if(jsonObj.getString("QinMiDu")!=null && jsonObj.getString("QinMiDu").trim().length()>0){
					JSONArray jsonEvents=jsonObj.getJSONArray("QinMiDu");
					for(int i=0;i<jsonEvents.length();i++){
						JSONObject event = jsonEvents.getJSONObject(i);
						qinmiduHash.put(event.getInt("UserId"), Integer.parseInt(event.getString("QinMiDu"),10));
					}
				}
				JSONArray jsonEvents = jsonObj.getJSONArray("zan_users");// 赞过的用户
				for (int i = 0; i < jsonEvents.length(); i++) {
					JSONObject event = jsonEvents.getJSONObject(i);
					LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					// The separator is added before each user row, so n zan users make 2n
					// children.
					View view = mInflater.inflate(R.layout.splite_line, null);
					ll_zanlist.addView(view);
					View dataView = mInflater.inflate(R.layout.item_user_view, null);
					RelativeLayout rl_userinfo=(RelativeLayout) dataView.findViewById(R.id.rl_userinfo);
					ProgressBar progressbar = (ProgressBar) dataView.findViewById(R.id.progressbar);
					ImageView iv_user_photo = (ImageView) dataView.findViewById(R.id.iv_user_photo);
					ImageView iv_v = (ImageView) dataView.findViewById(R.id.iv_v);
					TextView tv_nickname = (TextView) dataView.findViewById(R.id.tv_nickname);
					TextView tv_age = (TextView) dataView.findViewById(R.id.tv_age);
					ImageView iv_sex = (ImageView) dataView.findViewById(R.id.iv_sex);
					TextView tv_constellation = (TextView) dataView.findViewById(R.id.tv_constellation);
					TextView tv_distance = (TextView) dataView.findViewById(R.id.tv_distance);
					TextView tv_signature = (TextView) dataView.findViewById(R.id.tv_signature);
					// The user's avatar is loaded into the row through the ImageLoader, which also
					// gets the row's progress bar.
					imageLoader.setImagSrc(iv_user_photo, progressbar, event.getString("TouXiang"), 15);
					Resources resources=this.getBaseContext().getResources();
					if(event.getString("Gender").equalsIgnoreCase("Male")){
						iv_sex.setImageDrawable(resources.getDrawable(R.drawable.male));
					}else{
						iv_sex.setImageDrawable(resources.getDrawable(R.drawable.female));
					}
					//用户为VIP
					if(event.getString("Role").equalsIgnoreCase("VUser")){
						// Only VUser rows set the badge; other rows keep whatever the item layout
						// gives iv_v.
						iv_v.setImageDrawable(resources.getDrawable(R.drawable.vuser));
					}
					tv_nickname.setText(event.getString("Nickname"));
					tv_nickname.setTextColor(resources.getColor(R.color.black));
					tv_age.setText(MeetiUtil.age(event.getString("Birthdate"))+"岁");
					tv_age.setTextColor(resources.getColor(R.color.black));
					tv_constellation.setText(event.getString("XingZuo"));
					tv_constellation.setTextColor(resources.getColor(R.color.black));
					
					tv_distance.setTextColor(resources.getColor(R.color.black));
					int qinmidu = 0;
					// Unlike viewDidAppear, the D0003 threshold applies to every row whatever the
					// role: with a threshold of 50, a user whose QinMiDu is 30, or who has no
					// entry and so counts as 0, shows "未知".
					double ruleValueOfQinmidu = MeetiUtil.findRuleValue("D0003");// 加载距离规则
					if(qinmiduHash != null && qinmiduHash.get(event.getInt("UserId")) != null){
						qinmidu = qinmiduHash.get(event.getInt("UserId"));
					}
					if (qinmidu >= ruleValueOfQinmidu) {
						tv_distance.setText(MeetiUtil.distance(this, event.getDouble("Longitude"), event.getDouble("Latitude")));
					}else{
						tv_distance.setText("未知");
					}
					tv_signature.setText(event.getString("Signature"));//个性签名
					// A fresh bean per row, hiding the field, is stored as the row's tag so the
					// click listener opens the right user's home page.
					HomePageBean homePageBean=new HomePageBean();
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
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("userid", ((HomePageBean) v.getTag()).getUserId());
							intent.putExtra("role", ((HomePageBean) v.getTag()).getRole());
							intent.setClass(MyPhotoActivity.this, MyUserHomePageActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					});
					ll_zanlist.addView(dataView);
				}
			} catch (JSONException e) {
				// A parse failure stops the loop, so rows already added stay on screen.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 8 (the Tencent authorize view) with result code 2 is handled.
		if(requestCode == 8 && resultCode==2){
			TencentWeiboHelper tencentWeiboHelper=new TencentWeiboHelper(this);
			OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			// Status 0 means login succeeded; the token is kept and the current photo's thumbnail
			// is sent to WeiboActivity with weiboType 2.
			if (oAuth.getStatus() == 0) {// 登录
				Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT).show();
				tencentWeiboHelper.keepAccessToken(this, oAuth);
				Intent intent=new Intent();
				intent.putExtra("weiboType", 2);
				intent.putExtra("picUrl", homePageBean.getPhotos().get(photoIndex).getPhotoThumbnail());
				intent.setClass(this, WeiboActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		}
	}

	/**
	 * Polls the badge: while running is true it posts what 2 to handler and sleeps five seconds.
	 */
	class NewComingMessageThread extends Thread {
		/**
		 * volatile so that the false written by onPause on the main thread is seen by this loop.
		 */
		public volatile boolean running = true;
		public void run() {
			if(running){
				try {
					while (running) {
						handler.sendEmptyMessage(2);// 判断是否有新的消息过来
						Thread.sleep(5 * 1000);
					}
				} catch (Exception e) {
					// Reached mainly through the InterruptedException that onPause's interrupt
					// raises during the sleep; the thread then ends.
					e.printStackTrace();
				}
			}
		}
	}
}
