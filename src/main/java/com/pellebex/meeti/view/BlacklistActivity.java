/*
 * Lists the users the logged-in user has blacklisted. It posts the login user id to
 * user/lahei_users.php and parses the JSON reply into UserInfoBean items. Each item's QinMiDu is
 * taken from a separate array keyed by UserId. The result is held in fanList, which FanAdapter
 * reads for every row, and tapping a row opens that user's home page. As in the other screens, a
 * polling thread refreshes the unread-message badge every five seconds while resumed.
 */
package com.pellebex.meeti.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * 黑名单 界面
 * 
 * 
 */
public class BlacklistActivity extends BaseActivity {
	private Button btnback;
	private ListView listView;
	private List<UserInfoBean> fanList;
	private FanAdapter adapter;
	private ImageLoader imageLoader;
	/** 新消息的数量 */
	private TextView tv_budge;
	/** 新消息数量底框 */
	private RelativeLayout rl_budge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		setContentView(R.layout.blacklist_of_me);
		btnback = (Button) findViewById(R.id.btnback);
		listView = (ListView) findViewById(R.id.list);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);
		btnback.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground() {
		// Fetches and parses the list; only here does fanList get a new value.
		getFanUserList();
	}

	@Override
	public void viewDidAppear() {
		// A fresh adapter is attached each time, reading whatever fanList holds at that moment.
		adapter = new FanAdapter(BlacklistActivity.this);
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

	// 处理按钮点击事件
	private OnClickListener onclick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				BlacklistActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			default:
				break;
			}
		}
	};
	private OnItemClickListener onItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				// Sends the row user's id and role as the extras the home page reads.
				UserInfoBean infoBean = adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("userid", infoBean.getUserId());
				intent.putExtra("role", infoBean.getRole());
				intent.setClass(BlacklistActivity.this, MyUserHomePageActivity.class);
				startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	/**
	 * Replaced with a new instance on each resume after a pause, since a Thread cannot be started
	 * twice.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();

	class NewComingMessageThread extends Thread {
		public volatile boolean running = true;

		@Override
		public void run() {
			if (running) {
				try {
					while (running) {
						handler.sendEmptyMessage(2);
						Thread.sleep(1000 * 5);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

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
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
		// Starts the UI task again on every resume, in addition to the run launched from onCreate.
		getUIAsyncTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		thread.running = false;
		thread.interrupt();
		// Dropping the reference makes the next onResume build a new thread.
		thread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
	}

	private void getFanUserList() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(this));
		String result = HttpUtils.doPost("user/lahei_users.php",
				paramMap);
		// A null or empty reply leaves fanList as it was, so the previous rows stay on screen.
		if (result != null && result.length() > 0) {
			// A reload fills a new list and then replaces the shown one whole, so the list that the
			// adapter reads never changes under it while this runs in the background.
			List<UserInfoBean> users = new ArrayList<UserInfoBean>();
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(result);
				JSONArray jsonEvents;
				// Maps UserId to QinMiDu. For example, QinMiDu [{UserId:7,QinMiDu:30}] gives user
				// 7 a value of 30, and any user absent from the map gets 0.
				HashMap<Integer, Integer> qinmiduHash = new HashMap<Integer, Integer>();
				// getString throws if the key is absent; the catch below then still publishes the
				// users parsed so far.
				if(jsonObj.getString("QinMiDu")!=null&&jsonObj.getString("QinMiDu").trim().length()>0){
					jsonEvents = jsonObj.getJSONArray("QinMiDu");
					for (int i = 0; i < jsonEvents.length(); i++) {
						JSONObject event = jsonEvents.getJSONObject(i);
						qinmiduHash.put(event.getInt("UserId"), event.getInt("QinMiDu"));
					}
				}
				if(jsonObj.getString("Users")!=null&&jsonObj.getString("Users").trim().length()>0){
					jsonEvents = jsonObj.getJSONArray("Users");
					for (int i = 0; i < jsonEvents.length(); i++) {
						JSONObject event = jsonEvents.getJSONObject(i);
						UserInfoBean bean = new UserInfoBean();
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
						// The map is never null here; the check that matters is whether this user
						// has an entry.
						if(qinmiduHash!=null&&qinmiduHash.get(event.getInt("UserId"))!=null){
							bean.setQinMiDu(qinmiduHash.get(event.getInt("UserId")));
						}else{
							bean.setQinMiDu(0);
						}
						users.add(bean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after the try, so a parse error part way through yields a shorter list rather
			// than no update.
			fanList = users;
		}
	}

	/**
	 * 自定义adapter
	 * 
	 * 
	 */
	class FanAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public FanAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list means nothing has loaded yet and shows as zero rows.
			return fanList == null ? 0 : fanList.size();
		}

		@Override
		public UserInfoBean getItem(int position) {
			return fanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when given one; every field is then set again below, so
			// no stale values remain.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_user_view, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.iv_user_photo);		
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			ImageView iv_v=(ImageView)convertView.findViewById(R.id.iv_v);
			TextView tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			TextView tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			ImageView iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			TextView tv_constellation=(TextView)convertView.findViewById(R.id.tv_constellation);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			TextView tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);
			imageLoader.setImagSrc(img, bar,
					fanList.get(position).getPhoto(),15);
			// getRole is dereferenced directly here, whereas the distance rule below checks it for
			// null first.
			if(fanList.get(position).getRole().equalsIgnoreCase("VUser")){
				iv_v.setVisibility(View.VISIBLE);
			}else{
				iv_v.setVisibility(View.GONE);
			}
			Resources resources = getBaseContext().getResources();   
			// Only "Male", ignoring case, gets the male icon; any other gender value shows the
			// female icon.
			if (fanList.get(position).getGender().equalsIgnoreCase("Male")) {
				iv_sex.setImageDrawable(resources.getDrawable(R.drawable.male));
			} else {
				iv_sex.setImageDrawable(resources.getDrawable(R.drawable.female));
			}
			tv_nickname.setText(fanList.get(position).getNickname());
			tv_constellation.setText(fanList.get(position).getXingZuo());
			tv_signature.setText(fanList.get(position).getSignature());
			// MeetiUtil derives the age from the birthdate, and the 岁 suffix is appended here.
			tv_age.setText(MeetiUtil.age(fanList.get(position).getBirthdate())+"岁");
			tv_time.setText(MeetiUtil.timeInterval(fanList.get(position).getLastLoginTime()));
			// distance is only shown to V users once the intimacy threshold is reached
			double ruleValueOfQinmidu=0;
			if(fanList.get(position).getRole()!=null&&fanList.get(position).getRole().equalsIgnoreCase("VUser")){
				ruleValueOfQinmidu=MeetiUtil.findRuleValue("D0003");
			}
			if(fanList.get(position).getQinMiDu()>=ruleValueOfQinmidu){
				tv_distance.setText(MeetiUtil.distance(getBaseContext(),fanList.get(position).getLongitude(),fanList.get(position).getLatitude()));
			}else{
				tv_distance.setText("未知");
			}
			return convertView;
		}
	}
}
