/*
 * Shows one, two or three recommended users as swipeable ViewPager pages and lets the signed-in
 * user follow each one. onCreate reads the page count from the "recommendPage" intent extra and
 * adds that many inflated layouts to a list. A PagerAdapter fills the pages from
 * MyApplication.map1 to map3 (portrait, text fields and a level shown as visible xingji images)
 * and wires each follow button to MAsyncTask1, MAsyncTask2 or MAsyncTask3. Each task reads the
 * login user_id, posts it with the target user_id to "user/guanzhu_push.php", and shows the
 * server's "msg" when "status" is "1". The touch listener closes the activity on a leftward drag
 * over the last page.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.MyApplication;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one to three recommended users as ViewPager pages, each with a star level and a follow
 * button. It closes, back to the NewTab1 that opened it, when the user swipes left past the last page.
 */
public class NewRecommend extends Activity implements View.OnTouchListener{
	/**
	 * X coordinate saved on ACTION_DOWN in onTouch and compared against later ACTION_MOVE
	 * positions to measure how far the finger has dragged left.
	 */
	private int lastX = 0;
	private ViewPager mViewPager;
	/**
	 * Raw server reply from MAsyncTask1; written in doInBackground on the worker thread and read
	 * in onPostExecute on the UI thread. regResponse2 and regResponse3 are used the same way by
	 * MAsyncTask2 and MAsyncTask3.
	 */
	private String regResponse1;
	private String regResponse2;
	private String regResponse3;
	/**
	 * Used by every instantiateItem call to load the portrait images into the pages.
	 */
	private ImageLoader imageLoader;
	/**
	 * Number of pages, parsed from the intent. It decides both how many views go into the list and
	 * which branch of instantiateItem runs, so the two must agree: branch n reads views 0 to n-1.
	 */
	private int parseInt;
	/**
	 * Hint overlay on the first page. instantiateItem assigns it before the click listeners that
	 * show or hide it are attached.
	 */
	private ImageView hint;

