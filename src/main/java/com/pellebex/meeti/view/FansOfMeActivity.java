package com.pellebex.meeti.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pellebex.meeti.bean.UserInfoBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansOfMeActivity extends BaseActivity{
	private Handler handler = new Handler( ) 
	{
		 public void handleMessage( Message msg ) 
		 {
			 switch ( msg.what ) 
			 {
			 case 2:
				 if(MeetiUtil.config.getMsgTotal() > 0)
				 {
					 tv_budge.setText(""+MeetiUtil.config.getMsgTotal());
					 rl_budge.setVisibility(View.VISIBLE);
				 }
				 else
				 {
					 tv_budge.setText("");
					 rl_budge.setVisibility(View.GONE);
				 }
				 
			 	break;
			 }
		 }
	};
	
	private NewComingMessageThread thread = new NewComingMessageThread();
	private List<UserInfoBean> fanList;
	
	private FanAdapter adapter;
	
	private Button btnback;
	private ListView listView;
	private ImageLoader imageLoader;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	
	private View.OnClickListener onclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
				case R.id.btnback:
					finish();
					// Called right after finish() so the exit animation replaces the default one.
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			}
		}
		
	};
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			UserInfoBean infoBean = adapter.getItem(position);
			Intent intent = new Intent();
			// The profile screen receives the fan's user id and role as extras.
			intent.putExtra("userid",infoBean.getUserId());
			intent.putExtra("role",infoBean.getRole());
			intent.setClass(FansOfMeActivity.this, MyUserHomePageActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the loading task starts because getView uses it; released in onDestroy.
		imageLoader = new ImageLoader();
		this.getUIAsyncTask().execute(new Void[0]);
	}
	
	@Override
	public void viewWillAppear() {
		setContentView(R.layout.fans_of_me);
		btnback = (Button) findViewById(R.id.btnback);
		listView = (ListView)findViewById(R.id.list);
		rl_budge =(RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView)findViewById(R.id.tv_budge);
		
		btnback.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground() {
		getFanUserList();
	}

	@Override
	public void viewDidAppear() {
		adapter = new FanAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(onItemClick);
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
		if(thread==null){
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		// A Thread can be started only once, so this works only because onPause discards the old
		// instance and the check above builds a fresh one.
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		thread.running = false;
		// Wakes the thread from sleep(5000) so it stops at once instead of up to 5 seconds later.
		thread.interrupt();
		// Dropping the stopped thread forces onResume to create a new one; restarting the same
		// instance would throw IllegalThreadStateException.
		thread = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
	}
	
	/**
	 * Get the list of fans of the logged-in user from network 
	 */
	private void getFanUserList() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(this));

		String result = HttpUtils.doPost("msgcenter/fensi.php", paramMap);

		if (result != null && result.length() > 0) {
			if (fanList == null) {
				fanList = new ArrayList<UserInfoBean>();
			}

			// Cleared before parsing so each load replaces the previous fans; on an empty or null
			// reply the old list is kept.
			fanList.clear();
			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONArray jsonEvents;
				UserInfoBean bean;
				//////// Add Qin Mi Du///////////////////////
				HashMap<Integer, Integer> qinmiduHash = new HashMap<Integer, Integer>();
				// A missing "QinMiDu" or "Users" key makes getString throw, which ends parsing;
				// fans already added stay in the list.
				if (jsonObj.getString("QinMiDu") != null && jsonObj.getString("QinMiDu").trim().length() > 0) {
					jsonEvents = jsonObj.getJSONArray("QinMiDu");
					for (int i = 0; i < jsonEvents.length(); i++) {
						JSONObject event = jsonEvents.getJSONObject(i);
						qinmiduHash.put(event.getInt("UserId"), event.getInt("QinMiDu"));
					}
				}
				//////// Add Qin Mi Du///////////////////////
				if (jsonObj.getString("Users") != null && jsonObj.getString("Users").trim().length() > 0) {
					jsonEvents = jsonObj.getJSONArray("Users");
					for (int i = 0; i < jsonEvents.length(); i++) {
						JSONObject event = jsonEvents.getJSONObject(i);

						bean = new UserInfoBean();

						bean.setUserId(event.getInt("UserId"));
						bean.setNickname(event.getString("Nickname"));
						bean.setPhoto(event.getString("Photo"));
						bean.setGender(event.getString("Gender"));
						bean.setRole(event.getString("Role"));
						bean.setLongitude(event.getDouble("Longitude"));
						bean.setLatitude(event.getDouble("Latitude"));
						bean.setSignature(event.getString("Signature"));
						bean.setLastLoginTime(event.getString("LastLoginTime"));
						bean.setBirthdate(event.getString("Birthdate"));
						bean.setXingZuo(event.getString("XingZuo"));
						bean.setNickname(event.getString("Nickname"));
						//////// Add Qin Mi Du///////////////////////
						if(qinmiduHash != null && qinmiduHash.get(event.getInt("UserId")) != null){
							bean.setQinMiDu(qinmiduHash.get(event.getInt("UserId")));
						}else{
							bean.setQinMiDu(0);
						}
						//////// Add Qin Mi Du///////////////////////
						fanList.add(bean);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	class FanAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public FanAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns 0 until the background load has created the list, so the adapter can be
			// attached first.
			return fanList == null ? 0 : fanList.size();
		}

		@Override
		public UserInfoBean getItem(int position) {
			return fanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, not the user id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_user_view, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.iv_user_photo);
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			ImageView iv_v = (ImageView)convertView.findViewById(R.id.iv_v);
			TextView tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
			TextView tv_age = (TextView)convertView.findViewById(R.id.tv_age);
			ImageView iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			TextView tv_constellation = (TextView)convertView.findViewById(R.id.tv_constellation);
			TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			TextView tv_distance = (TextView)convertView.findViewById(R.id.tv_distance);
			TextView tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);
			
			
			imageLoader.setImagSrc(img, bar, fanList.get(position).getPhoto(), 15);
			
			// Both branches set visibility because convertView is recycled and may still carry the
			// previous row's state.
			if(fanList.get(position).getRole().equalsIgnoreCase("VUser")){
				iv_v.setVisibility(View.VISIBLE);
			}else{
				iv_v.setVisibility(View.GONE);
			}
			
			Resources resources = getBaseContext().getResources();
			// Any gender other than "Male", ignoring case, gets the female icon.
			if (fanList.get(position).getGender().equalsIgnoreCase("Male")) {
				iv_sex.setImageDrawable(resources.getDrawable(R.drawable.male));
			} else {
				iv_sex.setImageDrawable(resources.getDrawable(R.drawable.female));
			}
			
			tv_nickname.setText(fanList.get(position).getNickname());
			tv_constellation.setText(fanList.get(position).getXingZuo());
			
			tv_signature.setText(fanList.get(position).getSignature());
			tv_age.setText(MeetiUtil.age(fanList.get(position).getBirthdate()) + "岁");
			tv_time.setText(MeetiUtil.timeInterval(fanList.get(position).getLastLoginTime()));
			// Non-VUser rows keep a threshold of 0, so their distance is shown whenever QinMiDu is
			// not negative; for VUser rows it comes from the looked-up rule value.
			double ruleValueOfQinmidu = 0;
			if(fanList.get(position).getRole() != null && fanList.get(position).getRole().equalsIgnoreCase("VUser") ){
				ruleValueOfQinmidu = MeetiUtil.findRuleValue("D0003");
			}
			// With a threshold of 50, a fan with QinMiDu 30 shows "未知" instead of a distance,
			// while one with 50 shows the distance.
			if(fanList.get(position).getQinMiDu() >= ruleValueOfQinmidu){
				tv_distance.setText(MeetiUtil.distance(FansOfMeActivity.this.getBaseContext(), fanList.get(position).getLongitude(), fanList.get(position).getLatitude()));
			}else{
				tv_distance.setText("未知");
			}
			return convertView;
		}

	}
	
	/**
	 * Polls every 5 seconds and posts message 2 so the badge is refreshed on the main thread; the
	 * loop ends when running is cleared or the sleep is interrupted.
	 */
	class NewComingMessageThread extends Thread
	{ 
		/**
		 * Volatile because onPause writes it on the main thread while run() reads it on this
		 * thread.
		 */
		public volatile boolean running = true;
		 
		public void run ( )
		{ 
			if(running)
			{
			try 
			{ 
				while( running )
				{
				
					handler.sendEmptyMessage(2); //发送消息
					sleep(5000);
				} 
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
		} 
		}
	}
}
