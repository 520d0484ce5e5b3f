/*
 * Shows one member's profile page and the actions another member can take on it. getMineData
 * fetches the profile with a POST to user/homepage.php and parses it into the shared MinePageBean
 * and the followed and lahei flags. viewDidAppear then copies that bean into the views that
 * viewWillAppear bound, so it needs both of those to have run first. Photos appear either in an
 * ImageSwitcher moved by horizontal flings or in a Gallery, and up to ten follower avatars with
 * star levels open their own profile pages. The bottom bar opens chat, the album, a follow toggle
 * and a more dialog; the follow, report and lahei actions post in a MyAsyncTask and then update
 * the flags that choose the next icons and dialog entries.
 */
package com.pellebex.meeti.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.GalleryAdapter;
import com.pellebex.meeti.bean.MinePageBean;
import com.pellebex.meeti.bean.PhotoInfoBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.view.ChatViewActivity;
import com.pellebex.meeti.view.MyCommonEditStyle1Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailPageActivity extends BaseActivity {

	private ImageView iv_back;
	private ImageView iv_album;// 导航条上写真集入口
	private ImageView iv_chat;// 聊天界面入口
	private ImageView iv_add_attention;// 关注、取消关注操作入口
	private ImageView iv_more;// 更多操作界面入口

	private GalleryAdapter oneImageAdapter;// 适配器
	private ImageLoader imageLoader;
	private Gallery gallery;// 画廊
	private ImageSwitcher imgswitcher;// 可以滑动的图片
	/**
	 * Index into the bean's photo list for the image in the switcher. It starts at 0, onFling
	 * moves it within 0..size-1, and the switcher factory and getPhotoContentView read it.
	 */
	private int photoIndex;// 用户相册图片序号，默认为第一张

	private ImageView iv_touxiang;
	private ProgressBar pb_touxiang;

	private ImageView iv_sex;
	private TextView tv_title;
	private TextView tv_user_name;
	private ImageView iv_user_value;
	private TextView tv_city;
	private TextView tv_user_location;
	private TextView tv_user_value;
	private TextView tv_user_signature;

	private TextView tv_attention;
	private TextView tv_hobby;
	private TextView tv_signature;
	private TextView tv_job;
	private TextView tv_company;
	private TextView tv_trade;
	private TextView tv_school;

	private TextView tv_height;
	private TextView tv_weight;
	private TextView tv_blood;
	private TextView tv_skill;
	private TextView tv_resume;

	private TextView tv_fans_count;
	private ImageView iv_fans_1, iv_fans_2, iv_fans_3, iv_fans_4, iv_fans_5,
			iv_fans_6, iv_fans_7, iv_fans_8, iv_fans_9, iv_fans_10;
	private RelativeLayout rl_bottom, rl_fans_1, rl_fans_2, rl_fans_3,
			rl_fans_4, rl_fans_5, rl_fans_6, rl_fans_7, rl_fans_8, rl_fans_9,
			rl_fans_10;
	private ImageView iv_one_star_1, iv_one_star_2, iv_one_star_3,
			iv_one_star_4, iv_one_star_5, iv_one_star_6;
	private ImageView iv_two_star_1, iv_two_star_2, iv_two_star_3,
			iv_two_star_4, iv_two_star_5, iv_two_star_6;
	private ImageView iv_three_star_1, iv_three_star_2, iv_three_star_3,
			iv_three_star_4, iv_three_star_5, iv_three_star_6;
	private ImageView iv_four_star_1, iv_four_star_2, iv_four_star_3,
			iv_four_star_4, iv_four_star_5, iv_four_star_6;
	private ImageView iv_five_star_1, iv_five_star_2, iv_five_star_3,
			iv_five_star_4, iv_five_star_5, iv_five_star_6;
	private ImageView iv_six_star_1, iv_six_star_2, iv_six_star_3,
			iv_six_star_4, iv_six_star_5, iv_six_star_6;
	private ImageView iv_seven_star_1, iv_seven_star_2, iv_seven_star_3,
			iv_seven_star_4, iv_seven_star_5, iv_seven_star_6;
	private ImageView iv_eight_star_1, iv_eight_star_2, iv_eight_star_3,
			iv_eight_star_4, iv_eight_star_5, iv_eight_star_6;
	private ImageView iv_nine_star_1, iv_nine_star_2, iv_nine_star_3,
			iv_nine_star_4, iv_nine_star_5, iv_nine_star_6;
	private ImageView iv_ten_star_1, iv_ten_star_2, iv_ten_star_3,
			iv_ten_star_4, iv_ten_star_5, iv_ten_star_6;
	/**
	 * User ids of the fans in the ten avatar slots, filled by setFansView by list position. 0 is
	 * the default and marks an empty slot, and the click handler ignores a slot whose id is still
	 * 0.
	 */
	private int fans_id_1, fans_id_2, fans_id_3, fans_id_4, fans_id_5,
			fans_id_6, fans_id_7, fans_id_8, fans_id_9, fans_id_10;
	/**
	 * Follower beans from the parsed profile, handed to setFansView; only the first ten entries
	 * reach a slot.
	 */
	private ArrayList<MinePageBean> fansList;

	private ImageView iv_v;
	private ImageView iv_v_1, iv_v_2, iv_v_3, iv_v_4, iv_v_5, iv_v_6, iv_v_7,
			iv_v_8, iv_v_9, iv_v_10;
	private ImageView iv_job_auth;
	private ImageView iv_trade_auth;
	private ImageView iv_school_auth;
	private ImageView iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5,
			iv_star_6;
	/**
	 * Star level of the profile owner, copied from the bean by setLevelStar before it picks the
	 * stars to show.
	 */
	private int level;
	/**
	 * Id of the profile being shown, read from the int extra "userid" in onCreate (0 when the
	 * extra is absent). It is sent as "uid" in each request this page makes.
	 */
	private int userid;

	private ImageView iv_sina;
	private ImageView iv_sohu;
	private ImageView iv_wechat;
	private ImageView iv_yixin;
	private ImageView iv_tencent;
	private ImageView iv_renren;

	/**
	 * Id of the logged-in member, sent as "using" in the homepage request. When it equals userid
	 * the page is the member's own, the action bar is hidden and the relationship flags are not
	 * parsed.
	 */
	private int using;
	/**
	 * Set by the touch listener when a touch lands on the image switcher, so onFling only changes
	 * photos for gestures that touched it. It is cleared after a fling that passes the 120 pixel
	 * threshold; a shorter fling leaves it set.
	 */
	private boolean imageSwitcherTouched = false;

	/**
	 * Holds the whole parsed profile. getMineData creates it on its first call, and the rendering
	 * methods, the click handler, the gesture code and the async tasks all read it, so none of
	 * them can run before getMineData.
	 */
	private MinePageBean minePageBean = null;

	/**
	 * Set from the guanzhu field only when viewing another member: "0" gives false and any other
	 * string gives true. It picks the follow icon, the item list in handleMore and whether
	 * handleFollow adds or cancels.
	 */
	private boolean followed = false;// 是否被关注
	/**
	 * Set from the lahei field by the same "0"/other rule. addToBlacklist and removeFromBlacklist
	 * flip it when their requests finish, and handleMore uses it to label and route the first
	 * dialog item.
	 */
	private boolean lahei = false;// 拉黑
	/**
	 * Parsed from the beilahei field by the same "0"/other rule, and only for another member's
	 * page.
	 */
	private boolean beilahei = false;// 被拉黑

	/**
	 * Shared click listener for the page's views, dispatched by view id. Ids with no case, such as
	 * the auth and sharing icons that viewDidAppear also registers, fall to default and do
	 * nothing.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				// The back arrow closes the page with the same slide-right transition that
				// onKeyDown uses for the back key.
				overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
				break;
			// The chat screen gets the other member's id, nickname, gender, avatar path and
			// touxiang_check from the bean. The bean is filled here because viewDidAppear
			// registers this listener only after reading it.
			case R.id.iv_chat: { // 对方id 对方昵称 m/f 对方图像
				Intent chatIntent = new Intent();
				chatIntent.putExtra("userid", minePageBean.getUserId());
				chatIntent.putExtra("nickname", minePageBean.getNickname());
				chatIntent.putExtra("gender", minePageBean.getGender());
				chatIntent.putExtra("photo", minePageBean.getTouXiang());
				chatIntent.putExtra("touxiang_check", minePageBean
						.getTouxiang_check());
				chatIntent.setClass(UserDetailPageActivity.this,
						ChatViewActivity.class);
				startActivity(chatIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
				break;
			case R.id.iv_more:
				// Before the dialog opens, the follow icon is reset to its normal drawable for the
				// current followed state and the more icon is shown pressed. The more icon goes
				// back to normal only when a follow or cancel request completes.
				Resources resources = getBaseContext().getResources();
				if (followed) {
					iv_add_attention.setImageDrawable(resources
							.getDrawable(R.drawable.btn_cancel_attention_normal));
				} else {
					iv_add_attention.setImageDrawable(resources
							.getDrawable(R.drawable.btn_detail_attention_normal));
				}
				iv_more.setImageDrawable(resources.getDrawable(R.drawable.btn_more_pressed));
				handleMore();
				break;
			case R.id.iv_album:{
				Intent intentAlbum = new Intent(UserDetailPageActivity.this,NewAlbumActivity.class);				
				// The album screen receives the id as a String extra, unlike the int "userid"
				// extra this activity reads for itself.
				intentAlbum.putExtra("userid", String.valueOf(userid));
				startActivity(intentAlbum);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.iv_fans_1:
				// Each fan slot opens a new instance of this activity for that fan with an int
				// "userid" extra. An id of 0 marks a slot that setFansView never filled, so the
				// tap is ignored.
				if (fans_id_1 != 0) {
					Intent intent_1 = new Intent(UserDetailPageActivity.this,
							UserDetailPageActivity.class);
					intent_1.putExtra("userid", fans_id_1);
					startActivity(intent_1);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.iv_fans_2:
				if (fans_id_2 != 0) {
					Intent intent_2 = new Intent(UserDetailPageActivity.this,
							UserDetailPageActivity.class);
					intent_2.putExtra("userid", fans_id_2);
					startActivity(intent_2);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.iv_fans_3:
				if (fans_id_3 != 0) {
					Intent intent_3 = new Intent(UserDetailPageActivity.this,
							UserDetailPageActivity.class);
					intent_3.putExtra("userid", fans_id_3);
					startActivity(intent_3);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.iv_fans_4:
				if (fans_id_4 != 0) {
					Intent intent_4 = new Intent(UserDetailPageActivity.this,
							UserDetailPageActivity.class);
					intent_4.putExtra("userid", fans_id_4);
					startActivity(intent_4);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.iv_fans_5:
				if (fans_id_5 != 0) {
					Intent intent_5 = new Intent(UserDetailPageActivity.this,
							UserDetailPageActivity.class);
					intent_5.putExtra("userid", fans_id_5);
					startActivity(intent_5);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.iv_fans_6:
				if (fans_id_6 != 0) {
					Intent intent_6 = new Intent(UserDetailPageActivity.this,
							UserDetailPageActivity.class);
					intent_6.putExtra("userid", fans_id_6);
					startActivity(intent_6);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.iv_fans_7:
				if (fans_id_7 != 0) {
					Intent intent_7 = new Intent(UserDetailPageActivity.this,
							UserDetailPageActivity.class);
					intent_7.putExtra("userid", fans_id_7);
					startActivity(intent_7);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.iv_fans_8:
				if (fans_id_8 != 0) {
					Intent intent_8 = new Intent(UserDetailPageActivity.this,
							UserDetailPageActivity.class);
					intent_8.putExtra("userid", fans_id_8);
					startActivity(intent_8);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.iv_fans_9:
				if (fans_id_9 != 0) {
					Intent intent_9 = new Intent(UserDetailPageActivity.this,
							UserDetailPageActivity.class);
					intent_9.putExtra("userid", fans_id_9);
					startActivity(intent_9);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.iv_fans_10:
				// Slot 10 is the last one; setFansView gives no slot to list entries past index 9.
				if (fans_id_10 != 0) {
					Intent intent_10 = new Intent(UserDetailPageActivity.this,
							UserDetailPageActivity.class);
					intent_10.putExtra("userid", fans_id_10);
					startActivity(intent_10);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.iv_add_attention:
				// Adding or cancelling depends on followed at the moment of the tap. The flag
				// changes only when the request finishes, so a second tap before then sends the
				// same request again.
				handleFollow();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is created first because loadImages, setFansView, getPhotoContentView and the
		// photo check in viewDidAppear all use it, and onDestroy releases it.
		imageLoader = new ImageLoader();
		userid = getIntent().getIntExtra("userid", 0);
		using = MeetiUtil.getLoginUserid(getBaseContext());
		// Layout, loading and rendering are left to the task from the base class; onCreate binds
		// no views, so every view field stays null until viewWillAppear runs.
		getUIAsyncTask().execute();
	}

	/**
	 * Receives every touch of the activity through dispatchTouchEvent. Only onFling does any work;
	 * the other callbacks return false or have empty bodies.
	 */
	private GestureDetector photoGestureDetector = new GestureDetector( // 开启手势识别
			new GestureDetector.OnGestureListener() {
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					boolean result = false;
					if (imageSwitcherTouched) {
						// The horizontal distance from press to release decides the direction.
						// With e1 at x=400 and e2 at x=250 the difference is 150 > 120, a left
						// swipe to the next photo. A move of 120 or less either way is no swipe
						// and returns false.
						if ((e1.getX() - e2.getX()) > 120) {// 左滑
							// At the last photo, for example 3 photos with photoIndex 2, the index
							// stays as it is, but the swipe still counts and the flag is cleared.
							if (photoIndex < minePageBean.getPhotos().size() - 1) {
								imgswitcher.setInAnimation(
										getBaseContext(),
										R.anim.push_left_in);
								imgswitcher.setOutAnimation(
										getBaseContext(),
										R.anim.push_left_out);
								photoIndex = photoIndex + 1;
								// The switcher takes the drawable of a freshly built ImageView
								// from getPhotoContentView, so it shows whatever the loader has
								// put into that view by the time the call returns.
								imgswitcher
										.setImageDrawable(getPhotoContentView(
												photoIndex).getDrawable());
							}
							// Clearing the flag means the next fling must again start with a touch
							// on the switcher.
							imageSwitcherTouched = false;
							result = true;
						} else if ((e1.getX() - e2.getX()) < -120) {// 右滑
							// Mirror of the left swipe: e1.x - e2.x below -120 moves back one
							// photo, and at index 0 nothing changes.
							if (photoIndex > 0) {
								imgswitcher
										.setInAnimation(
												getBaseContext(),
												R.anim.push_right_in);
								imgswitcher
										.setOutAnimation(
												getBaseContext(),
												R.anim.push_right_out);
								photoIndex = photoIndex - 1;
								imgswitcher
										.setImageDrawable(getPhotoContentView(
												photoIndex).getDrawable());
							}
							imageSwitcherTouched = false;
							result = true;
						}
					}
					return result;
				}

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
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});

	/**
	 * Returns true for every touch, so the switcher consumes its events. Only touches on the
	 * imgswitcher id set the flag that onFling checks.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			switch (view.getId()) {
			case R.id.imgswitcher:
				imageSwitcherTouched = true;
				break;
			default:
				break;
			}
			return true;
		}
	};

	public void viewWillAppear() {
		// Binds the layout and every view field. It must run before viewDidAppear, which
		// dereferences all of them, and before setFansView, which writes to the fan slots.
		setContentView(R.layout.user_detail_view);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		gallery = (Gallery) findViewById(R.id.gallery);
		imgswitcher = (ImageSwitcher) findViewById(R.id.imgswitcher);

		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_location = (TextView) findViewById(R.id.tv_user_location);
		tv_user_value = (TextView) findViewById(R.id.tv_user_value);
		tv_user_signature = (TextView) findViewById(R.id.tv_user_signature);

		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_trade = (TextView) findViewById(R.id.tv_trade);
		tv_school = (TextView) findViewById(R.id.tv_school);

		tv_city = (TextView) findViewById(R.id.tv_city);

		tv_attention = (TextView) findViewById(R.id.tv_attention);
		tv_hobby = (TextView) findViewById(R.id.tv_hobby);
		tv_signature = (TextView) findViewById(R.id.tv_signature);

		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_blood = (TextView) findViewById(R.id.tv_blood);
		tv_skill = (TextView) findViewById(R.id.tv_skill);
		tv_resume = (TextView) findViewById(R.id.tv_resume);

		tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);

		pb_touxiang = (ProgressBar) findViewById(R.id.pb_touxiang);

		iv_sex = (ImageView) findViewById(R.id.iv_sex);

		iv_touxiang = (ImageView) findViewById(R.id.iv_touxiang);
		iv_v = (ImageView) findViewById(R.id.iv_v);
		iv_star_1 = (ImageView) findViewById(R.id.iv_star_1);
		iv_star_2 = (ImageView) findViewById(R.id.iv_star_2);
		iv_star_3 = (ImageView) findViewById(R.id.iv_star_3);
		iv_star_4 = (ImageView) findViewById(R.id.iv_star_4);
		iv_star_5 = (ImageView) findViewById(R.id.iv_star_5);
		iv_star_6 = (ImageView) findViewById(R.id.iv_star_6);
		iv_job_auth = (ImageView) findViewById(R.id.iv_job_auth);
		iv_trade_auth = (ImageView) findViewById(R.id.iv_trade_auth);
		iv_school_auth = (ImageView) findViewById(R.id.iv_school_auth);

		iv_sina = (ImageView) findViewById(R.id.iv_sina);
		iv_sohu = (ImageView) findViewById(R.id.iv_sohu);
		iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
		iv_yixin = (ImageView) findViewById(R.id.iv_yixin);
		iv_tencent = (ImageView) findViewById(R.id.iv_tencent);
		iv_renren = (ImageView) findViewById(R.id.iv_renren);

		iv_album = (ImageView) findViewById(R.id.iv_album);
		iv_chat = (ImageView) findViewById(R.id.iv_chat);
		iv_add_attention = (ImageView) findViewById(R.id.iv_add_attention);
		iv_more = (ImageView) findViewById(R.id.iv_more);

		iv_user_value = (ImageView) findViewById(R.id.iv_user_value);

		iv_fans_1 = (ImageView) findViewById(R.id.iv_fans_1);
		iv_fans_2 = (ImageView) findViewById(R.id.iv_fans_2);
		iv_fans_3 = (ImageView) findViewById(R.id.iv_fans_3);
		iv_fans_4 = (ImageView) findViewById(R.id.iv_fans_4);
		iv_fans_5 = (ImageView) findViewById(R.id.iv_fans_5);
		iv_fans_6 = (ImageView) findViewById(R.id.iv_fans_6);
		iv_fans_7 = (ImageView) findViewById(R.id.iv_fans_7);
		iv_fans_8 = (ImageView) findViewById(R.id.iv_fans_8);
		iv_fans_9 = (ImageView) findViewById(R.id.iv_fans_9);
		iv_fans_10 = (ImageView) findViewById(R.id.iv_fans_10);

		iv_one_star_1 = (ImageView) findViewById(R.id.iv_one_star_1);
		iv_one_star_2 = (ImageView) findViewById(R.id.iv_one_star_2);
		iv_one_star_3 = (ImageView) findViewById(R.id.iv_one_star_3);
		iv_one_star_4 = (ImageView) findViewById(R.id.iv_one_star_4);
		iv_one_star_5 = (ImageView) findViewById(R.id.iv_one_star_5);
		iv_one_star_6 = (ImageView) findViewById(R.id.iv_one_star_6);

		iv_two_star_1 = (ImageView) findViewById(R.id.iv_two_star_1);
		iv_two_star_2 = (ImageView) findViewById(R.id.iv_two_star_2);
		iv_two_star_3 = (ImageView) findViewById(R.id.iv_two_star_3);
		iv_two_star_4 = (ImageView) findViewById(R.id.iv_two_star_4);
		iv_two_star_5 = (ImageView) findViewById(R.id.iv_two_star_5);
		iv_two_star_6 = (ImageView) findViewById(R.id.iv_two_star_6);

		iv_three_star_1 = (ImageView) findViewById(R.id.iv_three_star_1);
		iv_three_star_2 = (ImageView) findViewById(R.id.iv_three_star_2);
		iv_three_star_3 = (ImageView) findViewById(R.id.iv_three_star_3);
		iv_three_star_4 = (ImageView) findViewById(R.id.iv_three_star_4);
		iv_three_star_5 = (ImageView) findViewById(R.id.iv_three_star_5);
		iv_three_star_6 = (ImageView) findViewById(R.id.iv_three_star_6);

		iv_four_star_1 = (ImageView) findViewById(R.id.iv_four_star_1);
		iv_four_star_2 = (ImageView) findViewById(R.id.iv_four_star_2);
		iv_four_star_3 = (ImageView) findViewById(R.id.iv_four_star_3);
		iv_four_star_4 = (ImageView) findViewById(R.id.iv_four_star_4);
		iv_four_star_5 = (ImageView) findViewById(R.id.iv_four_star_5);
		iv_four_star_6 = (ImageView) findViewById(R.id.iv_four_star_6);

		iv_five_star_1 = (ImageView) findViewById(R.id.iv_five_star_1);
		iv_five_star_2 = (ImageView) findViewById(R.id.iv_five_star_2);
		iv_five_star_3 = (ImageView) findViewById(R.id.iv_five_star_3);
		iv_five_star_4 = (ImageView) findViewById(R.id.iv_five_star_4);
		iv_five_star_5 = (ImageView) findViewById(R.id.iv_five_star_5);
		iv_five_star_6 = (ImageView) findViewById(R.id.iv_five_star_6);

		iv_six_star_1 = (ImageView) findViewById(R.id.iv_six_star_1);
		iv_six_star_2 = (ImageView) findViewById(R.id.iv_six_star_2);
		iv_six_star_3 = (ImageView) findViewById(R.id.iv_six_star_3);
		iv_six_star_4 = (ImageView) findViewById(R.id.iv_six_star_4);
		iv_six_star_5 = (ImageView) findViewById(R.id.iv_six_star_5);
		iv_six_star_6 = (ImageView) findViewById(R.id.iv_six_star_6);

		iv_seven_star_1 = (ImageView) findViewById(R.id.iv_seven_star_1);
		iv_seven_star_2 = (ImageView) findViewById(R.id.iv_seven_star_2);
		iv_seven_star_3 = (ImageView) findViewById(R.id.iv_seven_star_3);
		iv_seven_star_4 = (ImageView) findViewById(R.id.iv_seven_star_4);
		iv_seven_star_5 = (ImageView) findViewById(R.id.iv_seven_star_5);
		iv_seven_star_6 = (ImageView) findViewById(R.id.iv_seven_star_6);

		iv_eight_star_1 = (ImageView) findViewById(R.id.iv_eight_star_1);
		iv_eight_star_2 = (ImageView) findViewById(R.id.iv_eight_star_2);
		iv_eight_star_3 = (ImageView) findViewById(R.id.iv_eight_star_3);
		iv_eight_star_4 = (ImageView) findViewById(R.id.iv_eight_star_4);
		iv_eight_star_5 = (ImageView) findViewById(R.id.iv_eight_star_5);
		iv_eight_star_6 = (ImageView) findViewById(R.id.iv_eight_star_6);

		iv_nine_star_1 = (ImageView) findViewById(R.id.iv_nine_star_1);
		iv_nine_star_2 = (ImageView) findViewById(R.id.iv_nine_star_2);
		iv_nine_star_3 = (ImageView) findViewById(R.id.iv_nine_star_3);
		iv_nine_star_4 = (ImageView) findViewById(R.id.iv_nine_star_4);
		iv_nine_star_5 = (ImageView) findViewById(R.id.iv_nine_star_5);
		iv_nine_star_6 = (ImageView) findViewById(R.id.iv_nine_star_6);

		iv_ten_star_1 = (ImageView) findViewById(R.id.iv_ten_star_1);
		iv_ten_star_2 = (ImageView) findViewById(R.id.iv_ten_star_2);
		iv_ten_star_3 = (ImageView) findViewById(R.id.iv_ten_star_3);
		iv_ten_star_4 = (ImageView) findViewById(R.id.iv_ten_star_4);
		iv_ten_star_5 = (ImageView) findViewById(R.id.iv_ten_star_5);
		iv_ten_star_6 = (ImageView) findViewById(R.id.iv_ten_star_6);

		iv_v_1 = (ImageView) findViewById(R.id.iv_v_1);
		iv_v_2 = (ImageView) findViewById(R.id.iv_v_2);
		iv_v_3 = (ImageView) findViewById(R.id.iv_v_3);
		iv_v_4 = (ImageView) findViewById(R.id.iv_v_4);
		iv_v_5 = (ImageView) findViewById(R.id.iv_v_5);
		iv_v_6 = (ImageView) findViewById(R.id.iv_v_6);
		iv_v_7 = (ImageView) findViewById(R.id.iv_v_7);
		iv_v_8 = (ImageView) findViewById(R.id.iv_v_8);
		iv_v_9 = (ImageView) findViewById(R.id.iv_v_9);
		iv_v_10 = (ImageView) findViewById(R.id.iv_v_10);

		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_fans_1 = (RelativeLayout) findViewById(R.id.rl_fans_1);
		rl_fans_2 = (RelativeLayout) findViewById(R.id.rl_fans_2);
		rl_fans_3 = (RelativeLayout) findViewById(R.id.rl_fans_3);
		rl_fans_4 = (RelativeLayout) findViewById(R.id.rl_fans_4);
		rl_fans_5 = (RelativeLayout) findViewById(R.id.rl_fans_5);
		rl_fans_6 = (RelativeLayout) findViewById(R.id.rl_fans_6);
		rl_fans_7 = (RelativeLayout) findViewById(R.id.rl_fans_7);
		rl_fans_8 = (RelativeLayout) findViewById(R.id.rl_fans_8);
		rl_fans_9 = (RelativeLayout) findViewById(R.id.rl_fans_9);
		rl_fans_10 = (RelativeLayout) findViewById(R.id.rl_fans_10);

	}

	public void viewLoadingInBackground() {
		// Only fills the bean and the relationship flags and touches no view; viewDidAppear does
		// all of the view work afterwards.
		getMineData();
	}

	public void viewDidAppear() {
		// Renders the parsed profile in this order: owner-dependent action bar, text fields, auth,
		// gender and badge icons, photos, listeners, fans, avatar and level stars. It reads the
		// bean's fields directly, so getMineData must have filled them first.
		Resources resources = getBaseContext().getResources();
		// ~~~如果是登录用户本人，不显示下方的操作按钮条
		if (using == userid) {
			iv_user_value.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.GONE);
		} else {
			iv_user_value.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.VISIBLE);
			if (followed) {
				iv_add_attention.setImageDrawable(resources
						.getDrawable(R.drawable.btn_cancel_attention_normal));
			} else {
				iv_add_attention.setImageDrawable(resources
						.getDrawable(R.drawable.btn_detail_attention_normal));
			}
		}

		tv_title.setText(minePageBean.getNickname());
		tv_city.setText(minePageBean.getDiQu());

		tv_user_name.setText(minePageBean.getNickname());
		// A null or empty signature puts the same fixed placeholder text into both signature
		// views.
		if (minePageBean.getSignature() != null
				&& minePageBean.getSignature().length() > 0) {
			tv_signature.setText(minePageBean.getSignature());
			tv_user_signature.setText(minePageBean.getSignature());
		} else {
			tv_user_signature.setText("TA很酷，什么都不想说...");
			tv_signature.setText("TA很酷，什么都不想说...");
		}
		// Each check value is compared with "0" to choose the unverified icon; any other value,
		// including an empty string, shows the verified icon. The same rule holds for the trade
		// and school checks below.
		if (minePageBean.getCompany_check().equals("0")) {
			iv_job_auth.setImageDrawable(resources
					.getDrawable(R.drawable.img_not_auth));
		} else {
			iv_job_auth.setImageDrawable(resources
					.getDrawable(R.drawable.img_auth));
		}
		if (minePageBean.getHangye_check().equals("0")) {
			iv_trade_auth.setImageDrawable(resources
					.getDrawable(R.drawable.img_not_auth));
		} else {
			iv_trade_auth.setImageDrawable(resources
					.getDrawable(R.drawable.img_auth));
		}
		if (minePageBean.getSchool_check().equals("0")) {
			iv_school_auth.setImageDrawable(resources
					.getDrawable(R.drawable.img_not_auth));
		} else {
			iv_school_auth.setImageDrawable(resources
					.getDrawable(R.drawable.img_auth));
		}

		// Only the exact strings "Male" and "Female" change the gender icon; any other value
		// leaves the layout's default drawable.
		if (minePageBean.getGender().equals("Male")) {
			iv_sex.setImageDrawable(resources.getDrawable(R.drawable.img_sex_man));
		} else if (minePageBean.getGender().equals("Female")) {
			iv_sex.setImageDrawable(resources.getDrawable(R.drawable.img_sex_woman));
		}

		// touxiang_check "0" hides the badge over the avatar and any other value shows it.
		// setFansView uses the same rule for each fan.
		if (minePageBean.getTouxiang_check().equals("0")) {
			iv_v.setVisibility(View.GONE);
		} else {
			iv_v.setVisibility(View.VISIBLE);
		}

		tv_user_location.setText(minePageBean.getDiQu());
		tv_user_value.setText(minePageBean.getShenJia());

		// fenSiCount is already a String, so the concatenation just passes it through as text.
		tv_fans_count.setText(minePageBean.getFenSiCount() + "");
		// ~~~设置各个标签其他字符
		tv_company.setText(minePageBean.getCompany());
		tv_job.setText(minePageBean.getZhiYe());
		tv_trade.setText(minePageBean.getHangYe());
		tv_school.setText(minePageBean.getXueXiao());
		tv_attention.setText(minePageBean.getGuanZhuHangYe());
		tv_hobby.setText(minePageBean.getHobby());

		tv_height.setText(minePageBean.getShengao());
		tv_weight.setText(minePageBean.getTizhong());
		tv_blood.setText(minePageBean.getXueXing());
		tv_skill.setText(minePageBean.getShanChang());
		tv_resume.setText(minePageBean.getJianLi());

		// ~~~下载图片
		if (minePageBean.getPhotos() != null
				&& minePageBean.getPhotos().size() > 0) {
			// usingImageSwitcher stays true only if the loader reports a cache path for each
			// photo. A single photo without one, for example 2 of 3 cached, sends the whole list
			// to the Gallery instead.
			boolean usingImageSwitcher = true;
			for (int i = 0; i < minePageBean.getPhotos().size(); i++) {
				if (imageLoader.getImageCachePath(minePageBean.getPhotos()
						.get(i).getPhotoImage()) == null) {
					usingImageSwitcher = false;
				}
			}
			if (usingImageSwitcher) {
				imgswitcher.setVisibility(View.VISIBLE);
				gallery.setVisibility(View.GONE);
				// The factory builds the switcher's views, each starting with the drawable for the
				// current photoIndex, which is 0 on first display.
				imgswitcher.setFactory(new ViewSwitcher.ViewFactory() {
					@Override
					public View makeView() {
						ImageView iView = new ImageView(getBaseContext());
						iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						iView.setLayoutParams(new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
						iView.setImageDrawable(getPhotoContentView(photoIndex)
								.getDrawable());
						return iView;
					}
				});
			} else {
				imgswitcher.setVisibility(View.GONE);
				gallery.setVisibility(View.VISIBLE);
				// The Gallery path hands the full photo list and the shared loader to
				// GalleryAdapter.
				oneImageAdapter = new GalleryAdapter(this,minePageBean.getPhotos(), imageLoader);
				gallery.setAdapter(oneImageAdapter);
				// With callback-during-fling off, the Gallery reports a selection only after a
				// fling settles, not for each item it passes.
				gallery.setCallbackDuringFling(false);
			}
		} else {
			// With no photos, neither view's visibility is changed; both get the placeholder
			// drawable as their background.
			gallery.setBackgroundDrawable(resources.getDrawable(R.drawable.img_meeti_photo));
			imgswitcher.setBackgroundDrawable(resources.getDrawable(R.drawable.img_meeti_photo));
		}
		imgswitcher.setOnTouchListener(mOnTouchListener);

		iv_back.setOnClickListener(onclick);
		iv_job_auth.setOnClickListener(onclick);
		iv_trade_auth.setOnClickListener(onclick);
		iv_school_auth.setOnClickListener(onclick);
		iv_sina.setOnClickListener(onclick);
		iv_sohu.setOnClickListener(onclick);
		iv_wechat.setOnClickListener(onclick);
		iv_yixin.setOnClickListener(onclick);
		iv_tencent.setOnClickListener(onclick);
		iv_renren.setOnClickListener(onclick);
		iv_album.setOnClickListener(onclick);
		iv_chat.setOnClickListener(onclick);
		iv_add_attention.setOnClickListener(onclick);
		iv_more.setOnClickListener(onclick);

		// The unchecked cast relies on getFansList returning an ArrayList. Both branches of the
		// fensi step in getMineData set one when parsing reaches that step.
		fansList = (ArrayList<MinePageBean>) minePageBean.getFansList();
		setFansView(fansList);

		loadImages();
		setLevelStar();
	}

	public void setFansStar(int level, ImageView star1, ImageView star2,
			ImageView star3, ImageView star4, ImageView star5, ImageView star6) {
		if (level == 1) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.GONE);
			star3.setVisibility(View.GONE);
			star4.setVisibility(View.GONE);
			star5.setVisibility(View.GONE);
			star6.setVisibility(View.GONE);
		} else if (level == 2) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.GONE);
			star4.setVisibility(View.GONE);
			star5.setVisibility(View.GONE);
			star6.setVisibility(View.GONE);
		} else if (level == 3) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.GONE);
			star5.setVisibility(View.GONE);
			star6.setVisibility(View.GONE);
		} else if (level == 4) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
			star5.setVisibility(View.GONE);
			star6.setVisibility(View.GONE);
		} else if (level == 5) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
			star5.setVisibility(View.VISIBLE);
			star6.setVisibility(View.GONE);
		} else if (level == 6) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
			star5.setVisibility(View.VISIBLE);
			star6.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Works in two passes. fensi_count decides how many of the ten slot layouts become visible,
	 * then the fan list fills ids, stars, avatars, badges and click listeners slot by slot. The
	 * passes are independent: a count of 10 with 4 entries shows ten slots with only four filled
	 * and clickable.
	 */
	public void setFansView(ArrayList<MinePageBean> list) {// ~~~设置粉丝界面
		// fensi_count is parsed as an int here; a non-numeric string throws NumberFormatException
		// at this point, outside getMineData's JSON catch.
		int fans_count = Integer.parseInt(minePageBean.getFenSiCount());
		// A count of 0 changes no slot visibility and skips the fill pass entirely, even if the
		// list has entries.
		if (fans_count != 0) {
			if (fans_count == 1) {
				rl_fans_1.setVisibility(View.VISIBLE);
			} else if (fans_count == 2) {
				rl_fans_1.setVisibility(View.VISIBLE);
				rl_fans_2.setVisibility(View.VISIBLE);
			} else if (fans_count == 3) {
				rl_fans_1.setVisibility(View.VISIBLE);
				rl_fans_2.setVisibility(View.VISIBLE);
				rl_fans_3.setVisibility(View.VISIBLE);
			} else if (fans_count == 4) {
				rl_fans_1.setVisibility(View.VISIBLE);
				rl_fans_2.setVisibility(View.VISIBLE);
				rl_fans_3.setVisibility(View.VISIBLE);
				rl_fans_4.setVisibility(View.VISIBLE);
			} else if (fans_count == 5) {
				rl_fans_1.setVisibility(View.VISIBLE);
				rl_fans_2.setVisibility(View.VISIBLE);
				rl_fans_3.setVisibility(View.VISIBLE);
				rl_fans_4.setVisibility(View.VISIBLE);
				rl_fans_5.setVisibility(View.VISIBLE);
			} else if (fans_count == 6) {
				rl_fans_1.setVisibility(View.VISIBLE);
				rl_fans_2.setVisibility(View.VISIBLE);
				rl_fans_3.setVisibility(View.VISIBLE);
				rl_fans_4.setVisibility(View.VISIBLE);
				rl_fans_5.setVisibility(View.VISIBLE);
				rl_fans_6.setVisibility(View.VISIBLE);
			} else if (fans_count == 7) {
				rl_fans_1.setVisibility(View.VISIBLE);
				rl_fans_2.setVisibility(View.VISIBLE);
				rl_fans_3.setVisibility(View.VISIBLE);
				rl_fans_4.setVisibility(View.VISIBLE);
				rl_fans_5.setVisibility(View.VISIBLE);
				rl_fans_6.setVisibility(View.VISIBLE);
				rl_fans_7.setVisibility(View.VISIBLE);
			} else if (fans_count == 8) {
				rl_fans_1.setVisibility(View.VISIBLE);
				rl_fans_2.setVisibility(View.VISIBLE);
				rl_fans_3.setVisibility(View.VISIBLE);
				rl_fans_4.setVisibility(View.VISIBLE);
				rl_fans_5.setVisibility(View.VISIBLE);
				rl_fans_6.setVisibility(View.VISIBLE);
				rl_fans_7.setVisibility(View.VISIBLE);
				rl_fans_8.setVisibility(View.VISIBLE);
			} else if (fans_count == 9) {
				rl_fans_1.setVisibility(View.VISIBLE);
				rl_fans_2.setVisibility(View.VISIBLE);
				rl_fans_3.setVisibility(View.VISIBLE);
				rl_fans_4.setVisibility(View.VISIBLE);
				rl_fans_5.setVisibility(View.VISIBLE);
				rl_fans_6.setVisibility(View.VISIBLE);
				rl_fans_7.setVisibility(View.VISIBLE);
				rl_fans_8.setVisibility(View.VISIBLE);
				rl_fans_9.setVisibility(View.VISIBLE);
			} else {
				rl_fans_1.setVisibility(View.VISIBLE);
				rl_fans_2.setVisibility(View.VISIBLE);
				rl_fans_3.setVisibility(View.VISIBLE);
				rl_fans_4.setVisibility(View.VISIBLE);
				rl_fans_5.setVisibility(View.VISIBLE);
				rl_fans_6.setVisibility(View.VISIBLE);
				rl_fans_7.setVisibility(View.VISIBLE);
				rl_fans_8.setVisibility(View.VISIBLE);
				rl_fans_9.setVisibility(View.VISIBLE);
				rl_fans_10.setVisibility(View.VISIBLE);
			}

			if (list != null && list.size() > 0) {
				// The first iteration replaces this initial bean; mBean only holds the current
				// entry.
				MinePageBean mBean = new MinePageBean();
				for (int i = 0; i < list.size(); i++) {
					mBean = list.get(i);
					int fansLevel = mBean.getLevel();
					// List position i maps to slot i+1, and entries from index 10 on match no
					// branch and are skipped.
					if (i == 0) {
						fans_id_1 = mBean.getUserId();
						setFansStar(fansLevel, iv_one_star_1, iv_one_star_2,
								iv_one_star_3, iv_one_star_4, iv_one_star_5,
								iv_one_star_6);
						// Fan avatars load without a progress view, hence the null second
						// argument.
						imageLoader.setImagSrc(iv_fans_1, null, mBean
								.getTouXiang(), 0);

						// ~vip标志控制
						if (mBean.getTouxiang_check().equals("0")) {
							iv_v_1.setVisibility(View.GONE);
						} else {
							iv_v_1.setVisibility(View.VISIBLE);
						}
						iv_fans_1.setOnClickListener(onclick);
					} else if (i == 1) {
						fans_id_2 = mBean.getUserId();
						setFansStar(fansLevel, iv_two_star_1, iv_two_star_2,
								iv_two_star_3, iv_two_star_4, iv_two_star_5,
								iv_two_star_6);
						imageLoader.setImagSrc(iv_fans_2, null, mBean
								.getTouXiang(), 0);

						// ~vip标志控制
						if (mBean.getTouxiang_check().equals("0")) {
							iv_v_2.setVisibility(View.GONE);
						} else {
							iv_v_2.setVisibility(View.VISIBLE);
						}
						iv_fans_2.setOnClickListener(onclick);
					} else if (i == 2) {
						fans_id_3 = mBean.getUserId();
						setFansStar(fansLevel, iv_three_star_1,
								iv_three_star_2, iv_three_star_3,
								iv_three_star_4, iv_three_star_5,
								iv_three_star_6);
						imageLoader.setImagSrc(iv_fans_3, null, mBean
								.getTouXiang(), 0);

						// ~vip标志控制
						if (mBean.getTouxiang_check().equals("0")) {
							iv_v_3.setVisibility(View.GONE);
						} else {
							iv_v_3.setVisibility(View.VISIBLE);
						}
						iv_fans_3.setOnClickListener(onclick);
					} else if (i == 3) {
						fans_id_4 = mBean.getUserId();
						setFansStar(fansLevel, iv_four_star_1, iv_four_star_2,
								iv_four_star_3, iv_four_star_4, iv_four_star_5,
								iv_four_star_6);
						imageLoader.setImagSrc(iv_fans_4, null, mBean
								.getTouXiang(), 0);

						// ~vip标志控制
						if (mBean.getTouxiang_check().equals("0")) {
							iv_v_4.setVisibility(View.GONE);
						} else {
							iv_v_4.setVisibility(View.VISIBLE);
						}
						iv_fans_4.setOnClickListener(onclick);
					} else if (i == 4) {
						fans_id_5 = mBean.getUserId();
						setFansStar(fansLevel, iv_five_star_1, iv_five_star_2,
								iv_five_star_3, iv_five_star_4, iv_five_star_5,
								iv_five_star_6);
						imageLoader.setImagSrc(iv_fans_5, null, mBean
								.getTouXiang(), 0);

						// ~vip标志控制
						if (mBean.getTouxiang_check().equals("0")) {
							iv_v_5.setVisibility(View.GONE);
						} else {
							iv_v_5.setVisibility(View.VISIBLE);
						}
						iv_fans_5.setOnClickListener(onclick);
					} else if (i == 5) {
						fans_id_6 = mBean.getUserId();
						setFansStar(fansLevel, iv_six_star_1, iv_six_star_2,
								iv_six_star_3, iv_six_star_4, iv_six_star_5,
								iv_six_star_6);
						imageLoader.setImagSrc(iv_fans_6, null, mBean
								.getTouXiang(), 0);

						// ~vip标志控制
						if (mBean.getTouxiang_check().equals("0")) {
							iv_v_6.setVisibility(View.GONE);
						} else {
							iv_v_6.setVisibility(View.VISIBLE);
						}
						iv_fans_6.setOnClickListener(onclick);
					} else if (i == 6) {
						fans_id_7 = mBean.getUserId();
						setFansStar(fansLevel, iv_seven_star_1,
								iv_seven_star_2, iv_seven_star_3,
								iv_seven_star_4, iv_seven_star_5,
								iv_seven_star_6);
						imageLoader.setImagSrc(iv_fans_7, null, mBean
								.getTouXiang(), 0);

						// ~vip标志控制
						if (mBean.getTouxiang_check().equals("0")) {
							iv_v_7.setVisibility(View.GONE);
						} else {
							iv_v_7.setVisibility(View.VISIBLE);
						}
						iv_fans_7.setOnClickListener(onclick);
					} else if (i == 7) {
						fans_id_8 = mBean.getUserId();
						setFansStar(fansLevel, iv_eight_star_1,
								iv_eight_star_2, iv_eight_star_3,
								iv_eight_star_4, iv_eight_star_5,
								iv_eight_star_6);
						imageLoader.setImagSrc(iv_fans_8, null, mBean
								.getTouXiang(), 0);

						// ~vip标志控制
						if (mBean.getTouxiang_check().equals("0")) {
							iv_v_8.setVisibility(View.GONE);
						} else {
							iv_v_8.setVisibility(View.VISIBLE);
						}
						iv_fans_8.setOnClickListener(onclick);
					} else if (i == 8) {
						fans_id_9 = mBean.getUserId();
						setFansStar(fansLevel, iv_nine_star_1, iv_nine_star_2,
								iv_nine_star_3, iv_nine_star_4, iv_nine_star_5,
								iv_nine_star_6);
						imageLoader.setImagSrc(iv_fans_9, null, mBean
								.getTouXiang(), 0);

						// ~vip标志控制
						if (mBean.getTouxiang_check().equals("0")) {
							iv_v_9.setVisibility(View.GONE);
						} else {
							iv_v_9.setVisibility(View.VISIBLE);
						}
						iv_fans_9.setOnClickListener(onclick);
					} else if (i == 9) {
						fans_id_10 = mBean.getUserId();
						setFansStar(fansLevel, iv_ten_star_1, iv_ten_star_2,
								iv_ten_star_3, iv_ten_star_4, iv_ten_star_5,
								iv_ten_star_6);
						imageLoader.setImagSrc(iv_fans_10, null, mBean
								.getTouXiang(), 0);

						// ~vip标志控制
						if (mBean.getTouxiang_check().equals("0")) {
							iv_v_10.setVisibility(View.GONE);
						} else {
							iv_v_10.setVisibility(View.VISIBLE);
						}
						iv_fans_10.setOnClickListener(onclick);
					}
				}
			}
		}
	}

	/**
	 * Uses the same mapping as setFansStar but for the owner's six stars, after storing the level
	 * in the field. Level 2 shows iv_star_1 and iv_star_2 only; a level outside 1..6 leaves the
	 * stars unchanged.
	 */
	public void setLevelStar() {
		level = minePageBean.getLevel();
		if (level == 1) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.GONE);
			iv_star_3.setVisibility(View.GONE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		} else if (level == 2) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.GONE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		} else if (level == 3) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		} else if (level == 4) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		} else if (level == 5) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.VISIBLE);
			iv_star_6.setVisibility(View.GONE);
		} else if (level == 6) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.VISIBLE);
			iv_star_6.setVisibility(View.VISIBLE);
		}
	}

	private void loadImages() {

		// Loads the owner's avatar, passing pb_touxiang as the progress view for this load.
		imageLoader.setImagSrc(iv_touxiang, pb_touxiang, minePageBean
				.getTouXiang(), 0);
	}

	/**
	 * These task hooks are overridden with empty bodies; the page does its work in viewWillAppear,
	 * viewLoadingInBackground and viewDidAppear.
	 */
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
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loader is released after super.onDestroy; System.gc only requests a collection.
		imageLoader.destroy();
		System.gc();
	}

	/**
	 * Fills minePageBean from user/homepage.php and sets the followed, lahei and beilahei flags,
	 * waiting for the HTTP reply. Fields are set in the order of the code, so a JSONException on
	 * any missing key stops the parse there. Earlier fields stay set and later ones keep their
	 * previous values.
	 */
	private void getMineData() {
		// The bean is created once and reused, so a repeated call overwrites its fields in place.
		if (minePageBean == null) {
			minePageBean = new MinePageBean();
		}

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("using", using + "");
		paramMap.put("uid", userid + "");
		// type is sent as the fixed value 2 together with the using and uid ids.
		paramMap.put("type", 2 + "");

		String result = HttpUtils.doPost("user/homepage.php",
				paramMap);
		Log.i("bangnifa", result);
		// A null or empty reply skips the parse and leaves the bean as it was, so a freshly
		// created bean stays unfilled.
		if (result != null && result.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// The msg value is read only to require the key; if it is missing, the
				// JSONException skips the whole parse.
				jsonObj.getString("msg");
				// The data value is taken as text and parsed into its own object, which holds the
				// profile fields.
				String data = jsonObj.getString("data");
				JSONObject dataObj = new JSONObject(data);

				minePageBean.setUserId(dataObj.getInt("user_id"));
				minePageBean.setCode(dataObj.getString("code"));

				Log.i("bangnifa", "jsonObj.getInt(user_id) : "
						+ dataObj.getInt("user_id") + "。。。。。。");
				Log.i("bangnifa", "(dataObj.getString(user_name) : "
						+ dataObj.getString("user_name") + "。。。。。。");
				minePageBean.setNickname(dataObj.getString("user_name"));
				minePageBean.setDiQu(dataObj.getString("diqu"));
				minePageBean.setShenJia(dataObj.getString("shenjia"));
				minePageBean.setLevel(dataObj.getInt("level"));

				minePageBean.setTouXiang(dataObj.getString("touxiang"));
				minePageBean.setGender(dataObj.getString("gender"));

				minePageBean.setSignature(dataObj.getString("signature"));
				minePageBean.setFenSiCount(dataObj.getString("fensi_count"));

				minePageBean.setZhiYe(dataObj.getString("zhiye"));
				minePageBean.setHangYe(dataObj.getString("hangye"));
				minePageBean.setXueXiao(dataObj.getString("school"));
				minePageBean.setGuanZhuHangYe(dataObj
						.getString("guanzhuhangye"));
				minePageBean.setHobby(dataObj.getString("aihao"));

				minePageBean.setShengao(dataObj.getString("shengao"));
				minePageBean.setTizhong(dataObj.getString("tizhong"));
				minePageBean.setXueXing(dataObj.getString("xuexing"));
				minePageBean.setShanChang(dataObj.getString("shanchang"));
				minePageBean.setJianLi(dataObj.getString("jianli"));

				minePageBean.setTouxiang_check(dataObj
						.getString("touxiang_check"));
				minePageBean.setCompany(dataObj.getString("company"));
				minePageBean.setCompany_check(dataObj
						.getString("company_check"));
				minePageBean.setSchool_check(dataObj
						.getString("school_check"));
				minePageBean.setXingming_check(dataObj
						.getString("xingming_check"));

				minePageBean.setHangye_check(dataObj.getString("hangye_check"));

				// ~如果using和uid不同，则需要进行获取以下数据：
				if (using != userid) {
					if (dataObj.getString("lahei").equals("0")) {
						lahei = false;
					} else {
						lahei = true;
					}
					if (dataObj.getString("guanzhu").equals("0")) {
						followed = false;
					} else {
						followed = true;
					}
					// ~这个字段可能不用
					if (dataObj.getString("beilahei").equals("0")) {
						beilahei = false;
					} else {
						beilahei = true;
					}

				}

				// ~如果有相册
				if (dataObj.getString("photos") != null
						&& dataObj.getString("photos").trim().length() > 0) {
					ArrayList<PhotoInfoBean> photoList = new ArrayList<PhotoInfoBean>();
					JSONArray jsonEventsPhotos = dataObj.getJSONArray("photos");
					for (int j = 0; j < jsonEventsPhotos.length(); j++) {
						JSONObject photoEvent = (JSONObject) jsonEventsPhotos
								.getJSONObject(j);
						PhotoInfoBean photoInfoBean = new PhotoInfoBean();
						photoInfoBean.setPhotoId(photoEvent
								.getString("PhotoId"));
						photoInfoBean.setPhotoImage(photoEvent
								.getString("PhotoImage"));
						photoInfoBean.setPhotoThumbnail(photoEvent
								.getString("Thumbnail"));
						photoList.add(photoInfoBean);
					}
					minePageBean.setPhotos(photoList);
				} else {
					minePageBean.setPhotos(new ArrayList<PhotoInfoBean>());
				}

				// Fans are parsed the same way. Each entry needs user_id, touxiang, dengji (stored
				// as the fan's level that setFansStar reads) and touxiang_check.
				if (dataObj.getString("fensi") != null
						&& dataObj.getString("fensi").trim().length() > 0) {
					ArrayList<MinePageBean> flist = new ArrayList<MinePageBean>();
					JSONArray jsonEventsFans = dataObj.getJSONArray("fensi");

					for (int k = 0; k < jsonEventsFans.length(); k++) {
						JSONObject fansEvent = (JSONObject) jsonEventsFans
								.getJSONObject(k);
						MinePageBean mPageBean = new MinePageBean();
						mPageBean.setUserId(fansEvent.getInt("user_id"));
						mPageBean.setTouXiang(fansEvent.getString("touxiang"));
						mPageBean.setLevel(fansEvent.getInt("dengji"));
						mPageBean.setTouxiang_check(fansEvent
								.getString("touxiang_check"));
						flist.add(mPageBean);
					}
					minePageBean.setFansList(flist);
				} else {
					minePageBean.setFansList(new ArrayList<MinePageBean>());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// For user id 1000 only, the bean's last-login time is set to the current local time in
		// yyyy-MM-dd HH:mm:ss form. This step runs even when the reply was empty or the parse
		// failed.
		if (minePageBean.getUserId() == 1000) {
			Date senddate = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			minePageBean.setLastLoginTime(df.format(senddate));
		}
	}

	/**
	 * Builds a standalone ImageView for the photo at index and starts loading it through the
	 * loader, with a hidden 20 by 20 progress bar. The RelativeLayout only parents both views and
	 * is not returned. index must lie within the photo list, which onFling's bounds and the
	 * initial photoIndex of 0 keep whenever photos exist.
	 */
	private ImageView getPhotoContentView(int index) {
		RelativeLayout rLayout = new RelativeLayout(
				UserDetailPageActivity.this.getBaseContext());
		ImageView iv_gift = new ImageView(getBaseContext());
		iv_gift.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv_gift.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ProgressBar bar = new ProgressBar(getBaseContext());
		RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(
				20, 20);
		barLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(barLayoutParams);
		bar.setVisibility(View.GONE);
		rLayout.addView(iv_gift);
		rLayout.addView(bar);
		// A null or empty image path starts no load, so the caller gets the view's empty drawable.
		if (minePageBean.getPhotos().get(index).getPhotoImage() != null
				&& minePageBean.getPhotos().get(index).getPhotoImage().length() > 0) {
			imageLoader.setImagSrc(iv_gift, bar, minePageBean.getPhotos()
							.get(index).getPhotoImage(), 0);
		}
		return iv_gift;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch reaches the gesture detector before normal dispatch, so a fling is seen even
		// though the switcher's listener consumes the events. The detector's return value is
		// ignored and dispatch continues either way.
		photoGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Builds the more dialog. Without a follow, the list has three items; with one, a remark item
	 * sits at index 2 before the cancel entry. When lahei is set, the first entry offers to undo
	 * it.
	 */
	private void handleMore() {
		String mlist[] = { "拉黑", "举报", "取消" };
		String mlistRemark[] = { "拉黑", "举报", "备注名", "取消" };
		if (lahei) {
			// Both arrays are changed before the swap below, so the first label is right whichever
			// array is shown.
			mlist[0] = "取消拉黑";
			mlistRemark[0] = "取消拉黑";
		}
		AlertDialog.Builder more = new AlertDialog.Builder(this);
		more.setTitle("更多操作");
		// Not following swaps in the three-item array, so index 2 is then the cancel entry.
		if (!followed)
			mlistRemark = mlist;
		more.setItems(mlistRemark,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 routes by lahei and item 1 reports. Item 2 opens the remark
						// editor only when followed, so in the three-item list it just closes the
						// dialog; index 3, cancel in the four-item list, matches no case.
						switch (which) {
						case 0:
							if (lahei) {
								removeFromBlacklist();
							} else {
								addToBlacklist();
							}
							break;
						case 1:
							reportSomeOne();
							break;
						case 2:
							if (followed) {
								chgBeiZhuMing();
							}
							break;
						}
					}
				}).setCancelable(true);
		more.create().show();
	}

	// 本地备注名
	private void chgBeiZhuMing() {
		// Opens the shared edit screen for a local remark with an empty starting value and hint;
		// request code 6 ties the reply to onActivityResult.
		Intent intent = new Intent();
		intent.putExtra("userid", userid);
		intent.putExtra("value", "");
		intent.putExtra("title", "备注名");
		intent.putExtra("hint", "");
		intent.putExtra("fieldname", "beizhuming");
		intent.putExtra("style", 0);

		intent.setClass(this, MyCommonEditStyle1Activity.class);
		startActivityForResult(intent, 6);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	// 举报
	private void reportSomeOne() {
		// Posts the two ids to user/jubao.php. The reply is not read, so the thank-you toast
		// appears once the call returns, whatever the server answered.
		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("using", MeetiUtil
						.getLoginUserid(getBaseContext())
						+ "");
				paramMap.put("uid", userid + "");
			}

			@Override
			protected Void doInBackground(Void... params) {
				HttpUtils.doPost("user/jubao.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Toast.makeText(getBaseContext(), "您的举报信息已发送成功，谢谢！",
						Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}

	// 拉黑
	private void addToBlacklist() {
		// Posts to user/lahei.php and prints the reply's msg. The toast and lahei = true follow
		// even when the reply cannot be parsed, so the local flag changes after any completed
		// call.
		new MyAsyncTask(this, "", "数据处理中...") {
			String laheiStr = "";
			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("using", MeetiUtil
						.getLoginUserid(getBaseContext())
						+ "");
				paramMap.put("uid", userid + "");
			}

			@Override
			protected Void doInBackground(Void... params) {
				laheiStr = HttpUtils.doPost("user/lahei.php",
						paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					JSONObject jsonObj = new JSONObject(laheiStr);
					System.out.println(jsonObj.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(getBaseContext(),
						"您拉黑了" + minePageBean.getNickname(),
						Toast.LENGTH_SHORT).show();
				lahei = true;
			}
		}.execute();
	}

	// 取消拉黑
	private void removeFromBlacklist() {
		// Posts to user/lahei_cancel.php and only prints the reply before showing the toast and
		// clearing lahei, so the next dialog offers the first action again.
		new MyAsyncTask(this, "", "数据处理中...") {
			String cancelLahei = "";
			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("using", MeetiUtil
						.getLoginUserid(getBaseContext())
						+ "");
				paramMap.put("uid", userid + "");
			}

			@Override
			protected Void doInBackground(Void... params) {
				cancelLahei = HttpUtils.doPost(
						"user/lahei_cancel.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				System.out.println(cancelLahei + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				Toast.makeText(getBaseContext(),
						"您取消了拉黑" + minePageBean.getNickname(),
						Toast.LENGTH_SHORT).show();
				lahei = false;
			}
		}.execute();
	}

	// 处理关注
	private void handleFollow() {
		// Picks the request from followed; only the tasks' onPostExecute methods change the flag
		// afterwards.
		if (followed) {
			cancelFollow();
		} else {
			addFollow();
		}
	}

	// 取消关注
	private void cancelFollow() {
		// Posts to user/guanzhu_cancel.php and, without reading the reply, resets the follow icon
		// and the more icon to their normal drawables and sets followed to false.
		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("using", MeetiUtil
						.getLoginUserid(getBaseContext())
						+ "");
				paramMap.put("uid", userid + "");
			}

			@Override
			protected Void doInBackground(Void... params) {
				HttpUtils.doPost(
						"user/guanzhu_cancel.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Toast.makeText(getBaseContext(),
						"您取消了关注" + minePageBean.getNickname() + "!",
						Toast.LENGTH_SHORT).show();
				Resources resources = getBaseContext().getResources();
				iv_add_attention.setImageDrawable(resources.getDrawable(R.drawable.btn_detail_attention_normal));
				iv_more.setImageDrawable(resources.getDrawable(R.drawable.btn_more_normal));
				followed = false;
			}
		}.execute();
	}

	// 添加关注
	private void addFollow() {
		// Puts the params before calling super, unlike the sibling tasks. The map is read only
		// later in doInBackground, so the order does not matter. followed becomes true only on a
		// reply with status "1"; any other reply shows its msg, and an unreadable one changes nothing.
		new MyAsyncTask(this, "", "数据处理中...") {
			// Written in doInBackground and parsed in onPostExecute; it stays empty only if no
			// call has stored a reply.
			String addStr = "";
			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				paramMap.put("using", MeetiUtil
						.getLoginUserid(getBaseContext())
						+ "");
				paramMap.put("uid", userid + "");
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				addStr = HttpUtils.doPost("user/guanzhu.php",
						paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					JSONObject jsonObj = new JSONObject(addStr);
					System.out.println(jsonObj.getString("msg"));
					if (!jsonObj.getString("status").equals("1")) {
						Toast.makeText(getBaseContext(), jsonObj.getString("msg"),
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				Resources resources = getBaseContext().getResources();
				Toast.makeText(getBaseContext(),
						"您关注了" + minePageBean.getNickname() + "!",
						Toast.LENGTH_SHORT).show();
				// After a successful follow, the button shows the pressed cancel drawable, while
				// viewDidAppear and the more click use the normal one.
				iv_add_attention.setImageDrawable(resources
						.getDrawable(R.drawable.btn_cancel_attention_pressed));
				iv_more.setImageDrawable(resources.getDrawable(R.drawable.btn_more_normal));
				followed = true;
			}
		}.execute();
	}

	/**
	 * Request code 6 matches chgBeiZhuMing. The title and name views show the user's own name with
	 * the latest remark in brackets ("nick(b)", or "nick" for an empty remark) at once; the bean
	 * keeps the own name for the toasts and the chat.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6) {
			if (resultCode == RESULT_OK) {
				// With RESULT_OK, the edit screen must return extras holding a non-null retValue,
				// since its length is read directly.
				String newBeiZhuMingString = data.getExtras().getString(
						"retValue");
				String shownName = minePageBean.getNickname();
				if (newBeiZhuMingString.length() > 0)
					shownName += "(" + newBeiZhuMingString + ")";
				tv_title.setText(shownName);
				tv_user_name.setText(shownName);
			}
		}
	}

	/**
	 * Back finishes the page with the slide-right transition and returns
	 * false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back get the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		finish();
		overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
		return false;
	}

}