	/**
	 * Steps run in order: bump the stored "count" value, inflate the pages, pick how many to show,
	 * then attach the adapter. The adapter must come last because getCount reads the views list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_recommend);
		// Before the pager is built, the "count" value in the "count" preferences file goes up by
		// one on each creation: 0 on first launch becomes 1, then 2, and so on. commit writes it
		// synchronously.
		imageLoader = new ImageLoader();

		//用sharepreference存取共享数据
		SharedPreferences spf = getSharedPreferences("count", MODE_PRIVATE);
		//取出原数据-系统第一次启动时，是获取不到“count”的值的，所以默认为0
		int num = spf.getInt("count", 0);
		//实例化Editor对象
		SharedPreferences.Editor editor = spf.edit();
		//次数加一后存入
		editor.putInt("count", ++num);
		//提交(放进xml文件里)
		editor.commit();


		// 实例化ViewPager
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// onTouch returns false, so the pager still receives the events and pages normally while
		// the listener watches for the exit swipe.
		mViewPager.setOnTouchListener(this);
		
		// 实例化LayoutInflater
		LayoutInflater mLi = LayoutInflater.from(this);

		// 用LayoutInflater的inflate方法实例化布局，（实例化布局而不要与指定ViewGroup参看 null）
		final View view1 = mLi.inflate(R.layout.new_recommend_index1, null);
		// All three layouts are inflated every time; only the first parseInt of them are added to
		// the views list below.
		final View view2 = mLi.inflate(R.layout.new_recommend_index2, null);
		final View view3 = mLi.inflate(R.layout.new_recommend_index3, null);


		// 创建一个页面列表的数据源
		final ArrayList<View> views = new ArrayList<View>();
		// 创建一个文字的数据源
		final ArrayList<String> titles = new ArrayList<String>();
		
		// getExtras() must be non-null and hold "recommendPage" as a String. Integer.parseInt
		// throws NumberFormatException on null or non-numeric text; for example "2" yields 2.
		String recommend_num = getIntent().getExtras().getString("recommendPage");
	
		parseInt = Integer.parseInt(recommend_num);
		
		// 1 adds view1; 2 adds view1 and view2; 3 adds all three. Any other number adds nothing,
		// so getCount returns 0 and the pager shows no pages.
		if(parseInt==1){
			views.add(view1);
			titles.add("tab1");
		}
		else if(parseInt==2){
			views.add(view1);
			views.add(view2);
			titles.add("tab1");
			titles.add("tab2");
			
		}
		else if(parseInt==3){
			views.add(view1);
			views.add(view2);
			views.add(view3);
			titles.add("tab1");
			titles.add("tab2");
			titles.add("tab3");
			
		}
		 
		
		// 创建ViewPager的数据适配器
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			// instantiateItem returns the page View itself as its key, so a plain identity check
			// matches a view to its key.
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {

				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// Page count equals the number of layouts chosen in onCreate, from 1 to 3 for the
				// handled values.
				return views.size();
			}

			// Removes the view that instantiateItem added at the same position, so the pager holds
			// only the pages it currently keeps.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			// Adds only the page at position to the container, but then fills every page of the
			// current count, not just that one. The pager calls this for the shown page and its
			// neighbours, so the filling and listener setup repeat. Each later setOnClickListener
			// replaces the earlier listener on the same button.
			@Override
			public Object instantiateItem(View container, final int position) {
				((ViewPager) container).addView(views.get(position));

				new NewImageDownloader(NewRecommend.this);

				// With one page only views.get(0) exists, so only map1 is read here.
				if(parseInt==1){
					ImageView iv1 = (ImageView) views.get(0).findViewById(R.id.new_iv_recommend_portrait1);
					// Loads the "touxiang_big" value of map1 into the portrait view. The other
					// arguments are passed through as given.
					imageLoader.setImagSrc(iv1, null, MyApplication.map1.get("touxiang_big"), 15);
					TextView tv_value1 = (TextView)views.get(0).findViewById(R.id.tv_new_recommend_value1);
					tv_value1.setText(MyApplication.map1.get("shenjia"));
					ImageView new_recommend_xingji11 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji11);
					ImageView new_recommend_xingji12 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji12);
					ImageView new_recommend_xingji13 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji13);
					ImageView new_recommend_xingji14 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji14);
					ImageView new_recommend_xingji15 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji15);
					ImageView recomm_dot11 = (ImageView) views.get(0).findViewById(R.id.recomm_dot11);
				    ImageView recomm_dot12 = (ImageView) views.get(0).findViewById(R.id.recomm_dot12);
				    ImageView recomm_dot13 = (ImageView) views.get(0).findViewById(R.id.recomm_dot13);
				    // The dots on page one match the page count. With one page the second and
				    // third dots are removed with GONE, so they take no space; with two pages only
				    // the third is removed; with three pages all stay.
				    recomm_dot12.setVisibility(View.GONE);
				    recomm_dot13.setVisibility(View.GONE);
				    
				    TextView textview1 = (TextView) views.get(0).findViewById(R.id.textView13);
				    textview1.setText(MyApplication.map1.get("zhiye"));
				    Button add_friend1 = (Button) views.get(0).findViewById(R.id.add_friend1);
				    // "level" must be present and numeric, or Integer.parseInt throws. Level n
				    // makes the first n xingji images VISIBLE and the rest INVISIBLE, which keeps
				    // their space. For example, level 3 shows xingji11 to xingji13 and hides
				    // xingji14 and xingji15. A value outside 1 to 5 leaves the images as the
				    // layout set them.
				    int level = Integer.parseInt(MyApplication.map1.get("level"));
					if(level== 1){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.INVISIBLE);
						new_recommend_xingji13.setVisibility(View.INVISIBLE);
						new_recommend_xingji14.setVisibility(View.INVISIBLE);
						new_recommend_xingji15.setVisibility(View.INVISIBLE);		
				     }
					else if(level== 2){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.VISIBLE);
						new_recommend_xingji13.setVisibility(View.INVISIBLE);
						new_recommend_xingji14.setVisibility(View.INVISIBLE);
						new_recommend_xingji15.setVisibility(View.INVISIBLE);
					}
					else if(level== 3){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.VISIBLE);
						new_recommend_xingji13.setVisibility(View.VISIBLE);
						new_recommend_xingji14.setVisibility(View.INVISIBLE);
						new_recommend_xingji15.setVisibility(View.INVISIBLE);
					}
					else if(level== 4){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.VISIBLE);
						new_recommend_xingji13.setVisibility(View.VISIBLE);
						new_recommend_xingji14.setVisibility(View.VISIBLE);
						new_recommend_xingji15.setVisibility(View.INVISIBLE);
					}
					else if(level== 5){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.VISIBLE);
						new_recommend_xingji13.setVisibility(View.VISIBLE);
						new_recommend_xingji14.setVisibility(View.VISIBLE);
						new_recommend_xingji15.setVisibility(View.VISIBLE);
					}
					// Must be assigned before the listeners below, which read the field when they
					// run.
					hint = (ImageView) views.get(0).findViewById(R.id.hint);

					// The first follow button also drives a one-time hint: the first tap shows it,
					// and later taps hide it.
					add_friend1.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v1) {

							SharedPreferences spf = getSharedPreferences("recommend", MODE_PRIVATE);

							//第一次点击时，会有提示
							if(spf.getInt("hint",1) == 1){
								// Reached while "hint" is missing (default 1) or still stored as
								// 1.
								hint.setVisibility(View.VISIBLE);
								
								//设置为不是第一次
								//取出，此时为1
								int isFirst = spf.getInt("hint", 1);
								//实例化Editor对象
								SharedPreferences.Editor editor = spf.edit();			

								// Stores 2 after the first tap. The next tap then reads 2 and
								// takes the else branch, so the hint appears only once for each
								// preferences file.
								editor.putInt("hint", (isFirst + 1)).commit();
							}
							else{
								hint.setVisibility(View.INVISIBLE);
							}
							//后台异步添加关注
							MAsyncTask1 myAsyncTask1 = new MAsyncTask1();
							// The follow request is sent on every tap, whichever hint branch ran.
							// A new task is created each time because an AsyncTask instance can be
							// executed only once.
							myAsyncTask1.execute();
							
						}
						
					});
					
					// Tapping the hint hides it without changing the stored "hint" value.
					hint.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							hint.setVisibility(View.INVISIBLE);
						}
					});
				   
				}
				
				else if(parseInt==2){
					
					 // Two pages: views 0 and 1 take their data from map1 and map2 in turn.
					 ImageView iv1 = (ImageView) views.get(0).findViewById(R.id.new_iv_recommend_portrait1);
					 ImageView iv2 = (ImageView) views.get(1).findViewById(R.id.new_iv_recommend_portrait2);
					 imageLoader.setImagSrc(iv1, null, MyApplication.map1.get("touxiang_big"), 15);
					 imageLoader.setImagSrc(iv2, null, MyApplication.map2.get("touxiang_big"), 15);
					    
					TextView tv_value1 = (TextView)views.get(0).findViewById(R.id.tv_new_recommend_value1);
					TextView tv_value2 = (TextView)views.get(1).findViewById(R.id.tv_new_recommend_value2);
					tv_value1.setText(MyApplication.map1.get("shenjia"));
					tv_value2.setText(MyApplication.map2.get("shenjia"));
					
					ImageView new_recommend_xingji11 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji11);
				    ImageView new_recommend_xingji12 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji12);
				    ImageView new_recommend_xingji13 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji13);
					ImageView new_recommend_xingji14 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji14);
					ImageView new_recommend_xingji15 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji15);
					ImageView new_recommend_xingji21 = (ImageView) views.get(1).findViewById(R.id.new_recommend_xingji21);
					ImageView new_recommend_xingji22 = (ImageView) views.get(1).findViewById(R.id.new_recommend_xingji22);
					ImageView new_recommend_xingji23 = (ImageView) views.get(1).findViewById(R.id.new_recommend_xingji23);
					ImageView new_recommend_xingji24 = (ImageView) views.get(1).findViewById(R.id.new_recommend_xingji24);
					ImageView new_recommend_xingji25 = (ImageView) views.get(1).findViewById(R.id.new_recommend_xingji25);

					ImageView recomm_dot11 = (ImageView) views.get(0).findViewById(R.id.recomm_dot11);
					ImageView recomm_dot12 = (ImageView) views.get(0).findViewById(R.id.recomm_dot12);
					ImageView recomm_dot13 = (ImageView) views.get(0).findViewById(R.id.recomm_dot13);
					ImageView recomm_dot21 = (ImageView) views.get(1).findViewById(R.id.recomm_dot21);
					ImageView recomm_dot22 = (ImageView) views.get(1).findViewById(R.id.recomm_dot22);
					ImageView recomm_dot23 = (ImageView) views.get(1).findViewById(R.id.recomm_dot23);
		            // Two pages, so only the third dot on each page is removed.
		            recomm_dot13.setVisibility(View.GONE);
				    recomm_dot23.setVisibility(View.GONE);

					TextView textview1 = (TextView) views.get(0).findViewById(R.id.textView13);
					TextView textview2 = (TextView) views.get(1).findViewById(R.id.textView23);
				    textview1.setText(MyApplication.map1.get("zhiye"));
					textview2.setText(MyApplication.map2.get("zhiye"));

					Button add_friend1 = (Button) views.get(0).findViewById(R.id.add_friend1);
					Button add_friend2 = (Button) views.get(1).findViewById(R.id.add_friend2);

					// Both maps must hold a numeric "level", or parsing throws before any image or
					// listener is set up.
					int level1 = Integer.parseInt(MyApplication.map1.get("level"));
					int level2 = Integer.parseInt(MyApplication.map2.get("level"));
					
					
					if(level1== 1){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.INVISIBLE);
						new_recommend_xingji13.setVisibility(View.INVISIBLE);
						new_recommend_xingji14.setVisibility(View.INVISIBLE);
						new_recommend_xingji15.setVisibility(View.INVISIBLE);		
				     }
					else if(level1== 2){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.VISIBLE);
						new_recommend_xingji13.setVisibility(View.INVISIBLE);
						new_recommend_xingji14.setVisibility(View.INVISIBLE);
						new_recommend_xingji15.setVisibility(View.INVISIBLE);
					}
					else if(level1== 3){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.VISIBLE);
						new_recommend_xingji13.setVisibility(View.VISIBLE);
						new_recommend_xingji14.setVisibility(View.INVISIBLE);
						new_recommend_xingji15.setVisibility(View.INVISIBLE);
					}
					else if(level1== 4){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.VISIBLE);
						new_recommend_xingji13.setVisibility(View.VISIBLE);
						new_recommend_xingji14.setVisibility(View.VISIBLE);
						new_recommend_xingji15.setVisibility(View.INVISIBLE);
					}
					else if(level1== 5){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.VISIBLE);
						new_recommend_xingji13.setVisibility(View.VISIBLE);
						new_recommend_xingji14.setVisibility(View.VISIBLE);
						new_recommend_xingji15.setVisibility(View.VISIBLE);
					}
				    // Same level-to-image rule as page one, applied to the xingji2x images on page
				    // two.
				    if(level2== 1){
						new_recommend_xingji21.setVisibility(View.VISIBLE);
						new_recommend_xingji22.setVisibility(View.INVISIBLE);
						new_recommend_xingji23.setVisibility(View.INVISIBLE);
						new_recommend_xingji24.setVisibility(View.INVISIBLE);
						new_recommend_xingji25.setVisibility(View.INVISIBLE);		
				     }
					else if(level2== 2){
						new_recommend_xingji21.setVisibility(View.VISIBLE);
						new_recommend_xingji22.setVisibility(View.VISIBLE);
						new_recommend_xingji23.setVisibility(View.INVISIBLE);
						new_recommend_xingji24.setVisibility(View.INVISIBLE);
						new_recommend_xingji25.setVisibility(View.INVISIBLE);
					}
					else if(level2== 3){
						new_recommend_xingji21.setVisibility(View.VISIBLE);
						new_recommend_xingji22.setVisibility(View.VISIBLE);
						new_recommend_xingji23.setVisibility(View.VISIBLE);
						new_recommend_xingji24.setVisibility(View.INVISIBLE);
						new_recommend_xingji25.setVisibility(View.INVISIBLE);
					}
					else if(level2== 4){
						new_recommend_xingji21.setVisibility(View.VISIBLE);
						new_recommend_xingji22.setVisibility(View.VISIBLE);
						new_recommend_xingji23.setVisibility(View.VISIBLE);
						new_recommend_xingji24.setVisibility(View.VISIBLE);
						new_recommend_xingji25.setVisibility(View.INVISIBLE);
					}
					else if(level2== 5){
						new_recommend_xingji21.setVisibility(View.VISIBLE);
						new_recommend_xingji22.setVisibility(View.VISIBLE);
						new_recommend_xingji23.setVisibility(View.VISIBLE);
						new_recommend_xingji24.setVisibility(View.VISIBLE);
						new_recommend_xingji25.setVisibility(View.VISIBLE);
					}
				    // The second page's button only sends the follow request; it has no hint
				    // handling.
				    add_friend2.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							//后台异步添加关注
							MAsyncTask2 myAsyncTask2 = new MAsyncTask2();
							myAsyncTask2.execute();

						 }
					});
									
				    // The hint again comes from page one, the only page whose button controls it.
				    hint = (ImageView) views.get(0).findViewById(R.id.hint);

					// Same first-tap hint logic as the one-page case, using the same "recommend"
					// preferences, so a hint already shown there is not shown again.
					add_friend1.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v2) {

							SharedPreferences spf = getSharedPreferences("recommend", MODE_PRIVATE);

							//第一次点击时，会有提示
							if(spf.getInt("hint",1) == 1){
								hint.setVisibility(View.VISIBLE);
								
								//设置为不是第一次
								//取出，此时为1
								int isFirst = spf.getInt("hint", 1);
								//实例化Editor对象
								SharedPreferences.Editor editor = spf.edit();			

								editor.putInt("hint", (isFirst + 1)).commit();
							}
							else{
								hint.setVisibility(View.INVISIBLE);
							}
							//后台异步添加关注
							MAsyncTask1 myAsyncTask1 = new MAsyncTask1();
							myAsyncTask1.execute();
							
						}
						
					});
					
					hint.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							hint.setVisibility(View.INVISIBLE);							

						}
					});

				}
				
				else if(parseInt==3){
					
					// Three pages, one per map. No dots are hidden, since all three are used.
					ImageView iv1 = (ImageView) views.get(0).findViewById(R.id.new_iv_recommend_portrait1);
					ImageView iv2 = (ImageView) views.get(1).findViewById(R.id.new_iv_recommend_portrait2);
					ImageView iv3 = (ImageView) views.get(2).findViewById(R.id.new_iv_recommend_portrait3);
					imageLoader.setImagSrc(iv1, null, MyApplication.map1.get("touxiang_big"), 15);
					imageLoader.setImagSrc(iv2, null, MyApplication.map2.get("touxiang_big"), 15);
					imageLoader.setImagSrc(iv3, null, MyApplication.map3.get("touxiang_big"), 15);
					TextView tv_value1 = (TextView)views.get(0).findViewById(R.id.tv_new_recommend_value1);
					TextView tv_value2 = (TextView)views.get(1).findViewById(R.id.tv_new_recommend_value2);
					TextView tv_value3 = (TextView)views.get(2).findViewById(R.id.tv_new_recommend_value3);
					tv_value1.setText(MyApplication.map1.get("shenjia"));
					tv_value2.setText(MyApplication.map2.get("shenjia"));
					tv_value3.setText(MyApplication.map3.get("shenjia"));
					ImageView new_recommend_xingji11 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji11);
				    ImageView new_recommend_xingji12 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji12);
					ImageView new_recommend_xingji13 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji13);
					ImageView new_recommend_xingji14 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji14);
					ImageView new_recommend_xingji15 = (ImageView) views.get(0).findViewById(R.id.new_recommend_xingji15);
					ImageView new_recommend_xingji21 = (ImageView) views.get(1).findViewById(R.id.new_recommend_xingji21);
					ImageView new_recommend_xingji22 = (ImageView) views.get(1).findViewById(R.id.new_recommend_xingji22);
					ImageView new_recommend_xingji23 = (ImageView) views.get(1).findViewById(R.id.new_recommend_xingji23);
					ImageView new_recommend_xingji24 = (ImageView) views.get(1).findViewById(R.id.new_recommend_xingji24);
					ImageView new_recommend_xingji25 = (ImageView) views.get(1).findViewById(R.id.new_recommend_xingji25);
					ImageView new_recommend_xingji31 = (ImageView) views.get(2).findViewById(R.id.new_recommend_xingji31);
					ImageView new_recommend_xingji32 = (ImageView) views.get(2).findViewById(R.id.new_recommend_xingji32);
					ImageView new_recommend_xingji33 = (ImageView) views.get(2).findViewById(R.id.new_recommend_xingji33);
					ImageView new_recommend_xingji34 = (ImageView) views.get(2).findViewById(R.id.new_recommend_xingji34);
					ImageView new_recommend_xingji35 = (ImageView) views.get(2).findViewById(R.id.new_recommend_xingji35);

					TextView textview1 = (TextView) views.get(0).findViewById(R.id.textView13);
					TextView textview2 = (TextView) views.get(1).findViewById(R.id.textView23);
					TextView textview3 = (TextView) views.get(2).findViewById(R.id.textView33);
					textview1.setText(MyApplication.map1.get("zhiye"));
					textview2.setText(MyApplication.map2.get("zhiye"));
					textview3.setText(MyApplication.map3.get("zhiye"));

					Button add_friend1 = (Button) views.get(0).findViewById(R.id.add_friend1);
					Button add_friend2 = (Button) views.get(1).findViewById(R.id.add_friend2);
					Button add_friend3 = (Button) views.get(2).findViewById(R.id.add_friend3);

					// All three maps need a numeric "level"; a failure in any of them stops the
					// whole fill.
					int level1 = Integer.parseInt(MyApplication.map1.get("level"));
					int level2 = Integer.parseInt(MyApplication.map2.get("level"));
					int level3 = Integer.parseInt(MyApplication.map3.get("level"));

					
					if(level1== 1){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.INVISIBLE);
						new_recommend_xingji13.setVisibility(View.INVISIBLE);
						new_recommend_xingji14.setVisibility(View.INVISIBLE);
						new_recommend_xingji15.setVisibility(View.INVISIBLE);		
				     }
					else if(level1== 2){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.VISIBLE);
						new_recommend_xingji13.setVisibility(View.INVISIBLE);
						new_recommend_xingji14.setVisibility(View.INVISIBLE);
						new_recommend_xingji15.setVisibility(View.INVISIBLE);
					}
					else if(level1== 3){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.VISIBLE);
						new_recommend_xingji13.setVisibility(View.VISIBLE);
						new_recommend_xingji14.setVisibility(View.INVISIBLE);
						new_recommend_xingji15.setVisibility(View.INVISIBLE);
					}
					else if(level1== 4){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.VISIBLE);
						new_recommend_xingji13.setVisibility(View.VISIBLE);
						new_recommend_xingji14.setVisibility(View.VISIBLE);
						new_recommend_xingji15.setVisibility(View.INVISIBLE);
					}
					else if(level1== 5){
						new_recommend_xingji11.setVisibility(View.VISIBLE);
						new_recommend_xingji12.setVisibility(View.VISIBLE);
						new_recommend_xingji13.setVisibility(View.VISIBLE);
						new_recommend_xingji14.setVisibility(View.VISIBLE);
						new_recommend_xingji15.setVisibility(View.VISIBLE);
					}
				    // Page two's images follow the same rule: level n shows the first n of
				    // xingji21 to xingji25.
				    if(level2== 1){
						new_recommend_xingji21.setVisibility(View.VISIBLE);
						new_recommend_xingji22.setVisibility(View.INVISIBLE);
						new_recommend_xingji23.setVisibility(View.INVISIBLE);
						new_recommend_xingji24.setVisibility(View.INVISIBLE);
						new_recommend_xingji25.setVisibility(View.INVISIBLE);		
				     }
					else if(level2== 2){
						new_recommend_xingji21.setVisibility(View.VISIBLE);
						new_recommend_xingji22.setVisibility(View.VISIBLE);
						new_recommend_xingji23.setVisibility(View.INVISIBLE);
						new_recommend_xingji24.setVisibility(View.INVISIBLE);
						new_recommend_xingji25.setVisibility(View.INVISIBLE);
					}
					else if(level2== 3){
						new_recommend_xingji21.setVisibility(View.VISIBLE);
						new_recommend_xingji22.setVisibility(View.VISIBLE);
						new_recommend_xingji23.setVisibility(View.VISIBLE);
						new_recommend_xingji24.setVisibility(View.INVISIBLE);
						new_recommend_xingji25.setVisibility(View.INVISIBLE);
					}
					else if(level2== 4){
						new_recommend_xingji21.setVisibility(View.VISIBLE);
						new_recommend_xingji22.setVisibility(View.VISIBLE);
						new_recommend_xingji23.setVisibility(View.VISIBLE);
						new_recommend_xingji24.setVisibility(View.VISIBLE);
						new_recommend_xingji25.setVisibility(View.INVISIBLE);
					}
					else if(level2== 5){
						new_recommend_xingji21.setVisibility(View.VISIBLE);
						new_recommend_xingji22.setVisibility(View.VISIBLE);
						new_recommend_xingji23.setVisibility(View.VISIBLE);
						new_recommend_xingji24.setVisibility(View.VISIBLE);
						new_recommend_xingji25.setVisibility(View.VISIBLE);
					}
					// Page three's images follow the same rule: for example, level 5 makes all of
					// xingji31 to xingji35 visible.
					if(level3== 1){
						new_recommend_xingji31.setVisibility(View.VISIBLE);
						new_recommend_xingji32.setVisibility(View.INVISIBLE);
						new_recommend_xingji33.setVisibility(View.INVISIBLE);
						new_recommend_xingji34.setVisibility(View.INVISIBLE);
						new_recommend_xingji35.setVisibility(View.INVISIBLE);		
				     }
					else if(level3== 2){
						new_recommend_xingji31.setVisibility(View.VISIBLE);
						new_recommend_xingji32.setVisibility(View.VISIBLE);
						new_recommend_xingji33.setVisibility(View.INVISIBLE);
						new_recommend_xingji34.setVisibility(View.INVISIBLE);
						new_recommend_xingji35.setVisibility(View.INVISIBLE);
					}
					else if(level3== 3){
						new_recommend_xingji31.setVisibility(View.VISIBLE);
						new_recommend_xingji32.setVisibility(View.VISIBLE);
						new_recommend_xingji33.setVisibility(View.VISIBLE);
						new_recommend_xingji34.setVisibility(View.INVISIBLE);
						new_recommend_xingji35.setVisibility(View.INVISIBLE);
					}
					else if(level3== 4){
						new_recommend_xingji31.setVisibility(View.VISIBLE);
						new_recommend_xingji32.setVisibility(View.VISIBLE);
						new_recommend_xingji33.setVisibility(View.VISIBLE);
						new_recommend_xingji34.setVisibility(View.VISIBLE);
						new_recommend_xingji35.setVisibility(View.INVISIBLE);
					}
					else if(level3== 5){
						new_recommend_xingji31.setVisibility(View.VISIBLE);
						new_recommend_xingji32.setVisibility(View.VISIBLE);
						new_recommend_xingji33.setVisibility(View.VISIBLE);
						new_recommend_xingji34.setVisibility(View.VISIBLE);
						new_recommend_xingji35.setVisibility(View.VISIBLE);
					}
				    
				    // Buttons two and three each start their own task type, so each request
				    // targets the matching map's user_id.
				    add_friend2.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							//后台异步添加关注
							MAsyncTask2 myAsyncTask2 = new MAsyncTask2();
							myAsyncTask2.execute();
						}
					});
				    add_friend3.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							//后台异步添加关注
							MAsyncTask3 myAsyncTask3 = new MAsyncTask3();
							myAsyncTask3.execute();
						}
					});
									
				    hint = (ImageView) views.get(0).findViewById(R.id.hint);
					// Only the first page's button runs the one-time hint logic, as in the other
					// branches.
					add_friend1.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v4) {

							SharedPreferences spf = getSharedPreferences("recommend", MODE_PRIVATE);

							//第一次点击时，会有提示
							if(spf.getInt("hint",1) == 1){
								hint.setVisibility(View.VISIBLE);
								
								//设置为不是第一次
								//取出，此时为1
								int isFirst = spf.getInt("hint", 1);
								//实例化Editor对象
								SharedPreferences.Editor editor = spf.edit();			

								editor.putInt("hint", (isFirst + 1)).commit();
							}
							else{
								hint.setVisibility(View.INVISIBLE);
							}
							//后台异步添加关注
							MAsyncTask1 myAsyncTask1 = new MAsyncTask1();
							myAsyncTask1.execute();
							
						}
						
					});
					
					hint.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							hint.setVisibility(View.INVISIBLE);
						}
					});


				}
				
				// The returned view serves both as the pager child and as the key checked in
				// isViewFromObject.
				return views.get(position);
			}

			@Override
			public void finishUpdate(View container) {

			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {

			}

			// Returning null means no adapter state is saved. After recreation the pages are
			// rebuilt from the intent extra and the MyApplication maps.
			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View container) {

			}

		};
		// 设置适配器
		mViewPager.setAdapter(mPagerAdapter);
		

		
	}
	/**
	 * Sends a follow request for the map1 user. onPreExecute runs on the UI thread and reads the
	 * login id, doInBackground posts it, and onPostExecute reports the server's reply.
	 */
	public class MAsyncTask1 extends AsyncTask<Void, Void, Void> { 

