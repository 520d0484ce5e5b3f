/*
 * Shows a user ranking screen with a header of up to three top-ranked users above a paged list of
 * ranked users, both read from one JSON response. viewWillAppear binds the views and builds the
 * list adapter, and viewDidAppear asks for the first page. GetDataList posts the request off the
 * main thread, parses the top3 and data arrays into MyUserRankBean objects and messages the
 * handler, which fills the header through setTop3. The same handler serves the two pull gestures:
 * pulling down drops the list and reloads page one, and pulling up appends the next ten rows.
 * rank_people_list, top_list and the paging counter count are shared by these steps and are read
 * and written in onPostExecute and the handler, not in doInBackground.
 */
package com.pellebex.meeti.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.MyRankListViewAdapter;
import com.pellebex.meeti.bean.MyUserRankBean;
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

/**
 * GetDataList's result step writes to the list view and adapter that viewWillAppear creates, so
 * viewWillAppear has to run before the first response comes back.
 */
public class MyRankActivity extends BaseActivity
{
	/**
	 * Message code sent by the footer listener; the handler answers it with a type 2 request for
	 * the next ten rows.
	 */
	private static final int LOADING_MORE_PEOPLE = 100; // 加载更多

	/**
	 * Message code sent by the header listener; the handler answers it by dropping the list and
	 * reloading the first page.
	 */
	private static final int REFRESH_PAGER = 99; // 刷新本页消息

	private View refreshHeaderView;
	private View refreshFooterView;
	/**
	 * Widget that raises both pull gestures; viewWillAppear attaches a listener for each one.
	 */
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Suffixes 1, 2 and 3 on the per-slot header views match indexes 0, 1 and 2 of the list given
	 * to setTop3.
	 */
	private TextView tv_user_name_1, tv_user_name_2, tv_user_name_3;
	private View v1;
	private ImageView iv_v_1, iv_v_2, iv_v_3;
	private ImageView iv_user_photo_1, iv_user_photo_2, iv_user_photo_3;
	private ProgressBar progressbar_1, progressbar_2, progressbar_3;
	private ImageView iv_sex_1, iv_sex_2, iv_sex_3;
	private TextView tv_user_value_1, tv_user_value_2, tv_user_value_3;
	private TextView tv_rank_number_1, tv_rank_number_2, tv_rank_number_3;
	/**
	 * Six star icons per header slot; setTop3 shows the first n of them for a level n from 1 to 6.
	 */
	private ImageView iv_star_top1_1, iv_star_top1_2, iv_star_top1_3,
			iv_star_top1_4, iv_star_top1_5,iv_star_top1_6;
	private ImageView iv_star_top2_1, iv_star_top2_2, iv_star_top2_3,
			iv_star_top2_4, iv_star_top2_5,iv_star_top2_6;
	private ImageView iv_star_top3_1, iv_star_top3_2, iv_star_top3_3,
			iv_star_top3_4, iv_star_top3_5,iv_star_top3_6;
	/**
	 * The three slot containers are also click targets that open that slot's user; rl_listview is
	 * made visible only once top_list holds three or more entries.
	 */
	private RelativeLayout rl_userinfo_top1, rl_userinfo_top2,
			rl_userinfo_top3, rl_listview;

	private TextView tv_title;
	private Button btnback;
	private ListView lv_rank_people;
	/**
	 * After each parsed response the adapter gets the same rank_people_list reference again and is
	 * told to redraw.
	 */
	private MyRankListViewAdapter rank_people_ListViewAdapter;

