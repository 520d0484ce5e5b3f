package com.pellebex.meeti.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;

public class MainMenuActivity extends BaseActivity {
	
	private ImageView iv_touxiang;
	private ProgressBar pb_touxiang;
	private ImageView iv_v;
	private TextView tv_name;
	private ImageView iv_online;
	
	private Button menuhome;
	private Button menupaihang;
	private Button menufriend;
	private Button menumessage;
	private Button menumeidou;
	private Button menusettings;
	private Button menugroup;
	
	private RelativeLayout rl_friend_budge;
	private TextView tv_friend_budge;
	private RelativeLayout rl_message_budge;
	private TextView tv_message_budge;
	
	private NewComingMessageThread thread = new NewComingMessageThread();
	
	private ImageLoader imageLoader;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if(MeetiUtil.config.getMsgChat()>0){
					tv_friend_budge.setText(""+MeetiUtil.config.getMsgChat());
					rl_friend_budge.setVisibility(View.VISIBLE);
				}else{
					tv_friend_budge.setText("");
					rl_friend_budge.setVisibility(View.GONE);
				}
				if(MeetiUtil.config.getMsgGift()+MeetiUtil.config.getMsgGroup()>0){
					tv_message_budge.setText(""+(MeetiUtil.config.getMsgGift()+MeetiUtil.config.getMsgGroup()));
					rl_message_budge.setVisibility(View.VISIBLE);
				}else{
					tv_message_budge.setText("");
					rl_message_budge.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		setContentView(R.layout.main_menu);
		
		pb_touxiang = (ProgressBar) findViewById(R.id.pb_touxiang);
		iv_touxiang = (ImageView) findViewById(R.id.iv_touxiang);
		iv_v = (ImageView) findViewById(R.id.iv_v);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_online = (ImageView) findViewById(R.id.iv_online);
		menuhome = (Button) findViewById(R.id.menuhome);
		menupaihang = (Button) findViewById(R.id.menupaihang);
		menufriend = (Button) findViewById(R.id.menufriend);
		menumessage = (Button) findViewById(R.id.menumessage);
		menumeidou = (Button) findViewById(R.id.menumeidou);
		menusettings = (Button) findViewById(R.id.menusettings);
		menugroup = (Button) findViewById(R.id.menugroup);
		
		rl_friend_budge = (RelativeLayout) findViewById(R.id.rl_friend_budge);
		tv_friend_budge = (TextView) findViewById(R.id.tv_friend_budge);
		rl_message_budge = (RelativeLayout) findViewById(R.id.rl_message_budge);
		tv_message_budge = (TextView) findViewById(R.id.tv_message_budge);

		iv_online.setOnClickListener(onclick);
		iv_touxiang.setOnClickListener(onclick);
		menuhome.setOnClickListener(onclick);
		menupaihang.setOnClickListener(onclick);
		menufriend.setOnClickListener(onclick);
		menumessage.setOnClickListener(onclick);
		menumeidou.setOnClickListener(onclick);
		menusettings.setOnClickListener(onclick);
		menugroup.setOnClickListener(onclick);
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
		SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
		if (shared != null) {
			imageLoader.setImagSrc(iv_touxiang, pb_touxiang, shared.getString("touxiang", ""), 120);
			
			tv_name.setText(shared.getString("user_name", ""));
			
			if (MeetiUtil.getOnlineStatus(MainMenuActivity.this)){
				iv_online.setImageDrawable(getResources().getDrawable(R.drawable.btnonline));
			}else{
				iv_online.setImageDrawable(getResources().getDrawable(R.drawable.btnhideme));
			}
			
			if (shared.getString("AppUserRole", "User").equalsIgnoreCase("VUser")){
				iv_v.setVisibility(View.VISIBLE);
			}
		}
		
        if (thread == null){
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
        thread = null;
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
			case R.id.iv_touxiang:
				SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
				if (shared != null) {
					Intent intent = new Intent();
					intent.putExtra("userid", MeetiUtil.getLoginUserid(getBaseContext()));
					intent.putExtra("role", MeetiUtil.getLoginUserRole(getBaseContext()));
					intent.setClass(MainMenuActivity.this, MyUserHomePageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

				break;
			case R.id.iv_online:
				if (MeetiUtil.getOnlineStatus(getBaseContext())){
					MeetiUtil.setOnlineStatus(getBaseContext(), false);
					iv_online.setImageDrawable(getResources().getDrawable(R.drawable.btnhideme));
				}else{
					MeetiUtil.setOnlineStatus(getBaseContext(), true);
					iv_online.setImageDrawable(getResources().getDrawable(R.drawable.btnonline));
				}
				
				break;
			case R.id.menuhome:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.menupaihang:
				Intent intent = new Intent(MainMenuActivity.this,RankActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.menufriend:
				Intent intentfriend = new Intent();
				intentfriend.putExtra("index", 2);
				intentfriend.setClass(MainMenuActivity.this, FriendActivity.class);
				startActivity(intentfriend);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.menumessage:
				Intent intentmessage = new Intent(MainMenuActivity.this,MessageCenterActivity.class);
				startActivity(intentmessage);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.menumeidou:
				Intent intentmeidou = new Intent(MainMenuActivity.this,GetMeiDouActivity.class);
				startActivity(intentmeidou);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
				break;
			case R.id.menugroup:
				Intent intentgroup = new Intent(MainMenuActivity.this,MyGroupActivity.class);
				startActivity(intentgroup);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
				break;
			case R.id.menusettings:
				Intent intentsettings = new Intent(MainMenuActivity.this,SettingsActivity.class);
				startActivity(intentsettings);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};
	
	class NewComingMessageThread extends Thread {
		
		public volatile boolean running = true;

		@Override
		public void run() {
			if (running){
				try {
					while(running){
						handler.sendEmptyMessage(2);
						Thread.sleep(5*1000);
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}

		}
	}
	

	
}