		private String myUser_id;
		
     
		/**
		 * Form fields for the post. It holds exactly "using" and "uid"; one instance serves a
		 * single execution.
		 */
		HashMap<String, String> paramMap = new HashMap<String, String>();

        // 第一个调用的方法
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			SharedPreferences spf = getSharedPreferences("login",MODE_PRIVATE);
			// Null when no "user_id" has been stored in "login"; that null is then put under
			// "using".
			myUser_id = spf.getString("user_id", null);
			
		}
    
     // 在该方法中调用异步处理任务
        @Override
		protected Void doInBackground(Void... params) { 
        	
        	paramMap.put("using", myUser_id);
        	// Target id from map1, matching the first page.
        	paramMap.put("uid", MyApplication.map1.get("user_id"));
			// The path is relative; HttpUtils.doPost decides the full address. The reply string is
			// kept in the field so that onPostExecute can read it.
			regResponse1 = HttpUtils.doPost(
					"user/guanzhu_push.php",
					paramMap);
         return null;
     } 
     // 在doInBackground方法后面调用 
     @Override
	protected void onPostExecute(Void result) {
         super.onPostExecute(result);
 		// A null or empty reply skips parsing, so nothing is shown.
 		if (regResponse1 != null && regResponse1.length() > 0) {
			JSONObject jsObject = null;
			try {
				jsObject = new JSONObject(regResponse1);
				// getString throws JSONException when "status" is absent; the catch below only
				// logs it.
				String response1 = jsObject.getString("status");
				// Only a status of "1" (compared without regard to case) shows the server's "msg"
				// in a toast; any other status shows nothing.
				if (response1.equalsIgnoreCase("1")) {

					Toast.makeText(NewRecommend.this, jsObject.getString("msg"),
							Toast.LENGTH_SHORT).show();

				}// if
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}// if
     }
 }
	/**
	 * Same flow as MAsyncTask1, but the target is map2's user_id and the reply is kept in
	 * regResponse2.
	 */
	public class MAsyncTask2 extends AsyncTask<Void, Void, Void> { 

