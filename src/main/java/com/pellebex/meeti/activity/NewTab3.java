/*
 * Shows three pageable friend lists, one per ViewPager page, each filled by a POST to the same
 * endpoint with type 1, 2 or 3, under three title tabs with a sliding cursor image. Selecting a
 * page, by tab click or swipe, recolours the titles, slides the cursor and calls GetDataList.
 * GetDataList fetches when that page's cached list is null or empty, or a reload is forced.
 * reloadPageContent then shows a prefix of the cache whose length is that page's end index.
 * Pull-down messages the handler to drop every cache and reset the indexes; pull-up grows the
 * index by 8. Each page's ListView is captured in LoadingPage when the pager first instantiates
 * it.
 */
package com.pellebex.meeti.activity;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class NewTab3 extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes for handler: the footer listeners send 100, 101 and 102 for pages 0, 1 and 2,
	 * and every header listener sends 99.
	 */
	private static final int LOADING_MORE_EACHOTHER = 100;// 加载更多(互相关注)
	private static final int LOADING_MORE_MY = 101;// 加载更多(我的关注)
	private static final int LOADING_MORE_CHAT = 102;// 加载更多(我的粉丝)
	private static final int REFRESH_CURRENT_PAGER = 99;// 刷新当前页
	private TextView tv_my_friend_title, tv_my_attention_title, tv_my_fans_title;
	private View v4, v5;
	private List<View> listViews; // Tab页面列表
	private ImageView cursor;// 动画图片
	/**
	 * Left margin that centres the cursor in the first third of the screen, set in InitImageView;
	 * with a 720 px screen and a 120 px cursor it is (240 - 120) / 2 = 60.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Page index 0 to 2, taken from the "index" extra; onPageSelected reads it as the previous
	 * page before overwriting it.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int cursorWidth;// 动画图片宽度
	private ViewPager mPager;

	// 互相关注
	private ListView lv_friend_eachother;
	/**
	 * Full cached result for page 0. Null means not fetched yet, which makes GetDataList go to the
	 * network; each fetch clears and refills it in place.
	 */
	private List<MyUserInfoBean> friend_eachother_list;
	/**
	 * Holds a subList view over the cache, not a copy, handed to the list adapter when the cache
	 * is longer than the end index.
	 */
	private List<MyUserInfoBean> sub_friend_eachother_list;
	private List<MyUserInfoBean> sub_friend_eachother_grid;
	private FriendGridViewAdapter friend_eachother_gridViewAdapter;
	private MyFriendListViewAdapter friend_eachother_listViewAdapter;
	/**
	 * Records which display mode page 0 was last drawn in; GetDataList redraws the cached page
	 * only when this differs from isListShow, then syncs it.
	 */
	private boolean islistshow_friend_eachother = true;

	// 我的关注
	private ListView lv_friend_my;
	private List<MyUserInfoBean> friend_my_list;
	private List<MyUserInfoBean> sub_friend_my_list;
	private List<MyUserInfoBean> sub_friend_my_grid;
	private FriendGridViewAdapter friend_my_gridViewAdapter;
	private MyFriendListViewAdapter friend_my_listViewAdapter;
	private boolean islistshow_friend_my = true;

	// 我的粉丝
	private ListView lv_friend_chat;
	private List<MyUserInfoBean> friend_fans_list;
	private List<MyUserInfoBean> sub_friend_chat_list;
	private List<MyUserInfoBean> sub_friend_chat_grid;
	private FriendGridViewAdapter friend_chat_gridViewAdapter;
	private MyFriendListViewAdapter friend_fans_listViewAdapter;
	private boolean islistshow_friend_chat = true;

	/**
	 * reloadPageContent fills the list adapters only while this is true.
	 */
	private boolean isListShow = true;
	private ImageLoader imageLoader;

	private PullToRefreshView mPullToRefreshView1;
	private PullToRefreshView mPullToRefreshView2;
	private PullToRefreshView mPullToRefreshView3;

	/**
	 * Grid cell size: a quarter of the screen width less 10 px, so a 730 px screen gives 180 px
	 * square images.
	 */
	int imageWidth = 0;

	/**
	 * Rows shown per page in list mode: start at 8, grow by 8 on each footer pull and return to 8
	 * on a header refresh; the grid counterparts move by 32 in the same places.
	 */
	private int eachother_list_end_index = 8;
	private int my_list_end_index = 8;
	private int chat_list_end_index = 8;
	private int eachother_grid_end_index = 32;
	private int my_grid_end_index = 32;
	private int chat_grid_end_index = 32;

	private RelativeLayout iv_meiyu_31;
	private ImageView iv_faxian_32;
	private ImageView iv_haoyou_33;
	private ImageView iv_my_34;
	
	/**
	 * Created on the main thread, so the delayed pull runnables and the polling thread all reach
	 * the page state through this handler on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CURRENT_PAGER:
				// Nulling all three caches makes the next GetDataList for each page fetch again;
				// only the current page is fetched now, the others when next selected.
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
				// Row count before growing, so that after reloadPageContent resets the adapter
				// (and the scroll position) the view jumps back near the old end; with 8 rows
				// shown, selection lands on row 7 of the 16 now shown.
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

	// 关注数,粉丝数
	private int count_friend;// 互相关注数
	/**
	 * Besides counts, these serve as the saved row counts in the loading-more cases of handler.
	 */
	private int count_attention;// 我的关注数
	private int count_fans;// 我的粉丝数

	/**
	 * Started in onResume and stopped in onPause; onPause sets the field to null, so onResume
	 * builds a fresh one, since a Thread object can be started only once.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();

	/**
	 * 轮询线程 5秒钟执行一次
	 */
	class NewComingMessageThread extends Thread {
		/**
		 * volatile so that the false written by onPause on the main thread is seen by the loop on
		 * this thread.
		 */
		public volatile boolean running = true;

		public void run() {
			if (running) {
				try {
					// Posts message 2 to handler every 5 seconds; the loop ends when running turns
					// false or when the interrupt from onPause breaks the sleep, whose exception
					// the catch absorbs.
					while (running) {
						handler.sendEmptyMessage(2);
						Thread.sleep(5000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Back-button handler: finishes with the slide-right transition.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One loader shared by all six adapters and released in onDestroy.
		imageLoader = new ImageLoader();
		Intent intent = getIntent();
		// Page to open first comes from the "index" extra, defaulting to 0.
		if (intent != null)
			currIndex = intent.getIntExtra("index", 0);
		else
			currIndex = 0;

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		imageWidth = (metric.widthPixels - 10) / 4;

		// 互相关注
		friend_eachother_gridViewAdapter = new FriendGridViewAdapter(this,
				imageLoader);
		// Grid cells are square, imageWidth on both sides.
		friend_eachother_gridViewAdapter
				.setImageWidthHeight(imageWidth, imageWidth);
		friend_eachother_listViewAdapter = new MyFriendListViewAdapter(this,
				imageLoader);
		// 我的关注
		friend_my_gridViewAdapter = new FriendGridViewAdapter(this, imageLoader);
		friend_my_gridViewAdapter.setImageWidthHeight(imageWidth, imageWidth);
		friend_my_listViewAdapter = new MyFriendListViewAdapter(this,
				imageLoader);
		// 我的粉丝
		friend_chat_gridViewAdapter = new FriendGridViewAdapter(this,
				imageLoader);
		friend_chat_gridViewAdapter.setImageWidthHeight(imageWidth, imageWidth);
		friend_fans_listViewAdapter = new MyFriendListViewAdapter(this,
				imageLoader);

		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		// Order matters: MyOnPageChangeListener, built in InitViewPager, reads offset and
		// cursorWidth when constructed, so InitImageView must run first; PageSelectChanged also
		// needs the titles from InitTextView.
		setContentView(R.layout.friend_view_new);
		InitImageView();
		InitTextView();
		InitViewPager();
		
		iv_meiyu_31=(RelativeLayout)findViewById(R.id.iv_meiyu_31);
		iv_faxian_32=(ImageView)findViewById(R.id.iv_faxian_32);
		iv_haoyou_33=(ImageView)findViewById(R.id.iv_haoyou_33);
		iv_my_34=(ImageView)findViewById(R.id.iv_my_34);
		iv_meiyu_31.setOnClickListener(this);
		iv_faxian_32.setOnClickListener(this);
		iv_haoyou_33.setOnClickListener(this);
		iv_my_34.setOnClickListener(this);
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

	@Override
	protected void onResume() {
		super.onResume();
		// Reuses the cache when present, so resuming does not refetch a page already loaded.
		GetDataList(currIndex, false);

		if (thread == null)
			thread = new NewComingMessageThread();
		thread.running = true;
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag and interrupting together stop the loop at once, even mid-sleep.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the loader shared by every adapter.
		imageLoader.destroy();
	}

	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		cursorWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.selectbang).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Dividing by 3 gives each tab a third of the screen; the cursor sits centred inside its
		// third.
		offset = ((screenW / 3) - cursorWidth) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// 设置动画初始位置
		cursor.setImageMatrix(matrix);

		Animation animation = null;

		// Distance between cursor positions of neighbouring tabs; with offset 60 and width 120 it
		// is 240, one third of a 720 px screen.
		int one = offset * 2 + cursorWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		// Because this stays 0, only the branches comparing against 0 can run: page 0 gets no
		// animation, and pages 1 and 2 slide the cursor from offset to their own slot.
		int initIndex = 0;// 为了用于移动动画

		switch (this.currIndex) {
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
		// Page 0 leaves animation null, so the cursor just stays at the matrix offset.
		if (animation != null) {
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	private void InitTextView() {
		tv_my_friend_title = ((TextView) findViewById(R.id.tv_my_friend_title));
		tv_my_attention_title = ((TextView) findViewById(R.id.tv_my_attention_title));
		tv_my_fans_title = ((TextView) findViewById(R.id.tv_my_fans_title));

		// Each title carries its page position, so a tap goes through setCurrentItem and then
		// onPageSelected like a swipe.
		tv_my_friend_title.setOnClickListener(new MyOnClickListener(0));
		tv_my_attention_title.setOnClickListener(new MyOnClickListener(1));
		tv_my_fans_title.setOnClickListener(new MyOnClickListener(2));
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = this.getLayoutInflater();

		// All three pages inflate the same layout; each gets a shared-style header listener and a
		// footer listener carrying its own page index.
		View v1 = mInflater.inflate(R.layout.friend_content_view, null);
		View v2 = mInflater.inflate(R.layout.friend_content_view, null);
		View v3 = mInflater.inflate(R.layout.friend_content_view, null);
		v4 = mInflater.inflate(R.layout.refresh_header, null);
		v5 = mInflater.inflate(R.layout.refresh_footer, null);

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
		// The change listener is attached after setCurrentItem, so the start page does not go
		// through onPageSelected; its cursor position comes from InitImageView instead.
		mPager.setCurrentItem(this.currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Same class on every page, since the reload it triggers targets currIndex rather than a fixed
	 * page.
	 */
	public class MyOnHeaderRefreshListener implements
			PullToRefreshView.OnHeaderRefreshListener {

		@Override
		public void onHeaderRefresh(final PullToRefreshView view) {
			// After a 1 s delay, stamps the header with the current time in medium date-time
			// format and posts REFRESH_CURRENT_PAGER.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					Date now = new Date();
					DateFormat d2 = DateFormat.getDateTimeInstance(
							DateFormat.MEDIUM, DateFormat.MEDIUM);
					String time = "最近更新:" + d2.format(now);
					view.onHeaderRefreshComplete(time);
					handler.sendEmptyMessage(REFRESH_CURRENT_PAGER);
				}
			}, 1000);
		}
	}

	public class MyOnFooterRefreshListener implements
			PullToRefreshView.OnFooterRefreshListener {
		/**
		 * Page index this listener serves, 0 to 2, mapped to the matching LOADING_MORE code.
		 */
		private int selected = 0;

		public MyOnFooterRefreshListener(int selected) {
			this.selected = selected;
		}

		@Override
		public void onFooterRefresh(final PullToRefreshView view) {
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Closes the footer before the page grows, then lets handler enlarge and
					// redraw that page.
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

	/**
	 * 
	 * 动态图片变化 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once at construction from the values InitImageView set, using the same formula
		 * there.
		 */
		int one = offset * 2 + cursorWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// Passed before currIndex is overwritten, so the method can tell whether the page
			// really changed and fetch the new one.
			PageSelectChanged(currIndex, arg0);

			// The start of each slide is the cursor slot of the previous page (offset, one or two)
			// and the end is the slot of the new page.
			switch (arg0) {
			case 0:
				if (currIndex == 1)
					animation = new TranslateAnimation(one, 0, 0, 0);
				else if (currIndex == 2)
					animation = new TranslateAnimation(two, 0, 0, 0);
				break;
			case 1:
				if (currIndex == 0)
					animation = new TranslateAnimation(offset, one, 0, 0);
				else if (currIndex == 2)
					animation = new TranslateAnimation(two, one, 0, 0);
				break;
			case 2:
				if (currIndex == 0)
					animation = new TranslateAnimation(offset, two, 0, 0);
				else if (currIndex == 1)
					animation = new TranslateAnimation(one, two, 0, 0);
				break;
			}

			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			// The page-change slide runs for 30 ms, against 300 ms for the initial slide.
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

	/**
	 * 
	 * 本方法代码处理 页卡点击触发事件 *
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * Serves the three fixed page views by position; views are added and removed but never
	 * recreated.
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
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View convertView = mListViews.get(position);
			// Captures the page's ListView the first time the pager builds it; reloadPageContent
			// depends on this having happened for the page it draws.
			LoadingPage(convertView, position);
			((ViewPager) container).addView(convertView, 0);
			// Returning the view itself lets isViewFromObject match by identity.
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
			// Returns null, so the pager keeps no state of its own across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Does nothing when the same page is selected again; otherwise greys all titles, whitens the
	 * chosen one and loads that page.
	 */
	private void PageSelectChanged(int currentpage, int selectedpage) {
		if (currentpage != selectedpage) {
			System.gc();
			tv_my_friend_title.setTextColor(Color.GRAY);
			tv_my_attention_title.setTextColor(Color.GRAY);
			tv_my_fans_title.setTextColor(Color.GRAY);
			
			switch (selectedpage) {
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
			GetDataList(selectedpage, false);
		}
	}

	private void GetDataList(final int selected, final boolean forceReload) {
		// A non-empty cache and no forced reload means no request; the page is redrawn only when
		// the display mode changed since it was drawn.
		if (selected == 0 && friend_eachother_list != null && friend_eachother_list.size() > 0 && !forceReload) {
			if (isListShow != islistshow_friend_eachother) {
				reloadPageContent(selected);
				islistshow_friend_eachother = isListShow;
			}
		} else if (selected == 1 && friend_my_list != null && friend_my_list.size() > 0 && !forceReload) {
			if (isListShow != islistshow_friend_my) {
				reloadPageContent(selected);
				islistshow_friend_my = isListShow;
			}
		} else if (selected == 2 && friend_fans_list != null && friend_fans_list.size() > 0 && !forceReload) {
			if (isListShow != islistshow_friend_chat) {
				reloadPageContent(selected);
				islistshow_friend_chat = isListShow;
			}
		} else {
			// onPreExecute adds the logged-in user id under "using"; doInBackground picks the type
			// (1, 2 or 3 for pages 0, 1 and 2) and posts; onPostExecute rebuilds the cache and
			// draws.
			new MyAsyncTask(this, "", "数据处理中...") {
				String response = "";
				HashMap<String, String> paramMap = new HashMap<String, String>();

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					paramMap.put("using",
							MeetiUtil.getLoginUserid(getBaseContext())
									+ "");
				}

				@Override
				protected Void doInBackground(Void... params) {
					// The same endpoint serves all three pages; only the "type" parameter tells
					// them apart.
					super.doInBackground(params);
					if (selected == 0) {// 互相关注
						paramMap.put("type", "1");
						response = HttpUtils.doPost(
								"user/friend/guanzhu.php", paramMap);
					} else if (selected == 1) {// 我的关注
						paramMap.put("type", "2");
						response = HttpUtils.doPost(
								"user/friend/guanzhu.php", paramMap);
					} else if (selected == 2) {// 我的粉丝
						paramMap.put("type", "3");
						response = HttpUtils.doPost(
								"user/friend/guanzhu.php", paramMap);
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// A null or empty response leaves the cache untouched, so a page that never
					// loaded stays null and is fetched again on its next selection.
					if (response != null && response.length() > 0) {
						if (selected == 0) {
							// Reuses the existing list object when there is one, clearing it
							// instead of replacing it.
							if (friend_eachother_list == null)
								friend_eachother_list = new ArrayList<MyUserInfoBean>();
							else
								friend_eachother_list.clear();
						} else if (selected == 1) {
							if (friend_my_list == null)
								friend_my_list = new ArrayList<MyUserInfoBean>();
							else
								friend_my_list.clear();
						} else if (selected == 2) {
							if (friend_fans_list == null)
								friend_fans_list = new ArrayList<MyUserInfoBean>();
							else
								friend_fans_list.clear();
						}

						// Any missing key throws JSONException: users parsed so far stay in the
						// cache, but reloadPageContent is skipped for this fetch.
						try {
							JSONObject respJson = new JSONObject(response);
							JSONArray jsonUsersEvents = respJson
									.getJSONArray("data");
							for (int i = 0; i < jsonUsersEvents.length(); i++) {
								JSONObject messJsonObject = jsonUsersEvents
										.getJSONObject(i);

								MyUserInfoBean userInfoBean = new MyUserInfoBean();
								userInfoBean
										.setUser_id(messJsonObject
												.getString("user_id"));
								userInfoBean
										.setUser_name(messJsonObject
												.getString("user_name"));
								userInfoBean
										.setTouxiang(messJsonObject
												.getString("touxiang"));
								userInfoBean.setTouxiang_check(messJsonObject
										.getString("touxiang_check"));
								userInfoBean
										.setProvince(messJsonObject
												.getString("province"));
								userInfoBean.setCity(messJsonObject
										.getString("city"));
								userInfoBean.setGender(messJsonObject
										.getString("gender"));
								userInfoBean.setShenjia(messJsonObject
										.getString("shenjia"));
								// level is read as an int; a value that cannot be converted also
								// ends in the JSONException catch.
								userInfoBean.setLevel(messJsonObject
										.getInt("level"));
								userInfoBean.setBeizhuming(messJsonObject
										.getString("beizhuming"));
								// A non-empty beizhuming is appended in parentheses, so user_name
								// "abc" with beizhuming "x" displays as "abc(x)".
								if (messJsonObject
										.getString("beizhuming").length() > 0) {
									userInfoBean
											.setUser_name(messJsonObject
													.getString("user_name")
													+ "("
													+ messJsonObject
															.getString("beizhuming")
													+ ")");
								} else {
									userInfoBean
											.setUser_name(messJsonObject
													.getString("user_name"));
								}

								// Each user goes into the cache of the page that asked, matching
								// the type sent.
								if (selected == 0) {
									friend_eachother_list.add(userInfoBean);
								} else if (selected == 1) {
									friend_my_list.add(userInfoBean);
								} else if (selected == 2) {
									friend_fans_list.add(userInfoBean);
								}

							}

							// Drawn only after the whole array has parsed.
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
	 * Stores a page's ListView only once; later instantiations of the same page keep the first
	 * reference.
	 */
	private void LoadingPage(View convertView, int selected) {
		if (selected == 0 && lv_friend_eachother == null)
			lv_friend_eachother = ((ListView) convertView
					.findViewById(R.id.listview));
		else if (selected == 1 && lv_friend_my == null)
			lv_friend_my = ((ListView) convertView.findViewById(R.id.listview));
		else if (selected == 2 && lv_friend_chat == null)
			lv_friend_chat = ((ListView) convertView.findViewById(R.id.listview));
	}

	/**
	 * Sets the adapter again on every call, which resets scrolling, hence the setSelection calls
	 * after a load-more. A cache longer than the end index shows its first end-index users;
	 * otherwise the whole list goes in, so 20 users with index 8 show 8, and after two pulls
	 * (index 24) all 20.
	 */
	private void reloadPageContent(int selected) {
		if (selected == 0) {
			if (isListShow) {
				lv_friend_eachother.setAdapter(friend_eachother_listViewAdapter);
				friend_eachother_listViewAdapter.setSelected(selected);
				if (friend_eachother_list != null
						&& friend_eachother_list.size() > eachother_list_end_index) {
					// subList gives a view onto the cache rather than a copy.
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

	@Override
	public void onClick(View v) {
		// Each handled icon opens a sibling activity with a slide transition and finishes this
		// one; iv_haoyou_33 has no case, so tapping it does nothing here.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_meiyu_31:
			intent.setClass(NewTab3.this, NewTab1.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
			NewTab3.this.finish();
			break;
		case R.id.iv_faxian_32:
			intent.setClass(NewTab3.this,NewTab2.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			NewTab3.this.finish();
			break;
		case R.id.iv_my_34:
			intent.setClass(NewTab3.this, NewTab4.class);
			startActivity(intent);
			// Leaving for NewTab4 slides left; the other two destinations use the right-hand
			// animations.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			NewTab3.this.finish();
			break;
		}
	}
	
	/** 按下返回键时弹框确认退出。 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity stays until the dialog is
		// confirmed; confirming finishes it and ends the whole process through System.exit(0).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("你确定退出吗？")
					.setTitle("退出提醒")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									NewTab3.this.finish();
									System.exit(0);
								}
							})
					.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
