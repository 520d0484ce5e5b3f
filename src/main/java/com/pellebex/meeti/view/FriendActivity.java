/*
 * Drives a three-tab friend screen: a ViewPager holds one pull-to-refresh list per tab (index 0,
 * 1, 2), GetDataList fetches a tab's users over HTTP and parses them into UserInfoBean lists, and
 * reloadPageContent hands a window of each list to either a list or a grid adapter. The selected
 * tab currIndex, the search key, the list/grid flag isListShow and the per-tab window counters are
 * shared state that every path reads. Setting a tab's list to null forces the next GetDataList to
 * refetch it. A background thread sends message 2 to the main-thread handler every five seconds to
 * refresh unread badges. Pull gestures send messages that refetch the visible tab or widen its
 * window.
 */
package com.pellebex.meeti.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.FriendGridViewAdapter;
import com.pellebex.meeti.adapter.FriendListViewAdapter;
import com.pellebex.meeti.bean.UserInfoBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.SqliteHelper;
import com.pellebex.meeti.widget.PullToRefreshView;
import com.pellebex.meeti.widget.PullToRefreshView.OnFooterRefreshListener;
import com.pellebex.meeti.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendActivity extends BaseActivity
{
	/**
	 * Handler message codes; 2, the badge refresh, is used as a bare number. REFRESH_CURRENT_PAGER
	 * drops every cached tab list and refetches the visible tab, while each LOADING_MORE code
	 * widens one tab's window over data already held.
	 */
	private static final int REFRESH_CURRENT_PAGER = 99;
	private static final int LOADING_MORE_EACHOTHER = 100;
	private static final int LOADING_MORE_MY = 101;
	private static final int LOADING_MORE_CHAT = 102;
	
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	private TextView friend_attention_eachother_title;
	private TextView friend_my_attention_title;
	private TextView friend_chat_title;
	private Button btnback;// 返回按钮
	private Button btnchoose;// 切换视图
	private ImageView cursor;// 动画图片
	/**
	 * Left margin that centers the cursor image within one third of the screen width; set in
	 * InitImageView and read again by MyOnPageChangeListener.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Visible tab, 0 to 2; it picks the list, adapter and endpoint every other method uses, and
	 * onPageSelected updates it only after building the animation from its old value.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int cursorWidth;// 动画条的宽度
	/**
	 * Per-tab record of the display mode last applied; GetDataList compares it with isListShow so
	 * a cached tab is rebound only when the mode changed while that tab was hidden.
	 */
	private boolean islistshow_friend_eachother = true;
	private boolean islistshow_friend_my = true;
	private boolean islistshow_friend_chat = true;
	private EditText et_search;
	private ImageView iv_search_close;
	
	/**
	 * True binds rows through the list adapters, false through the grid adapters; btnchoose
	 * toggles it.
	 */
	private boolean isListShow = true;
	
	private ImageLoader imageLoader;
	/**
	 * Side of a square grid cell in pixels: the screen width minus 10, divided by 4, so a
	 * 720-pixel screen gives (720-10)/4 = 177.
	 */
	int imageWidth=0;
	
	/**
	 * Last submitted search text, sent as the name parameter; the field is compared with it
	 * ignoring case, so only a changed key triggers a refetch.
	 */
	private String strSearchKey;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	private RelativeLayout rl_message_budge;
	private TextView tv_message_budge;
	/**
	 * Chat count seen at the previous badge tick; a change while the chat tab is visible triggers
	 * a refetch.
	 */
	private long msgCount=0;
	
	private FriendListViewAdapter friend_eachother_listViewAdapter;
	private FriendListViewAdapter friend_my_listViewAdapter;
	private FriendListViewAdapter friend_chat_listViewAdapter;
	private FriendGridViewAdapter friend_eachother_gridViewAdapter;
	private FriendGridViewAdapter friend_my_gridViewAdapter;
	private FriendGridViewAdapter friend_chat_gridViewAdapter;

	/**
	 * Full parsed results per tab; null or empty means not loaded, so GetDataList fetches again.
	 */
	private List<UserInfoBean> friend_eachother_list;
	private List<UserInfoBean> friend_my_list;
	private List<UserInfoBean> friend_chat_list;
	private PullToRefreshView mPullToRefreshView1;
	private PullToRefreshView mPullToRefreshView2;
	private PullToRefreshView mPullToRefreshView3;
	private ListView lv_friend_eachother;
	private ListView lv_friend_my;
	private ListView lv_friend_chat;
	private View v4;
	private View v5;
	
	/**
	 * Number of leading entries each tab shows: list mode starts at 8 and grows by 8 per footer
	 * pull, grid mode starts at 32 and grows by 32. All six are reset together whenever the cached
	 * lists are dropped for a new search or a header pull.
	 */
	private int eachother_list_end_index=8;
	private int my_list_end_index=8;
	private int chat_list_end_index=8;
	private int eachother_grid_end_index=32;
	private int my_grid_end_index=32;
	private int chat_grid_end_index=32;
	/**
	 * Row count before loading more, kept so the list can be scrolled back to the last row that
	 * was already shown.
	 */
	private int count_eachother;
	private int count_my;
	private int count_chat;
	
	/**
	 * subList views over the full lists covering the first end-index entries; they read through to
	 * the backing list rather than holding separate copies.
	 */
	private List<UserInfoBean> sub_friend_eachother_list;
	private List<UserInfoBean> sub_friend_eachother_grid;
	private List<UserInfoBean> sub_friend_my_list;
	private List<UserInfoBean> sub_friend_my_grid;
	private List<UserInfoBean> sub_friend_chat_list;
	private List<UserInfoBean> sub_friend_chat_grid;

	/**
	 * Created as a field while the activity is constructed on the main thread, so every message is
	 * handled there; the poller thread and the delayed pull callbacks change views only by sending
	 * codes.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Badge tick: the upper badge shows the sum of gift and group counts and the message
			// badge the chat count, each hidden when its value is zero.
			case 2:
				if ((MeetiUtil.config.getMsgGift()+ MeetiUtil.config.getMsgGroup()) > 0)
				{
					tv_budge.setText(""+ (MeetiUtil.config.getMsgGift()+ MeetiUtil.config.getMsgGroup()));
					rl_budge.setVisibility(View.VISIBLE);
				}
				else
				{
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				
				if(MeetiUtil.config.getMsgChat()>0)
				{
					tv_message_budge.setText(""+ MeetiUtil.config.getMsgChat());
					rl_message_budge.setVisibility(View.VISIBLE);

					// Refetches the chat tab only when its count moved since the last tick, e.g. 3
					// then 4, so a steady count does not reload every five seconds.
					if(currIndex==2 && msgCount!=MeetiUtil.config.getMsgChat())
					{
						GetDataList(currIndex, true);
					}
				}
				else
				{
					tv_message_budge.setText("");
					rl_message_budge.setVisibility(View.GONE);
				}
				// Stored after the comparison so the next tick compares against this value;
				// storing zero as well means a later rise from 0 to 2 counts as a change.
				msgCount=MeetiUtil.config.getMsgChat();
				break;				
			case REFRESH_CURRENT_PAGER:
				
				// All three lists are dropped, so the hidden tabs also refetch when next selected,
				// not only the visible one.
				friend_eachother_list=null;
				friend_my_list=null;
				friend_chat_list=null;
				
				//重新初始化每一页的数据量
				eachother_list_end_index=8;
				my_list_end_index=8;
				chat_list_end_index=8;
				eachother_grid_end_index=32;
				my_grid_end_index=32;
				chat_grid_end_index=32;
				
				// The chat tab forces a refresh; the other tabs pass false but still fetch,
				// because their lists were just set to null.
				if(currIndex==2)
				{
					GetDataList(currIndex, true);
				}
				else
				{
					GetDataList(currIndex, false);
				}
				break;
				
			case LOADING_MORE_EACHOTHER:
				// Both windows grow, so switching mode afterwards keeps a matching amount: from 8
				// rows one pull shows up to 16, and the grid goes from 32 to 64.
				count_eachother = lv_friend_eachother.getCount();
				
				eachother_list_end_index=eachother_list_end_index+8;
				eachother_grid_end_index=eachother_grid_end_index+32;
				
				reloadPageContent(0);
				
				// Scrolls to the previously last row so the newly revealed rows appear below it;
				// with 8 rows before the pull, the selection goes to position 7.
				lv_friend_eachother.setSelection(count_eachother-1);
				
				break;
			case LOADING_MORE_MY:
				count_my = lv_friend_my.getCount();
				
				my_list_end_index=my_list_end_index+8;
				my_grid_end_index=my_grid_end_index+32;
				
				reloadPageContent(1);				
				
				lv_friend_my.setSelection(count_my-1);
				
				break;
			case LOADING_MORE_CHAT:
				count_chat = lv_friend_chat.getCount();
				
				chat_list_end_index=chat_list_end_index+8;
				chat_grid_end_index=chat_grid_end_index+32;
				
				reloadPageContent(2);				
				
				lv_friend_chat.setSelection(count_chat-1);
				
				break;				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A single image loader is shared by all six adapters and released in onDestroy.
		this.imageLoader = new ImageLoader();
		
		Intent intent = this.getIntent();
		if (intent != null)
		{
			// The starting tab comes from the index extra and defaults to 0.
			this.currIndex = intent.getIntExtra("index",0);
		}
		else
		{
			this.currIndex = 0;
		}
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		imageWidth=(metric.widthPixels-10)/4;
		strSearchKey="";
		
		// Every tab gets both a list and a grid adapter, and reloadPageContent swaps which one its
		// ListView uses; grid cells are imageWidth square.
		friend_eachother_gridViewAdapter = new FriendGridViewAdapter(this,imageLoader);		
		friend_eachother_gridViewAdapter.setImageWidthHeight(imageWidth, imageWidth);		
		friend_eachother_listViewAdapter = new FriendListViewAdapter(this,imageLoader);
		
		friend_my_gridViewAdapter = new FriendGridViewAdapter(this,imageLoader);
		friend_my_gridViewAdapter.setImageWidthHeight(imageWidth, imageWidth);		
		friend_my_listViewAdapter = new FriendListViewAdapter(this,imageLoader);
		
		friend_chat_gridViewAdapter = new FriendGridViewAdapter(this,imageLoader);
		friend_chat_gridViewAdapter.setImageWidthHeight(imageWidth, imageWidth);		
		friend_chat_listViewAdapter = new FriendListViewAdapter(this,imageLoader);
		
		this.getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear()
	{
		// The three Init methods look up views inside this layout, so they must run after
		// setContentView; InitImageView also reads the currIndex set in onCreate.
		setContentView(R.layout.friend_view);
		InitImageView();
		InitTextView();
		InitViewPager();

		btnback = (Button) findViewById(R.id.btnback);
		btnchoose = (Button) findViewById(R.id.btnchoose);
		et_search = (EditText)findViewById(R.id.et_search);
		iv_search_close = (ImageView)findViewById(R.id.iv_search_close);
		
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView)findViewById(R.id.tv_budge);
		rl_message_budge = (RelativeLayout) findViewById(R.id.rl_message_budge);
		tv_message_budge = (TextView)findViewById(R.id.tv_message_budge);
		
		// One shared listener dispatches by view id for back, the mode toggle and the search clear
		// icon.
		btnback.setOnClickListener(onclick);
		btnchoose.setOnClickListener(onclick);
		iv_search_close.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground()
	{
		
	}

	@Override
	public void viewDidAppear()
	{
		// Previous index 0 means that when the screen opens on tab 0 nothing is done here and the
		// title colors stay as laid out; onResume still fetches the tab.
		PageSelectChanged(0, currIndex);

		if (isListShow)
		{
			btnchoose.setBackgroundDrawable(getResources().getDrawable(R.drawable.btnfriendlist));
		}
		else
		{
			btnchoose.setBackgroundDrawable(getResources().getDrawable(R.drawable.btnfriendimage));
		}
		
		// Enter submits the search: it hides the keyboard, and only when the text differs from
		// strSearchKey ignoring case does it drop all cached lists, reset the windows and force a
		// refetch of the visible tab. The listener fires for both key down and key up, so the
		// second call finds the key already stored and does nothing. Returning true consumes Enter
		// so it is not passed on.
		OnKeyListener onKey = new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean flag = false;
				
				// 判断点击键盘是否为回车键
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(getBaseContext().INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					if(!et_search.getText().toString().equalsIgnoreCase(strSearchKey))
					{	
						strSearchKey=et_search.getText().toString();
						if(friend_eachother_list !=null)
							friend_eachother_list =null;
						if(friend_my_list !=null)
							friend_my_list =null;
						if(friend_chat_list !=null)
							friend_chat_list =null;
						
						//重新初始化每一页的数据量
						eachother_list_end_index=8;
						my_list_end_index=8;
						chat_list_end_index=8;
						eachother_grid_end_index=32;
						my_grid_end_index=32;
						chat_grid_end_index=32;
						
						GetDataList(currIndex, true);
					}
					flag=true;
				}
				
				return flag;
			}
			
		};
		
		et_search.setOnKeyListener(onKey);
		// Same submit logic for the soft keyboard's done, go, search, send and next actions, so
		// either input path leads to one refetch per changed key.
		et_search.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override 
			public boolean onEditorAction( TextView v , int actionId , KeyEvent event)
			{ 
					boolean flag = false;
				
					if((actionId == EditorInfo.IME_ACTION_DONE)||(actionId==EditorInfo.IME_ACTION_GO)||(actionId==EditorInfo.IME_ACTION_SEARCH)||(actionId==EditorInfo.IME_ACTION_SEND)||(actionId==EditorInfo.IME_ACTION_NEXT))
					{
						// 先隐藏键盘
						InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(getBaseContext().INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if(!et_search.getText().toString().equalsIgnoreCase(strSearchKey))
						{	
							strSearchKey=et_search.getText().toString();
	
							if(friend_eachother_list !=null)
								friend_eachother_list =null;
							if(friend_my_list !=null)
								friend_my_list =null;
							if(friend_chat_list !=null)
								friend_chat_list =null;
							
							//重新初始化每一页的数据量
							eachother_list_end_index=8;
							my_list_end_index=8;
							chat_list_end_index=8;
							eachother_grid_end_index=32;
							my_grid_end_index=32;
							chat_grid_end_index=32;
							
							GetDataList(currIndex, true);
						}
						flag = true;
					}
					return flag;
					
			} 	
		});
		
		// Shows the clear icon only while the field holds text.
		et_search.addTextChangedListener(new TextWatcher()
		{	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override			
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				if(s.toString().length()>0)
				{
					iv_search_close.setVisibility(View.VISIBLE);
				}
				else
				{
					iv_search_close.setVisibility(View.GONE);
				}
			}
		});
	}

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

	/**
	 * Every resume goes through GetDataList: the chat tab always refetches, and the others fetch
	 * only when their list is null or empty, otherwise rebinding only if the mode changed.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if(currIndex==2)
		{
			GetDataList(currIndex, true);
		}
		else
		{
			GetDataList(currIndex, false);
		}
		
		// A new poller is built when onPause discarded the old one; the field initializer supplies
		// the first.
		if(thread == null) {
			thread = new NewComingMessageThread();
        }
		
		thread.running = true;
		thread.start();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Clearing running ends the loop, and interrupt wakes the thread from its sleep so it
		// leaves through the catch without waiting up to five seconds.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		imageLoader.destroy();
	}
	
	/**
	 * Poller that sends message 2 to the handler every 5000 ms while running is true; running is
	 * volatile so the main thread's write in onPause is seen by this loop.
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
	private NewComingMessageThread thread = new NewComingMessageThread();
	
	/**
	 * 初始化动画
	 */
	private void InitImageView()
	{
		cursor = (ImageView) findViewById(R.id.cursor);
		// The cursor width is read by decoding the bitmap resource once.
		cursorWidth = BitmapFactory.decodeResource(getResources(),R.drawable.selectbang).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centers the cursor in the first third of the screen: a 720-pixel screen and a 120-pixel
		// cursor give (240-120)/2 = 60.
		offset = (screenW / 3 - cursorWidth) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置

		Animation animation = null;

		// Step between tab positions, 2*offset + cursorWidth, which is a third of the screen up to
		// rounding: with the numbers above 2*60+120 = 240, and two is 480.
		int one = offset * 2 + cursorWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		// initIndex is fixed at 0, so only a start on tab 1 or 2 builds an animation, sliding from
		// the first tab's position to the starting tab; for tab 0 the matrix offset alone places
		// the cursor.
		int initIndex = 0;

		switch (currIndex)
		{
			case 0:
				if (initIndex == 1)
				{
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				else if (initIndex == 2)
				{
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (initIndex == 0)
				{
					animation = new TranslateAnimation(offset, one, 0, 0);
				}
				else if (initIndex == 2)
				{
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (initIndex == 0)
				{
					animation = new TranslateAnimation(offset, two, 0, 0);
				}
				else if (initIndex == 1)
				{
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
		}

		if (animation != null)
		{
			// setFillAfter keeps the cursor at its end position after the 300 ms slide.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * 初始化标题
	 */
	private void InitTextView()
	{
		friend_attention_eachother_title = (TextView) findViewById(R.id.friend_attention_eachother_title);
		friend_my_attention_title = (TextView) findViewById(R.id.friend_my_attention_title);
		friend_chat_title = (TextView) findViewById(R.id.friend_chat_title);
		
		// Tapping a title only moves the pager; the highlight, fetch and cursor slide then come
		// from onPageSelected.
		friend_attention_eachother_title.setOnClickListener(new MyOnClickListener(0));
		friend_my_attention_title.setOnClickListener(new MyOnClickListener(1));
		friend_chat_title.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager()
	{
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		
		LayoutInflater mInflater = getLayoutInflater();
		
		// All three pages share one layout; each gets its own pull view with a footer listener
		// tagged by tab index and a header listener that refreshes whatever tab is visible.
		View v1 = mInflater.inflate(R.layout.friend_content_view, null);
		View v2 = mInflater.inflate(R.layout.friend_content_view, null);
		View v3 = mInflater.inflate(R.layout.friend_content_view, null);
		v4 = mInflater.inflate(R.layout.refresh_header, null);
		v5 = mInflater.inflate(R.layout.refresh_footer, null);
		
		mPullToRefreshView1 = (PullToRefreshView)v1.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView1.setOnHeaderRefreshListener(new MyOnHeaderRefreshListener());
		mPullToRefreshView1.setOnFooterRefreshListener(new MyOnFooterRefreshListener(0));
		
		mPullToRefreshView2 = (PullToRefreshView)v2.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView2.setOnHeaderRefreshListener(new MyOnHeaderRefreshListener());
		mPullToRefreshView2.setOnFooterRefreshListener(new MyOnFooterRefreshListener(1));
		
		mPullToRefreshView3 = (PullToRefreshView)v3.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView3.setOnHeaderRefreshListener(new MyOnHeaderRefreshListener());
		mPullToRefreshView3.setOnFooterRefreshListener(new MyOnFooterRefreshListener(2));
		
		listViews.add(v1);
		listViews.add(v2);
		listViews.add(v3);
		
		mPager.setAdapter(new MyPagerAdapter(listViews));
		// The start tab is set before the change listener is attached, so this call does not run
		// onPageSelected.
		mPager.setCurrentItem(currIndex);// 显示被选择的页卡
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Serves the three fixed views; instantiateItem fills the tab's ListView field through
	 * LoadingPage, and reloadPageContent binds adapters to those fields.
	 */
	public class MyPagerAdapter extends PagerAdapter
	{
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews)
		{
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		/**
		 * 当前页面是要滑动从第position个页面时，执行这个方法
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View convertView = mListViews.get(position); // 获取当前页面
			LoadingPage(convertView,position);// 对当前页面填充内容后再添加到ViewPager中
			// Views are reused, never re-inflated: destroyItem removes and instantiateItem re-adds
			// the same instance, so a returning page keeps its adapter and rows.
			container.addView(convertView, 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// Returning null means the adapter saves no pager state.
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}
	}

	public class MyOnClickListener implements OnClickListener
	{
		private int index = 0;

		public MyOnClickListener(int i)
		{
			index = i;
		}

		@Override
		public void onClick(View v)
		{
			mPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener
	{
		/**
		 * Computed when the listener is created in InitViewPager, after InitImageView has set
		 * offset and cursorWidth.
		 */
		int one = offset * 2 + cursorWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int selected)
		{
			Animation animation = null;
			// Must run before currIndex is updated, because it needs the old index and the switch
			// below reads currIndex as the tab being left.
			PageSelectChanged(currIndex, selected);// 一种自定义的方法 改变某些控件

			switch (selected)
			{
				case 0:
					if (currIndex == 1)// 之前处于第2的位置
					{
						animation = new TranslateAnimation(one, 0, 0, 0);
					}
					else if (currIndex == 2)// 之前处于第3的位置
					{
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					break;
				case 1:
					if (currIndex == 0)// 之前处于第一的位置
					{
						animation = new TranslateAnimation(offset, one, 0, 0);
					}
					else if (currIndex == 2)// 之前处于第3的位置
					{
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					break;
				case 2:
					if (currIndex == 0)// 之前处于第1的位置
					{
						animation = new TranslateAnimation(offset, two, 0, 0);
					}
					else if (currIndex == 1)// 之前处于第2的位置
					{
						animation = new TranslateAnimation(one, two, 0, 0);
					}
					break;
			}

			currIndex = selected;// 改变当前的页卡
			animation.setFillAfter(true);// 设置动画在结束位置暂停
			// A 30 ms slide, much shorter than the 300 ms slide used when the screen opens.
			animation.setDuration(30);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	}

	/**
	 * 用于初始化点击标题题后的变色
	 * 
	 * @param currIndex
	 *            当前页
	 * @param cindex
	 *            选择的页
	 */
	private void PageSelectChanged(int currIndex, int cindex)
	{
		// Acts only on a real change: greys all titles, whitens the chosen one and fetches it
		// without forcing, so a tab already loaded is only rebound if the mode changed.
		if (currIndex != cindex)
		{
			System.gc();
			
			friend_attention_eachother_title.setTextColor(Color.GRAY);
			friend_my_attention_title.setTextColor(Color.GRAY);
			friend_chat_title.setTextColor(Color.GRAY);

			switch (cindex)
			{
				case 0:
					friend_attention_eachother_title.setTextColor(Color.WHITE);
					break;
				case 1:
					friend_my_attention_title.setTextColor(Color.WHITE);
					break;
				case 2:
					friend_chat_title.setTextColor(Color.WHITE);
					break;
			}

			GetDataList(cindex,false);
		}
	}
	
	/**
	 * 用于获取对应的数据内容
	 */
	private void GetDataList(final int selected,boolean isNeedRefresh)
	{
		// Cached path: a tab with a non-empty list and no forced refresh is not refetched; it is
		// rebound only when the display mode differs from the one last applied to that tab, after
		// which the per-tab flag is synced.
		if (selected == 0 && friend_eachother_list !=null && friend_eachother_list.size()>0&& isNeedRefresh==false)
		{
			if(isListShow != islistshow_friend_eachother)
			{
				reloadPageContent(selected);
				islistshow_friend_eachother = isListShow;
			}		
		}
		else if (selected == 1 && friend_my_list !=null && friend_my_list.size()>0 && isNeedRefresh==false)
		{
			if(isListShow != islistshow_friend_my)
			{
				reloadPageContent(selected);
				islistshow_friend_my = isListShow;
			}
		}
		else if (selected == 2 && friend_chat_list!=null && friend_chat_list.size()>0 && isNeedRefresh==false) 
		{
			if(isListShow != islistshow_friend_chat)
			{
				reloadPageContent(selected);
				islistshow_friend_chat = isListShow;
			}
		}
		else
		{
			// Otherwise one async task fetches the tab: onPreExecute builds the parameters,
			// doInBackground posts them, and onPostExecute parses and binds on the main thread.
			MyAsyncTask asyncTask = new MyAsyncTask(FriendActivity.this,"", "数据处理中...")
			{
				HashMap<String, String> paramMap = new HashMap<String, String>();
				String response = "";
				String ids="";
				
				ArrayList<UserInfoBean> userList=null;
				ArrayList<UserInfoBean> tmpChatUserList=null;
				
				@Override
				protected void onPreExecute()
				{
					super.onPreExecute();
					
					// Tabs 0 and 1 skip this block; any index other than 0, 1 or 2 returns before
					// parameters are set. Tab 2 first reads the chat partners stored locally for
					// the logged-in user.
					if(selected != 0 && selected != 1)
					{
						if(selected != 2)
						{
							return;
						}
						
						SqliteHelper sqlHelper = new SqliteHelper(getBaseContext());
						SQLiteDatabase database = sqlHelper.getDatabase();				
						userList = sqlHelper.loadChatUsers(database,MeetiUtil.getLoginUserid(getBaseContext()),"Chat");				
						sqlHelper.releaseDb(database);
						
						tmpChatUserList=new ArrayList<UserInfoBean>();
					}					
					
					//取出相关联的聊天人ID
					if(selected == 2)
					{
						// Joins the local ids with commas, e.g. users 5, 9 and 12 give "5,9,12";
						// an empty or null local list leaves ids empty.
						if(userList!=null && userList.size()>0)
						{
							for (int i = 0; i < userList.size(); i++)
							{
								if(i>0)
								{
									ids+=",";
								}
		
								ids+=userList.get(i).getUserId();
							}
						}
						
						paramMap.put("id", ids);
					}
					
					//将无需要加载的直接清空
					if(ids.length()==0)
					{
						// ids stays empty for tabs 0 and 1 as well, so this reset of the chat list
						// and its current adapter runs for every tab, not only when there are no
						// chat partners.
						friend_chat_list=new ArrayList<UserInfoBean>();
						
						if(isListShow)
						{
							friend_chat_listViewAdapter.setList(friend_chat_list);
							friend_chat_listViewAdapter.notifyDataSetChanged();
						}
						else
						{
							friend_chat_gridViewAdapter.setList(friend_chat_list);
							friend_chat_gridViewAdapter.notifyDataSetChanged();
						}
					}
					
					// Every request carries the logged-in user id and the current search key.
					paramMap.put("using", "" + MeetiUtil.getLoginUserid(getBaseContext()));
					paramMap.put("name", strSearchKey);
				}
				
				@Override
				protected Void doInBackground(Void... params)
				{
					super.doInBackground(params);
					
					// Each tab posts to its own endpoint; the chat tab sends nothing when it has
					// no ids, leaving response empty so onPostExecute returns early.
					if(selected == 0)
					{
						response = HttpUtils.doPost("user/friend/friend.php", paramMap);
					}
					else if(selected == 1)
					{
						response = HttpUtils.doPost("user/friend/guanzhu.php", paramMap);
					}
					else if(selected == 2)
					{
						if(ids.length()>0)
						{
							response = HttpUtils.doPost("user/friend/chatusers.php", paramMap);							
						}
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					super.onPostExecute(result);
					
					// An empty or null reply returns before the tab's list is replaced, so the
					// previous results stay in place.
					if(response == null || response.length() ==0)
					{
						return;
					}
					
					// Both branches assign a new empty list, so each fetch replaces earlier
					// results instead of appending to them.
					if(selected == 0)
					{
						if(friend_eachother_list ==null)
							friend_eachother_list =new ArrayList<UserInfoBean>();
						else
							friend_eachother_list =new ArrayList<UserInfoBean>();
					}
					else if(selected == 1)
					{
						if(friend_my_list ==null)
							friend_my_list =new ArrayList<UserInfoBean>();
						else
							friend_my_list =new ArrayList<UserInfoBean>();
					}
					else if(selected == 2)
					{
						if(friend_chat_list ==null)
							friend_chat_list =new ArrayList<UserInfoBean>();
						else
							friend_chat_list =new ArrayList<UserInfoBean>();
					}
					
					//获取相应的约束量
					double ruleValue = MeetiUtil.findRuleValue("C0001");
					
					try
					{
						// The reply must hold a Users array and a QinMiDu key, which may be blank;
						// the QinMiDu array maps user id to its value. A missing field or
						// malformed JSON throws JSONException, which skips the rest, leaving the
						// tab's new list empty or partly filled.
						JSONObject jsonObj = new JSONObject(response);
						HashMap<Integer, Integer> qinmiduHash = new HashMap<Integer, Integer>();
						if (jsonObj.getString("QinMiDu") != null && jsonObj.getString("QinMiDu").trim().length() > 0)
						{
							JSONArray jsonEvents = jsonObj.getJSONArray("QinMiDu");
							for (int i = 0; i < jsonEvents.length(); i++)
							{
								JSONObject event = jsonEvents.getJSONObject(i);
								qinmiduHash.put(event.getInt("UserId"),event.getInt("QinMiDu"));
							}
						}
						
						JSONArray jsonUsersEvents = jsonObj.getJSONArray("Users");
						for (int i = 0; i < jsonUsersEvents.length(); i++)
						{
							JSONObject event = jsonUsersEvents.getJSONObject(i);
							UserInfoBean userInfoBean = new UserInfoBean();
							userInfoBean.setUserId(event.getInt("UserId"));
							userInfoBean.setPhoto(event.getString("Photo"));
							userInfoBean.setRole(event.getString("Role"));
							userInfoBean.setBeiZhuMing(event.getString("BeiZhuMing"));
							userInfoBean.setGender(event.getString("Gender"));
							userInfoBean.setSignature(event.getString("Signature"));
							userInfoBean.setLongitude(event.getDouble("Longitude"));
							userInfoBean.setLatitude(event.getDouble("Latitude"));
							userInfoBean.setLastLoginTime(event.getString("LastLoginTime"));
							userInfoBean.setBirthdate(event.getString("Birthdate"));
							userInfoBean.setXingZuo(event.getString("XingZuo"));
							
							// For tabs 0 and 1 a non-empty BeiZhuMing is appended in parentheses,
							// so Nickname "Ann" with BeiZhuMing "A" becomes "Ann(A)"; the chat tab
							// shows the bare nickname.
							if ((selected == 0||selected == 1) && event.getString("BeiZhuMing").length()>0)
							{							
								userInfoBean.setNickname(event.getString("Nickname")+
										"("+ event.getString("BeiZhuMing")+")");
							}
							else
							{
								userInfoBean.setNickname(event.getString("Nickname"));
							}							
							
							// Users without a QinMiDu entry get 0.
							if(qinmiduHash!=null && qinmiduHash.get(event.getInt("UserId"))!=null)
								userInfoBean.setQinMiDu(qinmiduHash.get(event.getInt("UserId")));
							else
								userInfoBean.setQinMiDu(0);
							
							if(selected == 2 && userInfoBean.getUserId()==1000)
							{
								//对于系统消息，则修改为当前时间
								SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String loastLoginDate = simple.format(new Date());
								
								userInfoBean.setLastLoginTime(loastLoginDate);
							}
							
							if(selected == 0)
							{
								friend_eachother_list.add(userInfoBean);
							}
							else if(selected ==1)
							{
								friend_my_list.add(userInfoBean);
							}
							else if(selected ==2)
							{
								// Chat entries drop the signature and take the message text and
								// new-message flag from the matching local record.
								userInfoBean.setSignature("");
								
								for(int j=0;userList!=null&&j<userList.size();j++)
								{
									if(userList.get(j).getUserId() == userInfoBean.getUserId())
									{
										userInfoBean.setMessage(userList.get(j).getMessage());
										userInfoBean.setNewMessage(userList.get(j).isNewMessage());
										break;
									}
								}
								
								//如果用户的等级不够，则进行设置
								if(userInfoBean.getRole().equalsIgnoreCase("VUser")
										&& MeetiUtil.getLoginUserRole(getBaseContext()).equalsIgnoreCase("User")
										&& userInfoBean.getQinMiDu()<ruleValue)
								{
									// A VUser partner seen by a logged-in User whose QinMiDu is
									// below the rule value gets this replacement text instead of
									// the stored message.
									userInfoBean.setMessage("查看消息的亲密度不够");
								}
								
								tmpChatUserList.add(userInfoBean);
							}
						}
						
						//对于聊天类型，则进行排序，按照原始的顺序来排序
						if(selected == 2)
						{
							// Order follows userList, the local record order, rather than the
							// reply: an id absent from the reply is skipped, and an id listed
							// twice locally is added twice.
							for(int i=0;i<userList.size();i++)
							{
								for(int j=0;j<tmpChatUserList.size();j++)
								{
									if(userList.get(i).getUserId() == tmpChatUserList.get(j).getUserId())
									{
										friend_chat_list.add(tmpChatUserList.get(j));
									}
								}								
							}
						}
						
						//加载数据
						reloadPageContent(selected);
					}
					catch (JSONException e)
					{
						// A parse failure skips reloadPageContent, so the adapters keep whatever
						// list they were last given.
						e.printStackTrace();
					}
				}
			};
			asyncTask.execute();			
		}
	}

	/**
	 * 对ViewPager里面的内容进行加载
	 * 
	 * @param convertView
	 * @param selected
	 */
	private void LoadingPage(View convertView, int selected)
	{
		// Captures each page's ListView the first time the pager creates that page; later calls
		// keep the first reference.
		if (selected == 0)
		{
			if (lv_friend_eachother == null)
			{
				lv_friend_eachother = (ListView) convertView.findViewById(R.id.listview);
			}
		}
		else if (selected == 1)
		{
			if (lv_friend_my == null)
			{
				lv_friend_my = (ListView) convertView.findViewById(R.id.listview);
			}
		}
		else if (selected == 2)
		{
			if (lv_friend_chat == null)
			{
				lv_friend_chat = (ListView) convertView.findViewById(R.id.listview);
			}
		}
	}
	
	/**
	 * Binds one tab: sets the current mode's adapter on its ListView and gives it at most
	 * end-index entries. With 20 entries and a list window of 8 it passes subList(0, 8); with 5
	 * entries, or a null list, the full list is passed unchanged. The load-more handler calls
	 * setSelection after this rebind to return to the old last row.
	 */
	private void reloadPageContent(int selected)
	{
		if (selected == 0)
		{
			if(isListShow)
			{
				lv_friend_eachother.setAdapter(friend_eachother_listViewAdapter);	
				friend_eachother_listViewAdapter.setSelected(selected);
				
				if(friend_eachother_list !=null && friend_eachother_list.size()>eachother_list_end_index)
				{
					// The sublist reads through to friend_eachother_list rather than copying it.
					sub_friend_eachother_list=friend_eachother_list.subList(0, eachother_list_end_index);
					
					friend_eachother_listViewAdapter.setList(sub_friend_eachother_list);	
					friend_eachother_listViewAdapter.notifyDataSetChanged();
				}
				else
				{
					friend_eachother_listViewAdapter.setList(friend_eachother_list);	
					friend_eachother_listViewAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				lv_friend_eachother.setAdapter(friend_eachother_gridViewAdapter);
				friend_eachother_gridViewAdapter.setSelected(selected);
				
				if(friend_eachother_list !=null && friend_eachother_list.size()>eachother_grid_end_index)
				{
					sub_friend_eachother_grid=friend_eachother_list.subList(0, eachother_grid_end_index);
					
					friend_eachother_gridViewAdapter.setList(sub_friend_eachother_grid);	
					friend_eachother_gridViewAdapter.notifyDataSetChanged();
				}
				else
				{
					friend_eachother_gridViewAdapter.setList(friend_eachother_list);	
					friend_eachother_gridViewAdapter.notifyDataSetChanged();
				}				
			}
		}
		else if (selected == 1)
		{
			if(isListShow)
			{
				lv_friend_my.setAdapter(friend_my_listViewAdapter);
				friend_my_listViewAdapter.setSelected(selected);
				
				if(friend_my_list !=null && friend_my_list.size()>my_list_end_index)
				{
					sub_friend_my_list=friend_my_list.subList(0, my_list_end_index);
					
					friend_my_listViewAdapter.setList(sub_friend_my_list);
					friend_my_listViewAdapter.notifyDataSetChanged();
				}
				else
				{
					friend_my_listViewAdapter.setList(friend_my_list);
					friend_my_listViewAdapter.notifyDataSetChanged();
				}				
			}
			else
			{
				lv_friend_my.setAdapter(friend_my_gridViewAdapter);
				friend_my_gridViewAdapter.setSelected(selected);
				
				if(friend_my_list !=null && friend_my_list.size()>my_grid_end_index)
				{
					sub_friend_my_grid=friend_my_list.subList(0, my_grid_end_index);
					
					friend_my_gridViewAdapter.setList(sub_friend_my_grid);
					friend_my_gridViewAdapter.notifyDataSetChanged();
				}
				else
				{
					friend_my_gridViewAdapter.setList(friend_my_list);
					friend_my_gridViewAdapter.notifyDataSetChanged();
				}
			}
		}
		else if (selected == 2)
		{				
			// The chat tab follows the same windowing rule with its own 8-row and 32-cell
			// counters.
			if(isListShow)
			{
				lv_friend_chat.setAdapter(friend_chat_listViewAdapter);
				friend_chat_listViewAdapter.setSelected(selected);
				
				if(friend_chat_list !=null && friend_chat_list.size()>chat_list_end_index)
				{
					sub_friend_chat_list=friend_chat_list.subList(0, chat_list_end_index);
					 
					friend_chat_listViewAdapter.setList(sub_friend_chat_list);
					friend_chat_listViewAdapter.notifyDataSetChanged();				
				}
				else
				{
					friend_chat_listViewAdapter.setList(friend_chat_list);
					friend_chat_listViewAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				lv_friend_chat.setAdapter(friend_chat_gridViewAdapter);
				friend_chat_gridViewAdapter.setSelected(selected);
				
				if(friend_chat_list !=null && friend_chat_list.size()>chat_grid_end_index)
				{
					sub_friend_chat_grid=friend_chat_list.subList(0, chat_grid_end_index);
					
					friend_chat_gridViewAdapter.setList(sub_friend_chat_grid);
					friend_chat_gridViewAdapter.notifyDataSetChanged();
				}
				else
				{
					friend_chat_gridViewAdapter.setList(friend_chat_list);
					friend_chat_gridViewAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Footer pull on one tab: after one second the footer closes and that tab's load-more code is
	 * sent, which only widens the window over data already fetched; no request is made.
	 */
	public class MyOnFooterRefreshListener implements OnFooterRefreshListener
	{
		private int selected;
		public MyOnFooterRefreshListener(int i)
		{
			this.selected = i;
		}
		
		@Override
		public void onFooterRefresh(final PullToRefreshView view)
		{
			view.postDelayed(new Runnable()
			{
				public void run()
				{
					view.onFooterRefreshComplete();
					
					if(selected==0)
					{
						handler.sendEmptyMessage(LOADING_MORE_EACHOTHER);
					}
					else if(selected==1)
					{
						handler.sendEmptyMessage(LOADING_MORE_MY);
					}
					else if(selected==2)
					{
						handler.sendEmptyMessage(LOADING_MORE_CHAT);
					}
				}
			}, 1000);
		}
	}
	
	/**
	 * Header pull: after one second the header shows the update time in the default locale's
	 * medium date and time format, and REFRESH_CURRENT_PAGER then drops the cached lists and
	 * refetches.
	 */
	public class MyOnHeaderRefreshListener implements OnHeaderRefreshListener
	{
		
		@Override
		public void onHeaderRefresh(final PullToRefreshView view)
		{
			view.postDelayed(new Runnable()
			{
				public void run()
				{
					Date now = new Date();
					DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
					String lastUpdatedText = "最近更新:" + dateFormat.format(now);
					view.onHeaderRefreshComplete(lastUpdatedText);
					
					handler.sendEmptyMessage(REFRESH_CURRENT_PAGER);
				}
			}, 1000);
			
		}
	}
	
	/**
	 * Every click first hides the keyboard opened for the search field.
	 */
	private OnClickListener onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			
			switch (v.getId())
			{
				case R.id.btnback:
					// Closes the screen with a slide-right transition.
					FriendActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					System.gc();
					break;
				case R.id.btnchoose:
					Resources resources = getBaseContext().getResources();
					
					// Toggles the mode, rebinds the visible tab immediately and records the mode
					// for that tab; the other tabs are rebound when next selected, through
					// GetDataList's mode check.
					if (isListShow)
					{
						isListShow = false;
						btnchoose.setBackgroundDrawable(resources.getDrawable(R.drawable.btnfriendimage));
					}
					else
					{
						isListShow = true;
						btnchoose.setBackgroundDrawable(resources.getDrawable(R.drawable.btnfriendlist));
					}					
						
					reloadPageContent(currIndex);		
						
					if (currIndex == 0)
					{
						islistshow_friend_eachother = isListShow;
					}
					else if (currIndex == 1)
					{
						islistshow_friend_my = isListShow;
					}
					else if (currIndex == 2)
					{
						islistshow_friend_chat = isListShow;
					}
					
					break;
				case R.id.iv_search_close:
					et_search.setText("");
					iv_search_close.setVisibility(View.GONE);
					
					// A refetch happens only when a search was active; with no prior key the click
					// just empties the field and hides the icon.
					if(strSearchKey.length()>0)
					{
						strSearchKey="";
						if(friend_eachother_list !=null)friend_eachother_list =null;
						if(friend_my_list !=null)friend_my_list =null;
						if(friend_chat_list !=null)friend_chat_list =null;
						GetDataList(currIndex,true);
					}
					break;
			}
		}
	};
}