		private String myUser_id;
		
     
		HashMap<String, String> paramMap = new HashMap<String, String>();

        // 第一个调用的方法
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			SharedPreferences spf = getSharedPreferences("login",MODE_PRIVATE);
			myUser_id = spf.getString("user_id", null);
			
		}
    
     // 在该方法中调用异步处理任务
        @Override
		protected Void doInBackground(Void... params) {    
        	
        	paramMap.put("using", myUser_id);
        	// Target id from map2, matching the second page.
        	paramMap.put("uid", MyApplication.map2.get("user_id"));
			regResponse2 = HttpUtils.doPost(
					"user/guanzhu_push.php",
					paramMap);
			
         return null;
     } 
     // 在doInBackground方法后面调用 
     @Override
	protected void onPostExecute(Void result) {
         super.onPostExecute(result);
 		if (regResponse2 != null && regResponse2.length() > 0) {
			JSONObject jsObject = null;
			try {
				jsObject = new JSONObject(regResponse2);
				String response2 = jsObject.getString("status");
				if (response2.equalsIgnoreCase("1")) {

					Toast.makeText(NewRecommend.this, jsObject.getString("msg"),
							Toast.LENGTH_SHORT).show();

				}// if
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}// if
     }
 }
	/**
	 * Same flow as MAsyncTask1, but the target is map3's user_id and the reply is kept in
	 * regResponse3.
	 */
	public class MAsyncTask3 extends AsyncTask<Void, Void, Void> { 
		private String myUser_id;
		
     
		HashMap<String, String> paramMap = new HashMap<String, String>();

