/*
 * Shows the signed-in user's Sina Weibo friends on two swipeable pages: one for picking friends to
 * invite, and one listing the friends the server reports as bound to Meeti users. onCreate parses
 * the first page of friends from the launching intent and collects their IDs into a
 * comma-separated string. Later pages are fetched one at a time with FriendshipsAPI, and the
 * fetching thread blocks on a semaphore until each answer has been added on the main thread. The
 * collected IDs are then posted to user/bind_check.php with flag 1 and flag 2 to fill
 * notBindedList and inviteList. A cursor image slides under the selected tab, and while the screen
 * is resumed a polling thread refreshes an unread-message badge every five seconds.
 */
package com.pellebex.meeti.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.SinaFriendsBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.widget.PullToRefreshView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请从新浪中的好友
 */
public class InviteFriendFromSina extends BaseActivity {
	/**
	 * Friendship API built from the stored access token; getSinaFriends requests every later page
	 * through it.
	 */
	private FriendshipsAPI fAPI;
	private ViewPager mPager;
	private List<View> listViews;
	private ImageView cursor;
	private TextView tv_invite_friend, tv_recommend, tv_budge;
	private Button btnback;
	/**
	 * Left margin in pixels that centres the cursor image under the first tab; InitImageView sets
	 * it.
	 */
	private int offset = 0;
	/**
	 * Index of the page shown, 0 for invite and 1 for recommend. It starts from the intent's
	 * "index" extra, and onPageSelected updates it only after choosing the cursor animation from
	 * the old value.
	 */
	private int currIndex = 0;
	/**
	 * JSON text of the first friends page, taken from the "response" intent extra.
	 */
	private String response = "";

	private ListView lv_invite, lv_recommend;
	/**
	 * Friends requested per page by getSinaFriends.
	 */
	private int count = 20;
	/**
	 * Every friend UID seen so far, each followed by a comma; friends 11 and 22 give "11,22,".
	 * Each bind_check request sends it as the "ids" parameter.
	 */
	private String ids = "";

	private RelativeLayout rl_budge;

	private int cursorWidth;

	private String resultResponse = "";

	/**
	 * Parameters for the bind_check request in viewLoadingInBackground; viewWillAppear fills them,
	 * so it has to run first.
	 */
	private HashMap<String, String> paramMap;

	private SinaInviteAdapter inviteAdapter;
	private SinaRecommendAdapter recommendAdapter;

	/**
	 * All friends fetched so far, in the order they were answered; onCreate and the main-thread
	 * run of onComplete are the only places that append to it.
	 */
	private List<SinaFriendsBean> sinaList;
	/**
	 * Friends from the flag 1 bind_check answer, with nickname and head URL copied from sinaList.
	 */
	private List<SinaFriendsBean> notBindedList;
	/**
	 * Friends from the flag 2 bind_check answer, each with a Meeti UID; shown on the recommend
	 * page.
	 */
	private List<SinaFriendsBean> inviteList;
	private List<SinaFriendsBean> sub_sinaList;
	private List<SinaFriendsBean> sub_inviteList;
	/**
	 * Checked state of the invite rows, indexed by row position; the invite adapter and
	 * onInviteItemClick read it by position, so it needs an entry for every row shown.
	 */
	private List<Boolean> selectedMap;

	/** 邀请的list的截止索引位 **/
	private int sinaList_end_index = 20, inviteList_end_index = 20;

	private PullToRefreshView mPullToRefreshView1, mPullToRefreshView2;
	private View v4, v5;

	private static final int REFRESH_CURRENT_PAGER = 99;
	private static final int LOADING_MORE_INVITE = 100;
	private static final int LOADING_MORE_RECOMMEND = 101;

	private SinaWeiboHelper sinaWeiboHelper = null;
	private Oauth2AccessToken token;

