/*
 * Shows a user's profile card: it downloads the profile, picks a layout by whether the viewer is
 * looking at their own card, fills it, and offers follow, chat, gift, blacklist, report, photo
 * upload and microblog binding actions. getHomePageData fills the shared homePageBean and the
 * followed, lahei and beilahei flags, and viewDidAppear and its helpers read that bean to build
 * views, so they must run after it. While the screen is in front, a polling thread posts to the
 * handler every five seconds to refresh the unread badge. Swipes on the photo switcher and
 * thumbnail pages reach two gesture detectors through dispatchTouchEvent, gated by flags that the
 * views' touch listeners set. Sub-screens started for a result return through onActivityResult,
 * keyed by request codes 0 to 8.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.GalleryAdapter;
import com.pellebex.meeti.bean.AppRule;
import com.pellebex.meeti.bean.HomePageBean;
import com.pellebex.meeti.bean.HomePageGiftsBean;
import com.pellebex.meeti.bean.PhotoInfoBean;
import com.pellebex.meeti.bean.QinMiDuBean;
import com.pellebex.meeti.util.BitmapUtil;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.JsonUtil;
import com.pellebex.meeti.util.MD5Util;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.SdcardUtil;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.weibo.tencent.TencentWeiboHelper;
import com.pellebex.meeti.weibo.tencent.oauthv2.OAuthV2;
import com.pellebex.meeti.weibo.tencent.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are bound in viewWillAppear. Profile state (homePageBean, the relation flags,
 * photo and page indices) is filled by getHomePageData and read on the UI thread by the rest of
 * the class.
 */
public class MyUserHomePageActivity extends BaseActivity 
{
	private ImageView iv_touxiang;
	private ProgressBar pb_touxiang;
	private TextView tv_distance;
	private TextView tv_title;
	private TextView tv_fans;
	private TextView tv_gift;
	private TextView tv_age;
	private ImageView iv_sex_inimage;
	private TextView tv_constellation;	
	private TextView tv_time;
	private ImageView iv_sex;
	private TextView tv_nickname;
	private TextView tv_value_title;
	private TextView tv_value;
	private TextView tv_signature;
	private LinearLayout ll_renqishu;
	private TextView tv_renqishu;
	private TextView tv_renqishu2;
	private TextView tv_renqishu_rank;
	private TextView tv_wealth;
	private TextView tv_wealth2;
	private TextView tv_wealth_rank;
	/**
	 * Holds one TableLayout page of up to eight thumbnails per child, built by initThumbnail and
	 * paged by thumbnailDetector.
	 */
	private ViewFlipper viewFlipper;
	private TextView tv_hobby;
	private TextView tv_shengao2;
	private LinearLayout ll_distance;
	private TextView tv_locations;
	private TableLayout tl_gift_list;
	private RelativeLayout rl_more;
	private RelativeLayout layout_control_myself;
	private RelativeLayout layout_control_user;
	private RelativeLayout rl_budge;
	private ImageView iv_songli;
	private ImageView iv_chat;
	private ImageView iv_follow;
	private ImageView iv_more;
	private ImageView iv_changeinfo;
	private ImageView iv_changetouxiang;
	private ImageView iv_uploadphoto;
	private ImageView iv_changesignature;
	private ImageView iv_v;
	private LinearLayout ll_tencent;
	private LinearLayout ll_renren;
	private LinearLayout ll_sina;
	private LinearLayout ll_douban;
	private Button btnback;
	private Button btnuserdetails;
	private TextView tv_budge;
	
	private TextView tv_xuexing;
	private TextView tv_sanwei;
	private TextView tv_tizhong;
	private TextView tv_city;
	private TextView tv_shengao;
	private LinearLayout ll_city;
	private LinearLayout ll_tizhong;
	private LinearLayout ll_sanwei;
	private LinearLayout ll_xuexing;
	private LinearLayout ll_shengao;
	
	private ImageView iv_sina;
	private ImageView iv_tencent;
	private ImageView iv_renren;
	private ImageView iv_douban;
	private LinearLayout ll_weibo;
	private String role;
	private Gallery gallery;
	private GalleryAdapter oneImageAdapter;
	/**
	 * Index into homePageBean.getPhotos() of the photo shown in imgswitcher. It starts at 0, and
	 * onFling keeps it within 0 to size-1.
	 */
	private int photoIndex;
	private ImageSwitcher imgswitcher;

