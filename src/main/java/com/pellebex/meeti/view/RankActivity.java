package com.pellebex.meeti.view;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.ArrayWheelAdapter;
import com.pellebex.meeti.adapter.ImageListViewAdapter;
import com.pellebex.meeti.bean.CityBean;
import com.pellebex.meeti.bean.ProvinceBean;
import com.pellebex.meeti.bean.RankListBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.JsonUtil;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.ProvinceUtil;
import com.pellebex.meeti.widget.OnWheelScrollListener;
import com.pellebex.meeti.widget.PullToRefreshView;
import com.pellebex.meeti.widget.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RankActivity extends BaseActivity {
	private Button btnback,btnarea,btn_address_cancel,btn_address_ok;

    private ImageView cursor;// 动画图片
    private TextView rank_people_title, rank_wealth_title, rank_new_title, tv_title;
    private ViewPager mPager; // viewpager
    private List<View> listViews; // Tab页面列表
    private ListView lv_rank_people, lv_rank_wealth, lv_rank_new;
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int cursorWidth;
    private RelativeLayout address_select_layout,rl_budge;
	private WheelView wheelViewProvince, wheelViewCity;
	private List<ProvinceBean> provinces=null;
	private TextView tv_budge;
	
	private String strProvince="全部地区", strNewProvince="全部地区";
	private String strCity="全部地区", strNewCity="全部地区";
	private int provinceCurrentItem=0, cityCurrentItem=0, provinceNewCurrentItem=0, cityNewCurrentItem=0 ;
	private String[] provinceText,cityText;
	
	
	private ImageLoader imageLoader;
	
	private List<RankListBean> rank_people_list, rank_wealth_list, rank_new_list;
	private List<RankListBean> sub_rank_people_list, sub_rank_wealth_list, sub_rank_new_list;
	private ImageListViewAdapter rank_people_ListViewAdapter, rank_wealth_ListViewAdapter, rank_new_ListViewAdapter;
	
	int imageWidth=0;
	
	private int peopleStartIndex=0,  wealthStartIndex=0,  newStartIndex=0;
	private int peopleEndIndex=32,  wealthEndIndex=32,  newEndIndex=32;
	
    private static final int REFRESH_PAGER = 99;
    private static final int LOADING_MORE_PEOPLE = 100;
    private static final int LOADING_MORE_WEALTH = 101;
    private static final int LOADING_MORE_NEW = 102;
    
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
		        if(MeetiUtil.config.getMsgTotal()>0){
		        	tv_budge.setText(""+MeetiUtil.config.getMsgTotal());
		        	rl_budge.setVisibility(View.VISIBLE);
		        }else{
		        	tv_budge.setText("");
		        	rl_budge.setVisibility(View.GONE);
		        }
		        break;
			
			case REFRESH_PAGER:
				rank_people_list=null;
				rank_wealth_list=null;
				rank_new_list=null;
				GetDataList(currIndex, false);
				break;
				
			case LOADING_MORE_PEOPLE:
				if(rank_people_list==null){
					break;
				}
				int count_people=lv_rank_people.getCount();
				if(rank_people_list.size()>peopleEndIndex){
					sub_rank_people_list=rank_people_list.subList(peopleStartIndex , peopleEndIndex);
					rank_people_ListViewAdapter.setList(sub_rank_people_list);
					rank_people_ListViewAdapter.notifyDataSetChanged();
					lv_rank_people.setSelection(count_people-1);
					peopleEndIndex+=32;
				}else{
					rank_people_ListViewAdapter.setList(rank_people_list);
					rank_people_ListViewAdapter.notifyDataSetChanged();
					lv_rank_people.setSelection(count_people-1);
				}
				
				break;
				
			case LOADING_MORE_WEALTH:
				if(rank_wealth_list==null){
					break;
				}
				int count_wealth=lv_rank_wealth.getCount();
				if(rank_wealth_list.size()>wealthEndIndex){
					sub_rank_wealth_list=rank_wealth_list.subList(wealthStartIndex ,  wealthEndIndex);
					rank_wealth_ListViewAdapter.setList(sub_rank_wealth_list);
					rank_wealth_ListViewAdapter.notifyDataSetChanged();
					lv_rank_wealth.setSelection(count_wealth-1);
					wealthEndIndex+=32;
				}else{
					rank_wealth_ListViewAdapter.setList(rank_wealth_list);
					rank_wealth_ListViewAdapter.notifyDataSetChanged();
					lv_rank_wealth.setSelection(count_wealth-1);
				}
				break;
				
			case LOADING_MORE_NEW:
				if(rank_new_list==null){
					break;
				}
				int count_new=lv_rank_new.getCount();
				if(rank_new_list.size()>newEndIndex){
					sub_rank_new_list=rank_new_list.subList(newStartIndex,newEndIndex);
					rank_new_ListViewAdapter.setList(sub_rank_new_list);
					rank_new_ListViewAdapter.notifyDataSetChanged();
					lv_rank_new.setSelection(count_new-1);
					newEndIndex+=32;
				}else{
					rank_new_ListViewAdapter.setList(rank_new_list);
					rank_new_ListViewAdapter.notifyDataSetChanged();
					lv_rank_new.setSelection(count_new-1);
				}
				break;
				
			default:
				break;
			}

		};
	};
	
	private NewComingMessageThread thread = new NewComingMessageThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		Intent intent=getIntent();
		if(intent!=null){
			currIndex=intent.getIntExtra("index", 0);
		}else{
			currIndex=0;
		}
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		imageWidth = (metric.widthPixels - 10) / 4;
		
		getUIAsyncTask().execute();
	}

	@Override
	public void viewLoadingInBackground() {
		
		
	}
	
	@Override
	public void viewWillAppear() {
		setContentView(R.layout.rank_view);
		
		InitImageView();
		InitTextView();
		InitViewPager();
		
		btnback=(Button) findViewById(R.id.btnback);
		btnarea=(Button) findViewById(R.id.btnarea);
		tv_title=(TextView) findViewById(R.id.tv_title);
        address_select_layout=(RelativeLayout) findViewById(R.id.address_select_layout);
        btn_address_cancel=(Button) findViewById(R.id.btn_address_cancel);
        btn_address_ok=(Button) findViewById(R.id.btn_address_ok);
        wheelViewProvince = (WheelView)findViewById(R.id.address_province_select_wheel);
        wheelViewCity=(WheelView)findViewById(R.id.address_city_select_wheel);
        rl_budge=(RelativeLayout) findViewById(R.id.rl_budge);
        tv_budge=(TextView) findViewById(R.id.tv_budge);
		
		btnback.setOnClickListener(onclick);
		btnarea.setOnClickListener(onclick);
		btn_address_cancel.setOnClickListener(onclick);
		btn_address_ok.setOnClickListener(onclick);
		
	}

	@Override
	public void taskWillDo() {
		
		
	}

	@Override
	public void taskDoingInBackground() {
		
		
	}
	
	@Override
	public void viewDidAppear() {
		PageSelectChanged(0, currIndex);
		if(provinces==null){
			provinces = ProvinceUtil.getProvinces(this);
		}
		
		initAddressData();
	}

	@Override
	public void taskDone() {
		

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GetDataList(currIndex, false);
		if(thread==null){
			thread=new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		thread.running = false;
		thread.interrupt();
		thread=null;
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				System.gc();
				break;
				
			case R.id.btnarea:
				if(address_select_layout.getVisibility()==View.GONE){
					address_select_layout.setVisibility(View.VISIBLE);
				}else{
					strNewProvince=strProvince;
					strNewCity=strCity;
					provinceNewCurrentItem=provinceCurrentItem;
					cityNewCurrentItem=cityCurrentItem;
					
					wheelViewProvince.setCurrentItem(provinceCurrentItem);
					initCities(provinceCurrentItem);

					
					address_select_layout.setVisibility(View.GONE);
				}
				break;
			
			case R.id.btn_address_cancel:
				strNewProvince=strProvince;
				strNewCity=strCity;
				provinceNewCurrentItem=provinceCurrentItem;
				cityNewCurrentItem=cityCurrentItem;
				
				wheelViewProvince.setCurrentItem(provinceCurrentItem);
				initCities(provinceCurrentItem);

				
				address_select_layout.setVisibility(View.GONE);
				break;
				
			case R.id.btn_address_ok:
				address_select_layout.setVisibility(View.GONE);
				if(strProvince.equalsIgnoreCase(strNewProvince)&&strCity.equalsIgnoreCase(strNewCity)){
					return;
				}else{
					strProvince=strNewProvince;
					strCity=strNewCity;
					
					provinceCurrentItem=provinceNewCurrentItem;
					cityCurrentItem=cityNewCurrentItem;
					
					//重新获取列表
					if(rank_people_list!=null){
						rank_people_list=null;
					}
					
					if(rank_wealth_list!=null){
						rank_wealth_list=null;
					}
					
					GetDataList(currIndex, true);
				}
				break;
			}
		}
	};

	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		cursorWidth= BitmapFactory.decodeResource(getResources(), R.drawable.selectbang).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / 3 - cursorWidth) / 2;// 计算偏移量
		
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
		
		Animation animation = null;
		int one = offset * 2 + cursorWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		int initIndex=0;
		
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
		if(animation!=null){
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
		
	}

	/**
	 * 初始化主TextView
	 */
	private void InitTextView() {
		rank_people_title = (TextView) findViewById(R.id.rank_people_title);
		rank_wealth_title = (TextView) findViewById(R.id.rank_wealth_title);
		rank_new_title = (TextView) findViewById(R.id.rank_new_title);

		rank_people_title.setOnClickListener(new MyOnClickListener(0));
		rank_wealth_title.setOnClickListener(new MyOnClickListener(1));
		rank_new_title.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();

		LayoutInflater mInflater = getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.rank_content_view, null);
		View v2 = mInflater.inflate(R.layout.rank_content_view, null);
		View v3 = mInflater.inflate(R.layout.rank_content_view, null);
		PullToRefreshView mPullToRefreshView1=(PullToRefreshView) v1.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView1.setOnHeaderRefreshListener(new MyOnHeaderRefreshListener());
		mPullToRefreshView1.setOnFooterRefreshListener(new MyOnFooterRefreshListener(0));
		
		PullToRefreshView mPullToRefreshView2=(PullToRefreshView) v2.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView2.setOnHeaderRefreshListener(new MyOnHeaderRefreshListener());
		mPullToRefreshView2.setOnFooterRefreshListener(new MyOnFooterRefreshListener(1));
		
		PullToRefreshView mPullToRefreshView3=(PullToRefreshView) v3.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView3.setOnHeaderRefreshListener(new MyOnHeaderRefreshListener());
		mPullToRefreshView3.setOnFooterRefreshListener(new MyOnFooterRefreshListener(2));
		
		listViews.add(v1);
		listViews.add(v2);
		listViews.add(v3);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void PageSelectChanged(int currIndex,int selected) {
		
		if(currIndex!=selected){
			if(address_select_layout.getVisibility()==View.VISIBLE){
				address_select_layout.setVisibility(View.GONE);
			}
			
			switch (currIndex) {
			case 0:
				rank_people_title.setTextColor(Color.GRAY);
				break;
			case 1:
				rank_wealth_title.setTextColor(Color.GRAY);
				break;
			case 2:
				rank_new_title.setTextColor(Color.GRAY);
				break;
			}
			
			switch (selected) {
			case 0:
				tv_title.setText(getString(R.string.rank_people));
				rank_people_title.setTextColor(Color.WHITE);
				btnarea.setVisibility(View.VISIBLE);
				break;
			case 1:
				tv_title.setText(getString(R.string.rank_wealth));
				rank_wealth_title.setTextColor(Color.WHITE);
				btnarea.setVisibility(View.VISIBLE);
				break;
			case 2:
				tv_title.setText(getString(R.string.rank_new));
				rank_new_title.setTextColor(Color.WHITE);
				btnarea.setVisibility(View.GONE);
				break;
			}
			
			
			
			GetDataList(selected, false);
			
			System.gc();
		}
		
	}
	

	private void GetDataList(final int selected, final boolean forceReload) {
		if((selected!=0 || rank_people_list==null || rank_people_list.size()<=0 || forceReload) &&
				(selected!=1 || rank_wealth_list==null || rank_wealth_list.size()<=0 || forceReload) &&
				(selected!=2 || rank_new_list==null || rank_new_list.size()<=0 || forceReload)){
			
			new MyAsyncTask(RankActivity.this,"", "数据处理中..."){
				HashMap<String, String> paramMap = new HashMap<String, String>();
				String response="";
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if(selected==0){
						paramMap.put("type", "Popular");
					}else if(selected==1){
						paramMap.put("type", "Wealth");
					}else if(selected==2){
						paramMap.put("type", "NewUser");
					}
					
					if(selected!=2){
						paramMap.put("province",strProvince);
						paramMap.put("city",strCity);
					}
				}

				@Override
				protected Void doInBackground(Void... params) {
					super.doInBackground(params);
					
					response=HttpUtils.doPost("user/rank/list2.php", paramMap);
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if(response!=null && response.length()>0){
						String userString=JsonUtil.getJsonStr(response, "Users");
						Type listType = new TypeToken<ArrayList<RankListBean>>(){}.getType();
						Gson gson=new Gson();
						if(selected==0){
							rank_people_list=gson.fromJson(userString, listType);
							peopleEndIndex=32;
							
							if(rank_people_list!=null && rank_people_list.size()>peopleEndIndex){
								sub_rank_people_list=rank_people_list.subList(peopleStartIndex , peopleEndIndex);
								
								rank_people_ListViewAdapter.setList(sub_rank_people_list);
								rank_people_ListViewAdapter.notifyDataSetChanged();
								peopleEndIndex+=32;
							}else{
								rank_people_ListViewAdapter.setList(rank_people_list);
								rank_people_ListViewAdapter.notifyDataSetChanged();
							}
						}else if(selected==1){
							rank_wealth_list=gson.fromJson(userString, listType);
							wealthEndIndex=32;
							if(rank_wealth_list!=null && rank_wealth_list.size()>wealthEndIndex){
								sub_rank_wealth_list=rank_wealth_list.subList(wealthStartIndex , wealthEndIndex);
								
								rank_wealth_ListViewAdapter.setList(sub_rank_wealth_list);
								rank_wealth_ListViewAdapter.notifyDataSetChanged();
								wealthEndIndex+=32;
							}else{
								rank_wealth_ListViewAdapter.setList(rank_wealth_list);
								rank_wealth_ListViewAdapter.notifyDataSetChanged();
							}
						}else if(selected==2){
							rank_new_list=gson.fromJson(userString, listType);
							newEndIndex=32;
							if(rank_new_list!=null && rank_new_list.size()>newEndIndex){
								sub_rank_new_list=rank_new_list.subList(newStartIndex ,newEndIndex);
								
								rank_new_ListViewAdapter.setList(sub_rank_new_list);
								rank_new_ListViewAdapter.notifyDataSetChanged();
								newEndIndex+=32;
							}else{
								rank_new_ListViewAdapter.setList(rank_new_list);
								rank_new_ListViewAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}.execute();

			}
	}

	private void LoadingPage(View convertView,int selected) {
		if(selected==0 && lv_rank_people==null){
			rank_people_ListViewAdapter=new ImageListViewAdapter(this,imageLoader);
			rank_people_ListViewAdapter.setImageWidthHeight(imageWidth, imageWidth);
			rank_people_ListViewAdapter.setStyle(0);
			lv_rank_people = (ListView) convertView.findViewById(R.id.listview);
			lv_rank_people.setAdapter(rank_people_ListViewAdapter);
		}else if(selected==1 && lv_rank_wealth==null){
			rank_wealth_ListViewAdapter=new ImageListViewAdapter(this,imageLoader);
			rank_wealth_ListViewAdapter.setImageWidthHeight(imageWidth, imageWidth);
			rank_wealth_ListViewAdapter.setStyle(0);
			lv_rank_wealth = (ListView) convertView.findViewById(R.id.listview);
			lv_rank_wealth.setAdapter(rank_wealth_ListViewAdapter);
		}else if(selected==2 && lv_rank_new==null){
			rank_new_ListViewAdapter=new ImageListViewAdapter(this,imageLoader);
			rank_new_ListViewAdapter.setImageWidthHeight(imageWidth, imageWidth);
			rank_new_ListViewAdapter.setStyle(1);
			lv_rank_new = (ListView) convertView.findViewById(R.id.listview);
			lv_rank_new.setAdapter(rank_new_ListViewAdapter);
		}

	}
	public class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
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
			View convertView=mListViews.get(position);
			LoadingPage(convertView, position);
			
			container.addView(convertView, 0);
			return mListViews.get(position);
			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			
		}

	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		int one = offset * 2 + cursorWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int selected) {
			Animation animation = null;
			PageSelectChanged(currIndex, selected);
			
			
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
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(30);
			cursor.startAnimation(animation);

		}

	}


	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};
	
	public class MyOnHeaderRefreshListener implements PullToRefreshView.OnHeaderRefreshListener {

		public void onHeaderRefresh(final PullToRefreshView view) {
			view.postDelayed(new Runnable() {
				public void run() {
					
					Date now = new Date();
					DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,  DateFormat.MEDIUM);
					String timeString="最近更新:"+dateFormat.format(now);
					view.onHeaderRefreshComplete(timeString);
					
					handler.sendEmptyMessage(REFRESH_PAGER);
				}
			}, 1000);
		}
	}
	
	public class MyOnFooterRefreshListener implements PullToRefreshView.OnFooterRefreshListener {
		private int selected=0;
		public MyOnFooterRefreshListener(int index) {
			this.selected = index;
		}

		public void onFooterRefresh(final PullToRefreshView view) {
			view.postDelayed(new Runnable() {
				public void run() {
					view.onFooterRefreshComplete();
					if(selected==0){
						handler.sendEmptyMessage(LOADING_MORE_PEOPLE);
					}else if(selected==1){
						handler.sendEmptyMessage(LOADING_MORE_WEALTH);
					}else if(selected==2){
						handler.sendEmptyMessage(LOADING_MORE_NEW);
					}
				}
			}, 1000);
		}
	}

	public void initAddressData() {
		provinceText=new String[provinces.size()];
		for (int i = 0; i < provinces.size(); i++) {
			provinceText[i]=provinces.get(i).getProvinceName();
		}
		wheelViewProvince.setAdapter(new ArrayWheelAdapter<String>(provinceText));
		wheelViewProvince.setCurrentItem(provinceCurrentItem);
		initCities(provinceCurrentItem);
		wheelViewProvince.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				if(provinceNewCurrentItem!=wheelViewProvince.getCurrentItem()){
					provinceNewCurrentItem=wheelViewProvince.getCurrentItem();
					cityNewCurrentItem=0;
					initCities(provinceNewCurrentItem);
					strNewProvince=provinceText[provinceNewCurrentItem];
					strNewCity=cityText[cityNewCurrentItem];
					
					wheelViewProvince.invalidate();
				}
			}
		});
		
		wheelViewCity.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				if(cityNewCurrentItem!=wheelViewCity.getCurrentItem()){
					cityNewCurrentItem=wheelViewCity.getCurrentItem();
					strNewCity=cityText[cityNewCurrentItem];
					wheelViewCity.invalidate();
				}
			}
		});

	}
	
	/**
	 * 初始化城市
	 */	
	private void initCities(int provinceIndex) {
		List<CityBean> cities=provinces.get(provinceIndex).getCities();
		cityText=new String[cities.size()];
		for (int i = 0; i < cities.size(); i++) {
			cityText[i]=cities.get(i).getCityName();
		}
		
		wheelViewCity.setAdapter(new ArrayWheelAdapter<String>(cityText));
		wheelViewCity.setCurrentItem(cityNewCurrentItem);
	}
	
	class NewComingMessageThread extends Thread {
		public volatile boolean running = true;
		public void run() {
			if(running){
                try {
                	while(running){
                    	handler.sendEmptyMessage(2);
                		Thread.sleep(5000);
                	}
        		    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
                
			}
		}
	}
}