	/** 好友列表返回结果 **/
	private String friendsResponseStr = "";
	/**
	 * Cursor of the next friends page, as the last next_cursor reported; 0 means there are no
	 * further pages.
	 */
	private int nextCursor;
	/**
	 * Total friend count, read once from the first page.
	 */
	private int total_number;

	/**
	 * Whether the last friends answer was parsed.
	 */
	private boolean isOK = false;
	/** Released once the requested page of friends has been answered, whatever the answer. */
	private final Semaphore pageAnswered = new Semaphore(0);

	private ImageLoader imageLoader;

	private int count_invite, count_recommend;

	/**
	 * Becomes true once sinaList holds total_number friends.
	 */
	private boolean isDownloadOver = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Parses the first page before any view exists, so ids and sinaList are ready when
		// viewWillAppear builds paramMap. A JSONException, for example when the "users" key is
		// absent, skips isOK = true, and taskDoingInBackground's loop then fetches no further
		// pages.
		super.onCreate(savedInstanceState);
		nextCursor = 0;
		sinaWeiboHelper = new SinaWeiboHelper(this);
		token = sinaWeiboHelper.readAccessToken(this);

		sinaList = new ArrayList<SinaFriendsBean>();
		notBindedList = new ArrayList<SinaFriendsBean>();
		inviteList = new ArrayList<SinaFriendsBean>();

		selectedMap = new ArrayList<Boolean>();

		imageLoader = new ImageLoader();
		inviteAdapter = new SinaInviteAdapter(this);
		recommendAdapter = new SinaRecommendAdapter(this);
		fAPI = new FriendshipsAPI(sinaWeiboHelper.readAccessToken(this));

		Intent intent = this.getIntent();
		if (null != intent) {
			currIndex = intent.getIntExtra("index", 0);
		} else {
			currIndex = 0;
		}
		response = intent.getStringExtra("response");
		// 初始化ids，交给服务器进行处理
		try {
			JSONObject jsonObj = new JSONObject(response);
			if (null != jsonObj.getString("users") && jsonObj.getString("users").trim().length() > 0) {
				JSONArray jsonEvents = jsonObj.getJSONArray("users");
				for (int i = 0; i < jsonEvents.length(); i++) {
					JSONObject event = jsonEvents.getJSONObject(i);
					SinaFriendsBean bean = new SinaFriendsBean();
					bean.setSinaUID(event.getLong("id"));
					bean.setSinaNickname(event.getString("screen_name"));
					bean.setHeadURL(event.getString("profile_image_url"));

					// Each UID is written with a trailing comma, so a non-empty ids always ends in
					// a comma.
					this.ids += event.getLong("id") + ",";
					this.sinaList.add(bean);
				}
				Log.i("other", "totalCount : " + jsonEvents.length());
			}

			// 初始化selectedMap
			for (int i = 0; null != sinaList && i < sinaList.size(); i++) {
				selectedMap.add(i, false);
			}

			// These are read after the users loop; if next_cursor or total_number is missing, the
			// exception also skips isOK = true.
			nextCursor = jsonObj.getInt("next_cursor");
			total_number = jsonObj.getInt("total_number");
			isOK = true;
			Log.i("other", "第一次获取的nextCursor ：" + nextCursor);
			Log.i("other", "我有 ： " + total_number + " 个关注的人");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.getUIAsyncTask().execute();

	}

	public void getSinaFriends(int cur) {
		// Requests count friends per page, starting at cursor cur, and waits for the answer. The
		// current user's UID is parsed as a long.
		isOK = false;
		fAPI.friends(Long.parseLong(sinaWeiboHelper.getUID()), count, cur, true, requestListener);
		// Blocks the caller until a listener method releases a permit. When the SDK answers on
		// another thread, onComplete first reposts itself to the main thread and only then
		// releases, so this must not be called from the main thread.
		pageAnswered.acquireUninterruptibly();
	}