	/**
	 * Id of the profile owner from the "userid" extra, 0 when the extra is absent. Comparing it
	 * with the login user id decides whether this is the viewer's own card.
	 */
	private int userid;
	private HomePageBean homePageBean = null;
	/**
	 * Number of thumbnail pages computed in initThumbnail. viewFlipperPageIndex tracks the shown
	 * page so that flings stop at either end.
	 */
	private int viewFlipperPageSize = 0;
	private int viewFlipperPageIndex = 0;
	private LinearLayout ll_qinmidu;
	/**
	 * Set by touch listeners when a touch lands on the switcher or a thumbnail. The matching
	 * detector resets them once it handles a fling, so a swipe elsewhere on the screen does not
	 * page these views.
	 */
	private boolean imageSwitcherTouched = false;
	private boolean thumbnailTouched = false;
	/**
	 * Derived from the GuanZhu, LaHei and BeiLaHei counts being above zero. The follow and
	 * blacklist tasks flip the first two locally after their request, and beilahei makes the chat
	 * button show a refusal dialog.
	 */
	private boolean followed = false;
	private boolean lahei = false;
	private boolean beilahei = false;
	private SinaWeiboHelper sinaWeiboHelper;
	private TencentWeiboHelper tencentWeiboHelper;
	
	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views, which NewComingMessageThread cannot do directly.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// Message 2 is the only code handled. It shows the unread total from MeetiUtil.config
			// in the badge, or clears and hides the badge when the total is zero or less.
			case 2: 
				if (MeetiUtil.config.getMsgTotal()>0)
				{
					// The empty-string concatenation turns the int into text.
					// TextView.setText(int) would treat the number as a string resource id.
					tv_budge.setText(""+MeetiUtil.config.getMsgTotal());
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
	
	/**
	 * Polls by posting message 2 to the handler every five seconds until running is cleared or the
	 * thread is interrupted.
	 */
	class NewComingMessageThread extends Thread
	{
		/**
		 * Volatile so the false written by onPause on the main thread is seen by this loop.
		 */
		public volatile boolean running = true;
		public void run()
		{
			if (running) 
			{
				try
				{
					while(running)
					{
						handler.sendEmptyMessage(2);
						// An interrupt from onPause breaks this sleep with InterruptedException,
						// which the catch below prints, ending run.
						Thread.sleep(5*1000);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * The first onResume starts this instance. Later resumes build a fresh one, because a Thread
     * object can be started only once.
     */
    private NewComingMessageThread thread = new NewComingMessageThread();
    /**
     * Created in onCreate and released in onDestroy. Every avatar, gift, thumbnail and full photo
     * on this screen is loaded through it.
     */
    private ImageLoader imageLoader;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		Intent intent = this.getIntent();
		// role may be null when the extra is missing. viewWillAppear reads it without a null
		// check.
		userid = intent.getIntExtra("userid", 0);	
		role = intent.getStringExtra("role");	
		// Only starts the load. Content view, view binding and data fetch happen later in the
		// view* callbacks.
		getUIAsyncTask().execute();
	}
	
	@Override
	public void viewWillAppear() 
	{		
		// The role from the intent, not from the loaded profile, picks the layout. Ordinary users
		// and the viewer's own card get my_user_home_view, and everyone else gets
		// my_vuser_home_view.
		if (role.equalsIgnoreCase("User")||userid==MeetiUtil.getLoginUserid(this))
		{
			setContentView(R.layout.my_user_home_view);
		}
		else
		{
			setContentView(R.layout.my_vuser_home_view);
		}
		
		// Both layouts need every id looked up below, because later code dereferences these fields
		// without null checks.
		btnback = (Button)findViewById(R.id.btnback);
		btnuserdetails = (Button)findViewById(R.id.btnuserdetails);
		gallery = (Gallery)findViewById(R.id.gallery);
		imgswitcher = (ImageSwitcher)findViewById(R.id.imgswitcher);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_fans = (TextView)findViewById(R.id.tv_fans);
		tv_gift = (TextView)findViewById(R.id.tv_gift);
		tv_age = (TextView)findViewById(R.id.tv_age);
		iv_sex_inimage = (ImageView)findViewById(R.id.iv_sex_inimage);
		tv_constellation = (TextView)findViewById(R.id.tv_constellation);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_distance = (TextView)findViewById(R.id.tv_distance);
		ll_distance = (LinearLayout)findViewById(R.id.ll_distance);
		iv_touxiang = (ImageView)findViewById(R.id.iv_touxiang);
		pb_touxiang = (ProgressBar)findViewById(R.id.pb_touxiang);
		iv_v = (ImageView)findViewById(R.id.iv_v);
		iv_sex = (ImageView)findViewById(R.id.iv_sex);
		tv_nickname = (TextView)findViewById(R.id.tv_nickname);
		tv_value_title = (TextView)findViewById(R.id.tv_value_title);		
		tv_value = (TextView)findViewById(R.id.tv_value);
		
		tv_signature = (TextView)findViewById(R.id.tv_signature);
		ll_qinmidu = (LinearLayout)findViewById(R.id.ll_qinmidu);
		ll_renqishu = (LinearLayout)findViewById(R.id.ll_renqishu);
		tv_renqishu = (TextView)findViewById(R.id.tv_renqishu);
		tv_renqishu2 = (TextView)findViewById(R.id.tv_renqishu2);
		tv_renqishu_rank = (TextView)findViewById(R.id.tv_renqishu_rank);
		tv_wealth = (TextView)findViewById(R.id.tv_wealth);
		tv_wealth2 = (TextView)findViewById(R.id.tv_wealth2);
		tv_wealth_rank = (TextView)findViewById(R.id.tv_wealth_rank);
		viewFlipper = (ViewFlipper)findViewById(R.id.viewflipper);
		tv_hobby = (TextView)findViewById(R.id.tv_hobby);
		tv_shengao = (TextView)findViewById(R.id.tv_shengao);
		tv_shengao2 = (TextView)findViewById(R.id.tv_shengao2);
		tv_locations = (TextView)findViewById(R.id.tv_locations);
		rl_more = (RelativeLayout)findViewById(R.id.rl_more);
		tl_gift_list = (TableLayout)findViewById(R.id.tl_gift_list);
		layout_control_myself = (RelativeLayout)findViewById(R.id.layout_control_myself);
		layout_control_user = (RelativeLayout)findViewById(R.id.layout_control_user);
		iv_songli = (ImageView)findViewById(R.id.iv_songli);
		iv_chat = (ImageView)findViewById(R.id.iv_chat);
		iv_follow = (ImageView)findViewById(R.id.iv_follow);
		iv_more = (ImageView)findViewById(R.id.iv_more);
		iv_changeinfo = (ImageView)findViewById(R.id.iv_changeinfo);
		iv_changetouxiang = (ImageView)findViewById(R.id.iv_changetouxiang);
		iv_uploadphoto = (ImageView)findViewById(R.id.iv_uploadphoto);
		iv_changesignature = (ImageView)findViewById(R.id.iv_changesignature);
		ll_weibo = (LinearLayout)findViewById(R.id.ll_weibo);
		iv_sina = (ImageView)findViewById(R.id.iv_sina);
		iv_tencent = (ImageView)findViewById(R.id.iv_tencent);
		iv_renren = (ImageView)findViewById(R.id.iv_renren);
		iv_douban = (ImageView)findViewById(R.id.iv_douban);
		ll_sina = (LinearLayout)findViewById(R.id.ll_sina);
		ll_tencent = (LinearLayout)findViewById(R.id.ll_tencent);
		ll_renren = (LinearLayout)findViewById(R.id.ll_renren);
		ll_douban = (LinearLayout)findViewById(R.id.ll_douban);
		
		ll_city = (LinearLayout)findViewById(R.id.ll_city);
		ll_tizhong = (LinearLayout)findViewById(R.id.ll_tizhong);
		ll_sanwei = (LinearLayout)findViewById(R.id.ll_sanwei);
		ll_xuexing = (LinearLayout)findViewById(R.id.ll_xuexing);
		ll_shengao = (LinearLayout)findViewById(R.id.ll_shengao);
		tv_city = (TextView)findViewById(R.id.tv_city);
		tv_tizhong = (TextView)findViewById(R.id.tv_tizhong);
		tv_sanwei = (TextView)findViewById(R.id.tv_sanwei);
		tv_xuexing = (TextView)findViewById(R.id.tv_xuexing);
		
		rl_budge = (RelativeLayout)findViewById(R.id.rl_budge);
		tv_budge = (TextView)findViewById(R.id.tv_budge);
		
		// Only these three listeners are attached here. The rest wait for viewDidAppear, since
		// their handlers read homePageBean, which is loaded after this method.
		iv_touxiang.setOnClickListener(onclick);
		btnback.setOnClickListener(onclick);
		btnuserdetails.setOnClickListener(onclick);
	}
	
	@Override
	public void viewLoadingInBackground() 
	{
		// Performs the blocking HTTP fetch and JSON parse that fill homePageBean and the relation
		// flags.
		getHomePageData();
	}
	
	@Override
	public void viewDidAppear() 
	{				
		// On the viewer's own card, distance, intimacy tag, last-login time and value are hidden
		// and the microblog bindings and own controls are shown. Any other profile shows distance,
		// the nickname as title and the visitor controls.
		if (userid==MeetiUtil.getLoginUserid(this))
		{
			ll_distance.setVisibility(View.GONE);
			ll_qinmidu.setVisibility(View.GONE);
			tv_time.setVisibility(View.GONE);
			tv_title.setText("我的名片");
			tv_value_title.setVisibility(View.GONE);
			tv_value.setVisibility(View.GONE);
			ll_weibo.setVisibility(View.VISIBLE);
			layout_control_myself.setVisibility(View.VISIBLE);
		}
		else
		{
			ll_distance.setVisibility(View.VISIBLE);
			tv_title.setText(homePageBean.getNickname());	
			layout_control_user.setVisibility(View.VISIBLE);
		}
		
		Resources resources = getBaseContext().getResources();

		// The ImageSwitcher is used only when every photo's full image already has a cache path. A
		// single miss switches to the Gallery. For example, with three photos where the second is
		// not cached, the gallery is shown.
		if (homePageBean.getPhotos() != null && homePageBean.getPhotos().size()>0)
		{
			boolean usingImageSwitcher = true;
			for (int i=0;i<homePageBean.getPhotos().size();i++)
			{
				if (imageLoader.getImageCachePath(homePageBean.getPhotos().get(i).getPhotoImage()) == null)
				{
					usingImageSwitcher = false;
				}
			}
			
			if (usingImageSwitcher)
			{
				imgswitcher.setVisibility(View.VISIBLE);
				gallery.setVisibility(View.GONE);
				// The switcher calls makeView to create its child views, and each one starts with
				// the drawable of photo photoIndex. That drawable comes from a throwaway ImageView
				// filled by getPhotoContentView, which is why this branch requires every image to
				// be cached.
				imgswitcher.setFactory(new ViewSwitcher.ViewFactory()
				{
					@Override
					public View makeView()
					{
						ImageView iView = new ImageView(getBaseContext());
						iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						iView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
						iView.setBackgroundColor(0xff000000);	
						iView.setImageDrawable(getPhotoContentView(photoIndex).getDrawable());
						return iView;
					}					
				});
			}
			else
			{
				imgswitcher.setVisibility(View.GONE);
				gallery.setVisibility(View.VISIBLE);
				// The gallery adapter gets the same imageLoader, so thumbnails downloaded here
				// share its cache.
				oneImageAdapter = new GalleryAdapter(this, homePageBean.getPhotos(), imageLoader);
				gallery.setAdapter(oneImageAdapter);
				// With fling callbacks off, the Gallery reports selection only after a fling
				// settles, not for each item passed.
				gallery.setCallbackDuringFling(false);
			}
		}
		else
		{
			// With no photos, both views get the placeholder background and their visibility is
			// left as the layout set it.
			gallery.setBackgroundDrawable(resources.getDrawable(R.drawable.img_meeti_photo));
			imgswitcher.setBackgroundDrawable(resources.getDrawable(R.drawable.img_meeti_photo));
		}

		tv_fans.setText(homePageBean.getFensi());
		// LiWu is an int, so it is concatenated to a String to avoid setText(int) reading it as a
		// resource id.
		tv_gift.setText(""+homePageBean.getLiWu());
		// Age is derived only from a non-empty birthdate. Otherwise the field is blanked.
		if (homePageBean.getBirthdate()!=null && homePageBean.getBirthdate().length()>0)
	    {
	    	tv_age.setText(MeetiUtil.age(homePageBean.getBirthdate())+"岁");
	    }
		else
		{
			tv_age.setText("");
		}
	    tv_constellation.setText(homePageBean.getXingZuo());
	    // With no last-login time, tv_time keeps whatever text the layout gave it.
	    if (homePageBean.getLastLoginTime()!=null && homePageBean.getLastLoginTime().length()>0)
	    {
	    	tv_time.setText(MeetiUtil.timeInterval(homePageBean.getLastLoginTime()));
	    }
	    
	    //判断亲密度
	    double qinmidu_vuser = 0;
	    // The intimacy needed to reveal distance is 0 for ordinary users and the D0003 rule value
	    // for VUser profiles. For example, if the rule returned 50 and the stored intimacy were
	    // 30, distance would read "未知" and not be clickable. An empty intimacy list always gives
	    // "未知", even when the threshold is 0.
	    if (homePageBean.getRole()!=null && homePageBean.getRole().equalsIgnoreCase("VUser"))
	    {
	    	qinmidu_vuser = MeetiUtil.findRuleValue("D0003");
	    }
	    
		if (homePageBean.getQinMiDu()!=null && homePageBean.getQinMiDu().size()>0 && homePageBean.getQinMiDu().get(0)!=null && homePageBean.getQinMiDu().get(0).getQinMiDu()>=qinmidu_vuser)
		{
			// The distance text comes from MeetiUtil.distance for the profile's coordinates.
			// Tapping it opens the map screen through onclick.
			tv_distance.setText(MeetiUtil.distance(this, homePageBean.getLongitude(), homePageBean.getLatitude()));
			tv_distance.setOnClickListener(onclick);
		}
		else
		{
			tv_distance.setText("未知");
			// The listener is cleared so a reload that falls below the threshold leaves no live
			// map link on the "未知" text.
			tv_distance.setOnClickListener(null);
		}

		if (homePageBean.getRole() != null)
		{
			iv_sex.setImageDrawable(resources.getDrawable(R.drawable.male));
			
			iv_sex_inimage.setImageDrawable(resources.getDrawable(R.drawable.male));
			
			tv_wealth2.setText(homePageBean.getCaiFu()+"");
			tv_wealth_rank.setText(homePageBean.getWealthBang()+"");						
		}
		else
		{				
			iv_sex.setImageDrawable(resources.getDrawable(R.drawable.female));
			
			iv_sex_inimage.setImageDrawable(resources.getDrawable(R.drawable.female));
		}
		
		// Popularity appears twice, and its rank shows 0 when the response had no PopularBang.
		tv_renqishu2.setText(homePageBean.getRenQi()+"");	
		tv_renqishu_rank.setText(homePageBean.getPopularBang()+"");

		tv_wealth2.setText(homePageBean.getCaiFu()+"");
		
		tv_renqishu.setText(homePageBean.getRenQi()+"");
	
		// The V badge is only ever made visible here, for VUser profiles.
		if (homePageBean.getRole() != null && homePageBean.getRole().equalsIgnoreCase("VUser"))
		{
			iv_v.setVisibility(View.VISIBLE);
		}	
		
		// Each optional detail row (city, blood type, weight, measurements, height) is hidden when
		// its value is null or empty.
		if (homePageBean.getCity()!=null && homePageBean.getCity().length()>0)
		{
			tv_city.setText(homePageBean.getCity());
		}else
		{
			ll_city.setVisibility(View.GONE);
		}
		
		if (homePageBean.getXueXing()!=null && homePageBean.getXueXing().length()>0)
		{
			tv_xuexing.setText(homePageBean.getXueXing());
		}else
		{
			ll_xuexing.setVisibility(View.GONE);
		}
		
		if (homePageBean.getTizhong()!=null && homePageBean.getTizhong().length()>0)
		{
			tv_tizhong.setText(homePageBean.getTizhong());
		}else
		{
			ll_tizhong.setVisibility(View.GONE);
		}
		
		// Each of the three measurements must be non-empty and parse as a positive base-10 int.
		// The length checks come first so that parseInt never sees null or an empty string. For
		// example, "90","60","88" shows "90,60,88", while a "0" in any of them hides the row.
		if (homePageBean.getXiongwei()!=null && homePageBean.getXiongwei().length()>0 && Integer.parseInt(homePageBean.getXiongwei(), 10)>0
				&& homePageBean.getYaowei()!=null && homePageBean.getYaowei().length()>0 && Integer.parseInt(homePageBean.getYaowei(), 10)>0
				&& homePageBean.getTunwei()!=null && homePageBean.getTunwei().length()>0 && Integer.parseInt(homePageBean.getTunwei(), 10)>0)
		{
			tv_sanwei.setText(homePageBean.getXiongwei()+","+homePageBean.getYaowei()+","+homePageBean.getTunwei());
		}else
		{
			ll_sanwei.setVisibility(View.GONE);
		}
		
		if (homePageBean.getShengao()!=null && homePageBean.getShengao().length()>0)
		{
			tv_shengao.setText(homePageBean.getShengao());
		}else
		{
			ll_shengao.setVisibility(View.GONE);
		}

		tv_nickname.setText(homePageBean.getNickname());
		tv_value.setText("" + homePageBean.getJiaZhi());
		// An empty signature leaves the layout's default text in place instead of blanking it.
		if (homePageBean.getSignature()!=null && homePageBean.getSignature().length()>0)
		{
			tv_signature.setText(homePageBean.getSignature());
		}		
		tv_hobby.setText(homePageBean.getHobby());
		// Height is written to both tv_shengao and tv_shengao2. tv_shengao2 is filled even when
		// the detail row above was hidden.
		tv_shengao2.setText(homePageBean.getShengao());
		tv_locations.setText(homePageBean.getLocations());
		// Action listeners are attached only now that homePageBean is loaded, because most of
		// their handlers read it.
		rl_more.setOnClickListener(onclick);
		
		iv_songli.setOnClickListener(onclick);
		iv_chat.setOnClickListener(onclick);
		iv_follow.setOnClickListener(onclick);
		iv_more.setOnClickListener(onclick);
		iv_changeinfo.setOnClickListener(onclick);
		iv_changetouxiang.setOnClickListener(onclick);
		iv_uploadphoto.setOnClickListener(onclick);
		iv_changesignature.setOnClickListener(onclick);
		
		ll_sina.setOnClickListener(onclick);
		ll_tencent.setOnClickListener(onclick);
		ll_renren.setOnClickListener(onclick);
		ll_douban.setOnClickListener(onclick);
		// The follow button shows "unfollow" or "follow" art from the followed flag. addFollow and
		// cancelFollow change it again after their requests.
		if (followed)
		{
			iv_follow.setImageDrawable(resources.getDrawable(R.drawable.quxiaoguanzhu));
		}
		else
		{
			iv_follow.setImageDrawable(resources.getDrawable(R.drawable.jiaguanzhu));
		}
		
		// Both views share mOnTouchListener, which only raises the touched flags. The swipe itself
		// is detected in dispatchTouchEvent.
		imgswitcher.setOnTouchListener(mOnTouchListener);
		viewFlipper.setOnTouchListener(mOnTouchListener);	
		
		//微博绑定设置
		//新浪微博
		sinaWeiboHelper = new SinaWeiboHelper(this);
		// The Sina icon switches to its coloured art only when a stored access token exists and is
		// still valid.
		if (sinaWeiboHelper.readAccessToken(this)!=null && sinaWeiboHelper.readAccessToken(this).isSessionValid())
		{
			iv_sina.setImageDrawable(resources.getDrawable(R.drawable.xinlang));
		}
		//腾讯微博
		tencentWeiboHelper = new TencentWeiboHelper(this);
		// Same check for Tencent, done by the helper in one call.
		if (tencentWeiboHelper.isSessionValid(this))
		{
			iv_tencent.setImageDrawable(resources.getDrawable(R.drawable.tengxun));
		}
		
		//设置亲密度标签
		setQinmiduTag();
		
		// Images load last, after all text and visibility are set.
		loadImages();
	}
	
	/**
	 * Loads the avatar, builds the gift row (up to three gift tiles followed by a gift/send tile),
	 * then rebuilds the thumbnail pages through initThumbnail.
	 */
	private void loadImages()
	{
		//TouXiang
		imageLoader.setImagSrc(iv_touxiang, pb_touxiang, homePageBean.getTouXiang(), 120);
	
		//gift
		tl_gift_list.removeAllViewsInLayout();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);	
		// Gift tiles are square, a quarter of the screen width less 45 px. On a 480 px wide screen
		// that is (480-45)/4 = 108 px. Four fit in a row: three gifts and the send tile.
		int imageWidth = (metric.widthPixels-45)/4;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth,imageWidth);
		layoutParams.setMargins(0, 0, 3, 0);		

		TableRow tr = new TableRow(this);
		tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		if (homePageBean.getGifts()!=null && homePageBean.getGifts().size()>0)
		{
			for (int i=0;i<homePageBean.getGifts().size();i++)
			{
				// Only the first three gifts get tiles. The loop still walks the rest and skips
				// them.
				if (i<3)
				{
					RelativeLayout rLayout = new RelativeLayout(this);	
					ImageView iv_gift = new ImageView(this);
			    	iv_gift.setScaleType(ImageView.ScaleType.FIT_XY);   
			    	iv_gift.setLayoutParams(layoutParams);
			    	
			    	// Each tile stacks a small centred progress bar over the image. The loader
			    	// receives the bar with the image view.
			    	ProgressBar bar = new ProgressBar(this);			    	
			    	RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(20,20);
			    	barLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			    	bar.setLayoutParams(barLayoutParams);
			    	bar.setVisibility(View.GONE);
			    	
			    	rLayout.addView(iv_gift);
			    	rLayout.addView(bar);
			    	
			    	imageLoader.setImagSrc(iv_gift, bar, homePageBean.getGifts().get(i).getImageUrl(), 15);

					iv_gift.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							
							// The s parameter is an uppercase MD5 of two uppercase MD5 digests
							// concatenated: one of "m" plus the login user id and one of "y" plus
							// it. The same key is rebuilt in the send tile below.
							String key  = MD5Util.Md5(MD5Util.Md5("m"+MeetiUtil.getLoginUserid(getBaseContext())).toUpperCase() + MD5Util.Md5("y"+MeetiUtil.getLoginUserid(getBaseContext())).toUpperCase()).toUpperCase();
							
							intent.putExtra("userid", userid);
							intent.putExtra("title", "礼物列表");
							// On the viewer's own card a gift tile opens gift.php in
							// AppWebPageActivity. Otherwise it opens shop2.php in
							// GiftListActivity. Both carry the profile id as uid and the viewer as
							// using.
							if (userid==MeetiUtil.getLoginUserid(getBaseContext()))
							{								
								intent.putExtra("url", HttpUtils.SERVER_URL_MAIN+"html/user/gift.php?uid="+userid+"&using="+MeetiUtil.getLoginUserid(getBaseContext())+"&s="+key);
								intent.setClass(MyUserHomePageActivity.this, AppWebPageActivity.class);
							}
							else
							{								
								intent.putExtra("url", HttpUtils.SERVER_URL_MAIN+"html/user/shop2.php?uid="+userid+"&using="+MeetiUtil.getLoginUserid(getBaseContext())+"&s="+key);
								intent.setClass(MyUserHomePageActivity.this, GiftListActivity.class);
							}
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
					tr.addView(rLayout);
				}
			}
		}
		//send gift
		RelativeLayout rLayout = new RelativeLayout(this);	
		ImageView iv_sendGift = new ImageView(this);
		iv_sendGift.setLayoutParams(layoutParams);
		// The extra tile shows "my gifts" art on the viewer's own card and "send gift" art
		// otherwise.
		if (userid==MeetiUtil.getLoginUserid(this))
		{
			iv_sendGift.setImageDrawable(this.getBaseContext().getResources().getDrawable(R.drawable.mygift));
		}
		else
		{
			iv_sendGift.setImageDrawable(this.getBaseContext().getResources().getDrawable(R.drawable.sendgift));
		}
		iv_sendGift.setScaleType(ImageView.ScaleType.CENTER_CROP);
		rLayout.addView(iv_sendGift);
		iv_sendGift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				String key  = MD5Util.Md5(MD5Util.Md5("m"+MeetiUtil.getLoginUserid(getBaseContext())).toUpperCase() + MD5Util.Md5("y"+MeetiUtil.getLoginUserid(getBaseContext())).toUpperCase()).toUpperCase();
				if (userid==MeetiUtil.getLoginUserid(getBaseContext()))
				{
					intent.putExtra("url", HttpUtils.SERVER_URL_MAIN+"html/user/gift.php?uid="+userid+"&using="+MeetiUtil.getLoginUserid(getBaseContext())+"&s="+key);
					// Unlike the gift tiles, which always pass the title "礼物列表", this tile uses
					// "礼物商店" when it opens the shop for another user.
					intent.putExtra("title", "礼物列表");
					intent.setClass(MyUserHomePageActivity.this, AppWebPageActivity.class);
				}
				else
				{
					intent.putExtra("url", HttpUtils.SERVER_URL_MAIN+"html/user/shop2.php?uid="+userid+"&using="+MeetiUtil.getLoginUserid(getBaseContext())+"&s="+key);
					intent.putExtra("title", "礼物商店");
					intent.setClass(MyUserHomePageActivity.this, GiftListActivity.class);
				}				
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		// The send tile is always added last, so it sits after at most three gifts in the single
		// row.
		tr.addView(rLayout);		
		tl_gift_list.addView(tr);

		//photo list
		initThumbnail();
	}
	
	/**
	 * Makes exactly one of six prebuilt tag containers visible. Slot 1 shows "陌生" when there is no
	 * intimacy data or MeetiUtil.findChengHu returns a negative index. Slots 2 to 6 show the title
	 * of indices 0 to 4, so an index of 5 or more shows no tag.
	 */
	private void setQinmiduTag()
	{
		RelativeLayout rl_qinmidu_1 = (RelativeLayout)findViewById(R.id.rl_qinmidu_1);
		RelativeLayout rl_qinmidu_2 = (RelativeLayout)findViewById(R.id.rl_qinmidu_2);
		RelativeLayout rl_qinmidu_3 = (RelativeLayout)findViewById(R.id.rl_qinmidu_3);
		RelativeLayout rl_qinmidu_4 = (RelativeLayout)findViewById(R.id.rl_qinmidu_4);
		RelativeLayout rl_qinmidu_5 = (RelativeLayout)findViewById(R.id.rl_qinmidu_5);
		RelativeLayout rl_qinmidu_6 = (RelativeLayout)findViewById(R.id.rl_qinmidu_6);
		
		TextView tv_qinmidu_tag_1 = (TextView)findViewById(R.id.tv_qinmidu_tag_1);
		TextView tv_qinmidu_tag_2 = (TextView)findViewById(R.id.tv_qinmidu_tag_2);
		TextView tv_qinmidu_tag_3 = (TextView)findViewById(R.id.tv_qinmidu_tag_3);
		TextView tv_qinmidu_tag_4 = (TextView)findViewById(R.id.tv_qinmidu_tag_4);
		TextView tv_qinmidu_tag_5 = (TextView)findViewById(R.id.tv_qinmidu_tag_5);
		TextView tv_qinmidu_tag_6 = (TextView)findViewById(R.id.tv_qinmidu_tag_6);
		
		if (homePageBean.getQinMiDu() == null || homePageBean.getQinMiDu().size()==0)
		{
			rl_qinmidu_1.setVisibility(View.VISIBLE);
			tv_qinmidu_tag_1.setText("陌生");
		}
		else
		{		
			// Only the first entry is read. getHomePageData stores at most one.
			int qinmidu = homePageBean.getQinMiDu().get(0).getQinMiDu();
			int qinmiduIndex = MeetiUtil.findChengHu(qinmidu);
			
			if (qinmiduIndex<0)
			{
				rl_qinmidu_1.setVisibility(View.VISIBLE);
				tv_qinmidu_tag_1.setText("陌生");
			}
			else if (qinmiduIndex==0)
			{
				rl_qinmidu_2.setVisibility(View.VISIBLE);
				tv_qinmidu_tag_2.setText(MeetiUtil.getChenghuItem(qinmiduIndex).getChengHu());
			}
			else if (qinmiduIndex==1)
			{
				rl_qinmidu_3.setVisibility(View.VISIBLE);
				tv_qinmidu_tag_3.setText(MeetiUtil.getChenghuItem(qinmiduIndex).getChengHu());
			}
			else if (qinmiduIndex==2)
			{
				rl_qinmidu_4.setVisibility(View.VISIBLE);
				tv_qinmidu_tag_4.setText(MeetiUtil.getChenghuItem(qinmiduIndex).getChengHu());
			}
			else if (qinmiduIndex==3)
			{
				rl_qinmidu_5.setVisibility(View.VISIBLE);
				tv_qinmidu_tag_5.setText(MeetiUtil.getChenghuItem(qinmiduIndex).getChengHu());
			}
			else if (qinmiduIndex==4)
			{
				rl_qinmidu_6.setVisibility(View.VISIBLE);
				tv_qinmidu_tag_6.setText(MeetiUtil.getChenghuItem(qinmiduIndex).getChengHu());
			}
		}
	}
	
	/**
	 * The task hooks have no body. This screen does its work in the view* callbacks and in its own
	 * MyAsyncTask instances.
	 */
	@Override
	public void taskWillDo() 
	{

	}
	
	@Override
	public void taskDoingInBackground() {


	}
	
	@Override
	public void taskDone() 
	{

	}
	
	/**
	 * Restarts badge polling each time the screen returns to the front.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
        
        // onPause nulls the field, so every resume after the first builds a new thread.
        if (thread == null)
        {
        	thread = new NewComingMessageThread();
        }
        
    	thread.running = true;
    	thread.start();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Clearing running ends the loop, and the interrupt cuts short any five-second sleep in
		// progress. Nulling the field makes the next onResume build a fresh thread.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.i("other", "MyUserHomePage onDestroy()");
		// Releases the loader's resources with the activity. The gc call is only a request to the
		// VM.
		imageLoader.destroy();
		System.gc();
	}
	
	/**
	 * One listener serves every clickable view bound in viewWillAppear and viewDidAppear, and
	 * dispatches on the view id.
	 */
	private View.OnClickListener onclick = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{				
				case R.id.btnback:
					
					finish();
					// The right-slide exit animation mirrors the push_left pair used when screens
					// open from here.
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					
					break;
					
				case R.id.iv_touxiang:
					
					Intent intent = new Intent();
					// getHomePageData falls back to the small avatar URL when the large one is
					// blank, so the viewer gets a usable image in that case.
					intent.putExtra("TouXiang_big", homePageBean.getTouXiang_big());
					intent.putExtra("TouXiang", homePageBean.getTouXiang());
					intent.putExtra("Role", homePageBean.getRole());
					intent.setClass(MyUserHomePageActivity.this, BigPhotoActivity.class);
					startActivity(intent);
					
					break;
					
				// Reachable only when viewDidAppear attached the listener, which requires the
				// intimacy threshold to be met.
				case R.id.tv_distance:
					
					Intent intentLoc = new Intent();
					intentLoc.putExtra("Nickname", homePageBean.getNickname());
					intentLoc.putExtra("Gender", homePageBean.getGender());
					intentLoc.putExtra("Role", homePageBean.getRole());
					intentLoc.putExtra("Longitude", homePageBean.getLongitude());
					intentLoc.putExtra("Latitude", homePageBean.getLatitude());
					intentLoc.putExtra("ViewTitle", homePageBean.getNickname()+"的位置");
					intentLoc.putExtra("MapPopTitle", "["+homePageBean.getNickname()+"的位置]");
					intentLoc.setClass(MyUserHomePageActivity.this, MyMapLocationActivity.class);
					
					startActivity(intentLoc);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
					break;
	
				// Both the title-bar button and the "more" row open the details screen with the
				// same basic profile fields.
				case R.id.btnuserdetails:
				case R.id.rl_more:

					System.gc();
					
					Intent intent2 = new Intent();
					
					intent2.putExtra("userid", userid);
					intent2.putExtra("Gender", homePageBean.getGender());
					intent2.putExtra("Nickname", homePageBean.getNickname());
					intent2.putExtra("TouXiang", homePageBean.getTouXiang());
					intent2.putExtra("Birthdate", homePageBean.getBirthdate());
					intent2.putExtra("XingZuo", homePageBean.getXingZuo());
					intent2.putExtra("LastLoginTime", homePageBean.getLastLoginTime());
					intent2.putExtra("Signature", homePageBean.getSignature());
					intent2.setClass(MyUserHomePageActivity.this, GetMyUserInfoActivity.class);

					startActivity(intent2);
					
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;

					
				case R.id.ll_sina:
					handleSinaWeibo();
					break;
					
				case R.id.ll_tencent:
					handleTencentWeibo();
					break;
					
				case R.id.ll_douban:
					// Douban binding has no action beyond a toast.
					Toast.makeText(getBaseContext(), "豆瓣", Toast.LENGTH_SHORT).show();		
					break;
					
				case R.id.iv_songli:
					Intent intentGifts = new Intent();

					intentGifts.putExtra("title", "礼物商店");
					// Unlike the gift tiles, this link computes its s key with
					// MeetiUtil.calcAuthKey from the login user id.
					intentGifts.putExtra("url", HttpUtils.SERVER_URL_MAIN+"html/user/shop2.php?uid="+userid+"&using="+MeetiUtil.getLoginUserid(getBaseContext())+"&s="+MeetiUtil.calcAuthKey(""+MeetiUtil.getLoginUserid(getBaseContext())));
					intentGifts.setClass(MyUserHomePageActivity.this, AppWebPageActivity.class);
					
					startActivity(intentGifts);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
					break;

				case R.id.iv_chat:									
					// When the profile owner has blacklisted the viewer, a refusal dialog replaces
					// the chat screen.
					if (beilahei)
					{
						handleShowLaHei();
					}
					else
					{
						Intent intentChat = new Intent();
						
						intentChat.putExtra("userid", homePageBean.getUserId());
						intentChat.putExtra("nickname", homePageBean.getNickname());
						intentChat.putExtra("gender", homePageBean.getGender());
						intentChat.putExtra("photo", homePageBean.getTouXiang());
						intentChat.putExtra("role", homePageBean.getRole());
						// Chat receives the stored intimacy value, or 0 when the profile carried
						// none.
						if (homePageBean.getQinMiDu()!=null && homePageBean.getQinMiDu().size()>0 && homePageBean.getQinMiDu().get(0)!=null)
						{
							intentChat.putExtra("qinmidu", homePageBean.getQinMiDu().get(0).getQinMiDu());
						}
						else
						{
							intentChat.putExtra("qinmidu", 0);
						}
					
						intentChat.setClass(MyUserHomePageActivity.this, ChatViewActivity.class);
						
						startActivity(intentChat);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}	
										
					break;
					
				case R.id.iv_follow:
					
					handleFollow();
					
					break;
					
				case R.id.iv_more:
					
					handleMore();
					
					break;
					
				case R.id.iv_changeinfo:
					
					Intent myintent = new Intent();
					myintent.setClass(MyUserHomePageActivity.this, ChangeMyUserInfoActivity.class);					
					// Request code 0: onActivityResult reloads the whole screen when the editor
					// reports changed=true.
					startActivityForResult(myintent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
					break;
					
				case R.id.iv_changetouxiang:
					// The check uses the logged-in user's role, not the profile's. VUser accounts
					// get a toast instead of the avatar editor.
					if (MeetiUtil.getLoginUserRole(getBaseContext()).equalsIgnoreCase("VUser"))
					{
						Toast.makeText(getBaseContext(), "由于您是加V认证用户，修改头像需联系客服！", Toast.LENGTH_SHORT).show();						
					}
					else
					{
						Intent myChangeTouxiangIntent = new Intent(MyUserHomePageActivity.this, ChangeMyUserPhotoActivity.class);						
						// Request code 7 is handled like code 0 and reloads on changed=true.
						startActivityForResult(myChangeTouxiangIntent, 7);						
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					
					break;
					
				case R.id.iv_uploadphoto:
					uploadPhoto();
					break;
					
				case R.id.iv_changesignature:
					
					Intent intentUserSignature = new Intent();
					intentUserSignature.putExtra("userid", userid);
					intentUserSignature.putExtra("value", homePageBean.getSignature());
					intentUserSignature.putExtra("title", "签名");
					intentUserSignature.putExtra("hint", "");
					intentUserSignature.putExtra("fieldname", "signature");
					intentUserSignature.putExtra("style", 1);
					
					intentUserSignature.setClass(MyUserHomePageActivity.this, MyCommonEditStyle1Activity.class);
					// Request code 1: onActivityResult puts the returned retValue into the bean,
					// the label and the "login" preferences.
					startActivityForResult(intentUserSignature, 1);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
					break;
				}
			}

		};	

	/**
	 * Shows a message-only dialog with a single close button. Nothing else changes.
	 */
	private void handleShowLaHei()
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("对方拒绝与您聊天。");
    	builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
    	
    	builder.create().show();
	}
	
	/**
	 * A valid stored Sina token leads to an unbind confirmation, which clears the token and greys
	 * the icon. Without one, authorization starts and AuthDialogListener stores the new token.
	 */
	private void handleSinaWeibo()
	{
		if (sinaWeiboHelper.readAccessToken(this)!=null && sinaWeiboHelper.readAccessToken(this).isSessionValid())
		{
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage("您确认要解除新浪微博绑定吗？");
        	builder.setTitle("解除锁定");
        	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {					
					dialog.dismiss();
					sinaWeiboHelper.clear(getBaseContext());
					changeWeiboImage(1);
				}
			});
        	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
				}
			});
        	
        	builder.create().show();
		}
		else
		{
			sinaWeiboHelper.getWeibo().authorize(MyUserHomePageActivity.this, new AuthDialogListener());
		}
	}
	
    /**
     * A valid Tencent session likewise asks to unbind. Otherwise the OAuth web view opens with
     * request code 8, and onActivityResult reads its result when resultCode is 2.
     */
    private void handleTencentWeibo()
    {
    	if (tencentWeiboHelper.isSessionValid(this))
		{
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage("您确认要解除腾讯微博绑定吗？");
        	builder.setTitle("解除锁定");
        	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {					
					dialog.dismiss();
					tencentWeiboHelper.clear(getBaseContext());
					changeWeiboImage(2);
				}
			});
        	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
				}
			});
        	
        	builder.create().show();
		}
		else
		{
	        Intent intent = new Intent(this, OAuthV2AuthorizeWebView.class);
	        intent.putExtra("oauth",tencentWeiboHelper.init());		       
	        startActivityForResult(intent,8);
		}

    } 
	
	/**
	 * weibo_type 1 refreshes the Sina icon and 2 the Tencent icon, choosing the coloured or black
	 * art from the current stored session. Other values change nothing.
	 */
	private void changeWeiboImage(int weibo_type)
	{
		Resources resources = getResources();
		
		if (weibo_type==1)
		{
			if (sinaWeiboHelper.readAccessToken(this)==null || !sinaWeiboHelper.readAccessToken(this).isSessionValid())
			{
				iv_sina.setImageDrawable(resources.getDrawable(R.drawable.xinlangblack));
			}
			else
			{
				iv_sina.setImageDrawable(resources.getDrawable(R.drawable.xinlang));
			}
		}
		else if (weibo_type==2)
		{
			if (tencentWeiboHelper.isSessionValid(this))
			{	
				iv_tencent.setImageDrawable(resources.getDrawable(R.drawable.tengxun));
			}
			else
			{
				iv_tencent.setImageDrawable(resources.getDrawable(R.drawable.tengxunblack));
			}
		}
	}
	
	
	/**
	 * Rebuilds the thumbnail pager: each page is a table of two rows of four. On the viewer's own
	 * card, an upload tile takes the slot after the last photo.
	 */
	private void initThumbnail()
	{

		// Existing pages are dropped so a reload does not append duplicates. viewFlipperPageIndex
		// is not reset here.
		viewFlipper.removeAllViewsInLayout();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Thumbnails are squares of (widthPixels-10)/4. For example, a 480 px screen gives 117 px.
		int imageWidth = (metric.widthPixels-10)/4;				
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth,imageWidth);
		layoutParams.setMargins(0, 3, 3, 0);
		
	    if (homePageBean!=null && homePageBean.getPhotos()!=null)
	    {
	    	if (userid==MeetiUtil.getLoginUserid(this.getBaseContext()))
	    	{
	    		// This is a ceiling division by 8 that counts one extra slot on the viewer's own
	    		// card for the upload tile. With 7 photos, 8 slots give 1 page. With 8 photos, 9
	    		// slots give 2 pages and the upload tile sits alone on the second. Another user
	    		// with 0 photos gets 0 pages and an empty flipper.
	    		viewFlipperPageSize = ((homePageBean.getPhotos().size()+1)/8) + (((homePageBean.getPhotos().size()+1)%8==0) ? 0 : 1);
	    	}
	    	else
	    	{
	    		viewFlipperPageSize = homePageBean.getPhotos().size()/8 + ((homePageBean.getPhotos().size()%8==0) ? 0 : 1);
	    	}
	    	
	    	for (int pageIndex = 0;pageIndex<viewFlipperPageSize;pageIndex++)
	    	{
	    		TableLayout tl_thumbnail_list = new TableLayout(this);
	    		tl_thumbnail_list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	    		tl_thumbnail_list.setGravity(Gravity.LEFT);
	    		tl_thumbnail_list.setColumnStretchable(4, true);
	    		
	    	    TableRow trOne = new TableRow(this);
	    	    trOne.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	    	    
	    	    TableRow trTwo = new TableRow(this);
	    	    trTwo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			    
			    
	    		// Covers the global indices pageIndex*8 up to the smaller of (pageIndex+1)*8 and
	    		// the photo count.
	    		for (int i=pageIndex*8;i<homePageBean.getPhotos().size() && i<(pageIndex+1)*8;i++)
			    {
		    		RelativeLayout rLayout = new RelativeLayout(this);	    		
			    	ImageView iv_photo = new ImageView(this);
			    	iv_photo.setAdjustViewBounds(false);
			    	iv_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);    	
			    	iv_photo.setLayoutParams(layoutParams);
					// The tag keeps the global photo index so the click handler can tell
					// MyPhotoActivity which photo to open first.
					iv_photo.setTag(i);
					
					ProgressBar bar = new ProgressBar(this);			    	
			    	RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(20,20);
			    	barLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			    	bar.setLayoutParams(barLayoutParams);
			    	bar.setVisibility(View.GONE);
			    	
			    	rLayout.addView(iv_photo);
			    	rLayout.addView(bar);
			    	
					imageLoader.setImagSrc(iv_photo, bar, homePageBean.getPhotos().get(i).getPhotoThumbnail(), 0);
					
					iv_photo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("selected", (Integer)v.getTag());		
							// The whole bean is passed in the intent, so HomePageBean has to be
							// Serializable or Parcelable for this putExtra overload to compile.
							intent.putExtra("homepagebean", homePageBean);
							intent.setClass(MyUserHomePageActivity.this, MyPhotoActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
					
					// This listener only marks that a thumbnail was touched. It returns false so
					// the click listener above still fires on a tap.
					iv_photo.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							thumbnailTouched = true;
							return false;
						}
					});
					
					// The first four photos of a page go in the top row and the next four in the
					// bottom row.
					if (i-pageIndex*8<4)
					{
						trOne.addView(rLayout);	
					}
					else
					{
						trTwo.addView(rLayout);	
					}
			    }
	    		
	    		// The upload tile appears only on the last page of the viewer's own card. Its row
	    		// follows the count mod 8: 5 photos give 5, which is 4 or more, so it goes in the
	    		// bottom row. 8 photos give 0, so it goes in the top row of the new second page.
	    		if (pageIndex==viewFlipperPageSize-1 && userid==MeetiUtil.getLoginUserid(this.getBaseContext()))
				{	
					RelativeLayout rLayout = new RelativeLayout(this);	
					ImageView iv_uploadPhoto = new ImageView(this);
					iv_uploadPhoto.setLayoutParams(layoutParams);
					iv_uploadPhoto.setImageDrawable(this.getBaseContext().getResources().getDrawable(R.drawable.btnuploadphoto));
					iv_uploadPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
					rLayout.addView(iv_uploadPhoto);
					iv_uploadPhoto.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							uploadPhoto();
						}
					});
					
					if (homePageBean.getPhotos().size()%8<4)
					{
						trOne.addView(rLayout);	
					}
					else
					{
						trTwo.addView(rLayout);	
					}
				}
	    		
	    		// Both rows are always added, even when the second is empty.
	    		tl_thumbnail_list.addView(trOne);
	    		tl_thumbnail_list.addView(trTwo);
	    		viewFlipper.addView(tl_thumbnail_list);
	    	}	    	
	    }		
	}

	/**
	 * Only onFling acts. A horizontal travel of more than 120 px steps to the next or previous
	 * full photo, but only when imageSwitcherTouched says the gesture began on the switcher.
	 */
	private GestureDetector photoGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener()
	{
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		public void onShowPress(MotionEvent e) 
		{
			
		}

		public boolean onSingleTapUp(MotionEvent e) 
		{
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}

		public void onLongPress(MotionEvent e)
		{
			
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{
			if (imageSwitcherTouched)
			{
				// A positive difference means the finger moved left, so the next photo slides in
				// from the right. At the last photo nothing changes, but the fling is still
				// consumed and the flag reset.
				if ((e1.getX() - e2.getX()) > 120) 
				{
					if (photoIndex<homePageBean.getPhotos().size()-1)
					{
						imgswitcher.setInAnimation(getBaseContext(), R.anim.push_left_in); 
						imgswitcher.setOutAnimation(getBaseContext(), R.anim.push_left_out);

						photoIndex = photoIndex+1;
						imgswitcher.setImageDrawable(getPhotoContentView(photoIndex).getDrawable());
					}
					imageSwitcherTouched = false;
					return true;
				} 
				else if ((e1.getX() - e2.getX()) < -120) 
				{
					// A finger moving right by more than 120 px goes back one photo. At index 0 it
					// only consumes the fling.
					if (photoIndex>0)
					{
						imgswitcher.setInAnimation(getBaseContext(), R.anim.push_right_in); 
						imgswitcher.setOutAnimation(getBaseContext(), R.anim.push_right_out);

						photoIndex = photoIndex-1;
						imgswitcher.setImageDrawable(getPhotoContentView(photoIndex).getDrawable());
					}
					imageSwitcherTouched = false;
					return true;
				}
			}

			return false;
		}
	});
	
	/**
	 * Same 120 px fling test as the photo detector, applied to thumbnail pages and gated by
	 * thumbnailTouched.
	 */
	private GestureDetector thumbnailDetector = new GestureDetector(new GestureDetector.OnGestureListener()
	{
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		public void onShowPress(MotionEvent e) 
		{
			
		}

		public boolean onSingleTapUp(MotionEvent e) 
		{
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}

		public void onLongPress(MotionEvent e)
		{
			
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{
		
			if (thumbnailTouched)
			{
				if ((e1.getX() - e2.getX()) > 120) 
				{
					// Bounds come from the tracked page index, because ViewFlipper.showNext and
					// showPrevious wrap around at the ends. For example, with 2 pages a left swipe
					// on page 1 does nothing.
					if (viewFlipperPageIndex<viewFlipperPageSize-1)
					{
						viewFlipper.setInAnimation(getBaseContext(), R.anim.push_left_in); 
						viewFlipper.setOutAnimation(getBaseContext(), R.anim.push_left_out);
						
						viewFlipper.showNext();
						viewFlipperPageIndex = viewFlipperPageIndex+1;
					}
					thumbnailTouched = false;
					return true;
				} 
				else if ((e1.getX() - e2.getX()) < -120) 
				{
					if (viewFlipperPageIndex>0)
					{
						viewFlipper.setInAnimation(getBaseContext(), R.anim.push_right_in); 
						viewFlipper.setOutAnimation(getBaseContext(), R.anim.push_right_out);
						
						viewFlipper.showPrevious();
						viewFlipperPageIndex = viewFlipperPageIndex-1;
					}

					thumbnailTouched = false;
					return true;
				}
			}

			return false;
		}	
			
	});
	
	/**
	 * Marks which swipeable view the touch started on. Returning true consumes the event for that
	 * view, but the detectors have already seen it in dispatchTouchEvent.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId())
			{
			case R.id.imgswitcher:
				imageSwitcherTouched = true;
				break;
			case R.id.viewflipper:
				thumbnailTouched = true;
				break;
			}
			return true;
		}

	};
	
	
	
	/**
	 * Every touch on the window goes to both detectors before normal dispatch, and their return
	 * values are ignored so views still receive the events. The down event reaches the detectors
	 * before the flags are set, but the fling is decided on the up event, when the flag is already
	 * raised.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		photoGestureDetector.onTouchEvent(ev);
		thumbnailDetector.onTouchEvent(ev);	
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Builds a throwaway image view for photo i inside a small layout with a progress bar, so the
	 * loader has a bar to drive, and returns only the image. An empty or null image URL returns a
	 * blank view. i must be a valid index into the photo list.
	 */
	private ImageView getPhotoContentView(int i)
	{
		RelativeLayout rLayout = new RelativeLayout(this.getBaseContext());
		ImageView iv_gift = new ImageView(this.getBaseContext());
		iv_gift.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv_gift.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
    	ProgressBar bar = new ProgressBar(this.getBaseContext());			    	
    	RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(20,20);
    	barLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	bar.setLayoutParams(barLayoutParams);
    	bar.setVisibility(View.GONE);
    	
    	rLayout.addView(iv_gift);
    	rLayout.addView(bar);
    	
    	if (homePageBean.getPhotos().get(i).getPhotoImage()!=null && homePageBean.getPhotos().get(i).getPhotoImage().length()>0)
    	{
    		imageLoader.setImagSrc(iv_gift, bar, homePageBean.getPhotos().get(i).getPhotoImage(), 0); 
    	}
    	return iv_gift;
	}
	

	/**
	 * Blocking fetch of the profile as seen by the logged-in user: it posts using (the viewer id)
	 * and uid (the profile id) to user/homepage.php and copies the JSON into homePageBean. A null
	 * or empty response, or a JSONException partway through, leaves the bean partly filled and the
	 * relation flags as they were.
	 */
	private void getHomePageData()
	{
		// An existing bean is reused on reload, so the same object is refilled field by field.
		if (homePageBean==null)
		{
			homePageBean = new HomePageBean();
		}

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("using", ""+MeetiUtil.getLoginUserid(this.getBaseContext()));
        paramMap.put("uid", ""+userid);
        
        String result = HttpUtils.doPost("user/homepage.php",paramMap);
        if (result!=null && result.length()>0)
        {
	        try 
	        {
	        	JSONObject jsonObj = new JSONObject(result);
	        	
				// org.json getString, getInt and getDouble throw JSONException when a key is
				// missing, so every key read without a has() check is required. A missing one
				// stops parsing at that point.
				homePageBean.setUserId(jsonObj.getInt("UserId"));
				homePageBean.setNickname(jsonObj.getString("Nickname"));
				homePageBean.setGender(jsonObj.getString("Gender"));
				homePageBean.setSignature(jsonObj.getString("Signature"));
				
				homePageBean.setTouXiang(jsonObj.getString("TouXiang"));
				// A blank large-avatar URL falls back to the normal avatar URL, so the big-photo
				// screen always gets one of the two.
				if (jsonObj.getString("TouXiang_big")!=null && jsonObj.getString("TouXiang_big").trim().length()>0)
				{
					homePageBean.setTouXiang_big(jsonObj.getString("TouXiang_big"));
				}
				else
				{
					homePageBean.setTouXiang_big(jsonObj.getString("TouXiang"));
				}
				homePageBean.setRole(jsonObj.getString("Role"));
				homePageBean.setLastLoginTime(jsonObj.getString("LastLoginTime"));
				homePageBean.setLongitude(jsonObj.getDouble("Longitude"));
				homePageBean.setLatitude(jsonObj.getDouble("Latitude"));
				
				homePageBean.setBirthdate(jsonObj.getString("Birthdate"));
				homePageBean.setCity(jsonObj.getString("City"));
				homePageBean.setXingZuo(jsonObj.getString("XingZuo"));
				homePageBean.setXueXing(jsonObj.getString("XueXing"));
				homePageBean.setLiWu(jsonObj.getInt("LiWu"));
				
				homePageBean.setRenQi(jsonObj.getInt("RenQi"));
				homePageBean.setCaiFu(jsonObj.getInt("CaiFu"));	
				homePageBean.setJiaZhi(jsonObj.getInt("JiaZhi"));
				homePageBean.setHobby(jsonObj.getString("Hobby"));
				homePageBean.setLocations(jsonObj.getString("Locations"));				
				
				homePageBean.setSinaWeibo(jsonObj.getString("SinaWeibo"));
				homePageBean.setTWeibo(jsonObj.getString("TWeibo"));
				homePageBean.setDouban(jsonObj.getString("Douban"));
				homePageBean.setRenRen(jsonObj.getString("RenRen"));
				
				homePageBean.setShengao(jsonObj.getString("Shengao"));
				homePageBean.setTizhong(jsonObj.getString("Tizhong"));
				homePageBean.setXiongwei(jsonObj.getString("Xiongwei"));
				homePageBean.setYaowei(jsonObj.getString("Yaowei"));
				homePageBean.setTunwei(jsonObj.getString("Tunwei"));
				
				homePageBean.setFensi(jsonObj.getString("Fensi"));
				
				//排名
				if (jsonObj.has("PopularBang"))
				{
					homePageBean.setPopularBang(jsonObj.getInt("PopularBang"));
				}
				else
				{
					homePageBean.setPopularBang(0);
				}
				
				if (jsonObj.has("ValueBang"))
				{
					homePageBean.setValueBang(jsonObj.getInt("ValueBang"));
				}
				else
				{
					homePageBean.setValueBang(0);
				}
				
				if (jsonObj.has("WealthBang"))
				{
					homePageBean.setWealthBang(jsonObj.getInt("WealthBang"));
				}
				else
				{
					homePageBean.setWealthBang(0);
				}
				
				//是否有拉黑，被拉黑等
				homePageBean.setGuanZhu(jsonObj.getInt("GuanZhu"));
				homePageBean.setBeiZhuMing(jsonObj.getString("BeiZhuMing"));
				homePageBean.setLaHei(jsonObj.getInt("LaHei"));
				homePageBean.setBeiLaHei(jsonObj.getInt("BeiLaHei"));
				// getString on an array value returns its JSON text, so an empty array "[]" passes
				// this check and parses to an empty list. A missing key throws instead of taking
				// the else branch.
				if (jsonObj.getString("Photos")!=null && jsonObj.getString("Photos").trim().length()>0)
				{
					ArrayList<PhotoInfoBean> photoList = new ArrayList<PhotoInfoBean>();
					JSONArray jsonEventsPhotos = jsonObj.getJSONArray("Photos");		
					for (int i=0;i<jsonEventsPhotos.length();i++)
					{
						JSONObject event = jsonEventsPhotos.getJSONObject(i);
						PhotoInfoBean photoInfoBean = new PhotoInfoBean();
						photoInfoBean.setPhotoId(event.getString("PhotoId"));
						photoInfoBean.setPhotoImage(event.getString("PhotoImage"));
						// The server key is "Thumbnail", stored as the bean's photoThumbnail.
						photoInfoBean.setPhotoThumbnail(event.getString("Thumbnail"));
						
						photoList.add(photoInfoBean);
					}
					homePageBean.setPhotos(photoList);
				}
				else
				{
					homePageBean.setPhotos(new ArrayList<PhotoInfoBean>());
				}
				
				if (jsonObj.getString("Gifts")!=null && jsonObj.getString("Gifts").trim().length()>0)
				{
					ArrayList<HomePageGiftsBean> giftList = new ArrayList<HomePageGiftsBean>();
					JSONArray jsonEventsGifts = jsonObj.getJSONArray("Gifts");		
					for (int i=0;i<jsonEventsGifts.length();i++)
					{
						JSONObject event = jsonEventsGifts.getJSONObject(i);
						HomePageGiftsBean giftInfoBean = new HomePageGiftsBean();
						giftInfoBean.setGiftId(event.getString("GiftId"));
						giftInfoBean.setName(event.getString("Name"));
						giftInfoBean.setImageUrl(event.getString("ImageUrl"));
						giftInfoBean.setPeople(event.getString("People"));
						giftInfoBean.setNumber(event.getString("Number"));
						giftInfoBean.setDanWei(event.getString("DanWei"));		
						
						giftList.add(giftInfoBean);
					}
					homePageBean.setGifts(giftList);
				}
				else
				{
					homePageBean.setGifts(new ArrayList<HomePageGiftsBean>());
				}

				// QinMiDu is read as text and parsed again as a nested object. The list always
				// holds zero or one entry, which the readers access with get(0).
				if (jsonObj.getString("QinMiDu")!=null && jsonObj.getString("QinMiDu").trim().length()>0)
				{					

					ArrayList<QinMiDuBean> qinMinDuList = new ArrayList<QinMiDuBean>();
					JSONObject jsonObjQinMiDu = new JSONObject(jsonObj.getString("QinMiDu"));
					QinMiDuBean qinMiDuBean = new QinMiDuBean();
					qinMiDuBean.setQinMiDu(jsonObjQinMiDu.getInt("Value"));
					qinMiDuBean.setChengHu(jsonObjQinMiDu.getString("ChengHu"));
					qinMiDuBean.setNextLevel(jsonObjQinMiDu.getInt("NextLevel"));
					
					qinMinDuList.add(qinMiDuBean);

					homePageBean.setQinMiDu(qinMinDuList);
				}				
				else
				{
					homePageBean.setQinMiDu(new ArrayList<QinMiDuBean>());
				}
				
				// These flags are set only after the whole parse succeeded, so a parse failure
				// keeps their previous values.
				followed = (homePageBean.getGuanZhu()>0);
				lahei = (homePageBean.getLaHei()>0);
				beilahei = (homePageBean.getBeiLaHei()>0);
				
	        } catch (JSONException e) {			
				e.printStackTrace();
			}
        }
        
        // Runs even when the fetch failed, so locations always read "未设置" instead of null or an
        // empty string.
        if (homePageBean.getLocations()==null || homePageBean.getLocations().equalsIgnoreCase(""))
        {
        	homePageBean.setLocations("未设置");
        }
        
        //用户1000的最后登录时间总是显示为当前时间
        if (homePageBean.getUserId()==1000)
        {
        	// Formats the current time in the same yyyy-MM-dd HH:mm:ss shape the server value has,
        	// for MeetiUtil.timeInterval to read.
        	Date senddate = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
			homePageBean.setLastLoginTime(df.format(senddate));
        }

	}
	
	/**
	 * Builds the "more" menu. When following, the list has four entries, with the remark-name
	 * option third. Otherwise it has three, and the third is cancel. The first entry reads "取消拉黑"
	 * when already blacklisted.
	 */
	private void handleMore()
	{
		String[] mlist = {"拉黑", "举报", "取消"};
		String[] mlistRemark = {"拉黑", "举报", "备注名", "取消"};
		
		if (lahei)
		{
			mlist[0] = "取消拉黑";
			mlistRemark[0] = "取消拉黑";
		}
		AlertDialog.Builder more = new AlertDialog.Builder(this);
		more.setTitle("更多操作");
		
		if (!followed)
		{
			// Unfollowed viewers get the shorter list, so index 2 is "取消" there. That is why case
			// 2 checks followed again before opening the remark editor.
			mlistRemark = mlist;
		}
			
		more.setItems(mlistRemark, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which)
				{
				case 0:
					if (lahei)
					{
						removeFromBlacklist();
					}
					else
					{
						addToBlacklist();
					}					
					break;
				case 1:
					reportSomeOne();
					break;
				case 2:	
					if (followed)
					{
						chgBeiZhuMing();
					}
					break;
				default:
					break;
				}
			}
			
		}).setCancelable(true);
		
		more.create().show();
	}
	
	/**
	 * Posts to user/lahei.php and then sets lahei with a toast. The response is not read, so the
	 * local flag changes whatever the server answered.
	 */
	private void addToBlacklist()
	{
		new MyAsyncTask(this, "", "数据处理中...")
		{

			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				// The parameters are filled in onPreExecute on the UI thread, before
				// doInBackground reads them.
				super.onPreExecute();

				paramMap.put("using", ""+MeetiUtil.getLoginUserid(getBaseContext()));				
				paramMap.put("uid", ""+userid);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				HttpUtils.doPost("user/lahei.php",paramMap);	
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				
				Toast.makeText(getBaseContext(), "您拉黑了"+homePageBean.getNickname(), Toast.LENGTH_SHORT).show();
				
				lahei = true;
			}
		}.execute();
	}
	
	/**
	 * The reverse of addToBlacklist: posts to user/lahei_cancel.php and clears lahei without
	 * reading the response.
	 */
	private void removeFromBlacklist()
	{
		new MyAsyncTask(this, "", "数据处理中...")
		{

			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				paramMap.put("using", ""+MeetiUtil.getLoginUserid(getBaseContext()));				
				paramMap.put("uid", ""+userid);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				HttpUtils.doPost("user/lahei_cancel.php",paramMap);	
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				
				Toast.makeText(getBaseContext(), "您取消了拉黑"+homePageBean.getNickname(), Toast.LENGTH_SHORT).show();
				
				lahei = false;
			}
		}.execute();
	}
	
	/**
	 * Posts a report for the profile to user/jubao.php. The thank-you toast shows whatever the
	 * response.
	 */
	private void reportSomeOne()
	{
		new MyAsyncTask(this, "", "数据处理中...")
		{

			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				paramMap.put("using", ""+MeetiUtil.getLoginUserid(getBaseContext()));				
				paramMap.put("uid", ""+userid);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				HttpUtils.doPost("user/jubao.php",paramMap);	
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				Toast.makeText(getBaseContext(), "您的举报信息已发送成功，谢谢！", Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}
	
	/**
	 * Opens the shared single-field editor for the remark name with request code 6. The returned
	 * value is stored only in the bean.
	 */
	private void chgBeiZhuMing()
	{
		Intent intentUserBeiZhuMingMing = new Intent();
		intentUserBeiZhuMingMing.putExtra("userid", userid);
		intentUserBeiZhuMingMing.putExtra("value", homePageBean.getBeiZhuMing());
		intentUserBeiZhuMingMing.putExtra("title", "备注名");
		intentUserBeiZhuMingMing.putExtra("hint", "");
		intentUserBeiZhuMingMing.putExtra("fieldname", "beizhuming");
		intentUserBeiZhuMingMing.putExtra("style", 0);
		
		intentUserBeiZhuMingMing.setClass(MyUserHomePageActivity.this, MyCommonEditStyle1Activity.class);
		startActivityForResult(intentUserBeiZhuMingMing, 6);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Toggles between follow and unfollow based on the local followed flag.
	 */
	private void handleFollow()
	{
		if (followed)
		{
			cancelFollow();
		}
		else
		{
			addFollow();
		}
	}
	
	/**
	 * Posts to user/guanzhu_cancel.php, then resets the button art and flag. The toast adds the
	 * D0001 rule value, truncated to int, as the intimacy lost when that rule exists.
	 */
	private void cancelFollow()
	{
		new MyAsyncTask(this, "", "数据处理中...")
		{

			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				paramMap.put("using", ""+MeetiUtil.getLoginUserid(getBaseContext()));				
				paramMap.put("uid", ""+userid);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				HttpUtils.doPost("user/guanzhu_cancel.php",paramMap);	
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				Resources resources = getBaseContext().getResources();

				AppRule rule = MeetiUtil.findRuleByCode("D0001");				
				if (rule!=null)
				{					
					Toast.makeText(getBaseContext(), "您取消了关注"+homePageBean.getNickname()+", 你们的亲密度减少了"+(int)rule.getRuleValue(), Toast.LENGTH_SHORT).show();
				}
				else
				{				
					Toast.makeText(getBaseContext(), "您取消了关注"+homePageBean.getNickname(), Toast.LENGTH_SHORT).show();
				}
				
				iv_follow.setImageDrawable(resources.getDrawable(R.drawable.jiaguanzhu));
				followed = false;
			}
		}.execute();
	}
	
	/**
	 * Mirror of cancelFollow for user/guanzhu.php. It reports the D0001 value as intimacy gained
	 * and sets followed.
	 */
	private void addFollow()
	{
		new MyAsyncTask(this, "", "数据处理中...")
		{

			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				paramMap.put("using", ""+MeetiUtil.getLoginUserid(getBaseContext()));				
				paramMap.put("uid", ""+userid);
				
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				
				HttpUtils.doPost("user/guanzhu.php",paramMap);			
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				Resources resources = getBaseContext().getResources();

				AppRule rule = MeetiUtil.findRuleByCode("D0001");				
				if (rule!=null)
				{					
					Toast.makeText(getBaseContext(), "您关注了"+homePageBean.getNickname()+", 你们的亲密度增加了"+(int)rule.getRuleValue(), Toast.LENGTH_SHORT).show();
				}
				else
				{				
					Toast.makeText(getBaseContext(), "您关注了"+homePageBean.getNickname(), Toast.LENGTH_SHORT).show();
				}
				
				iv_follow.setImageDrawable(resources.getDrawable(R.drawable.quxiaoguanzhu));
				followed = true;
			}
		}.execute();
	}
	
	/**
	 * Offers camera, album, or cancel. Cancel (index 2) falls to default and does nothing.
	 */
	private void uploadPhoto()
	{
		
		String[] mlist = {"拍照上传","从相册选取","取消"};
		
		AlertDialog.Builder uploadphoto = new AlertDialog.Builder(this);
		uploadphoto.setTitle("更多操作");
			
		uploadphoto.setItems(mlist, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				switch (which)
				{
				case 0:
					takePhoto();
					break;
				case 1:
					openAlbum();
					break;
				default:
					
					break;
				}
			}
			
		});
		
		uploadphoto.create().show();
	}
	/**
	 * The camera writes its full-size result to a fixed file, meeti/touxiang.png on the SD card,
	 * which each capture overwrites. onActivityResult reads it back for request code 4.
	 */
	private void takePhoto()
	{
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//指定照片保存路径（SD卡），touxiang.png为临时文件，每次拍照后都会被替换
		String sdcardPath = SdcardUtil.getSdcardPath();
		File Dir =  new File(sdcardPath,"meeti");           
    	Uri photouri = Uri.fromFile(new File(Dir,"touxiang.png"));  
    	intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photouri);
    	
		this.startActivityForResult(intentCamera, 4);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void openAlbum()
	{
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType("image/*"); 
			
		this.startActivityForResult(mIntent, 5);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reads the captured file, rotates it by the angle BitmapUtil reads from the file, and
		// hands the bitmap to uploadBitmap.
		if(requestCode==4 && resultCode==RESULT_OK)
        {  
        	String sdcardPath = SdcardUtil.getSdcardPath();
			File Dir =  new File(sdcardPath,"meeti");
			
	    	File temp = new File(Dir,"touxiang.png");
			
	    	int degree = BitmapUtil.readPictureDegree(temp.getAbsolutePath());
			
	    	Bitmap bitmap = BitmapUtil.decodeFile(temp.getAbsolutePath());
	    	bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
	    	uploadBitmap(bitmap);
        }
		else if (requestCode==5 && resultCode==RESULT_OK)
		{ 
	        Uri originalUri = data.getData();        //获得图片的uri
		
			// The picked content URI is turned into a file path so the same rotate-and-decode
			// steps as the camera path can run.
			String filePath = SdcardUtil.convertMediaUriToPath(this.getBaseContext(), originalUri);
						
			int degree = BitmapUtil.readPictureDegree(filePath);
	    	
	    	Bitmap bitmap = BitmapUtil.decodeFile(filePath);
	    	bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
	    	uploadBitmap(bitmap);	        			
		}		
		else if (requestCode==1 && resultCode == RESULT_OK)
		{
			String newSignatureString = data.getExtras().getString("retValue");
			homePageBean.setSignature(newSignatureString);
			tv_signature.setText(newSignatureString);
			
			//更新本地保存的签名
			SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("AppUserSignature",newSignatureString);
			editor.commit();
		}
		else if (requestCode==6 && resultCode == RESULT_OK)
		{
			String newBeiZhuMingString = data.getExtras().getString("retValue");
			homePageBean.setBeiZhuMing(newBeiZhuMingString);
		}
		else if (requestCode==0 && resultCode == RESULT_OK)
		{
			// The editor reports through a "changed" extra. Only true triggers a full reload of
			// profile data and views.
			boolean changed = data.getExtras().getBoolean("changed");
			if (changed)
			{
				this.getUIAsyncTask().execute();
			}
		}
		else if (requestCode==7 && resultCode == RESULT_OK)
		{
			boolean changed = data.getExtras().getBoolean("changed");
			if (changed)
			{
				this.getUIAsyncTask().execute();
			}
		}
		else if(requestCode==8&&resultCode==2){
		    TencentWeiboHelper tencentWeiboHelper = new TencentWeiboHelper(this);
		    OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
		    if(oAuth.getStatus()==0)
		    {
				Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT).show();		    	
				tencentWeiboHelper.keepAccessToken(this, oAuth);
				changeWeiboImage(2);
		    }
		}
		
		
	}

	/**
	 * Scales, saves, and uploads one photo in the background, then on success puts the new photo
	 * first in the list and reloads the screen.
	 */
	private void uploadBitmap(Bitmap bitmap)
	{
		new MyAsyncTask(this, "", "数据处理中...")
		{

			Bitmap bmp;
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";			
			
			@Override
			protected void onPreExecute() {
				// The bitmap is copied into a task field so the background step can recycle it and
				// null the reference.
				bmp = bitmap;
				paramMap.put("using", ""+MeetiUtil.getLoginUserid(getBaseContext()));				
				paramMap.put("s", MeetiUtil.calcAuthKey(""+MeetiUtil.getLoginUserid(getBaseContext())));
					
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
		
				Bitmap newbmp = null;
				// A null bitmap, such as when decoding failed, returns at once. response stays "",
				// so onPostExecute shows nothing.
				if (bmp == null)
				{
					return null;
				}
				//先把图片缩放到960x640（竖图为640x960）
		    	if (bmp.getWidth() > bmp.getHeight())
		    	{
		    		newbmp = Bitmap.createScaledBitmap(bmp, 960, 640, true);
		    	}
		    	else
		    	{
		    		newbmp = Bitmap.createScaledBitmap(bmp, 640, 960, true);
		    	}
				
				// The source is recycled as soon as the scaled copy exists, to free its memory
				// before the upload.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
					bmp = null;
				}
				
				// The file name joins the viewer id, the profile id and the current photo count,
				// for example 12_12_3.png.
				String filename = MeetiUtil.getLoginUserid(getBaseContext())+"_"+userid+"_"+homePageBean.getPhotos().size()+".png";
				String filepath = "";
				try {
					filepath = imageLoader.save2File(filename, newbmp);
					if (newbmp != null && !newbmp.isRecycled()) {
						newbmp.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The saved file goes up as the multipart field "photo". If saving threw, filepath
				// is still "".
				response = HttpUtils.doPost("user/photo/upload.php",paramMap, filepath, "photo");
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (response!=null && response.length()>0)
				{
					String success = JsonUtil.getJsonStr(response, "success");					
					// Only success equal to "0" counts as failure and shows the server's error
					// text. Any other value, or a missing key, is treated as success.
					if (success!=null && success.equalsIgnoreCase("0"))
					{
						String error = JsonUtil.getJsonStr(response, "error");
						Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
					}
					else
					{
						PhotoInfoBean photoBean = new PhotoInfoBean();
						photoBean.setPhotoId(JsonUtil.getJsonStr(response, "PhotoId"));
						photoBean.setPhotoImage(JsonUtil.getJsonStr(response, "Photo"));
						photoBean.setPhotoThumbnail(JsonUtil.getJsonStr(response, "Thumbnail"));
						
						// The new photo goes to the front of the list, and the reload that follows
						// fetches the profile again.
						homePageBean.getPhotos().add(0, photoBean);					
						getUIAsyncTask().execute();	
					}
				}
				
                //关闭资源  
                if (bmp!=null && !bmp.isRecycled())
                {
                	bmp.recycle();
                	bmp = null;
                }
				
			}			
		}.execute();
	}
	
    /**
     * Handles the Sina authorization dialog. On completion it builds a token from access_token and
     * expires_in, and only a valid token is stored and makes the icon coloured.
     */
    class AuthDialogListener implements WeiboAuthListener {
    	
        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            // The token is kept on the helper's public field so the save and icon calls below read
            // the same instance.
            sinaWeiboHelper.accessToken = new Oauth2AccessToken(token, expires_in);
            if (sinaWeiboHelper.accessToken.isSessionValid()) {
            	
                String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(new Date(sinaWeiboHelper.accessToken.getExpiresTime()));
                
                try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
                
                // Persisting the token is what makes the session check in viewDidAppear and
                // handleSinaWeibo pass the next time.
                sinaWeiboHelper.keepAccessToken(getBaseContext(), sinaWeiboHelper.accessToken);	
                
                changeWeiboImage(1);
                
                Toast.makeText(getBaseContext(), "认证成功", 
                		Toast.LENGTH_SHORT).show();
                
            }
        }

        /**
         * Errors, cancel and exceptions only show a toast. No token is stored and the icon is left
         * unchanged.
         */
        @Override
        public void onError(WeiboDialogError e) {
            Toast.makeText(getBaseContext(),
                    "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getBaseContext(), "Auth cancel",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getBaseContext(),
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
	
}