	/**
	 * Every row parsed from the data arrays so far, in arrival order; it is null until the first
	 * response is parsed and is set back to null by a pull-down refresh.
	 */
	private List<MyUserRankBean> rank_people_list;
	/**
	 * Beans shown in the header slots, overwritten by setTop3 for each slot it fills.
	 */
	private MyUserRankBean top1, top2, top3;
	/**
	 * Parsed top3 entries; both the header slots and the click handler read it by index, so slot n
	 * needs at least n entries.
	 */
	private List<MyUserRankBean> top_list;
	private List<MyUserRankBean> sub_rank_people_list;
	private ImageLoader imageLoader;
	/**
	 * Login user id read once in onCreate; a header rank number turns yellow when its user id
	 * parses to this value.
	 */
	private int using;
	/**
	 * Level of each header user as last set by setTop3; it decides how many of that slot's stars
	 * show.
	 */
	private int top_1_level ;
	private int top_2_level ;
	private int top_3_level ;
	/**
	 * Rows already shown. The first screen holds ten, so the next page starts at count + 1 = 11,
	 * then 21.
	 */
	private int count = 10;
	private int peopleStartIndex = 0;
	private int peopleEndIndex = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_view_view);
		// The loader made here is released in onDestroy.
		this.imageLoader = new ImageLoader();
		using = MeetiUtil.getLoginUserid(getBaseContext());
		getIntent();
		super.getUIAsyncTask().execute();
	}

	/**
	 * Binds every view field, gives the shared click listener to the three header slots and the
	 * back button, hooks both pull listeners and creates the adapter; the handler, setTop3 and
	 * GetDataList all use these fields without null checks.
	 */
	@Override
	public void viewWillAppear()
	{
		lv_rank_people = (ListView) findViewById(R.id.listview);
		tv_user_name_1 = (TextView) findViewById(R.id.tv_user_name_1);
		tv_user_name_2 = (TextView) findViewById(R.id.tv_user_name_2);
		tv_user_name_3 = (TextView) findViewById(R.id.tv_user_name_3);
		iv_v_1 = (ImageView) findViewById(R.id.iv_v_1);
		iv_v_2 = (ImageView) findViewById(R.id.iv_v_2);
		iv_v_3 = (ImageView) findViewById(R.id.iv_v_3);
		iv_user_photo_1 = (ImageView) findViewById(R.id.iv_user_photo_1);
		iv_user_photo_2 = (ImageView) findViewById(R.id.iv_user_photo_2);
		iv_user_photo_3 = (ImageView) findViewById(R.id.iv_user_photo_3);
		progressbar_1 = (ProgressBar) findViewById(R.id.progressbar_1);
		progressbar_2 = (ProgressBar) findViewById(R.id.progressbar_2);
		progressbar_3 = (ProgressBar) findViewById(R.id.progressbar_3);
		iv_sex_1 = (ImageView) findViewById(R.id.iv_sex_1);
		iv_sex_2 = (ImageView) findViewById(R.id.iv_sex_2);
		iv_sex_3 = (ImageView) findViewById(R.id.iv_sex_3);
		tv_user_value_1 = (TextView) findViewById(R.id.tv_user_value_1);
		tv_user_value_2 = (TextView) findViewById(R.id.tv_user_value_2);
		tv_user_value_3 = (TextView) findViewById(R.id.tv_user_value_3);
		tv_rank_number_1 = (TextView) findViewById(R.id.tv_rank_number_1);
		tv_rank_number_2 = (TextView) findViewById(R.id.tv_rank_number_2);
		tv_rank_number_3 = (TextView) findViewById(R.id.tv_rank_number_3);
		iv_star_top1_1 = (ImageView) findViewById(R.id.iv_star_top1_1);
		iv_star_top1_2 = (ImageView) findViewById(R.id.iv_star_top1_2);
		iv_star_top1_3 = (ImageView) findViewById(R.id.iv_star_top1_3);
		iv_star_top1_4 = (ImageView) findViewById(R.id.iv_star_top1_4);
		iv_star_top1_5 = (ImageView) findViewById(R.id.iv_star_top1_5);
		iv_star_top1_6 = (ImageView) findViewById(R.id.iv_star_top1_6);
		iv_star_top2_1 = (ImageView) findViewById(R.id.iv_star_top2_1);
		iv_star_top2_2 = (ImageView) findViewById(R.id.iv_star_top2_2);
		iv_star_top2_3 = (ImageView) findViewById(R.id.iv_star_top2_3);
		iv_star_top2_4 = (ImageView) findViewById(R.id.iv_star_top2_4);
		iv_star_top2_5 = (ImageView) findViewById(R.id.iv_star_top2_5);
		iv_star_top2_6 = (ImageView) findViewById(R.id.iv_star_top2_6);
		iv_star_top3_1 = (ImageView) findViewById(R.id.iv_star_top3_1);
		iv_star_top3_2 = (ImageView) findViewById(R.id.iv_star_top3_2);
		iv_star_top3_3 = (ImageView) findViewById(R.id.iv_star_top3_3);
		iv_star_top3_4 = (ImageView) findViewById(R.id.iv_star_top3_4);
		iv_star_top3_5 = (ImageView) findViewById(R.id.iv_star_top3_5);
		iv_star_top3_6 = (ImageView) findViewById(R.id.iv_star_top3_6);
		rl_userinfo_top1 = (RelativeLayout) findViewById(R.id.rl_userinfo_top1);
		rl_userinfo_top2 = (RelativeLayout) findViewById(R.id.rl_userinfo_top2);
		rl_userinfo_top3 = (RelativeLayout) findViewById(R.id.rl_userinfo_top3);
		rl_listview = (RelativeLayout) findViewById(R.id.rl_listview);
		// One listener serves all slots; it tells them apart by view id.
		rl_userinfo_top1.setOnClickListener(onclick);
		rl_userinfo_top2.setOnClickListener(onclick);
		rl_userinfo_top3.setOnClickListener(onclick);
		LayoutInflater mInflater = getLayoutInflater();

		// 下拉刷新
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		refreshHeaderView = mInflater.inflate(R.layout.refresh_header, null);
		refreshFooterView = mInflater.inflate(R.layout.refresh_footer, null);
		// 监听下拉刷新和上拉加载更多事件
		mPullToRefreshView
				.setOnHeaderRefreshListener(new MyOnHeaderRefreshListener());
		mPullToRefreshView
				.setOnFooterRefreshListener(new MyOnFooterRefreshListener());

		btnback = (Button) findViewById(R.id.btnback);
		tv_title = (TextView) findViewById(R.id.tv_title);

		btnback.setOnClickListener(onclick);

		rank_people_ListViewAdapter = new MyRankListViewAdapter(this,
				imageLoader, MeetiUtil.getLoginUserid(getBaseContext()));

		// Rows reach the adapter only through setList in GetDataList's result step.
		lv_rank_people.setAdapter(rank_people_ListViewAdapter);

	}

	/**
	 * Nothing runs here; all network work for this screen happens in GetDataList's own task.
	 */
	@Override
	public void viewLoadingInBackground()
	{
	}

	@Override
	public void viewDidAppear()
	{
		// The first load uses type 1 with start and limit 0; it gives the first ten rows.
		GetDataList(false, 1, 0, 0);
	}

	/**
	 * Left empty, as are the next two hooks; this screen does no work in them.
	 */
	@Override
	public void taskWillDo()
	{
	}

	@Override
	public void taskDoingInBackground()
	{
	}

	@Override
	public void taskDone()
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Requests a garbage collection when the screen is paused; the VM may ignore the request.
		System.gc();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the image loader created in onCreate; no setImagSrc call should follow this.
		imageLoader.destroy();
	}

	// 下拉刷新
	class MyOnFooterRefreshListener implements PullToRefreshView.OnFooterRefreshListener {

		/**
		 * Waits one second, then closes the footer animation and queues the next-page load. The
		 * Runnable runs on the view's message queue, so the message is handled on the main thread.
		 */
		public void onFooterRefresh(final PullToRefreshView view) {
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The footer is closed before the load is queued, so its spinner does not wait
					// for the network.
					view.onFooterRefreshComplete();
					handler.sendEmptyMessage(LOADING_MORE_PEOPLE);
				}
			}, 1000);
		}
	}

	public class MyOnHeaderRefreshListener implements
			PullToRefreshView.OnHeaderRefreshListener {

		/**
		 * Uses the same one-second delay as the footer; it stamps the header with the current date
		 * and time in the device's medium format before queueing the reload.
		 */
		public void onHeaderRefresh(final PullToRefreshView view) {
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i("onHeaderRefresh",
							"onHeaderRefresh...........................");

					// 更新时间的实现方法
					Date now = new Date();
					DateFormat d1 = DateFormat.getDateTimeInstance(
							DateFormat.MEDIUM, DateFormat.MEDIUM);
					String t = "最近更新:" + d1.format(now);
					// 在这里执行下拉后的逻辑
					view.onHeaderRefreshComplete(t);
					// REFRESH_PAGER clears rank_people_list. GetDataList only fetches with
					// forceReload false when that list is null or empty.
					handler.sendEmptyMessage(REFRESH_PAGER);
				}
			}, 1000);
		}

	}

	/**
	 * Fills the header slots from the list in order: index 0 goes to slot 1, 1 to slot 2 and 2 to
	 * slot 3. For each user it sets the name, badge, photo, gender icon, shenjia text, rank number
	 * colour and stars. Only sizes 1, 2 and 3 have a branch, so an empty list or one with more
	 * than three entries changes nothing, and slots past the list's size keep what they showed
	 * before.
	 */
	public void setTop3(List<MyUserRankBean> top)
	{
		Resources res = this.getBaseContext().getResources();
		// One entry: only slot 1 is written.
		if (top.size() == 1)
		{
			this.top1 = top.get(0);
			tv_user_name_1.setText(this.top1.getUser_name());
			// The badge shows only when touxiang_check equals "1" exactly; any other value hides
			// it.
			if (this.top1.getTouxiang_check().equals("1"))
				iv_v_1.setVisibility(View.VISIBLE);
			else
				iv_v_1.setVisibility(View.GONE);
			imageLoader.setImagSrc(iv_user_photo_1, progressbar_1,
					this.top1.getTouxiang(), 15);
			// Any gender other than "Male", in any letter case, gets the woman icon.
			if (this.top1.getGender().equalsIgnoreCase("Male"))
				iv_sex_1.setImageDrawable(res.getDrawable(R.drawable.img_sex_man));
			else
				iv_sex_1.setImageDrawable(res.getDrawable(R.drawable.img_sex_woman));
			tv_user_value_1.setText(this.top1.getShenjia());
			top_1_level = this.top1.getLevel();
			// user_id has to parse as a decimal int or parseInt throws NumberFormatException. A
			// match with the login id colours the rank number yellow, otherwise it turns gray.
			if(Integer.parseInt(this.top1.getUser_id()) == using)
				tv_rank_number_1.setTextColor(getBaseContext().getResources().getColor(R.color.yellow));
			else 
				tv_rank_number_1.setTextColor(getBaseContext().getResources().getColor(R.color.meeti_gray));
			// Level n shows stars 1 to n and hides the rest, so level 4 shows stars 1 to 4 and
			// hides 5 and 6. A level outside 1 to 6 matches no branch and leaves the stars as they
			// were.
			if (top_1_level == 1)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.GONE);
				iv_star_top1_3.setVisibility(View.GONE);
				iv_star_top1_4.setVisibility(View.GONE);
				iv_star_top1_5.setVisibility(View.GONE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 2)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.GONE);
				iv_star_top1_4.setVisibility(View.GONE);
				iv_star_top1_5.setVisibility(View.GONE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 3)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.VISIBLE);
				iv_star_top1_4.setVisibility(View.GONE);
				iv_star_top1_5.setVisibility(View.GONE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 4)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.VISIBLE);
				iv_star_top1_4.setVisibility(View.VISIBLE);
				iv_star_top1_5.setVisibility(View.GONE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 5)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.VISIBLE);
				iv_star_top1_4.setVisibility(View.VISIBLE);
				iv_star_top1_5.setVisibility(View.VISIBLE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 6)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.VISIBLE);
				iv_star_top1_4.setVisibility(View.VISIBLE);
				iv_star_top1_5.setVisibility(View.VISIBLE);
				iv_star_top1_6.setVisibility(View.VISIBLE);
			}
		}
		// Two entries: slots 1 and 2 are written and slot 3 is left alone. The three size checks
		// are separate ifs, but the sizes exclude each other, so at most one block runs.
		if (top.size() == 2)
		{
			this.top1 = top.get(0);
			this.top2 = top.get(1);
			tv_user_name_1.setText(this.top1.getUser_name());
			tv_user_name_2.setText(this.top2.getUser_name());
			if (this.top1.getTouxiang_check().equals("1"))
				iv_v_1.setVisibility(View.VISIBLE);
			else
				iv_v_1.setVisibility(View.GONE);
			if (this.top2.getTouxiang_check().equals("1"))
				iv_v_2.setVisibility(View.VISIBLE);
			else
				iv_v_2.setVisibility(View.GONE);
			imageLoader.setImagSrc(iv_user_photo_1, progressbar_1,
					this.top1.getTouxiang(), 15);
			imageLoader.setImagSrc(iv_user_photo_2, progressbar_2,
					this.top2.getTouxiang(), 15);
			if (this.top1.getGender().equalsIgnoreCase("Male"))
				iv_sex_1.setImageDrawable(res.getDrawable(R.drawable.img_sex_man));
			else
				iv_sex_1.setImageDrawable(res.getDrawable(R.drawable.img_sex_woman));
			if (this.top2.getGender().equalsIgnoreCase("Male"))
				iv_sex_2.setImageDrawable(res.getDrawable(R.drawable.img_sex_man));
			else
				iv_sex_2.setImageDrawable(res.getDrawable(R.drawable.img_sex_woman));
			tv_user_value_1.setText(this.top1.getShenjia());
			tv_user_value_2.setText(this.top2.getShenjia());
			top_1_level = this.top1.getLevel();
			top_2_level = this.top2.getLevel();
			if(Integer.parseInt(this.top1.getUser_id()) == using)
				tv_rank_number_1.setTextColor(getBaseContext().getResources().getColor(R.color.yellow));
			else 
				tv_rank_number_1.setTextColor(getBaseContext().getResources().getColor(R.color.meeti_gray));
			
			// Slot 2's rank number follows the same rule: yellow only for the logged-in user.
			if(Integer.parseInt(this.top2.getUser_id()) == using)
				tv_rank_number_2.setTextColor(getBaseContext().getResources().getColor(R.color.yellow));
			else 
				tv_rank_number_2.setTextColor(getBaseContext().getResources().getColor(R.color.meeti_gray));
			if (top_1_level == 1)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.GONE);
				iv_star_top1_3.setVisibility(View.GONE);
				iv_star_top1_4.setVisibility(View.GONE);
				iv_star_top1_5.setVisibility(View.GONE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 2)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.GONE);
				iv_star_top1_4.setVisibility(View.GONE);
				iv_star_top1_5.setVisibility(View.GONE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 3)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.VISIBLE);
				iv_star_top1_4.setVisibility(View.GONE);
				iv_star_top1_5.setVisibility(View.GONE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 4)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.VISIBLE);
				iv_star_top1_4.setVisibility(View.VISIBLE);
				iv_star_top1_5.setVisibility(View.GONE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 5)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.VISIBLE);
				iv_star_top1_4.setVisibility(View.VISIBLE);
				iv_star_top1_5.setVisibility(View.VISIBLE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 6)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.VISIBLE);
				iv_star_top1_4.setVisibility(View.VISIBLE);
				iv_star_top1_5.setVisibility(View.VISIBLE);
				iv_star_top1_6.setVisibility(View.VISIBLE);
			}

			// Slot 2's stars follow the same level rule as slot 1.
			if (top_2_level == 1)
			{
				iv_star_top2_1.setVisibility(View.VISIBLE);
				iv_star_top2_2.setVisibility(View.GONE);
				iv_star_top2_3.setVisibility(View.GONE);
				iv_star_top2_4.setVisibility(View.GONE);
				iv_star_top2_5.setVisibility(View.GONE);
				iv_star_top2_6.setVisibility(View.GONE);
			}
			else if (top_2_level == 2)
			{
				iv_star_top2_1.setVisibility(View.VISIBLE);
				iv_star_top2_2.setVisibility(View.VISIBLE);
				iv_star_top2_3.setVisibility(View.GONE);
				iv_star_top2_4.setVisibility(View.GONE);
				iv_star_top2_5.setVisibility(View.GONE);
				iv_star_top2_6.setVisibility(View.GONE);
			}
			else if (top_2_level == 3)
			{
				iv_star_top2_1.setVisibility(View.VISIBLE);
				iv_star_top2_2.setVisibility(View.VISIBLE);
				iv_star_top2_3.setVisibility(View.VISIBLE);
				iv_star_top2_4.setVisibility(View.GONE);
				iv_star_top2_5.setVisibility(View.GONE);
				iv_star_top2_6.setVisibility(View.GONE);
			}
			else if (top_2_level == 4)
			{
				iv_star_top2_1.setVisibility(View.VISIBLE);
				iv_star_top2_2.setVisibility(View.VISIBLE);
				iv_star_top2_3.setVisibility(View.VISIBLE);
				iv_star_top2_4.setVisibility(View.VISIBLE);
				iv_star_top2_5.setVisibility(View.GONE);
				iv_star_top2_6.setVisibility(View.GONE);
			}
			else if (top_2_level == 5)
			{
				iv_star_top2_1.setVisibility(View.VISIBLE);
				iv_star_top2_2.setVisibility(View.VISIBLE);
				iv_star_top2_3.setVisibility(View.VISIBLE);
				iv_star_top2_4.setVisibility(View.VISIBLE);
				iv_star_top2_5.setVisibility(View.VISIBLE);
				iv_star_top2_6.setVisibility(View.GONE);
			}
			else if (top_2_level == 6)
			{
				iv_star_top2_1.setVisibility(View.VISIBLE);
				iv_star_top2_2.setVisibility(View.VISIBLE);
				iv_star_top2_3.setVisibility(View.VISIBLE);
				iv_star_top2_4.setVisibility(View.VISIBLE);
				iv_star_top2_5.setVisibility(View.VISIBLE);
				iv_star_top2_6.setVisibility(View.VISIBLE);
			}
		}
		// Three entries: all slots are written, with the same steps as above for each user.
		if (top.size() == 3)
		{

			this.top1 = top.get(0);
			this.top2 = top.get(1);
			this.top3 = top.get(2);
			
			tv_user_name_1.setText(this.top1.getUser_name());
			tv_user_name_2.setText(this.top2.getUser_name());
			tv_user_name_3.setText(this.top3.getUser_name());
			if (this.top1.getTouxiang_check().equals("1"))
				iv_v_1.setVisibility(View.VISIBLE);
			else
				iv_v_1.setVisibility(View.GONE);
			if (this.top2.getTouxiang_check().equals("1"))
				iv_v_2.setVisibility(View.VISIBLE);
			else
				iv_v_2.setVisibility(View.GONE);
			if (this.top3.getTouxiang_check().equals("1"))
				iv_v_3.setVisibility(View.VISIBLE);
			else
				iv_v_3.setVisibility(View.GONE);
			imageLoader.setImagSrc(iv_user_photo_1, progressbar_1,
					this.top1.getTouxiang(), 15);
			imageLoader.setImagSrc(iv_user_photo_2, progressbar_2,
					this.top2.getTouxiang(), 15);
			imageLoader.setImagSrc(iv_user_photo_3, progressbar_3,
					this.top3.getTouxiang(), 15);
			if (this.top1.getGender().equalsIgnoreCase("Male"))
				iv_sex_1.setImageDrawable(res.getDrawable(R.drawable.img_sex_man));
			else
				iv_sex_1.setImageDrawable(res.getDrawable(R.drawable.img_sex_woman));
			if (this.top2.getGender().equalsIgnoreCase("Male"))
				iv_sex_2.setImageDrawable(res.getDrawable(R.drawable.img_sex_man));
			else
				iv_sex_2.setImageDrawable(res.getDrawable(R.drawable.img_sex_woman));
			if (this.top3.getGender().equalsIgnoreCase("Male"))
				iv_sex_3.setImageDrawable(res.getDrawable(R.drawable.img_sex_man));
			else
				iv_sex_3.setImageDrawable(res.getDrawable(R.drawable.img_sex_woman));
			tv_user_value_1.setText(this.top1.getShenjia());
			tv_user_value_2.setText(this.top2.getShenjia());
			tv_user_value_3.setText(this.top3.getShenjia());
			top_1_level = this.top1.getLevel();
			top_2_level = this.top2.getLevel();
			top_3_level = this.top3.getLevel();
			
			if(Integer.parseInt(this.top1.getUser_id()) == using)
				tv_rank_number_1.setTextColor(getBaseContext().getResources().getColor(R.color.yellow));
			else 
				tv_rank_number_1.setTextColor(getBaseContext().getResources().getColor(R.color.meeti_gray));
			
			if(Integer.parseInt(this.top2.getUser_id()) == using)
				tv_rank_number_2.setTextColor(getBaseContext().getResources().getColor(R.color.yellow));
			else 
				tv_rank_number_2.setTextColor(getBaseContext().getResources().getColor(R.color.meeti_gray));
			// Slot 3's rank number is coloured by the same id comparison.
			if(Integer.parseInt(this.top3.getUser_id()) == using)
				tv_rank_number_3.setTextColor(getBaseContext().getResources().getColor(R.color.yellow));
			else 
				tv_rank_number_3.setTextColor(getBaseContext().getResources().getColor(R.color.meeti_gray));
			
			if (top_1_level == 1)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.GONE);
				iv_star_top1_3.setVisibility(View.GONE);
				iv_star_top1_4.setVisibility(View.GONE);
				iv_star_top1_5.setVisibility(View.GONE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 2)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.GONE);
				iv_star_top1_4.setVisibility(View.GONE);
				iv_star_top1_5.setVisibility(View.GONE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 3)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.VISIBLE);
				iv_star_top1_4.setVisibility(View.GONE);
				iv_star_top1_5.setVisibility(View.GONE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 4)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.VISIBLE);
				iv_star_top1_4.setVisibility(View.VISIBLE);
				iv_star_top1_5.setVisibility(View.GONE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 5)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.VISIBLE);
				iv_star_top1_4.setVisibility(View.VISIBLE);
				iv_star_top1_5.setVisibility(View.VISIBLE);
				iv_star_top1_6.setVisibility(View.GONE);
			}
			else if (top_1_level == 6)
			{
				iv_star_top1_1.setVisibility(View.VISIBLE);
				iv_star_top1_2.setVisibility(View.VISIBLE);
				iv_star_top1_3.setVisibility(View.VISIBLE);
				iv_star_top1_4.setVisibility(View.VISIBLE);
				iv_star_top1_5.setVisibility(View.VISIBLE);
				iv_star_top1_6.setVisibility(View.VISIBLE);
			}

			if (top_2_level == 1)
			{
				iv_star_top2_1.setVisibility(View.VISIBLE);
				iv_star_top2_2.setVisibility(View.GONE);
				iv_star_top2_3.setVisibility(View.GONE);
				iv_star_top2_4.setVisibility(View.GONE);
				iv_star_top2_5.setVisibility(View.GONE);
				iv_star_top2_6.setVisibility(View.GONE);
			}
			else if (top_2_level == 2)
			{
				iv_star_top2_1.setVisibility(View.VISIBLE);
				iv_star_top2_2.setVisibility(View.VISIBLE);
				iv_star_top2_3.setVisibility(View.GONE);
				iv_star_top2_4.setVisibility(View.GONE);
				iv_star_top2_5.setVisibility(View.GONE);
				iv_star_top2_6.setVisibility(View.GONE);
			}
			else if (top_2_level == 3)
			{
				iv_star_top2_1.setVisibility(View.VISIBLE);
				iv_star_top2_2.setVisibility(View.VISIBLE);
				iv_star_top2_3.setVisibility(View.VISIBLE);
				iv_star_top2_4.setVisibility(View.GONE);
				iv_star_top2_5.setVisibility(View.GONE);
				iv_star_top2_6.setVisibility(View.GONE);
			}
			else if (top_2_level == 4)
			{
				iv_star_top2_1.setVisibility(View.VISIBLE);
				iv_star_top2_2.setVisibility(View.VISIBLE);
				iv_star_top2_3.setVisibility(View.VISIBLE);
				iv_star_top2_4.setVisibility(View.VISIBLE);
				iv_star_top2_5.setVisibility(View.GONE);
				iv_star_top2_6.setVisibility(View.GONE);
			}
			else if (top_2_level == 5)
			{
				iv_star_top2_1.setVisibility(View.VISIBLE);
				iv_star_top2_2.setVisibility(View.VISIBLE);
				iv_star_top2_3.setVisibility(View.VISIBLE);
				iv_star_top2_4.setVisibility(View.VISIBLE);
				iv_star_top2_5.setVisibility(View.VISIBLE);
				iv_star_top2_6.setVisibility(View.GONE);
			}
			else if (top_2_level == 6)
			{
				iv_star_top2_1.setVisibility(View.VISIBLE);
				iv_star_top2_2.setVisibility(View.VISIBLE);
				iv_star_top2_3.setVisibility(View.VISIBLE);
				iv_star_top2_4.setVisibility(View.VISIBLE);
				iv_star_top2_5.setVisibility(View.VISIBLE);
				iv_star_top2_6.setVisibility(View.VISIBLE);
			}
			
			// Slot 3's stars use the same rule: level n shows the first n icons.
			if (top_3_level == 1)
			{
				iv_star_top3_1.setVisibility(View.VISIBLE);
				iv_star_top3_2.setVisibility(View.GONE);
				iv_star_top3_3.setVisibility(View.GONE);
				iv_star_top3_4.setVisibility(View.GONE);
				iv_star_top3_5.setVisibility(View.GONE);
				iv_star_top3_6.setVisibility(View.GONE);
			}
			else if (top_3_level == 2)
			{
				iv_star_top3_1.setVisibility(View.VISIBLE);
				iv_star_top3_2.setVisibility(View.VISIBLE);
				iv_star_top3_3.setVisibility(View.GONE);
				iv_star_top3_4.setVisibility(View.GONE);
				iv_star_top3_5.setVisibility(View.GONE);
				iv_star_top3_6.setVisibility(View.GONE);
			}
			else if (top_3_level == 3)
			{
				iv_star_top3_1.setVisibility(View.VISIBLE);
				iv_star_top3_2.setVisibility(View.VISIBLE);
				iv_star_top3_3.setVisibility(View.VISIBLE);
				iv_star_top3_4.setVisibility(View.GONE);
				iv_star_top3_5.setVisibility(View.GONE);
				iv_star_top3_6.setVisibility(View.GONE);
			}
			else if (top_3_level == 4)
			{
				iv_star_top3_1.setVisibility(View.VISIBLE);
				iv_star_top3_2.setVisibility(View.VISIBLE);
				iv_star_top3_3.setVisibility(View.VISIBLE);
				iv_star_top3_4.setVisibility(View.VISIBLE);
				iv_star_top3_5.setVisibility(View.GONE);
				iv_star_top3_6.setVisibility(View.GONE);
			}
			else if (top_3_level == 5)
			{
				iv_star_top3_1.setVisibility(View.VISIBLE);
				iv_star_top3_2.setVisibility(View.VISIBLE);
				iv_star_top3_3.setVisibility(View.VISIBLE);
				iv_star_top3_4.setVisibility(View.VISIBLE);
				iv_star_top3_5.setVisibility(View.VISIBLE);
				iv_star_top3_6.setVisibility(View.GONE);
			}
			else if (top_3_level == 6)
			{
				iv_star_top3_1.setVisibility(View.VISIBLE);
				iv_star_top3_2.setVisibility(View.VISIBLE);
				iv_star_top3_3.setVisibility(View.VISIBLE);
				iv_star_top3_4.setVisibility(View.VISIBLE);
				iv_star_top3_5.setVisibility(View.VISIBLE);
				iv_star_top3_6.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Fetches one rank page and appends its rows. The shown callers use type 1 with start 0 and
	 * limit 0 for the first page, and type 2 with start count + 1 and limit 10 for each next page.
	 * All four values are sent as strings together with the login id.
	 */
	private void GetDataList(final boolean forceReload, final int type,
			final int start, final int limit)
	{
		// Skips the request when rows are already loaded, unless forceReload is set. Load-more
		// passes true and always fetches, while a type 1 reload goes through only after
		// REFRESH_PAGER has nulled the list. For example, once the first page holds rows, another
		// call with false does nothing.
		if (rank_people_list == null || rank_people_list.size() <= 0
				|| forceReload == true)
		{
			// The request runs in doInBackground, and the parsing and view updates run in
			// onPostExecute on the main thread.
			new MyAsyncTask(MyRankActivity.this, "", "数据处理中...")
			{
				// Written by doInBackground and read in onPostExecute. If doPost returns null or
				// an empty string, parsing is skipped.
				String response = "";
				// Filled in onPreExecute before the background step reads it.
				HashMap<String, String> paramMap = new HashMap<String, String>();

				protected void onPreExecute()
				{
					super.onPreExecute();
					// The login id is read again here instead of being taken from the using field.
					paramMap.put("using",
							"" + MeetiUtil.getLoginUserid(MyRankActivity.this.getBaseContext()));
					paramMap.put("type", "" + type);
					paramMap.put("start", "" + start);
					paramMap.put("limit", "" + limit);
				}

				protected Void doInBackground(Void... params)
				{
					super.doInBackground(params);
					// Blocking post to the rank list endpoint; it runs off the main thread.
					response = HttpUtils.doPost("user/user_ranklist.php",
							paramMap);
					return null;
				}

				protected void onPostExecute(Void result)
				{
					super.onPostExecute(result);

					System.out.println("response :" + response
							+ "`````````````");
					// A null or empty response skips parsing and the handler message, so the list,
					// the header and count stay as they were.
					if (response != null && response.length() > 0)
					{
						// rank_people_list is created once and afterwards only appended to. top_list
						// is made anew by each first-page load (type 1), so the header shows the
						// latest top3.
						if (rank_people_list == null)
							rank_people_list = new ArrayList<MyUserRankBean>();
						// For type 2, top_list is kept, so any top3 entries in that response are
						// added after the ones already there. With more than three entries,
						// setTop3 matches no branch.
						if (top_list == null || type == 1)
							top_list = new ArrayList<MyUserRankBean>();
						try
						{
							// A missing key or a wrong type throws JSONException and jumps to the
							// catch. Rows added before the throw stay in the lists, but the
							// adapter is not refreshed and count is not raised.
							JSONObject jsonObj = new JSONObject(response);
							// top users
							JSONArray jsonTopUsers = jsonObj
									.getJSONArray("top3");
							// Each top3 entry is copied field by field; getInt needs level and
							// paiming to be numeric.
							for (int i = 0; i < jsonTopUsers.length(); i++)
							{
								JSONObject topEvent = jsonTopUsers
										.getJSONObject(i);
								MyUserRankBean topUserInfoBean = new MyUserRankBean();
								topUserInfoBean.setUser_id(topEvent
										.getString("user_id"));
								topUserInfoBean.setUser_name(topEvent
										.getString("user_name"));
								topUserInfoBean.setTouxiang(topEvent
										.getString("touxiang"));
								topUserInfoBean.setTouxiang_check(topEvent
										.getString("touxiang_check"));
								topUserInfoBean.setGender(topEvent
										.getString("gender"));
								topUserInfoBean.setShenjia(topEvent
										.getString("shenjia"));
								topUserInfoBean.setLevel(topEvent
										.getInt("level"));
								topUserInfoBean.setCredits_check(topEvent
										.getString("credits_check"));
								topUserInfoBean.setPaiming(topEvent
										.getInt("paiming"));
								top_list.add(topUserInfoBean);
							}
							// all users
							JSONArray jsonUsersEvents = jsonObj
									.getJSONArray("data");
							// Data rows carry province and city as well as the fields read for
							// top3.
							for (int i = 0; i < jsonUsersEvents.length(); i++)
							{
								JSONObject event = jsonUsersEvents
										.getJSONObject(i);
								MyUserRankBean userInfoBean = new MyUserRankBean();
								userInfoBean.setUser_id(event
										.getString("user_id"));
								userInfoBean.setUser_name(event
										.getString("user_name"));
								userInfoBean.setTouxiang(event
										.getString("touxiang"));
								userInfoBean.setTouxiang_check(event
										.getString("touxiang_check"));
								userInfoBean.setGender(event
										.getString("gender"));
								userInfoBean.setShenjia(event
										.getString("shenjia"));
								userInfoBean.setLevel(event.getInt("level"));
								userInfoBean.setCredits_check(event
										.getString("credits_check"));
								userInfoBean.setPaiming(event
										.getInt("paiming"));
								userInfoBean.setProvince(event
										.getString("province"));
								userInfoBean.setCity(event.getString("city"));
								rank_people_list.add(userInfoBean);
							}
							// Runs only after both arrays have parsed without an exception.
							rank_people_ListViewAdapter
									.setList(rank_people_list);
							rank_people_ListViewAdapter
									.notifyDataSetChanged();
							// count grows by ten for each parsed type 2 response, whatever number
							// of rows came back. For example, 10 becomes 20, so the next page
							// starts at 21.
							if (type == 2)
								count = count + 10;

							// With the shown callers a type 2 start is count + 1, which is at
							// least 11, so this runs after every load-more and scrolls to the last
							// row.
							if (type == 2 && start != 1)
							{
								Log.i("bangnifa",
										"现在是第 ： "
												+ lv_rank_people.getCount()
												+ "条...................");
								lv_rank_people.setSelection(lv_rank_people
										.getCount());
							}

						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
						// Sent even after a parse failure, so the header is redrawn from whatever
						// top_list holds.
						handler.sendEmptyMessage(1000);
					}
				}
			}.execute();
		}

	}

	// handler
	private Handler handler = new Handler()
	{
		// Created with no Looper argument during the activity's field setup, so messages are
		// handled on the main thread that builds the activity.
		public void handleMessage(Message msg)
		{
		switch (msg.what)
		{
			// Code 1000 comes from GetDataList after a non-empty response. It reveals as many
			// header slots as top_list has entries, up to three, and then calls setTop3. Slots are
			// only ever made visible here and are never hidden again.
			case 1000:
			{
				// With an empty list, setTop3 has no matching branch, so the header does not
				// change.
				if (top_list.size() == 0)
				{
					setTop3(top_list);
				}
				else if (top_list.size() == 1)
				{
					rl_userinfo_top1.setVisibility(View.VISIBLE);
					setTop3(top_list);
				}
				else if (top_list.size() == 2)
				{
					rl_userinfo_top1.setVisibility(View.VISIBLE);
					rl_userinfo_top2.setVisibility(View.VISIBLE);
					setTop3(top_list);
				}
				else if (top_list.size() >= 3)
				{
					// Three or more entries also reveal the list container; with fewer, its
					// visibility stays as the layout set it.
					rl_userinfo_top1.setVisibility(View.VISIBLE);
					rl_userinfo_top2.setVisibility(View.VISIBLE);
					rl_userinfo_top3.setVisibility(View.VISIBLE);
					rl_listview.setVisibility(View.VISIBLE);
					setTop3(top_list);
				}
			}
			break;
			case REFRESH_PAGER :// 下拉刷新
				// Nulling the list lets the type 1 call pass the guard in GetDataList and makes
				// the next response fill a new list instead of adding to the old rows.
				rank_people_list = null;
				Log.i("bangnifa", "REFRESH_PAGER ： ............................");
				GetDataList(false, 1, 0, 0);
				// Resetting after the call still comes before its result, because onPostExecute
				// runs later on this same thread; the next load-more then starts at 11.
				count = 10;
			break;
			case LOADING_MORE_PEOPLE :// 上拉加载 下一屏数据
				// Each page asks for 10 rows from count + 1 and appends them to the same list. For
				// example count 10 gives start 11, then 20 gives start 21.
				GetDataList(true, 2, count + 1, 10);
			break;
			}
		};
	};

	/**
	 * Shared click listener for the back button and the three header slots.
	 */
	private View.OnClickListener onclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent;
			switch (v.getId())
			{
				// Closes the screen with the rightward animation, then requests a garbage
				// collection.
				case R.id.btnback :
					finish();
					overridePendingTransition(R.anim.push_right_out,
							R.anim.push_right_in);
					System.gc();
				break;
				// Each slot opens UserDetailPageActivity with its user's id from top_list as an
				// int extra named userid. Slot n reads index n - 1, and the handler makes slot n
				// visible only once top_list has n entries.
				case R.id.rl_userinfo_top1 :
					intent = new Intent();
					intent.putExtra("userid", Integer.parseInt(top_list.get(0).getUser_id()));
					intent.setClass(MyRankActivity.this, UserDetailPageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case R.id.rl_userinfo_top2 :
					intent = new Intent();
					intent.putExtra("userid", Integer.parseInt(top_list.get(1).getUser_id()));
					intent.setClass(MyRankActivity.this, UserDetailPageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case R.id.rl_userinfo_top3 :
					intent = new Intent();
					intent.putExtra("userid", Integer.parseInt(top_list.get(2).getUser_id()));
					intent.setClass(MyRankActivity.this, UserDetailPageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				default :
				break;
			}
		}
	};

	/**
	 * The back key plays the exit animation and closes the screen. Returning false
	 * leaves the event unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent)
	{
		// Keys other than back go to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, paramKeyEvent);
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		finish();
		return false;
	}

}