	/**
	 * Each callback path releases exactly one permit per request. The two error paths leave isOK
	 * false, which ends the paging loop.
	 */
	RequestListener requestListener = new RequestListener() {
		@Override
		public void onIOException(IOException ioe) {
			Log.i("other", "获取互粉列表失败.");
			pageAnswered.release();
		}

		@Override
		public void onError(WeiboException we) {
			Log.i("other", "获取互粉列表异常.");
			pageAnswered.release();
		}

		@Override
		public void onComplete(final String response) {
			// The SDK answers on its own thread. The friends go into the list that the invite
			// page shows, so they are added on the main thread, and the page is told.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				runOnUiThread(new Runnable() {
					public void run() {
						onComplete(response);
					}
				});
				return;
			}
			try {
				JSONObject jsonObj = new JSONObject(response);
				if (null != jsonObj.getString("users") && jsonObj.getString("users").trim().length() > 0) {
					JSONArray jsonEvents = jsonObj.getJSONArray("users");
					for (int i = 0; i < jsonEvents.length(); i++) {
						JSONObject event = jsonEvents.getJSONObject(i);
						SinaFriendsBean bean = new SinaFriendsBean();
						bean.setSinaUID(event.getLong("id"));
						bean.setSinaNickname(event.getString("screen_name"));
						bean.setHeadURL(event.getString("profile_image_url"));

						ids += event.getLong("id") + ",";
						sinaList.add(bean);
					}
				}

				// 初始化selectedMap
				for (int i = 0; null != sinaList && i < sinaList.size(); i++) {
					selectedMap.add(i, false);
				}

				isOK = true;
				nextCursor = jsonObj.getInt("next_cursor");

				// With total_number 45, this holds only once the 45th friend has been appended.
				if (sinaList.size() == total_number) {
					isDownloadOver = true;
				}
				Log.i("other", "总共有 ：" + sinaList.size() + "新浪关注");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The adapter holds either sinaList itself or a 20-entry subList of it (see
			// reloadPageContent); notifying redraws whichever it holds.
			inviteAdapter.notifyDataSetChanged();
			pageAnswered.release();
		}
	};

	@Override
	public void viewWillAppear() {
		// InitImageView must run before InitViewPager, because the MyOnPageChangeListener created
		// there reads offset and cursorWidth when it is constructed.
		setContentView(R.layout.invite_friend_from_sina_view);
		InitImageView();
		InitTextView();
		InitViewPager();

		btnback = (Button) findViewById(R.id.btnback);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);
		btnback.setOnClickListener(onclick);

		paramMap = new HashMap<String, String>();
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(this));
		// The map keeps the ids string as it stands now; later pages build new strings for ids and
		// do not change this entry.
		paramMap.put("ids", ids);
		paramMap.put("type", "1");
		paramMap.put("flag", "1");
	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnback:
				InviteFriendFromSina.this.finish();
				// finish comes first, and the slide-out transition is then set for the closing
				// screen.
				InviteFriendFromSina.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			default:
				break;
			}

		}
	};

	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		// The cursor drawable is decoded only to learn its width.
		cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.selectbang).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// For a 720-pixel screen and a 120-pixel cursor, offset is (360 - 120) / 2 = 120, which
		// centres the cursor in the left half.
		offset = (screenW / 2 - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
		Animation animation = null;
		// With the same numbers, one = 120 * 2 + 120 = 360, exactly half the screen, which is the
		// distance from the first tab's cursor spot to the second's.
		int one = offset * 2 + cursorWidth;// 移动一页的偏移量,比如1->2,或者2->3
		// initIndex is fixed at 0, so only currIndex 1 animates, sliding from offset to one;
		// setFillAfter keeps the cursor there.
		int initIndex = 0;
		switch (currIndex) {
		case 0:
			if (initIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			}
			break;
		case 1:
			if (initIndex == 0) {
				animation = new TranslateAnimation(offset, one, 0, 0);
			}
			break;
		}

		if (null != animation) {
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * 初始化headTitle
	 */
	private void InitTextView() {
		tv_invite_friend = (TextView) findViewById(R.id.tv_invite_friend);
		tv_recommend = (TextView) findViewById(R.id.tv_recommend);
		// Tapping a tab label selects the page with the same index.
		tv_invite_friend.setOnClickListener(new MyOnClickListener(0));
		tv_recommend.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// Both pages inflate the same layout, so each gets its own PullToRefreshView and its own
		// list with the id listview.
		View v1 = mInflater.inflate(R.layout.invite_friend_form_sina_content_view, null);
		View v2 = mInflater.inflate(R.layout.invite_friend_form_sina_content_view, null);
		v4 = mInflater.inflate(R.layout.refresh_header, null);
		v5 = mInflater.inflate(R.layout.refresh_footer, null);
		mPullToRefreshView1 = (PullToRefreshView) v1.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView1.setOnHeaderRefreshListener(new MyOnHeaderRefreshListener());
		// The footer listener is given its page index so it can send that page's load-more code.
		mPullToRefreshView1.setOnFooterRefreshListener(new MyOnFooterRefreshListener(0));

		mPullToRefreshView2 = (PullToRefreshView) v2.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView2.setOnHeaderRefreshListener(new MyOnHeaderRefreshListener());
		mPullToRefreshView2.setOnFooterRefreshListener(new MyOnFooterRefreshListener(1));

		listViews.add(v1);
		listViews.add(v2);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		// The initial page is set before the change listener is registered, so this call does not
		// run onPageSelected.
		mPager.setCurrentItem(currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * one and two are computed once, when the listener is constructed in InitViewPager.
		 */
		int one = offset * 2 + cursorWidth;// 移动一页的偏移量,比如1->2,或者2->3
		int two = one * 2;// 移动2页的偏移量

		@Override
		public void onPageSelected(int selected) {
			Animation animation = null;
			// Passing the old currIndex lets PageSelectChanged recolour the tabs only on a real
			// change.
			PageSelectChanged(currIndex, selected);
			// the selected page shows its list
			reloadPageContent(selected);
			// Moving from page 1 to 0 slides the cursor from one back to 0; moving from 0 to 1
			// slides it from offset to one.
			switch (selected) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				}
				break;
			}

			currIndex = selected;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			// The swipe animation lasts 30 ms, against 300 ms for the initial one in
			// InitImageView.
			animation.setDuration(30);
			cursor.startAnimation(animation);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the pager's item fires onPageSelected when the page actually changes.
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * Serves the two fixed page views built in InitViewPager; the view itself serves as the page
	 * key.
	 */
	public class MyPagerAdapter extends PagerAdapter {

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
			View convertView = mListViews.get(position);
			// The page's ListView is captured before the view is attached, so reloadPageContent
			// can find lv_invite or lv_recommend afterwards.
			LoadingPage(convertView, position);
			Log.i("other", "LoadingPage(convertView, position) :" + position);
			((ViewPager) container).addView(convertView, 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Keys are the views themselves, so identity comparison suffices.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	@Override
	public void viewLoadingInBackground() {
		// The raw answer is kept as a string for viewDidAppear to parse.
		resultResponse = HttpUtils.doPost("user/bind_check.php", paramMap);
	}

	@Override
	public void viewDidAppear() {
		try {
			JSONObject job = new JSONObject(resultResponse);
			if (job.getInt("status") == 1) {
				JSONArray jarr = job.getJSONArray("data");

				for (int i = 0; i < jarr.length(); i++) {
					JSONObject event = jarr.getJSONObject(i);

					for (int j = 0; j < sinaList.size(); j++) {
						String beanStrID = sinaList.get(j).getSinaUID().toString();

						if (beanStrID.equals(event.getString("sid"))) {

							sinaList.get(j).setIsInMeeti(event.getInt("flag"));
							sinaList.get(j).setIsMyFriend(event.getInt("isfriend"));
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Needs the ListView of the current page, which LoadingPage stores when the pager
		// instantiates it.
		reloadPageContent(currIndex);

		// Paging starts only after this first bind check has been applied.
		getTaskAsyncTask().execute();
	}

	@Override
	public void taskWillDo() {
	}

	@Override
	public void taskDoingInBackground() {
		// getSinaFriends clears isOK and waits for the page; onComplete sets it again once the
		// page is parsed, so the loop only goes on while isOK is true. A next_cursor of 0 or one
		// past total_number also ends it.
		while (nextCursor != 0 && nextCursor <= total_number && isOK) {
			getSinaFriends(nextCursor);
		}

		// Both requests start after the loop, and each reads ids in its onPreExecute, so they send
		// every UID fetched by then.
		getNotBinded(sinaList);
		// the friends bound to Meeti users, for the recommend page
		getAttentionList(sinaList);
	}

	public void getNotBinded(final List<SinaFriendsBean> list) {
		// For each sid in the flag 1 answer, builds a new bean that copies nickname and head URL
		// from the matching friend in sinaList; a sid missing from sinaList yields a bean that
		// carries only its UID. It also adds unchecked entries to selectedMap.
		new MyAsyncTask(this, "", "", false) {

			HashMap<String, String> paramMap = new HashMap<String, String>();
			String resultStr = "";

			@Override
			protected void onPreExecute() {
				paramMap.put("using", "" + MeetiUtil.getLoginUserid(InviteFriendFromSina.this.getBaseContext()));
				paramMap.put("ids", ids);
				paramMap.put("type", "1");
				paramMap.put("flag", "1");
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				resultStr = HttpUtils.doPost("user/bind_check.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				try {
					JSONObject jsonObj = new JSONObject(resultStr);
					if (jsonObj.getInt("status") == 1) {
						JSONArray jsonEvents = jsonObj.getJSONArray("data");
						for (int i = 0; i < jsonEvents.length(); i++) {
							JSONObject event = jsonEvents.getJSONObject(i);
							SinaFriendsBean bean = new SinaFriendsBean();
							// A sid that is not a number throws NumberFormatException, which the
							// JSONException handler does not catch.
							Long sid = Long.parseLong(event.getString("sid"));
							bean.setSinaUID(sid);

							for (int j = 0; j < sinaList.size(); j++) {
								if (sid.equals(sinaList.get(j).getSinaUID())) {
									bean.setSinaNickname(sinaList.get(j).getSinaNickname());
									bean.setHeadURL(sinaList.get(j).getHeadURL());
								}
							}
							notBindedList.add(bean);
						}
					}

					// 初始化selectedMap
					for (int i = 0; null != notBindedList && i < notBindedList.size(); i++) {
						selectedMap.add(i, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	public void getAttentionList(List<SinaFriendsBean> list) {
		// Same request shape as getNotBinded but with flag 2. It also stores each entry's Meeti
		// uid, fills inviteList, and redraws the recommend page only when status is 1.
		new MyAsyncTask(this, "", "", false) {

			HashMap<String, String> paramMap = new HashMap<String, String>();
			String resultStr = "";

			@Override
			protected void onPreExecute() {
				paramMap.put("using", "" + MeetiUtil.getLoginUserid(InviteFriendFromSina.this.getBaseContext()));
				paramMap.put("ids", ids);
				paramMap.put("type", "1");
				paramMap.put("flag", "2");
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				resultStr = HttpUtils.doPost("user/bind_check.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				try {

					JSONObject jsonObj = new JSONObject(resultStr);

					if (jsonObj.getInt("status") == 1) {
						JSONArray jsonEvents = jsonObj.getJSONArray("data");
						for (int i = 0; i < jsonEvents.length(); i++) {
							JSONObject event = jsonEvents.getJSONObject(i);
							SinaFriendsBean bean = new SinaFriendsBean();
							Long sid = Long.parseLong(event.getString("sid"));
							bean.setSinaUID(sid);
							bean.setMeetiUID("" + event.getInt("uid"));

							for (int j = 0; j < sinaList.size(); j++) {
								if (sid.equals(sinaList.get(j).getSinaUID())) {
									bean.setSinaNickname(sinaList.get(j).getSinaNickname());
									bean.setHeadURL(sinaList.get(j).getHeadURL());
								}
							}
							inviteList.add(bean);

						}
						recommendAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public void taskDone() {
	}

	@Override
	protected void onResume() {
		// A Thread can be started only once, so onPause drops the reference and this builds a
		// fresh one; the field initializer supplies the thread for the first resume.
		super.onResume();
		Log.i("other", "onResume()");
		if (null == thread) {
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		thread.running = false;
		// The interrupt wakes the thread from its sleep, and the caught InterruptedException ends
		// its loop.
		thread.interrupt();
		thread = null;
	}

	private void LoadingPage(View convertView, int selected) {
		// Keeps the first ListView found for each page; later instantiations of the same position
		// do not replace it.
		Log.i("other", "selected : " + selected);
		if (selected == 0 && null == lv_invite) {
			lv_invite = (ListView) convertView.findViewById(R.id.listview);
		} else if (selected == 1 && null == lv_recommend) {
			lv_recommend = (ListView) convertView.findViewById(R.id.listview);
		}
	}

	private void reloadPageContent(int selected) {
		// Shows at most the first 20 entries: with 45 friends the adapter gets subList(0, 20), a
		// view backed by sinaList rather than a copy; with 15 friends it gets the whole list.
		Log.i("other", "reloadPageContent()");
		if (selected == 0) {
			lv_invite.setAdapter(inviteAdapter);

			// 列表只显示到截止索引位为止的新浪好友
			if (null != sinaList && sinaList.size() > sinaList_end_index) {
				sub_sinaList = sinaList.subList(0, sinaList_end_index);
				inviteAdapter.setList(sub_sinaList);
				inviteAdapter.notifyDataSetChanged();
			} else {
				inviteAdapter.setList(sinaList);
				inviteAdapter.notifyDataSetChanged();
			}

			// Rows are multi-choice; the check icon comes from selectedMap, which
			// onInviteItemClick toggles.
			lv_invite.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			lv_invite.setOnItemClickListener(onInviteItemClick);
		} else if (selected == 1) {
			lv_recommend.setAdapter(recommendAdapter);
			if (null != inviteList && inviteList.size() > inviteList_end_index) {
				sub_inviteList = inviteList.subList(0, inviteList_end_index);
				recommendAdapter.setList(sub_inviteList);
				recommendAdapter.notifyDataSetChanged();
			} else {
				recommendAdapter.setList(inviteList);
				recommendAdapter.notifyDataSetChanged();
			}
		}
	}

	private void PageSelectChanged(int currIndex, int selected) {

		// Greys both labels and whitens only the selected one; a call with an unchanged index does
		// nothing.
		if (currIndex != selected) {
			System.gc();
			tv_invite_friend.setTextColor(Color.GRAY);
			tv_recommend.setTextColor(Color.GRAY);

			switch (selected) {
			case 0:
				tv_invite_friend.setTextColor(Color.WHITE);
				break;
			case 1:
				tv_recommend.setTextColor(Color.WHITE);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * After a one-second delay, closes the footer and sends the load-more code of its page, 100
	 * for invite or 101 for recommend.
	 */
	public class MyOnFooterRefreshListener implements PullToRefreshView.OnFooterRefreshListener {

		private int selected;

		public MyOnFooterRefreshListener(int selected) {
			this.selected = selected;
		}

		@Override
		public void onFooterRefresh(final PullToRefreshView view) {
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.onFooterRefreshComplete();

					if (selected == 0) {
						handler.sendEmptyMessage(LOADING_MORE_INVITE);
					} else if (selected == 1) {
						handler.sendEmptyMessage(LOADING_MORE_RECOMMEND);
					}
				}
			}, 1000);
		}

	}

	/**
	 * After a one-second delay, labels the header with the current date and time, then sends
	 * REFRESH_CURRENT_PAGER.
	 */
	public class MyOnHeaderRefreshListener implements PullToRefreshView.OnHeaderRefreshListener {
		@Override
		public void onHeaderRefresh(final PullToRefreshView view) {
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					Date now = new Date();
					DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
					String timeString = "最近更新:" + dateFormat.format(now);
					view.onHeaderRefreshComplete(timeString);
					handler.sendEmptyMessage(REFRESH_CURRENT_PAGER);
				}
			}, 1000);
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity. Code 2 shows the unread total in the badge when it is positive and hides the
	 * badge otherwise.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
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

	private NewComingMessageThread thread = new NewComingMessageThread();

	/**
	 * Sends code 2 at once and then every 5000 ms while running; running is volatile so the loop
	 * sees the false that onPause writes.
	 */
	class NewComingMessageThread extends Thread {

		public volatile boolean running = true;

		@Override
		public void run() {
			if (running) {
				try {
					while (running) {
						handler.sendEmptyMessage(2);
						Thread.sleep(5000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	// 此Adapter用于加载可邀请的新浪好友
	class SinaInviteAdapter extends BaseAdapter {
		/**
		 * Set by reloadPageContent; until then it is null and getCount returns 0.
		 */
		private List<SinaFriendsBean> mList;
		private LayoutInflater mInflater;

		public SinaInviteAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setList(List<SinaFriendsBean> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return null == mList ? 0 : mList.size();
		}

		@Override
		public SinaFriendsBean getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and all of its fields are set again below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_invite_sina_view, null);
			}

			ImageView img = (ImageView) convertView.findViewById(R.id.iv_user_photo);
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);

			// ImageLoader fills the avatar alongside its progress bar; the row's bean is kept as
			// the avatar view's tag.
			imageLoader.setImagSrc(img, bar, mList.get(position).getHeadURL(), 15);
			tv_name.setText(mList.get(position).getSinaNickname());
			img.setTag(mList.get(position));

			// Looks up the check state by row position, the same index that onInviteItemClick
			// toggles.
			if (selectedMap.get(position)) {
				iv_checked.setImageResource(R.drawable.checked);
			} else {
				iv_checked.setImageResource(R.drawable.check);
			}

			return convertView;
		}
	}

	// 此Adapter用于加载推荐关注的新浪好友
	class SinaRecommendAdapter extends BaseAdapter {
		/**
		 * Holds inviteList or its first 20 entries, as set by reloadPageContent.
		 */
		private List<SinaFriendsBean> mList;
		private LayoutInflater mInflater;

		public SinaRecommendAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setList(List<SinaFriendsBean> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return null == mList ? 0 : mList.size();
		}

		@Override
		public SinaFriendsBean getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_invite_sina_view, null);
			}

			ImageView img = (ImageView) convertView.findViewById(R.id.iv_user_photo);
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);

			imageLoader.setImagSrc(img, bar, mList.get(position).getHeadURL(), 15);
			tv_name.setText(mList.get(position).getSinaNickname());
			img.setTag(mList.get(position));

			// An isMyFriend of 0 shows the follow icon; any other value hides it.
			if (mList.get(position).getIsMyFriend() == 0) {
				iv_checked.setImageResource(R.drawable.guanzhu);
			} else {
				iv_checked.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Flips the clicked row's entry in selectedMap and redraws, so getView swaps between the check
	 * and checked icons.
	 */
	private AdapterView.OnItemClickListener onInviteItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (selectedMap.get(position)) {
				selectedMap.set(position, false);
			} else {
				selectedMap.set(position, true);
			}

			inviteAdapter.notifyDataSetChanged();
		}
	};

}
