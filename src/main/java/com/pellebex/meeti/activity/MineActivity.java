/*
 * Shows the logged-in user's own profile page. onCreate reads the login user id and starts the
 * task returned by getUIAsyncTask. getMineData posts that id to user/homepage.php and copies the
 * JSON reply into a MinePageBean, which viewDidAppear writes into the views that viewWillAppear
 * looked up. One click listener sends taps on the rows, counts and arrows to the friend, rank,
 * album, settings, verification and profile-edit screens. Edits returned from the profile editor
 * are written straight back into the header, and a background thread started in onResume and
 * stopped in onPause posts message 2 to the handler every five seconds.
 */
package com.pellebex.meeti.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.GalleryAdapter;
import com.pellebex.meeti.bean.MinePageBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.view.MyAlbumActivity;
import com.pellebex.meeti.view.RankActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity {
	
	private Gallery gallery;

	private RelativeLayout rl_my_friend;
	private RelativeLayout rl_my_fans;
	private RelativeLayout rl_my_attention;
	private RelativeLayout rl_my_rank;
	private RelativeLayout rl_my_photo;
	private RelativeLayout rl_my_auth;
	private RelativeLayout rl_my_setting;
	private ImageLoader imageLoader;
	private ImageView iv_user_detail;
	private ImageView iv_photo;
	private ImageView iv_sex;
	private ImageView iv_star_1;
	private ImageView iv_star_2;
	private ImageView iv_star_3;
	private ImageView iv_star_4;
	private ImageView iv_star_5;
	private ImageView iv_star_6;
	private ImageView iv_right_arrows_1;
	private ImageView iv_right_arrows_2;
	private ImageView iv_right_arrows_3;
	private ImageView iv_right_arrows_4;
	private ImageView iv_v;

	
	private TextView tv_title;
	
	private TextView tv_user_name;
	private TextView tv_user_location;
	private TextView tv_user_value;
	private TextView tv_user_signature;
	
	private TextView tv_my_friend;
	private TextView tv_my_attention;
	private TextView tv_my_fans;
	
	private RelativeLayout rl_info_detail;
	private RelativeLayout rl_user_info_content;
	private RelativeLayout rl_edit_user_info;
	
	private ProgressBar pb_touxiang;
	
	private GalleryAdapter oneImageAdapter;
	private ImageSwitcher  imgswitcher;
	
	/**
	 * Login user id, read once in onCreate; it is sent as uid in the homepage request and passed
	 * as userid to UserDetailPageActivity.
	 */
	private int userid;
	/**
	 * Star count copied from the bean by setLevelStar.
	 */
	private int level;
	private int photoIndex;
	private boolean imageSwitcherTouched = false;
	/**
	 * Stays null until getMineData runs, and viewDidAppear, setLevelStar and loadImages all
	 * dereference it, so getMineData must run before them. Later calls to getMineData reuse this
	 * instance rather than replacing it.
	 */
	private MinePageBean minePageBean = null;
	
	/**
	 * Shared listener for every view registered in viewDidAppear; the clicked view's id picks the
	 * target screen, and every branch plays the same slide-left transition.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_user_detail:
			case R.id.rl_edit_user_info:
				Intent intent = new Intent(MineActivity.this,ChangeMyInfoActivity.class);
				// Request code 801 is what onActivityResult matches before applying the edited
				// name, city and signature.
				startActivityForResult(intent, 801);
				MineActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			
			case R.id.tv_my_friend:
			case R.id.rl_my_friend:
				intent=new Intent();
				// MyFriendActivity receives a tab index: 0 from this branch, 1 from the attention
				// branch and 2 from the fans branch.
				intent.putExtra("index", 0);
				intent.setClass(MineActivity.this, MyFriendActivity.class);
				startActivity(intent);
				MineActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.tv_my_attention:
			case R.id.rl_my_attention:
				intent=new Intent();
				intent.putExtra("index", 1);
				intent.setClass(MineActivity.this, MyFriendActivity.class);
				startActivity(intent);
				MineActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
				
			case R.id.tv_my_fans:
			case R.id.rl_my_fans:
				intent=new Intent();
				intent.putExtra("index", 2);
				intent.setClass(MineActivity.this, MyFriendActivity.class);
				startActivity(intent);
				MineActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.rl_info_detail:
				intent = new Intent(MineActivity.this,UserDetailPageActivity.class);
				intent.putExtra("userid",userid);
				startActivity(intent);
				MineActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.rl_my_rank:
			case R.id.iv_right_arrows_1:
				intent = new Intent(MineActivity.this,RankActivity.class);
				startActivity(intent);
				MineActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.rl_my_photo:
			case R.id.iv_right_arrows_2:
				intent=new Intent();
				intent.setClass(MineActivity.this,MyAlbumActivity.class);
				startActivity(intent);
				MineActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.rl_my_setting:
			case R.id.iv_right_arrows_4:
				intent=new Intent(MineActivity.this,MySettingActivity.class);
				startActivity(intent);
				MineActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.rl_my_auth:
				intent=new Intent(MineActivity.this,NewAuth.class);
				startActivity(intent);
				MineActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives what = 2 from NewComingMessageThread once every five seconds while that thread
	 * runs.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			
			switch (msg.what) {
			case 1:
				
				break;
			case 2:
				
				break;
			default:
				break;
			}
		}
	};
	private NewComingMessageThread thread;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here but first started in onResume.
		thread = new NewComingMessageThread();
		imageLoader = new ImageLoader();
		
		userid = MeetiUtil.getLoginUserid(getBaseContext());
		getUIAsyncTask().execute();
	}
	
	@Override
	public void viewWillAppear() {
		// Inflates the layout and caches the view references; every field that viewDidAppear uses
		// must be found here first, or that method dereferences null.
		setContentView(R.layout.fragment_main4);
		iv_user_detail= (ImageView)findViewById(R.id.iv_user_detail);
		iv_photo = (ImageView)findViewById(R.id.iv_photo);
		iv_sex = (ImageView)findViewById(R.id.iv_sex);
		iv_star_1 = (ImageView)findViewById(R.id.iv_star_1);
		iv_star_2 = (ImageView)findViewById(R.id.iv_star_2);
		iv_star_3 = (ImageView)findViewById(R.id.iv_star_3);
		iv_star_4 = (ImageView)findViewById(R.id.iv_star_4);
		iv_star_5 = (ImageView)findViewById(R.id.iv_star_5);
		iv_star_6 = (ImageView)findViewById(R.id.iv_star_6);
		iv_right_arrows_1 = (ImageView)findViewById(R.id.iv_right_arrows_1);
		iv_right_arrows_2 = (ImageView)findViewById(R.id.iv_right_arrows_2);
		iv_right_arrows_3 = (ImageView)findViewById(R.id.iv_right_arrows_3);
		iv_right_arrows_4 = (ImageView)findViewById(R.id.iv_right_arrows_4);
		iv_v = (ImageView) findViewById(R.id.iv_v);
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		
		tv_user_name = (TextView)findViewById(R.id.tv_user_name);
		tv_user_location = (TextView)findViewById(R.id.tv_user_location);
		tv_user_value = (TextView)findViewById(R.id.tv_user_value);
		tv_user_signature = (TextView)findViewById(R.id.tv_user_signature);
		
		tv_my_friend = (TextView)findViewById(R.id.tv_my_friend);
		tv_my_attention = (TextView)findViewById(R.id.tv_my_attention);
		tv_my_fans = (TextView)findViewById(R.id.tv_my_fans);
		
		rl_info_detail = (RelativeLayout)findViewById(R.id.rl_info_detail);
		
		rl_my_friend = (RelativeLayout)findViewById(R.id.rl_my_friend);
		rl_my_fans = (RelativeLayout)findViewById(R.id.rl_my_fans);
		rl_my_attention = (RelativeLayout)findViewById(R.id.rl_my_attention);
		rl_my_rank = (RelativeLayout)findViewById(R.id.rl_my_rank);
		rl_my_photo = (RelativeLayout)findViewById(R.id.rl_my_photo);
		rl_my_auth  = (RelativeLayout)findViewById(R.id.rl_my_auth);
		rl_my_setting = (RelativeLayout)findViewById(R.id.rl_my_setting);
		rl_user_info_content = (RelativeLayout)findViewById(R.id.rl_user_info_content);
		rl_edit_user_info = (RelativeLayout)findViewById(R.id.rl_edit_user_info);
	}

	@Override
	public void viewLoadingInBackground() {
		getMineData();
	}

	@Override
	public void viewDidAppear() {
		Resources resources =  getBaseContext().getResources();
		// Title is a fixed prefix followed by the code from the bean.
		tv_title.setText("美遇号 "+minePageBean.getCode());
		tv_user_name.setText(minePageBean.getNickname());
		// A null or empty signature falls back to a fixed placeholder text, the same one
		// onActivityResult uses.
		if(minePageBean.getSignature()!=null&&minePageBean.getSignature().length()>0){
			tv_user_signature.setText(minePageBean.getSignature());
		}else{
			tv_user_signature.setText("TA很酷，什么都不想说...");
		}
		// Only the exact string "0" hides the badge; any other value, null included, shows it.
		if("0".equals(minePageBean.getTouxiang_check())){
			iv_v.setVisibility(View.GONE);
		}else{
			iv_v.setVisibility(View.VISIBLE);
		}
		// A gender other than these two strings leaves iv_sex with whatever image the layout gives
		// it.
		if("Male".equals(minePageBean.getGender())){
			iv_sex.setImageDrawable(resources.getDrawable(R.drawable.img_sex_man));
		}else if("Female".equals(minePageBean.getGender())){
			iv_sex.setImageDrawable(resources.getDrawable(R.drawable.img_sex_woman));
		}
		tv_user_location.setText(minePageBean.getDiQu());
		tv_user_value.setText(minePageBean.getShenJia());
		
		tv_my_friend.setText(""+minePageBean.getFriendCount());
		tv_my_attention.setText(""+minePageBean.getGuanZhuCount());
		tv_my_fans.setText(""+minePageBean.getFenSiCount());
		
		iv_user_detail.setOnClickListener(onclick);
		rl_info_detail.setOnClickListener(onclick);
		
		tv_my_friend.setOnClickListener(onclick);
		tv_my_attention.setOnClickListener(onclick);
		tv_my_fans.setOnClickListener(onclick);
		
		rl_my_friend.setOnClickListener(onclick);
		rl_my_fans.setOnClickListener(onclick);
		rl_my_attention.setOnClickListener(onclick);
		
		iv_right_arrows_1.setOnClickListener(onclick);
		iv_right_arrows_2.setOnClickListener(onclick);
		iv_right_arrows_3.setOnClickListener(onclick);
		iv_right_arrows_4.setOnClickListener(onclick);
		
		rl_my_rank.setOnClickListener(onclick);
		rl_my_photo.setOnClickListener(onclick);
		rl_my_auth.setOnClickListener(onclick);
		rl_my_setting.setOnClickListener(onclick);
		rl_edit_user_info.setOnClickListener(onclick);
		
		// Both calls come after the text setup and read the same bean that getMineData filled.
		loadImages();
		setLevelStar();
		
	}
	/**
	 * Shows as many stars as the level and hides the rest: for example, level 4 leaves stars 1 to
	 * 4 visible and stars 5 and 6 gone. A level outside 1 to 6 matches no branch and leaves every
	 * star's visibility as it was.
	 */
	public void setLevelStar(){
		level = minePageBean.getLevel();
		if(level==1){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.GONE);
			iv_star_3.setVisibility(View.GONE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level==2){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.GONE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level==3){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level==4){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level==5){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.VISIBLE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level==6){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.VISIBLE);
			iv_star_6.setVisibility(View.VISIBLE);
		}
	}
	private void loadImages() {
		imageLoader.setImagSrc(iv_photo,pb_touxiang,minePageBean.getTouXiang(),0);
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
		
		// onPause sets the field to null, and a Thread object cannot be started twice, so each
		// resume after a pause builds a fresh thread. The first resume starts the thread made in
		// onCreate.
		if(thread == null){
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Clearing running ends the loop at its next check, and interrupt wakes the thread from
		// sleep early. The resulting InterruptedException is caught and printed, which also ends
		// run.
		thread.running=false;
		thread.interrupt();
		thread = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the loader's resources and then asks the VM for a garbage collection.
		imageLoader.destroy();
		System.gc();
	}
	/**
	 * Loop that posts message 2 to the handler and then sleeps five seconds, repeating until
	 * running turns false or the thread is interrupted.
	 */
	class NewComingMessageThread extends Thread{
		/**
		 * Volatile so that the write made by onPause on the main thread is seen by the loop.
		 */
		public volatile boolean running = true;
		public void run(){
			if(running){
				try {
					
					while(running){
						handler.sendEmptyMessage(2);
						Thread.sleep(5000);
					}
				}catch (Exception e) {
				e.printStackTrace();
				}
			}

		}
	}
	/**
	 * Makes a blocking HTTP POST. A null or empty reply skips parsing and leaves the bean with
	 * whatever values it already holds.
	 */
	private void getMineData() {
		if(minePageBean==null){
			minePageBean = new MinePageBean();
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// using and uid both carry the login user id: this line reads it again, and uid takes the
		// copy cached in onCreate.
		paramMap.put("using",""+MeetiUtil.getLoginUserid(getBaseContext()));
		paramMap.put("uid", ""+userid);
		paramMap.put("type", "1");
		
		String result = HttpUtils.doPost("user/homepage.php", paramMap);
		if(null != result && result.length() > 0){
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The data member is read as a string and parsed again, so this works whether the
				// server sends a nested object or a JSON string. A string that does not hold an
				// object throws JSONException.
				String data = jsonObject.getString("data");
				JSONObject dataObj = new JSONObject(data);
				// A missing key or a wrong type throws here and skips every later setter. The bean
				// then keeps the fields set before the failing key and its earlier values for the
				// fields after it.
				minePageBean.setUserId(dataObj.getInt("user_id"));
				minePageBean.setCode(dataObj.getString("code"));
				minePageBean.setNickname(dataObj.getString("user_name"));
				minePageBean.setDiQu(dataObj.getString("diqu"));
				minePageBean.setShenJia(dataObj.getString("shenjia"));
				minePageBean.setLevel(dataObj.getInt("level"));
				minePageBean.setTouXiang(dataObj.getString("touxiang"));
				minePageBean.setGender(dataObj.getString("gender"));
				minePageBean.setSignature(dataObj.getString("signature"));
				minePageBean.setFriendCount(dataObj.getString("friend_count"));
				minePageBean.setTouxiang_check(dataObj.getString("touxiang_check"));
				minePageBean.setFenSiCount(dataObj.getString("fensi_count"));
				minePageBean.setGuanZhuCount(dataObj.getString("guanzhu_count"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// For user id 1000 only, the last login time is set to the current device time, formatted
		// with the pattern yyyy-MM-dd HH:mm:ss in the default time zone.
		if(minePageBean.getUserId()==1000){
			Date senddate = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			minePageBean.setLastLoginTime(df.format(senddate));
		}
	}
	/**
	 * Acts only on a RESULT_OK reply to request 801 from the profile editor; every other result
	 * goes only to the superclass.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==801&&resultCode==RESULT_OK){
			boolean changed = data.getExtras().getBoolean("changed");
			String name = data.getExtras().getString("name");
			String city = data.getExtras().getString("city");
			String signature = data.getExtras().getString("signature");
			// When changed is true, the name and city update only if they are non-empty, while an
			// empty or missing signature resets to the placeholder. A false or missing changed
			// flag leaves the header as it is.
			if(changed){
				if(name!=null&&name.length()>0){
					tv_user_name.setText(name);
				}
				if(signature!=null&&signature.length()>0){
					tv_user_signature.setText(signature);
				}else{
					tv_user_signature.setText("TA很酷，什么都不想说...");
				}
				if(city!=null&&city.length()>0){
					tv_user_location.setText(city);
				}
			}
		}
	}
	
}
