/*
 * Shows three pages of user lists in a ViewPager, each a pull-to-refresh ListView, with three
 * title tabs and a cursor image that slides under the active tab. Opening a page by resuming the
 * activity, swiping or tapping a tab runs GetDataList. GetDataList either reuses that page's
 * cached list or posts to user/friend/guanzhu.php with type 1, 2 or 3, parses the JSON into
 * MyUserInfoBean items and hands them to reloadPageContent. Each list shows only its first rows,
 * starting at 8 and growing by 8 per footer pull, while a header pull clears every cache and
 * refetches the current page. currIndex is shared by the tabs, the cursor animation, the pager and
 * the refresh handler.
 */
package com.pellebex.meeti.activity;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.FriendGridViewAdapter;
import com.pellebex.meeti.adapter.MyFriendListViewAdapter;
import com.pellebex.meeti.bean.MyUserInfoBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.widget.PullToRefreshView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendActivity extends BaseActivity {

	private List<View> listViews;
	private ImageView cursor;
	private int cursorWidth;
	private TextView tv_my_friend_title, tv_my_attention_title,
			tv_my_fans_title;
	private ViewPager mPager;
	/**
	 * Left margin in pixels that centres the cursor image within one third of the screen width;
	 * set in InitImageView and read by the page-change listener.
	 */
	private int offset = 0;
	/**
	 * Index 0 to 2 of the page now shown. It is seeded from the "index" intent extra and changed
	 * only in onPageSelected, and onResume and the refresh handler read it to pick which page to
	 * load.
	 */
	private int currIndex = 0;

	private ListView lv_friend_eachother, lv_friend_my, lv_friend_chat;
	private PullToRefreshView mPullToRefreshView1, mPullToRefreshView2,
			mPullToRefreshView3;
	private MyFriendListViewAdapter friend_eachother_listViewAdapter,
			friend_my_listViewAdapter, friend_fans_listViewAdapter;
	private ImageLoader imageLoader;
	/**
	 * Per-page record of the isListShow mode last rendered; GetDataList rerenders a cached page
	 * only when its flag differs from isListShow.
	 */
	private boolean islistshow_friend_eachother = true,
			islistshow_friend_my = true, islistshow_friend_chat = true;
	private boolean isListShow = true;
	/**
	 * Full fetched results per page, null until fetched and set back to null by a header pull; a
	 * null or empty list makes GetDataList fetch again.
	 */
	private List<MyUserInfoBean> friend_eachother_list, friend_my_list,
			friend_fans_list;
	/**
	 * subList views of the full lists holding only the rows currently shown.
	 */
	private List<MyUserInfoBean> sub_friend_eachother_list, sub_friend_my_list,
			sub_friend_chat_list;
	private List<MyUserInfoBean> sub_friend_eachother_grid, sub_friend_my_grid,
			sub_friend_chat_grid;
	private FriendGridViewAdapter friend_eachother_gridViewAdapter,
			friend_my_gridViewAdapter, friend_chat_gridViewAdapter;
	private int count_friend, count_attention, count_fans;

	private static final int REFRESH_CURRENT_PAGER = 99;
	private static final int LOADING_MORE_EACHOTHER = 100;
	private static final int LOADING_MORE_MY = 101;
	private static final int LOADING_MORE_CHAT = 102;
	private ImageView iv_faxian, iv_me, iv_meeti, iv_invite;

	int imageWidth = 0;
	/**
	 * Number of rows each list page shows; starts at 8, grows by 8 with each load-more message and
	 * returns to 8 on refresh.
	 */
	private int eachother_list_end_index = 8, my_list_end_index = 8,
			chat_list_end_index = 8;
	/**
	 * Grid counterparts of the list limits, starting at 32 and growing by 32 in step with them.
	 */
	private int eachother_grid_end_index = 32, my_grid_end_index = 32,
			chat_grid_end_index = 32;
	private View v4, v5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One ImageLoader is shared by all six adapters and released in onDestroy.
		imageLoader = new ImageLoader();

		// The caller picks the starting page with the "index" extra; without an intent page 0 is
		// used.
		Intent intent = this.getIntent();
		if (intent != null) {
			currIndex = intent.getIntExtra("index", 0);
		} else {
			currIndex = 0;
		}

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Square thumbnail side for the grid adapters: a quarter of the screen width after 10
		// pixels are taken off, e.g. (720 - 10) / 4 = 177.
		imageWidth = (metric.widthPixels - 10) / 4;
		friend_eachother_gridViewAdapter = new FriendGridViewAdapter(
				MyFriendActivity.this, imageLoader);
		friend_eachother_gridViewAdapter.setImageWidthHeight(imageWidth,
				imageWidth);
		friend_eachother_listViewAdapter = new MyFriendListViewAdapter(this,
				imageLoader);
		friend_my_gridViewAdapter = new FriendGridViewAdapter(
				MyFriendActivity.this, imageLoader);
		friend_my_gridViewAdapter
				.setImageWidthHeight(imageWidth, imageWidth);
		friend_my_listViewAdapter = new MyFriendListViewAdapter(this,
				imageLoader);
		friend_chat_gridViewAdapter = new FriendGridViewAdapter(
				MyFriendActivity.this, imageLoader);
		friend_chat_gridViewAdapter.setImageWidthHeight(imageWidth,
				imageWidth);
		friend_fans_listViewAdapter = new MyFriendListViewAdapter(this,
				imageLoader);

		this.getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		// The three Init steps must keep this order. The page-change listener built in
		// InitViewPager copies offset and cursorWidth when it is constructed, so InitImageView
		// must set them first. The title views must also exist before any page change recolours
		// them.
		setContentView(R.layout.friend_view_new);
		InitImageView();
		InitTextView();
		InitViewPager();
	}

	@Override
	public void viewLoadingInBackground() {
	}

	@Override
	public void viewDidAppear() {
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

	/**
	 * 当前活动Resume的时候，加载当前页数据并启动线程
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Loads or reuses data for the visible page each time the activity returns to the
		// foreground.
		GetDataList(currIndex, false);

		// A Thread can be started only once, so after onPause has dropped the old one a fresh
		// NewComingMessageThread is built here; the first resume uses the instance created with
		// the field.
		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}

	/**
	 * 当前活动Pause的时候，或者说当前应用跳转到另外一个完全不相干的应用时，去掉线程
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Clearing running and interrupting wakes the thread from its 5-second sleep so its loop
		// ends; the field is then nulled so the next onResume builds a new thread.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		imageLoader.destroy();
	}

	private void InitImageView() {
		cursor = (ImageView) this.findViewById(R.id.cursor);
		cursorWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.selectbang).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor within one of three equal tab slots, e.g. a 720-pixel screen and a
		// 60-pixel cursor bitmap give offset (240 - 60) / 2 = 90.
		offset = (screenW / 3 - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
		Animation animation = null;

		// one is the distance between tab starts (two margins plus the cursor) and two is that
		// distance doubled; with the numbers above one = 240 and two = 480.
		int one = offset * 2 + cursorWidth;
		int two = one * 2;
		// initIndex is fixed at 0. Starting on page 0 therefore builds no animation, and starting
		// on page 1 or 2 slides the cursor from offset to one or two.
		int initIndex = 0;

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

		if (null != animation) {
			// setFillAfter keeps the cursor at the animation's end position instead of snapping
			// back to where it started.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	private void InitTextView() {
		tv_my_friend_title = (TextView) findViewById(R.id.tv_my_friend_title);
		tv_my_attention_title = (TextView) findViewById(R.id.tv_my_attention_title);
		tv_my_fans_title = (TextView) findViewById(R.id.tv_my_fans_title);

		// Each title tab switches the pager to its own page; the page-change listener then does
		// the loading and recolouring.
		tv_my_friend_title.setOnClickListener(new MyOnClickListener(0));
		tv_my_attention_title.setOnClickListener(new MyOnClickListener(1));
		tv_my_fans_title.setOnClickListener(new MyOnClickListener(2));
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		// The three pages share one layout and are told apart only by their position in listViews,
		// which is also the selected index used by loading and refreshing.
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.friend_content_view, null);
		View v2 = mInflater.inflate(R.layout.friend_content_view, null);
		View v3 = mInflater.inflate(R.layout.friend_content_view, null);
		v4 = mInflater.inflate(R.layout.refresh_header, null);
		v5 = mInflater.inflate(R.layout.refresh_footer, null);

		// Each page gets its own footer listener carrying its index, so a footer pull loads more
		// rows only on that page, while the header listener reloads whatever page is current.
		mPullToRefreshView1 = (PullToRefreshView) v1
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView1
				.setOnHeaderRefreshListener(new MyOnHeaderRefreshListener());
		mPullToRefreshView1
				.setOnFooterRefreshListener(new MyOnFooterRefreshListener(0));

		mPullToRefreshView2 = (PullToRefreshView) v2
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView2
				.setOnHeaderRefreshListener(new MyOnHeaderRefreshListener());
		mPullToRefreshView2
				.setOnFooterRefreshListener(new MyOnFooterRefreshListener(1));

		mPullToRefreshView3 = (PullToRefreshView) v3
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView3
				.setOnHeaderRefreshListener(new MyOnHeaderRefreshListener());
		mPullToRefreshView3
				.setOnFooterRefreshListener(new MyOnFooterRefreshListener(2));

		listViews.add(v1);
		listViews.add(v2);
		listViews.add(v3);

		mPager.setAdapter(new MyPagerAdapter(listViews));
		// The initial page is set before the change listener is attached, so this jump fires no
		// onPageSelected; onResume loads that page instead.
		mPager.setCurrentItem(currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnFooterRefreshListener implements
			PullToRefreshView.OnFooterRefreshListener {
		private int selected;

		public MyOnFooterRefreshListener(int index) {
			this.selected = index;
		}

		@Override
		public void onFooterRefresh(final PullToRefreshView view) {
			// Waits one second on the UI thread, closes the footer spinner, then asks the handler
			// to widen this page's window by 8 rows.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.onFooterRefreshComplete();
					if (selected == 0) {
						handler.sendEmptyMessage(LOADING_MORE_EACHOTHER);
					} else if (selected == 1) {
						handler.sendEmptyMessage(LOADING_MORE_MY);
					} else if (selected == 2) {
						handler.sendEmptyMessage(LOADING_MORE_CHAT);
					}
				}
			}, 1000);
		}
	}

	public class MyOnHeaderRefreshListener implements
			PullToRefreshView.OnHeaderRefreshListener {

		@Override
		public void onHeaderRefresh(final PullToRefreshView view) {
			// After one second the header shows the current medium date-time as its last-update
			// label, and the handler clears all caches and refetches the current page.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					Date now = new Date();
					DateFormat dateFormat = DateFormat.getDateTimeInstance(
							DateFormat.MEDIUM, DateFormat.MEDIUM);
					String timeString = "最近更新:" + dateFormat.format(now);
					view.onHeaderRefreshComplete(timeString);
					handler.sendEmptyMessage(REFRESH_CURRENT_PAGER);
				}
			}, 1000);
		}
	}

	/**
	 * Does nothing when the same page is reselected; otherwise greys all three titles, whitens the
	 * new one and loads that page's data.
	 */
	private void PageSelectChanged(int current_selected, int new_selected) {
		if (current_selected != new_selected) {
			System.gc();

			tv_my_friend_title.setTextColor(Color.GRAY);
			tv_my_attention_title.setTextColor(Color.GRAY);
			tv_my_fans_title.setTextColor(Color.GRAY);

			switch (new_selected) {
			case 0:
				tv_my_friend_title.setTextColor(Color.WHITE);
				break;
			case 1:
				tv_my_attention_title.setTextColor(Color.WHITE);
				break;
			case 2:
				tv_my_fans_title.setTextColor(Color.WHITE);
				break;
			}

			GetDataList(new_selected, false);
		}
	}

	/**
	 * When the cached list is non-empty and isRefresh is false, the page is only rerendered, and
	 * only if the display mode changed since it was last drawn; otherwise the list is fetched.
	 * Every shown caller passes false, so a fetch happens only when the page's list is null or
	 * empty.
	 */
	private void GetDataList(final int selected, boolean isRefresh) {
		if (selected == 0
				&& (friend_eachother_list != null && friend_eachother_list
						.size() > 0) && !isRefresh) {
			if (isListShow != islistshow_friend_eachother) {
				reloadPageContent(selected);
				islistshow_friend_eachother = isListShow;
			}
		} else if (selected == 1 && friend_my_list != null
				&& friend_my_list.size() > 0 && !isRefresh) {
			if (isListShow != islistshow_friend_my) {
				reloadPageContent(selected);
				islistshow_friend_my = isListShow;
			}
		} else if (selected == 2
				&& (friend_fans_list != null && friend_fans_list.size() > 0)
				&& !isRefresh) {
			if (isListShow != islistshow_friend_chat) {
				reloadPageContent(selected);
				islistshow_friend_chat = isListShow;
			}
		} else {
			// The fetch runs in MyAsyncTask with a progress message; the logged-in user id goes as
			// "using" and selected picks type 1, 2 or 3 for the same endpoint.
			new MyAsyncTask(MyFriendActivity.this, "", "数据处理中...") {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				String response = "";

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					paramMap.put("using",
							"" + MeetiUtil.getLoginUserid(getBaseContext()));
				}

				@Override
				protected Void doInBackground(final Void... params) {
					super.doInBackground(params);

					if (selected == 0) {
						paramMap.put("type", "1");
						response = HttpUtils.doPost(
								"user/friend/guanzhu.php", paramMap);
					} else if (selected == 1) {
						paramMap.put("type", "2");
						response = HttpUtils.doPost(
								"user/friend/guanzhu.php", paramMap);
					} else if (selected == 2) {
						paramMap.put("type", "3");
						response = HttpUtils.doPost(
								"user/friend/guanzhu.php", paramMap);
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					// A null or empty response leaves the old list untouched; otherwise the page's
					// list is created or cleared before parsing, so results replace the old ones
					// instead of being appended.
					if (response != null && response.length() > 0) {
						if (selected == 0) {
							if (friend_eachother_list == null) {
								friend_eachother_list = new ArrayList<MyUserInfoBean>();
							} else {
								friend_eachother_list.clear();
							}
						} else if (selected == 1) {
							if (friend_my_list == null) {
								friend_my_list = new ArrayList<MyUserInfoBean>();
							} else {
								friend_my_list.clear();
							}
						} else if (selected == 2) {
							if (friend_fans_list == null) {
								friend_fans_list = new ArrayList<MyUserInfoBean>();
							} else {
								friend_fans_list.clear();
							}
						}

						// A JSONException on any item stops parsing, keeps the items read so far
						// in the list and skips reloadPageContent.
						try {
							JSONObject json = new JSONObject(response);
							JSONArray jsonUsersEvents = json
									.getJSONArray("data");
							for (int i = 0; i < jsonUsersEvents.length(); i++) {
								JSONObject event = jsonUsersEvents
										.getJSONObject(i);

								MyUserInfoBean userInfoBean = new MyUserInfoBean();
								userInfoBean.setUser_id(event
										.getString("user_id"));
								userInfoBean.setUser_name(event
										.getString("user_name"));
								userInfoBean.setTouxiang(event
										.getString("touxiang"));
								userInfoBean.setTouxiang_check(event
										.getString("touxiang_check"));
								userInfoBean.setProvince(event
										.getString("province"));
								userInfoBean.setCity(event.getString("city"));
								userInfoBean
										.setGender(event.getString("gender"));
								userInfoBean.setShenjia(event
										.getString("shenjia"));
								userInfoBean.setLevel(event.getInt("level"));
								userInfoBean.setBeizhuming(event
										.getString("beizhuming"));

								// A non-empty beizhuming is appended to the display name in
								// parentheses, e.g. user_name "abc" with beizhuming "x" becomes
								// "abc(x)"; this overrides the plain name set above.
								if (event.getString("beizhuming").length() > 0) {
									userInfoBean.setUser_name(event
											.getString("user_name") + "("
											+ event.getString("beizhuming")
											+ ")");
								} else {
									userInfoBean.setUser_name(event
											.getString("user_name"));
								}

								if (selected == 0) {
									friend_eachother_list.add(userInfoBean);
								} else if (selected == 1) {
									friend_my_list.add(userInfoBean);
								} else if (selected == 2) {
									friend_fans_list.add(userInfoBean);
								}
							}

							reloadPageContent(selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Called by the pager when it creates a page; captures that page's ListView once, and
	 * reloadPageContent needs it set before it runs for that page.
	 */
	private void LoadingPage(View root, int selected) {
		if (selected == 0 && lv_friend_eachother == null) {
			lv_friend_eachother = (ListView) root.findViewById(R.id.listview);
		} else if (selected == 1 && lv_friend_my == null) {
			lv_friend_my = (ListView) root.findViewById(R.id.listview);
		} else if (selected == 2 && lv_friend_chat == null) {
			lv_friend_chat = (ListView) root.findViewById(R.id.listview);
		}
	}

	/**
	 * Binds the page's adapter and gives it either the whole list or a subList of its first
	 * end-index rows. With 20 users and an index of 8, rows 0 to 7 are shown; after two load-more
	 * pulls the index is 24 and all 20 appear. Nothing is drawn while isListShow is false.
	 */
	private void reloadPageContent(int selected) {
		if (selected == 0) {
			if (isListShow) {
				lv_friend_eachother.setAdapter(friend_eachother_listViewAdapter);
				friend_eachother_listViewAdapter.setSelected(selected);
				if (friend_eachother_list != null
						&& friend_eachother_list.size() > eachother_list_end_index) {
					sub_friend_eachother_list = friend_eachother_list.subList(
							0, eachother_list_end_index);
					friend_eachother_listViewAdapter
							.setList(sub_friend_eachother_list);
					friend_eachother_listViewAdapter.notifyDataSetChanged();
				} else {
					friend_eachother_listViewAdapter
							.setList(friend_eachother_list);
					friend_eachother_listViewAdapter.notifyDataSetChanged();
				}
			}
		} else if (selected == 1) {
			if (isListShow) {
				lv_friend_my.setAdapter(friend_my_listViewAdapter);
				friend_my_listViewAdapter.setSelected(selected);
				if (friend_my_list != null
						&& friend_my_list.size() > my_list_end_index) {
					sub_friend_my_list = friend_my_list.subList(0,
							my_list_end_index);
					friend_my_listViewAdapter.setList(sub_friend_my_list);
					friend_my_listViewAdapter.notifyDataSetChanged();
				} else {
					friend_my_listViewAdapter.setList(friend_my_list);
					friend_my_listViewAdapter.notifyDataSetChanged();
				}
			}
		} else if (selected == 2) {
			if (isListShow) {
				lv_friend_chat.setAdapter(friend_fans_listViewAdapter);
				friend_fans_listViewAdapter.setSelected(selected);
				if (friend_fans_list != null
						&& friend_fans_list.size() > chat_list_end_index) {
					sub_friend_chat_list = friend_fans_list.subList(0,
							chat_list_end_index);
					friend_fans_listViewAdapter.setList(sub_friend_chat_list);
					friend_fans_listViewAdapter.notifyDataSetChanged();
				} else {
					friend_fans_listViewAdapter.setList(friend_fans_list);
					friend_fans_listViewAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once, when the listener is constructed, from offset and cursorWidth as they
		 * stand then.
		 */
		int one = offset * 2 + cursorWidth;
		int two = one * 2;

		@Override
		public void onPageSelected(int selected) {
			Animation animation = null;
			// Runs before currIndex is updated so PageSelectChanged can compare the old page with
			// the new one.
			PageSelectChanged(currIndex, selected);

			// Picks the slide from the old page's cursor position to the new one; moves away from
			// page 0 start at offset rather than 0.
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
			currIndex = selected;
			animation.setFillAfter(true);
			// Tab switches slide the cursor in 30 ms, against 300 ms for the initial placement.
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
			// Moving the pager fires onPageSelected, which recolours the titles, loads the page
			// and moves the cursor.
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * 运行期间每隔5秒向handler发送一次消息2
	 */
	class NewComingMessageThread extends Thread {
		/**
		 * volatile so the write made in onPause on the UI thread is seen by this loop.
		 */
		public volatile boolean running = true;

		@Override
		public void run() {
			if (running) {
				try {
					// Sends message 2 every 5 seconds while running; an interrupt during the sleep
					// throws, which ends the loop.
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

	/**
	 * Bound to the looper of the thread that constructs the activity, so messages sent from
	 * NewComingMessageThread are handled there rather than on the sending thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CURRENT_PAGER:
				// Drops all three caches and resets every window, so GetDataList refetches the
				// current page now and the others refetch when next opened.
				friend_eachother_list = null;
				friend_my_list = null;
				friend_fans_list = null;

				eachother_list_end_index = 8;
				my_list_end_index = 8;
				chat_list_end_index = 8;
				eachother_grid_end_index = 32;
				my_grid_end_index = 32;
				chat_grid_end_index = 32;

				GetDataList(currIndex, false);
				break;
			case LOADING_MORE_EACHOTHER:
				// Remembers how many rows showed before the window grows, then selects the last of
				// them so the list stays where it was; e.g. 8 rows shown means row 7 is selected
				// after the list widens to 16.
				count_friend = lv_friend_eachother.getCount();
				eachother_list_end_index = eachother_list_end_index + 8;
				eachother_grid_end_index = eachother_grid_end_index + 32;

				reloadPageContent(0);

				lv_friend_eachother.setSelection(count_friend - 1);
				break;
			case LOADING_MORE_MY:
				count_attention = lv_friend_my.getCount();
				my_list_end_index = my_list_end_index + 8;
				my_grid_end_index = my_grid_end_index + 32;

				reloadPageContent(1);

				lv_friend_my.setSelection(count_attention - 1);
				break;
			case LOADING_MORE_CHAT:
				count_fans = lv_friend_chat.getCount();
				chat_list_end_index = chat_list_end_index + 8;
				chat_grid_end_index = chat_grid_end_index + 32;

				reloadPageContent(2);

				lv_friend_chat.setSelection(count_fans - 1);
				break;
			}
		}
	};

	private NewComingMessageThread thread = new NewComingMessageThread();

	/**
	 * Back button handler: closes the activity with a slide-out transition.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				System.gc();
				break;
			}
		}
	};

	/**
	 * Serves the three fixed page views from listViews; each page is identified by its own View
	 * object.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// LoadingPage runs here so a page's ListView reference exists as soon as the pager
			// creates it; the view is added at child index 0.
			View v = mListViews.get(position);
			LoadingPage(v, position);
			((ViewPager) container).addView(v, 0);

			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity match works because instantiateItem returns the page View itself.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
