/*
 * Shows the invite menu and sends the user either to the phone-contacts screen or to Sina Weibo
 * friends. Choosing Weibo with a valid stored token fetches the friend list at once. Without one,
 * the user is sent through authorization; AuthDialogListener saves the token and asks for the UID,
 * and the UID callback stores it, posts a binding to the server and then fetches the friends. The
 * friends response is passed unparsed to InviteFriendFromSina. A badge thread posts message 2
 * every five seconds so the handler can refresh the unread count.
 */
package com.pellebex.meeti.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends BaseActivity {
	/**
	 * count and cursor are passed to FriendshipsAPI.friends; nothing here changes them, so every
	 * request uses 20 and 0.
	 */
	public int count = 20;
	public int cursor = 0;
	public String friendsResponseStr = "";
	
	private Button btnback;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	/**
	 * Redraws the badge from MeetiUtil.config.getMsgTotal(); a total of 0 or less hides it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what){
			case 2:
				if (MeetiUtil.config.getMsgTotal() > 0)
				{
					tv_budge.setText(MeetiUtil.config.getMsgTotal() + "");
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
	/**
	 * onPause nulls this after stopping it, because a Java Thread cannot be started twice;
	 * onResume then builds a fresh one.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();
	private RelativeLayout rl_weibo;
	private RelativeLayout rl_txl;
	private SinaWeiboHelper sinaWeiboHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sinaWeiboHelper = new SinaWeiboHelper(this);
		this.getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		this.setContentView(R.layout.invite_friend_view_new);
		
		rl_weibo = (RelativeLayout)this.findViewById(R.id.rl_weibo);
		rl_txl = (RelativeLayout)this.findViewById(R.id.rl_txl);
		btnback = (Button)this.findViewById(R.id.btnback);
		rl_budge = (RelativeLayout)findViewById(R.id.rl_budge);
		tv_budge = (TextView)findViewById(R.id.tv_budge);
		
		rl_weibo.setOnClickListener(onclick);
		rl_txl.setOnClickListener(onclick);
		btnback.setOnClickListener(onclick);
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
		if(thread==null){
			thread = new NewComingMessageThread();
		}
		thread.running=true;
		thread.start();
		
		// Runs the UI task again on every resume, on top of the run started in onCreate.
		this.getUIAsyncTask().execute();
	}

	/*
     * 当activity 暂停的时候，结束线程
     */ 
	@Override
	protected void onPause() {
		super.onPause();
		thread.running=false;
		thread.interrupt();
		thread=null;
	}
	
	private View.OnClickListener onclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnback://返回
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;
			case R.id.rl_weibo://微博
				GetInviteFromSina();
				break;
			case R.id.rl_txl://通讯录
				GetInviteFriendFromContact();
				break;
			default:
				break;
			}
		}
	};
	
	class NewComingMessageThread extends Thread{
		public volatile boolean running = true;
		/**
		 * Keeps posting message 2 until running is cleared or interrupt() breaks the sleep.
		 */
		public void run(){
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
	
	/*
	 * 获取电话联系人
	 */
	private void GetInviteFriendFromContact() {
		Intent i = new Intent(this,InviteFriendFromContact.class);
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	/*
	 * 获取新浪好友
	 */
	private void GetInviteFromSina() {
		Log.i("other","GetInviteFromSina()");
		boolean isBinded = isSinaWeiboBinded();
		// With a valid stored token the friend list is fetched directly; otherwise authorization
		// starts, and the friend list is fetched only once the UID callback completes.
		if (isBinded) {
			getSinaFriends(sinaWeiboHelper.readAccessToken(this));
		} else {
			/* 微博未绑定 */
			sinaWeiboHelper.getWeibo().authorize(this, new AuthDialogListener());
		}
	}
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// Builds the token from the access_token and expires_in values returned by
			// authorization; nothing is saved, and no UID is requested, unless the session is
			// valid.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			sinaWeiboHelper.accessToken = new Oauth2AccessToken(token, expires_in);
			if (sinaWeiboHelper.accessToken.isSessionValid()) {
				new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date(
								sinaWeiboHelper.accessToken.getExpiresTime()));
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				sinaWeiboHelper.keepAccessToken(getBaseContext(), sinaWeiboHelper.accessToken);
				//获取UID (binding and the friend list follow once it is saved)
				getSinaUID(sinaWeiboHelper.accessToken);
				Toast.makeText(getBaseContext(), "认证成功", Toast.LENGTH_SHORT).show();
			}
		}
	
		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getBaseContext(),"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	
		@Override
		public void onCancel() {
			Toast.makeText(getBaseContext(), "Auth cancel", Toast.LENGTH_LONG).show();
		}
	
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getBaseContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * @获取用户的uid
	 */
	private String sid = "";
	public void getSinaUID(Oauth2AccessToken token){
		AccountAPI accountAPI = new AccountAPI(token);
		accountAPI.getUid(requestGetUidListener);
	}
	
	RequestListener requestGetUidListener = new RequestListener() {
		@Override
		public void onIOException(IOException e) {
		}
		@Override
		public void onError(WeiboException e) {
			Log.i("other","未获取到UID。");
		}
		@Override
		public void onComplete(String response) {
			String responseStr = response;
			// The UID is stored before binding and fetching, because getSinaFriends reads it back
			// through sinaWeiboHelper.getUID(). A response that is not JSON or has no "uid" is
			// printed and stops the chain.
			if (responseStr != null && responseStr.length() > 0) {
				try {
					JSONObject jsonObj = new JSONObject(responseStr);
					sid = jsonObj.getString("uid");
					sinaWeiboHelper.saveUID(getBaseContext(), sid);
					Log.i("other","UID : " + sid);
					//网络绑定
					bindSinaWeibo();
					//获取粉丝
					getSinaFriends(sinaWeiboHelper.readAccessToken(getBaseContext()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	private boolean isSinaWeiboBinded() {
		Log.i("other","isSinaWeiboBinded()");
		// True only when a token is stored and its session is still valid.
		return sinaWeiboHelper.readAccessToken(this) != null
				&& sinaWeiboHelper.readAccessToken(this).isSessionValid();
	}
	
	public void bindSinaWeibo() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The server request links the logged-in user (using) to the Weibo UID (sid); type 1 is
		// sent for this link.
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(this));
		paramMap.put("sid", sid);
		paramMap.put("type", "1");
		
		String result = HttpUtils.doPost("user/bind.php", paramMap);
		// Only the "msg" field of the reply is read, and only for the log; a reply that is not
		// JSON is printed and ignored.
		if (result != null && result.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				String resultMsg = jsonObj.getString("msg");
				Log.i("other","server : " + resultMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void getSinaFriends(Oauth2AccessToken token) {
		Log.i("other","getSinaFriends(Oauth2AccessToken token)");
		FriendshipsAPI fAPI = new FriendshipsAPI(token);
		Log.i("other","uid : " + sinaWeiboHelper.getUID());
		// Long.parseLong throws NumberFormatException if the stored UID is missing or not numeric.
		fAPI.friends(Long.parseLong(sinaWeiboHelper.getUID()), count, cursor, true, requestListener);
	}
	
	RequestListener requestListener = new RequestListener() {
		@Override
		public void onIOException(IOException e) {
			/**
			 * 需要显示信息，可以使用Toast
			 */
			Log.i("other","获取互粉列表失败.");
		}
	
		@Override
		public void onError(WeiboException e) {
			/**
			 * 需要显示信息，可以使用Toast
			 */
			Log.i("other","获取互粉列表异常.");
		}
	
		@Override
		public void onComplete(String response) {
			// The raw response is kept and passed on with index 0; failed requests only log and
			// open nothing.
			friendsResponseStr = response;
			Log.i("other","friendsResponseStr : " + friendsResponseStr);
			Intent intent = new Intent(InviteFriendsActivity.this,
					InviteFriendFromSina.class);
			intent.putExtra("response", friendsResponseStr);
			intent.putExtra("index", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	};
}
