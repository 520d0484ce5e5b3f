/*
 * Shows the user's MeiDou balance in a screen of three swipeable tabs: a daily reward for logging
 * in on three days in a row, inviting friends, and buying MeiDou packages through the alipay
 * helper classes. A ViewPager of three inflated layouts responds to title taps and swipes, and a
 * cursor image slides under the selected title. currIndex records the tab shown and starts from
 * the "index" intent extra. The balance in mMeiDouCount comes from a blocking HTTP post in
 * getMeiDou, and the claim and payment flows read it again. Purchases build a quoted key="value"
 * order string, sign it with RSA and pass it to MobileSecurePayer; the result comes back in
 * mHandler2, while a thread refreshes the unread-message badge every five seconds during resume.
 */
package com.pellebex.meeti.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.alipay.BaseHelper;
import com.pellebex.meeti.alipay.MobileSecurePayHelper;
import com.pellebex.meeti.alipay.MobileSecurePayer;
import com.pellebex.meeti.alipay.ResultChecker;
import com.pellebex.meeti.alipay.Rsa;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.JsonUtil;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class GetMeiDouActivity extends BaseActivity {

	/**
	 * Slid horizontally by TranslateAnimation so it sits under the selected tab title; its start
	 * position is set through an image matrix in InitImageView.
	 */
	private ImageView cursor;// 动画图片
	private TextView continue_login_title, invite_friend_title,
			buy_meidou_title;
	private Button btnback;
	private TextView tv_remind_meidou;
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表

	/**
	 * Left margin that centres the cursor inside one third of the screen width; it is also the
	 * start point of animations that leave tab 0.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Holds the tab shown before a page change until onPageSelected has used it to pick the
	 * animation's start point, and only then takes the new index.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int cursorWidth;// 动画图片宽度
	private ProgressDialog mProgress = null;

	/**
	 * Last balance read by getMeiDou; it stays unchanged when the server reply is empty or its
	 * MeiDou value is the text "null".
	 */
	private int mMeiDouCount = 0;

	/**
	 * Runs on the thread that created it, so NewComingMessageThread can ask for badge updates
	 * without touching views itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// With a total above zero it shows the count and reveals the badge; with zero or less
			// it clears the text and hides the badge, so no "0" is ever shown.
			case 2:// 新消息
				if (MeetiUtil.config.getMsgTotal() > 0) {
					tv_budge.setText("" + MeetiUtil.config.getMsgTotal());
					rl_budge.setVisibility(View.VISIBLE);

				} else {
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}

				break;
			default:
				break;
			}
		}
	};
	/**
	 * Created here for the first onResume; onPause drops it and later resumes build a new one,
	 * because a Thread object can be started only once.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();
	private RelativeLayout rl_budge;
	private TextView tv_budge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		if (intent != null) {
			// A missing extra gives tab 0; an index outside 0 to 2 highlights no title in
			// PageSelectChanged.
			currIndex = intent.getIntExtra("index", 0);

		} else {
			currIndex = 0;
		}
		getUIAsyncTask().execute();

	}

	@Override
	public void viewWillAppear() {
		// The layout must be set before any findViewById. InitImageView must run before
		// InitViewPager, because MyOnPageChangeListener reads offset and cursorWidth when it is
		// constructed.
		setContentView(R.layout.meidou_view);
		InitImageView();
		InitTextView();
		InitViewPager();

		tv_remind_meidou = (TextView) findViewById(R.id.tv_remind_meidou);
		btnback = (Button) findViewById(R.id.btnback);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);
		btnback.setOnClickListener(onclick);

	}

	/**
	 * Shared by the back button and the buttons inside the pager pages, and dispatches on view id.
	 * Page buttons are bound each time their page is instantiated.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnback:
				finish();
				// 添加一个界面切换的动画
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.btn_get_continue_login_meidou:
				GetContinueLoginMeiDou();
				break;
			case R.id.btn_get_invite_friend_meidou:
				GetInviteFriendMeiDou();
				break;
			case R.id.btn_yiba:
				GetYibaMeiDou();
				break;
			case R.id.btn_yibao:
				GetYiBaoMeiDou();
				break;
			case R.id.btn_yidai:
				GetYiDaiMeiDou();
				break;
			case R.id.btn_yixiang:
				GetYiXiangMeiDou();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void viewLoadingInBackground() {
		// Runs the network call that fills mMeiDouCount, which viewDidAppear then prints.
		getMeiDou();
	}

	@Override
	public void viewDidAppear() {
		// Colours the tab titles for the starting tab; the pager was already moved there in
		// InitViewPager.
		PageSelectChanged(currIndex);

		tv_remind_meidou.setText("剩余美豆：" + mMeiDouCount);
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
		// 开启消息线程
		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		// running is set to true before start so that a thread made before an earlier pause does
		// not return at once from run.
		thread.start();
		getUIAsyncTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing running ends the loop after its next check, and interrupt wakes the thread from
		// its five-second sleep at once. The exception this raises is caught inside run, which
		// ends the thread.
		thread.running = false;
		thread.interrupt();
		// Dropped so the next onResume constructs a fresh thread instead of restarting this
		// finished one.
		thread = null;
	}

	/**
	 * Posts the logged-in user id as "using" and reads the "MeiDou" field of the reply as a
	 * base-10 integer. It blocks on the network, so callers run it off the main thread.
	 */
	private void getMeiDou() {
		HashMap<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("using", "" + MeetiUtil.getLoginUserid(this));
		// 取数据
		String result = HttpUtils.doPost("user/meidou.php", paramMap);
		if ((result != null) && (result.length() > 0)) {
			if (!JsonUtil.getJsonStr(result, "MeiDou").equals("null"))
				mMeiDouCount = Integer.parseInt(
						JsonUtil.getJsonStr(result, "MeiDou"), 10);
		}
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		cursorWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.selectbang).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		// Example: a screen 720 px wide and a cursor 60 px wide give (240 - 60) / 2 = 90, so the
		// cursor is centred in the first 240 px third.
		offset = (screenW / 3 - cursorWidth) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
		Animation animation = null;
		int initIndex = 0;
		// With the same numbers one is 90 * 2 + 60 = 240, exactly one third of the screen, and two
		// is 480.
		int one = offset * 2 + cursorWidth;// 移动一页的偏移量
		int two = one * 2;// 移动两页的偏移量
		// initIndex is always 0 here, so only the branches that start from offset run: tab 1
		// animates from offset to one, tab 2 from offset to two, and tab 0 gets no animation.
		switch (currIndex) {
		case 0:
			if (initIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (initIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			}
			break;
		case 1:
			if (initIndex == 0) {
				animation = new TranslateAnimation(offset, one, 0, 0);
			} else if (initIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}
			break;
		case 2:
			if (initIndex == 0) {
				animation = new TranslateAnimation(offset, two, 0, 0);
			} else if (initIndex == 1) {
				animation = new TranslateAnimation(one, two, 0, 0);
			}
			break;
		}
		if (animation != null) {
			// Without fill-after the cursor would jump back to its matrix position when the 300 ms
			// animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * 初始化标题
	 */

	private void InitTextView() {
		continue_login_title = (TextView) findViewById(R.id.continue_login_title);
		invite_friend_title = (TextView) findViewById(R.id.invite_friend_title);
		buy_meidou_title = (TextView) findViewById(R.id.buy_meidou_title);

		// Each title carries its fixed tab index; a tap moves the pager, which then runs
		// onPageSelected for the colour and cursor changes.
		continue_login_title.setOnClickListener(new MyOnClickListener(0));
		invite_friend_title.setOnClickListener(new MyOnClickListener(1));
		buy_meidou_title.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();

		// The inflated pages are kept for the life of the activity and reused by MyPagerAdapter,
		// so their views survive being swiped out and back in.
		listViews.add(mInflater.inflate(R.layout.meidou_continue_login_view,
				null));
		listViews.add(mInflater.inflate(R.layout.meidou_invite_friend_view,
				null));
		listViews.add(mInflater.inflate(R.layout.meidou_buy_view, null));

		mPager.setAdapter(new MyPagerAdapter(listViews));
		// Starts on the requested tab before the listener is attached, so the first selection does
		// not trigger a cursor animation from onPageSelected.
		mPager.setCurrentItem(currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * ViewPager适配器
	 * 
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * The adapter keeps a reference to the caller's list; the page count and positions follow
		 * its order: login, invite, buy.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Binds the page's texts and buttons again each time the pager re-adds it, so the rule
			// values shown are read again from MeetiUtil.findRuleValue.
			View convertView = mListViews.get(position);
			switch (position) {

			case 0:
				LoadingContinueLoginPage(convertView);
				break;
			case 1:
				LoadingInviteFriendPage(convertView);
				break;
			case 2:
				LoadingBuyMeiDouPage(convertView);
				break;
			default:
				break;
			}

			((ViewPager) container).addView(convertView, 0);
			// Returns the view itself as the page key, which is what the identity check in
			// isViewFromObject relies on.
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager restores no page state of its own.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed from offset and cursorWidth when the listener is built, so it matches the
		 * values from InitImageView only if that ran first.
		 */
		int one = offset * 2 + cursorWidth;
		int two = one * 2;

		public void onPageSelected(int selected) {
			Animation animation = null;

			PageSelectChanged(selected);

			// The target tab picks the animation end; the old currIndex picks where it starts.
			// Example with the numbers above: moving from tab 2 to tab 0 slides from 480 back to
			// 0.
			switch (selected) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// Updated after the switch because the branches above need the tab being left.
			currIndex = selected;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Selecting the tab already shown does not change the page.
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * All titles go grey first, so at most one title is white afterwards.
	 */
	private void PageSelectChanged(int selected) {
		continue_login_title.setTextColor(Color.GRAY);
		invite_friend_title.setTextColor(Color.GRAY);
		buy_meidou_title.setTextColor(Color.GRAY);

		switch (selected) {
		case 0:
			continue_login_title.setTextColor(Color.WHITE);
			break;
		case 1:
			invite_friend_title.setTextColor(Color.WHITE);
			break;
		case 2:
			buy_meidou_title.setTextColor(Color.WHITE);
			break;
		}

	}

	private void LoadingContinueLoginPage(View convertView) {

		Button btn_get_continue_login_meidou = (Button) convertView
				.findViewById(R.id.btn_get_continue_login_meidou);
		TextView tv_continuelogin_meidou = (TextView) convertView
				.findViewById(R.id.tv_continuelogin_meidou);

		// The B0005 rule value is cast to int, so any fractional part is dropped in the reward
		// shown.
		tv_continuelogin_meidou.setText(""
				+ (int) MeetiUtil.findRuleValue("B0005"));
		btn_get_continue_login_meidou.setOnClickListener(onclick);
	}

	private void LoadingInviteFriendPage(View convertView) {
		Button btn_get_invite_friend_meidou = (Button) convertView
				.findViewById(R.id.btn_get_invite_friend_meidou);
		TextView tv_invitefriend_meidou = (TextView) convertView
				.findViewById(R.id.tv_invitefriend_meidou);

		tv_invitefriend_meidou.setText(""
				+ (int) MeetiUtil.findRuleValue("B0006"));
		btn_get_invite_friend_meidou.setOnClickListener(onclick);
	}

	private void LoadingBuyMeiDouPage(View convertView) {
		Button btn_yiba = (Button) convertView.findViewById(R.id.btn_yiba);
		Button btn_yibao = (Button) convertView.findViewById(R.id.btn_yibao);
		Button btn_yidai = (Button) convertView.findViewById(R.id.btn_yidai);
		Button btn_yixiang = (Button) convertView.findViewById(R.id.btn_yixiang);

		btn_yiba.setOnClickListener(onclick);
		btn_yibao.setOnClickListener(onclick);
		btn_yidai.setOnClickListener(onclick);
		btn_yixiang.setOnClickListener(onclick);

	}

	// 连续登录3天领取美豆
	private void GetContinueLoginMeiDou() {
		// The login record is searched for each date string followed by a comma, so every day must
		// have been recorded in that form.
		String loginRecord = MeetiUtil.getRecordLoginDate(this);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();

		String today = sdf.format(cal.getTime());
		cal.add(Calendar.DATE, -1);
		// Calendar.add rolls over month and year ends, so the three dates stay consecutive across
		// a month boundary.
		String yestoday = sdf.format(cal.getTime());
		cal.add(Calendar.DATE, -1);
		String daybeforeyestoday = sdf.format(cal.getTime());

		if (loginRecord.contains((daybeforeyestoday + ","))
				&& loginRecord.contains(yestoday + ",")
				&& loginRecord.contains(today + ",")) {
			String meidouDate = MeetiUtil.getMeidouDate(this);

			// The saved claim date guards against a second claim on the same day; onPostExecute
			// stores today's date after a successful claim.
			if (meidouDate.equalsIgnoreCase(today)) {
				Toast.makeText(this, "今天领过了，明天再来吧", Toast.LENGTH_SHORT).show();
			} else {
				new MyAsyncTask(this, "", "数据处理中...") {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					String response = "";
					boolean claimed = false;

					protected void onPreExecute() {
						super.onPreExecute();

						// Sends the user id, a key derived from it by calcAuthKey, and the rule
						// code B0005 that identifies this reward.
						paramMap.put("using", ""
								+ MeetiUtil.getLoginUserid(getBaseContext()));
						paramMap.put("s", MeetiUtil.calcAuthKey("" + MeetiUtil
								.getLoginUserid(getBaseContext())));
						paramMap.put("r", "B0005");
					};

					@Override
					protected Void doInBackground(Void... params) {
						super.doInBackground(params);
						response = HttpUtils.doPost("meidou/loginday3.php",
								paramMap);
						if ((response != null) && (response.length() > 0)) {
							// Success is judged by reading the balance again: getMeiDou overwrites
							// mMeiDouCount, so the old value is put back and only the comparison
							// is kept. Example: 100 before and 105 after sets claimed to true and
							// leaves 100.
							int old = mMeiDouCount;
							getMeiDou();
							claimed = mMeiDouCount > old;
							mMeiDouCount = old;
						}
						return null;
					}

					protected void onPostExecute(Void param) {
						super.onPostExecute(param);
						if (!claimed) {
							Toast.makeText(getBaseContext(), "领取美豆失败，请稍后再试",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The local balance is raised by the rule value and not by the fetched
						// one. Example: 100 plus a B0005 value of 5 shows 105.
						mMeiDouCount += (int) MeetiUtil.findRuleValue("B0005");
						tv_remind_meidou.setText("剩余美豆：" + mMeiDouCount);
						Toast.makeText(
								getBaseContext(),
								"恭喜您已成功领取"
										+ ((int) MeetiUtil
												.findRuleValue("B0005"))
										+ "个美豆！欢迎明天再来。", Toast.LENGTH_SHORT)
								.show();

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Calendar cal = Calendar.getInstance();

						String today = sdf.format(cal.getTime());
						MeetiUtil.setMeidouDate(getBaseContext(), today);
					};

				}.execute();
			}
		} else {
			Toast.makeText(this, "由于您的连续登录时间不足3天，领取美豆失败！",Toast.LENGTH_SHORT)
			.show();
		}
	}

	private void GetInviteFriendMeiDou() {
		Intent intent = new Intent(this, InviteFriendFromContact.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * The four buy methods differ only in the package number placed in the order number, the
	 * subject and the fee. The order number is the current time as yyyyMMddHHmmss, then "-1-",
	 * then the user id.
	 */
	private void GetYibaMeiDou() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		AlipayMeiDouInfo ainfo = new AlipayMeiDouInfo();
		ainfo.out_trande_no = sdf.format(new Date()) + "-1-"
				+ MeetiUtil.getLoginUserid(this);
		ainfo.subject = "一把美豆(400美豆)";
		// getOrderInfo does not read body; it writes the same text itself.
		ainfo.body = "美遇android手机客户端订单";
		ainfo.total_fee = 6.00;
		ainfo.notify_url = HttpUtils.SERVER_URL_MAIN
				+ "api/alipay/notify_url.php";
		doPay(ainfo);
	}

	private void GetYiBaoMeiDou() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		AlipayMeiDouInfo ainfo = new AlipayMeiDouInfo();
		ainfo.out_trande_no = sdf.format(new Date()) + "-2-"
				+ MeetiUtil.getLoginUserid(this);
		ainfo.subject = "一包美豆(1,700美豆)";
		ainfo.body = "美遇android手机客户端订单";
		ainfo.total_fee = 25.00;
		ainfo.notify_url = HttpUtils.SERVER_URL_MAIN
				+ "api/alipay/notify_url.php";
		doPay(ainfo);
	}

	private void GetYiDaiMeiDou() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		AlipayMeiDouInfo ainfo = new AlipayMeiDouInfo();
		ainfo.out_trande_no = sdf.format(new Date()) + "-3-"
				+ MeetiUtil.getLoginUserid(this);
		ainfo.subject = "一袋美豆(6,800美豆)";
		ainfo.body = "美遇android手机客户端订单";
		ainfo.total_fee = 98.00;
		ainfo.notify_url = HttpUtils.SERVER_URL_MAIN
				+ "api/alipay/notify_url.php";
		doPay(ainfo);
	}

	private void GetYiXiangMeiDou() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		AlipayMeiDouInfo ainfo = new AlipayMeiDouInfo();
		ainfo.out_trande_no = sdf.format(new Date()) + "-4-"
				+ MeetiUtil.getLoginUserid(this);
		ainfo.subject = "一箱美豆(70,000美豆)";
		ainfo.body = "美遇android手机客户端订单";
		ainfo.total_fee = 998.00;
		ainfo.notify_url = HttpUtils.SERVER_URL_MAIN
				+ "api/alipay/notify_url.php";
		doPay(ainfo);
	}

	/**
	 * The signature covers the exact order string, so the string passed to pay must keep the same
	 * pairs in the same order. Any exception while signing or starting the payment ends in a
	 * toast.
	 */
	private void doPay(AlipayMeiDouInfo cOrderInfo) {
		try {
			// build and sign the order, then start to pay
			String orderInfo = getOrderInfo(cOrderInfo);

			String signType = getSignType();
			String strsign = sign(signType, orderInfo);

			// as the sign produced contains chars like "+,/",should be encoded
			// before calling
			strsign = URLEncoder.encode(strsign);

			// The encoded signature is quoted like every other value in the order string.
			strsign = "\"" + strsign + "\"";

			// construct the complete payinfo
			String info = orderInfo + "&sign=" + strsign + "&" + getSignType();

			MobileSecurePayer msp = new MobileSecurePayer();
			boolean bRet = msp.pay(info, mHandler2, 1, this);
			if (bRet) {
				closeProgress();
			}
		} catch (Exception ex) {
			Toast.makeText(getBaseContext(), "调用远程服务发生错误",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Case 1 matches the 1 that doPay passes to msp.pay.
	 */
	private Handler mHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					closeProgress();

					try {
						// 取出 resultStatus
						String tradeStatus = "resultStatus=";
						// Takes the text between "resultStatus=" and ";memo="; a reply without
						// ";memo=" makes substring throw, and the inner catch only prints it.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf(";memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// 验证签名，再验证是否支付成功
						ResultChecker resultChecker = new ResultChecker(strRet);
						// A return value of 1 means the signature check failed, and the status is
						// then not read.
						int retVal = resultChecker.checkSign();
						// 签名验证失败
						if (retVal == 1) {
							BaseHelper.showDialog(GetMeiDouActivity.this, "提示",
									getResources().getString(
											R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						} else {
							// Status checks use indexOf, so any wrapping around the codes is
							// allowed; 6001 is handled as user cancel, 9000 as success, and
							// anything else as failure.
							if (tradeStatus.indexOf("6001") != -1) {
								BaseHelper.showDialog(GetMeiDouActivity.this,
										"提示", "用户中断操作",
										R.drawable.infoicon);
							} else if (tradeStatus.indexOf("9000") != -1) {
								BaseHelper.showDialog(GetMeiDouActivity.this,
										"提示", "支付成功", R.drawable.infoicon);
								// 刷新美豆显示
								getUIAsyncTask().execute();

							} else {
								BaseHelper.showDialog(GetMeiDouActivity.this,
										"提示", "支付失败", R.drawable.infoicon);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * BigDecimal keeps the exact binary value of the double, so the half-up rounding works on that
	 * value. Example: 6.00 at scale 2 returns 6.0, which prints as "6.0".
	 */
	private double round(double value, int scale, int roundingMode) {
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(scale, roundingMode);
		double d = bd.doubleValue();
		return d;
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(AlipayMeiDouInfo cOrderInfo) {
		// Every value is wrapped in double quotes and pairs are joined with "&"; partner and
		// seller get the same value.
		String strOrderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + cOrderInfo.out_trande_no + "\"";

		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"" + cOrderInfo.subject + "\"";

		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"" + "美遇android手机客户端订单" + "\"";

		strOrderInfo += "&";
		// The fee goes through round and then through Double's string form. Example: 25.00 appears
		// as total_fee="25.0".
		double truncTotalPrice = round(cOrderInfo.total_fee, 2,
				BigDecimal.ROUND_HALF_UP);
		strOrderInfo += "total_fee=" + "\"" + truncTotalPrice + "\"";

		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + "\"" + cOrderInfo.notify_url + "\"";

		return strOrderInfo;
	}

	/**
	 * get the out_trade_no for an order. 产生商户网站唯一订单号
	 * 
	 */
	String getOutTradeNo() {
		// Ten characters of month-to-second time are joined with a random int's digits and cut to
		// the first 15 characters.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String strKey = format.format(date);

		Random r = new Random();
		strKey = strKey + r.nextInt();
		strKey = strKey.substring(0, 15);
		return strKey;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param signType
	 *            签名类型
	 * @param content
	 *            待签名订单信息
	 */
	String sign(String signType, String content) {
		// signType is not read; signing always goes through Rsa.sign with the key string given
		// here.
		return Rsa.sign(content, "YOUR_RSA_PRIVATE_KEY");
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	String getSignType() {
		// The string is used twice in doPay, once appended as the final pair of the payment info.
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	/**
	 * Clears the field after dismissing so a second call does nothing; exceptions from dismiss are
	 * printed and not rethrown.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Carries one order from a buy method into doPay; out_trande_no is written into the
	 * out_trade_no pair.
	 */
	class AlipayMeiDouInfo {
		String out_trande_no;

		String subject;

		String body;

		double total_fee;

		String notify_url;

	}

	/**
	 * Static, so it holds only the activity passed in; a cancelled dialog is handled as a back-key
	 * press by calling onKeyDown with a null event.
	 */
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	class NewComingMessageThread extends Thread {
		/**
		 * Volatile so the change made by onPause on the main thread is seen by the loop without
		 * extra locking.
		 */
		public volatile boolean running = true;

		public void run() {
			if (!running) {
				return;
			}
			try {
				// Each pass posts message 2 and then sleeps, so the first badge refresh happens
				// right after the thread starts.
				while (running) {
					// 刷新新消息提示
					handler.sendEmptyMessage(2);
					Thread.sleep(5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
