package com.pellebex.meeti.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.MemberInfoBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberListActivity extends BaseActivity{
	private String groupId;
	private TextView tv_title;
	private Button btnback;
	private ListView listView;

	private ImageLoader imageLoader;
	int imageWidth = 0;
	private List<MemberInfoBean> userlist;
	private MemberImageListViewAdapter adapter;
	
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // 定时器时间到，接新消息
				if (MeetiUtil.config.getMsgTotal() > 0) {
					tv_budge.setText(MeetiUtil.config.getMsgTotal() + "");
					rl_budge.setVisibility(View.VISIBLE);
				} else {
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	// 定时器线程
	private NewComingMessageThread thread = new NewComingMessageThread();

	// 更新新信息线程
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null){
			this.groupId = intent.getStringExtra("groupId");
		}else{
			this.groupId = "";
		}
		imageLoader = new ImageLoader();
		//计算图片的宽高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		imageWidth = (metric.widthPixels - 10) / 4;
		
		userlist = new ArrayList<MemberInfoBean>(); 
		getUIAsyncTask().execute();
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
	public void viewWillAppear() {
		setContentView(R.layout.group_member_list);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		btnback = (Button) findViewById(R.id.btnback);
		listView = (ListView) findViewById(R.id.list);
		
		rl_budge = (RelativeLayout) this.findViewById(R.id.rl_budge);
		tv_budge = (TextView) this.findViewById(R.id.tv_budge);
		
		btnback.setOnClickListener(onclick);
	}
	@Override
	public void viewLoadingInBackground() {
		getUserList();
	}
	@Override
	public void viewDidAppear() {
		adapter = new MemberImageListViewAdapter(this, imageLoader);
		adapter.setImageWidthHeight(imageWidth, imageWidth);
		listView.setAdapter(adapter);
		
		if (userlist != null && userlist.size() > 0) {
			tv_title.setText(getResources().getString(R.string.group_member_list_title) + "(" + userlist.size() + ")");

		} else {
			tv_title.setText(getResources().getString(R.string.group_member_list_title));

		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(thread == null){
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		thread.running = false;
		thread.interrupt();
		thread = null;//销毁掉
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
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			}
		}
	};
	private void getUserList() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("gid", groupId);
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(GroupMemberListActivity.this));
		String result = HttpUtils.doPost("group/members.php", paramMap);
		if (result != null && result.length() > 0) {
			if(userlist == null){
				userlist = new ArrayList<MemberInfoBean>();
			}
			userlist.clear();
			try {
				JSONObject jsonObj = new JSONObject(result);
				if (jsonObj.getString("Users") != null && jsonObj.getString("Users").trim().length() > 0) {
					JSONArray jsonEvents = jsonObj.getJSONArray("Users");
					for (int i = 0; i < jsonEvents.length(); i++) {
						JSONObject event = jsonEvents.getJSONObject(i);

						MemberInfoBean bean = new MemberInfoBean();
						bean.setUserId(event.getInt("UserId"));
						bean.setNickname(event.getString("Nickname"));
						bean.setPhoto(event.getString("Photo"));
						bean.setGender(event.getString("Gender"));
						bean.setRole(event.getString("Role"));
						bean.setLongitude(event.getDouble("Longitude"));
						bean.setLatitude(event.getDouble("Latitude"));
						bean.setSignature(event.getString("Signature"));
						bean.setLastLoginTime(event.getString("LastLoginTime"));
						bean.setMemberType(event.getString("MemberType"));
						userlist.add(bean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public class MemberImageListViewAdapter extends BaseAdapter {
		private Context context;
		private int width,heigth;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;

		public MemberImageListViewAdapter(Context cxt, ImageLoader loader) {
			context = cxt;
			mInflater = LayoutInflater.from(context);
			imageLoader = loader;
		}
		public void setImageWidthHeight(int w,int h){
			this.width = w;
			this.heigth = h;
		}
		@Override
		public int getCount() {
			if (userlist == null || userlist.size() == 0) {
				return 0;
			} else {
				return userlist.size() % 4 == 0 ? userlist.size() / 4 : userlist.size() / 4 + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_group_member_list_image_view, null);
				holder = new ViewHolder();
				holder.img1 = (ImageView) convertView.findViewById(R.id.iv_user_photo1);
				holder.img2 = (ImageView) convertView.findViewById(R.id.iv_user_photo2);
				holder.img3 = (ImageView) convertView.findViewById(R.id.iv_user_photo3);
				holder.img4 = (ImageView) convertView.findViewById(R.id.iv_user_photo4);

				holder.bar1 = (ProgressBar) convertView.findViewById(R.id.progressbar1);
				holder.bar2 = (ProgressBar) convertView.findViewById(R.id.progressbar2);
				holder.bar3 = (ProgressBar) convertView.findViewById(R.id.progressbar3);
				holder.bar4 = (ProgressBar) convertView.findViewById(R.id.progressbar4);
				
				holder.rl_info1 = (RelativeLayout) convertView.findViewById(R.id.rl_info1);
				holder.rl_info2 = (RelativeLayout) convertView.findViewById(R.id.rl_info2);
				holder.rl_info3 = (RelativeLayout) convertView.findViewById(R.id.rl_info3);
				holder.rl_info4 = (RelativeLayout) convertView.findViewById(R.id.rl_info4);
				
				holder.img1.setLayoutParams(new RelativeLayout.LayoutParams(width,heigth));
				holder.img2.setLayoutParams(new RelativeLayout.LayoutParams(width,heigth));
				holder.img3.setLayoutParams(new RelativeLayout.LayoutParams(width,heigth));
				holder.img4.setLayoutParams(new RelativeLayout.LayoutParams(width,heigth));
				
				holder.rl_info1.setLayoutParams(new RelativeLayout.LayoutParams(width,heigth));
				holder.rl_info2.setLayoutParams(new RelativeLayout.LayoutParams(width,heigth));
				holder.rl_info3.setLayoutParams(new RelativeLayout.LayoutParams(width,heigth));
				holder.rl_info4.setLayoutParams(new RelativeLayout.LayoutParams(width,heigth));

				holder.iv_v1 = (ImageView)convertView.findViewById(R.id.iv_v1);
				holder.iv_v2 = (ImageView)convertView.findViewById(R.id.iv_v2);
				holder.iv_v3 = (ImageView)convertView.findViewById(R.id.iv_v3);
				holder.iv_v4 = (ImageView)convertView.findViewById(R.id.iv_v4);
				
				holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
				holder.tv_name2 = (TextView) convertView.findViewById(R.id.tv_name2);
				holder.tv_name3 = (TextView) convertView.findViewById(R.id.tv_name3);
				holder.tv_name4 = (TextView) convertView.findViewById(R.id.tv_name4);
				
				holder.tv_name1.setMaxWidth(this.width);
				holder.tv_name2.setMaxWidth(this.width);
				holder.tv_name3.setMaxWidth(this.width);
				holder.tv_name4.setMaxWidth(this.width);
				
				holder.tv_name1.setLines(1);
				holder.tv_name2.setLines(1);
				holder.tv_name3.setLines(1);
				holder.tv_name4.setLines(1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position * 4 < userlist.size()) {
				holder.img1.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
				imageLoader.setImagSrc(holder.img1, holder.bar1, userlist.get(position * 4).getPhoto(), 15);
				if(userlist.get(position * 4).getRole().equalsIgnoreCase("VUser")){
					holder.iv_v1.setVisibility(View.VISIBLE);
				}else{
					holder.iv_v1.setVisibility(View.GONE);
				}
				holder.tv_name1.setText(userlist.get(position * 4).getNickname());
				holder.img1.setTag(userlist.get(position * 4));
				holder.img1.setOnClickListener(onclick);
			} else {
				holder.tv_name1.setText("");
				holder.img1.setImageDrawable(null);
				holder.img1.setOnClickListener(null);
				holder.iv_v1.setVisibility(View.GONE);
			}

			if (position * 4 + 1 < userlist.size()) {
				holder.img2.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
				imageLoader.setImagSrc(holder.img2, holder.bar2, userlist.get(position * 4 + 1).getPhoto(), 15);
				if(userlist.get(position * 4 + 1).getRole().equalsIgnoreCase("VUser")){
					holder.iv_v2.setVisibility(View.VISIBLE);
				}else{
					holder.iv_v2.setVisibility(View.GONE);
				}
				holder.tv_name2.setText(userlist.get(position * 4 + 1).getNickname());
				holder.img2.setTag(userlist.get(position * 4 + 1));
				holder.img2.setOnClickListener(onclick);
			} else {
				holder.tv_name2.setText("");
				holder.img2.setImageDrawable(null);
				holder.img2.setOnClickListener(null);
				holder.iv_v2.setVisibility(View.GONE);
			}

			if (position * 4 + 2 < userlist.size()) {
				holder.img3.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
				imageLoader.setImagSrc(holder.img3, holder.bar3, userlist.get(position * 4 + 2).getPhoto(), 15);
				if(userlist.get(position * 4 + 2).getRole().equalsIgnoreCase("VUser")){
					holder.iv_v3.setVisibility(View.VISIBLE);
				}else{
					holder.iv_v3.setVisibility(View.GONE);
				}
				holder.tv_name3.setText(userlist.get(position * 4 + 2).getNickname());
				holder.img3.setTag(userlist.get(position * 4 + 2));
				holder.img3.setOnClickListener(onclick);
			} else {
				holder.tv_name3.setText("");
				holder.img3.setImageDrawable(null);
				holder.img3.setOnClickListener(null);
				holder.iv_v3.setVisibility(View.GONE);
			}

			if (position * 4 + 3 < userlist.size()) {
				holder.img4.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
				imageLoader.setImagSrc(holder.img4, holder.bar4, userlist.get(position * 4 + 3).getPhoto(), 15);
				if(userlist.get(position * 4 + 3).getRole().equalsIgnoreCase("VUser")){
					holder.iv_v4.setVisibility(View.VISIBLE);
				}else{
					holder.iv_v4.setVisibility(View.GONE);
				}
				holder.tv_name4.setText(userlist.get(position * 4 + 3).getNickname());
				holder.img4.setTag(userlist.get(position * 4 + 3));
				holder.img4.setOnClickListener(onclick);
			} else {
				holder.tv_name4.setText("");
				holder.img4.setImageDrawable(null);
				holder.img4.setOnClickListener(null);
				holder.iv_v4.setVisibility(View.GONE);
			}

			return convertView;
		}

		private View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_user_photo1:
				case R.id.iv_user_photo2:
				case R.id.iv_user_photo3:
				case R.id.iv_user_photo4:
					MemberInfoBean b = (MemberInfoBean) v.getTag();
					LoadHomePage(b.getUserId(),b.getRole());
					break;
				}
			}
		};

		private void LoadHomePage(int userid,String Role) {
			Intent intent = new Intent();
			intent.putExtra("userid", userid);
			intent.putExtra("role", Role);
			intent.setClass(context, MyUserHomePageActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		class ViewHolder {
			public ImageView img1, img2, img3, img4,iv_v1,iv_v2,iv_v3,iv_v4;
			public ProgressBar bar1, bar2, bar3, bar4;
			public TextView tv_name1, tv_name2, tv_name3, tv_name4;
			public RelativeLayout rl_info1,rl_info2,rl_info3,rl_info4;
		}
	}
}