        // 第一个调用的方法
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SharedPreferences spf = getSharedPreferences("login",MODE_PRIVATE);
			myUser_id = spf.getString("user_id", null);
		}
    
     // 在该方法中调用异步处理任务
        @Override
		protected Void doInBackground(Void... params) {    
         
        	paramMap.put("using", myUser_id);
        	// Target id from map3, matching the third page.
        	paramMap.put("uid", MyApplication.map3.get("user_id"));
			regResponse3 = HttpUtils.doPost(
					"user/guanzhu_push.php",
					paramMap);
			
         return null;
     } 
     // 在doInBackground方法后面调用 
     @Override
	protected void onPostExecute(Void result) {
         super.onPostExecute(result);
 		if (regResponse3 != null && regResponse3.length() > 0) {
			JSONObject jsObject = null;
			try {
				jsObject = new JSONObject(regResponse3);
				String repSms3 = jsObject.getString("status");
				if (repSms3.equalsIgnoreCase("1")) {

					// Shown only when "status" is "1", as in the other two tasks.
					Toast.makeText(NewRecommend.this, jsObject.getString("msg"),
							Toast.LENGTH_SHORT).show();

				}// if
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}// if
     }
 }
	/**
	 * ACTION_DOWN stores x. On ACTION_MOVE, if the finger is more than 100 pixels left of that
	 * point while the last page is shown, this activity finishes. For example,
	 * down at x 500 and a move to 390 gives 110, which leaves; a move to 420 gives 80, which does
	 * not.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// 获取第一次按下的坐标
			lastX = (int) ev.getX();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// 在最后一页向左滑动时进入主界面
			if (lastX - ev.getX() > 100
					&& mViewPager.getCurrentItem()==mViewPager.getAdapter().getCount()-1) {
			    // Can run on several MOVE events during one drag; each later call reaches an
			    // activity that is already finishing.
			    finish();
			}
		    break;
		    }
	
	     default:
		  break;
          }
		// Returning false leaves the events unconsumed, so the ViewPager still handles its own
		// paging.
		return false;
	
	}
}
