/*
 * Settings screen that ties each row of its layout to an action: opening other screens or in-app
 * web pages, toggling online visibility and message sound, clearing the photo cache, editing the
 * nickname or password, binding or unbinding Sina Weibo and Tencent Weibo accounts, and logging
 * out. Layout lookup and listener wiring happen in viewWillAppear, and viewDidAppear then copies
 * stored state into the labels and checkboxes, so the first must run before the second. While the
 * activity is resumed, a background thread posts to the UI handler every five seconds to refresh
 * the unread-message badge. Results from the editor and authorization screens come back through
 * onActivityResult under request codes 2, 3 and 8. They are written to the "login" shared
 * preferences or to the Tencent helper.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.service.NotifyService;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.weibo.tencent.TencentWeiboHelper;
import com.pellebex.meeti.weibo.tencent.oauthv2.OAuthV2;
import com.pellebex.meeti.weibo.tencent.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {

	private Button btnback;
	private Button btnlogout;
	/**
	 * Badge container, shown only when the unread total is positive; tv_budge holds the count
	 * text.
	 */
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	
	private CheckBox cbhideself, cbmsgsound;
	private RelativeLayout rl_clearcache, rl_nickname, rl_chgpassword,
			rl_album, rl_information, rl_blacks, rl_charge, rl_chargequery,
			rl_purchasequery, rl_sinaweibo, rl_tencentweibo, rl_renrenweibo,
			rl_douban, rl_feedback, rl_updatesoftware, rl_rate, rl_about;
	
	/**
	 * Both helpers are created in viewWillAppear and used by viewDidAppear and the click handlers,
	 * so they stay null until the view is set up.
	 */
	private SinaWeiboHelper sinaWeiboHelper = null;
	private TencentWeiboHelper tencentWeiboHelper = null;
	private TextView tv_sina_title, tv_tencent_title, tv_renren_title,
			tv_douban_title;

	/**
	 * The default constructor ties the handler to the thread that creates the activity, the main
	 * thread, so handleMessage may touch views even though its messages come from
	 * NewComingMessageThread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What code 2 is the periodic refresh tick. For example, a total of 3 shows "3" and
			// makes the badge visible, while 0 clears the text and hides the badge with GONE so it
			// takes no space.
			case 2:
				if (MeetiUtil.config.getMsgTotal() > 0) {
					tv_budge.setText("" + MeetiUtil.config.getMsgTotal());
					rl_budge.setVisibility(View.VISIBLE);
				} else {
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * The first poller comes from this initializer. onPause nulls the field and onResume builds a
	 * new one, because a Java Thread can only be started once.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Read on every click, before the switch, so the current login is used. The stored id
			// must be numeric text, or Integer.parseInt throws; the default "0" gives 0 when no id
			// is saved.
			int myselfuserid = Integer.parseInt(getSharedPreferences("login", MODE_PRIVATE).getString("user_id", "0"));
			
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.rl_sinaweibo:
				handleSinaWeibo();
				break;
			case R.id.rl_tencentweibo:
				handleTencentWeibo();
				break;
			case R.id.rl_nickname:
				// Users whose role is VUser, compared ignoring case, only get a toast; everyone
				// else goes to the nickname editor.
				if (MeetiUtil.getLoginUserRole(getBaseContext()).equalsIgnoreCase("VUser")) {
					Toast.makeText(getBaseContext(), "由于您是加V用户，修改昵称需要联系客服！", Toast.LENGTH_SHORT).show();
				}else {
					changeNickname();
				}
				
				break;
			case R.id.rl_clearcache:
				clearHistoryCache();
				break;
			case R.id.rl_chgpassword:
				changePassword();
				break;
			case R.id.rl_album:
				Intent intent0 = new Intent();
				intent0.setClass(SettingsActivity.this, MyAlbumActivity.class);
				startActivity(intent0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_information:
				Intent intent1 = new Intent();
				intent1.setClass(SettingsActivity.this,
						ChangeMyUserInfoActivity.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_blacks:
				Intent intent2 = new Intent();
				intent2.setClass(SettingsActivity.this, BlacklistActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_charge:

				Intent intent4 = new Intent();
				// Index 2 is passed through to GetMeiDouActivity, which decides what it means.
				intent4.putExtra("index", 2);
				intent4.setClass(SettingsActivity.this, GetMeiDouActivity.class);
				startActivity(intent4);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_chargequery:
				Intent intent5 = new Intent();
				intent5.putExtra("title", "充值记录");
				// type=c here and type=x in the next case pick charge or purchase records from the
				// same record.php page for the current user id.
				intent5.putExtra("url", HttpUtils.SERVER_URL + "user/record.php" + "?using="+myselfuserid+"&&type=c");
				intent5.setClass(SettingsActivity.this, AppWebPageActivity.class);
				startActivity(intent5);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_purchasequery:
				Intent intent6 = new Intent();
				intent6.putExtra("title", "消费记录");
				intent6.putExtra("url", HttpUtils.SERVER_URL + "user/record.php" + "?using="+myselfuserid+"&&type=x");
				intent6.setClass(SettingsActivity.this, AppWebPageActivity.class);
				startActivity(intent6);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_feedback:
				Intent intent7 = new Intent();
				intent7.putExtra("title", "意见反馈");
				intent7.putExtra("url", HttpUtils.SERVER_URL_MAIN + "html/feedback/index.php?using="+myselfuserid);
				intent7.setClass(SettingsActivity.this, AppWebPageActivity.class);
				startActivity(intent7);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_updatesoftware:

				Intent intent8 = new Intent();
				intent8.putExtra("title", "更新软件");
				intent8.putExtra("url", "http://www.appsite.example");
				intent8.setClass(SettingsActivity.this, AppWebPageActivity.class);
				startActivity(intent8);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_rate:
				System.out.println("rl_rate");
				break;
			case R.id.rl_about:
				Intent intent9 = new Intent();
				intent9.putExtra("title", "关于");
				intent9.putExtra("url", HttpUtils.SERVER_URL_MAIN + "html/about/index.html");
				intent9.setClass(SettingsActivity.this, AppWebPageActivity.class);
				startActivity(intent9);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.btnlogout:
				HandleQuit();
				break;
			}
		}
	};



	/**
	 * Both checkboxes share this listener, which dispatches on view id and saves the new state
	 * through MeetiUtil.
	 */
	private CompoundButton.OnCheckedChangeListener oncheck = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_hideself:
				// Hide-self is the inverse of online status: checked stores offline (false),
				// unchecked stores online (true).
				if (cbhideself.isChecked()) {
					MeetiUtil.setOnlineStatus(getBaseContext(), false);
				}else {
					MeetiUtil.setOnlineStatus(getBaseContext(), true);
				}
				break;
			case R.id.cb_msgsound:
				if (cbmsgsound.isChecked()) {
					MeetiUtil.setSoundMessage(getBaseContext(), true);
				}else {
					MeetiUtil.setSoundMessage(getBaseContext(), false);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// View setup is handed to the task returned by BaseActivity.getUIAsyncTask; onCreate
		// itself builds no views.
		this.getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		// Must come first, because every findViewById below resolves against this layout and the
		// casts assume the widget types it declares.
		setContentView(R.layout.settings);

		btnback = (Button) findViewById(R.id.btnback);
		cbhideself = (CheckBox) findViewById(R.id.cb_hideself);
		cbmsgsound = (CheckBox) findViewById(R.id.cb_msgsound);

		rl_clearcache = (RelativeLayout) findViewById(R.id.rl_clearcache);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_chgpassword = (RelativeLayout) findViewById(R.id.rl_chgpassword);

		rl_album = (RelativeLayout) findViewById(R.id.rl_album);
		rl_information = (RelativeLayout) findViewById(R.id.rl_information);
		rl_blacks = (RelativeLayout) findViewById(R.id.rl_blacks);

		rl_charge = (RelativeLayout) findViewById(R.id.rl_charge);
		rl_chargequery = (RelativeLayout) findViewById(R.id.rl_chargequery);
		rl_purchasequery = (RelativeLayout) findViewById(R.id.rl_purchasequery);

		rl_sinaweibo = (RelativeLayout) findViewById(R.id.rl_sinaweibo);
		rl_tencentweibo = (RelativeLayout) findViewById(R.id.rl_tencentweibo);
		rl_renrenweibo = (RelativeLayout) findViewById(R.id.rl_renrenweibo);
		rl_douban = (RelativeLayout) findViewById(R.id.rl_douban);

		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_updatesoftware = (RelativeLayout) findViewById(R.id.rl_updatesoftware);
		rl_rate = (RelativeLayout) findViewById(R.id.rl_rate);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);

		btnlogout = (Button) findViewById(R.id.btnlogout);

		tv_sina_title = (TextView) findViewById(R.id.tv_sina_title);
		tv_tencent_title = (TextView) findViewById(R.id.tv_tencent_title);
		tv_renren_title = (TextView) findViewById(R.id.tv_renren_title);
		tv_douban_title = (TextView) findViewById(R.id.tv_douban_title);

		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);

		// All rows and buttons share one click listener that dispatches on view id, so a new row
		// needs both a listener line here and a case in onclick.
		btnback.setOnClickListener(onclick);
		cbhideself.setOnCheckedChangeListener(oncheck);
		cbmsgsound.setOnCheckedChangeListener(oncheck);
		rl_clearcache.setOnClickListener(onclick);
		rl_nickname.setOnClickListener(onclick);
		rl_chgpassword.setOnClickListener(onclick);
		rl_album.setOnClickListener(onclick);
		rl_information.setOnClickListener(onclick);
		rl_blacks.setOnClickListener(onclick);
		rl_charge.setOnClickListener(onclick);
		rl_chargequery.setOnClickListener(onclick);
		rl_purchasequery.setOnClickListener(onclick);
		rl_sinaweibo.setOnClickListener(onclick);
		rl_tencentweibo.setOnClickListener(onclick);
		rl_renrenweibo.setOnClickListener(onclick);
		rl_douban.setOnClickListener(onclick);
		rl_feedback.setOnClickListener(onclick);
		rl_updatesoftware.setOnClickListener(onclick);
		rl_rate.setOnClickListener(onclick);
		rl_about.setOnClickListener(onclick);
		btnlogout.setOnClickListener(onclick);

		sinaWeiboHelper = new SinaWeiboHelper(this);
		tencentWeiboHelper = new TencentWeiboHelper(this);
	}

	@Override
	public void viewLoadingInBackground() {

	}

	@Override
	public void viewDidAppear() {
		// The bound label is shown only for a stored, unexpired Sina token; otherwise the layout's
		// default text stays.
		if (sinaWeiboHelper.readAccessToken(this) != null
				&& sinaWeiboHelper.readAccessToken(this).isSessionValid()) {
			tv_sina_title.setText("已绑定");
		}
		
		if (tencentWeiboHelper.isSessionValid(this)) {
			tv_tencent_title.setText("已绑定");
		}
		
		// Listeners are already attached, so setChecked fires oncheck only when the state actually
		// flips, and then it writes back the same value that was just read.
		if(MeetiUtil.getOnlineStatus(this)){
			cbhideself.setChecked(false);
		}else{
			cbhideself.setChecked(true);
		}
		
		if(MeetiUtil.getSoundMessage(this)){
			cbmsgsound.setChecked(true);
		}else{
			cbmsgsound.setChecked(false);
		}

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

		// The field is null after any earlier onPause, so a fresh thread is made here; on the
		// first resume the field initializer's unstarted thread is used.
		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Clearing running ends the loop at its next check. interrupt wakes the five-second sleep
		// early through InterruptedException, which run catches, and nulling the field makes
		// onResume build a new thread.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}

	/**
	 * Confirmation dialog: only the positive button logs out and stops NotifyService, and the
	 * negative one just dismisses.
	 */
	private void HandleQuit() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否退出？")
				.setPositiveButton("继续",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								logout();

								Intent intent = new Intent();
								intent.setClass(getBaseContext(), NotifyService.class);
								stopService(intent);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	private void logout() {
		// Session data is cleared before navigating. CLEAR_TOP then finishes any activities above
		// an existing MainActivity in the task, this one included, so Back does not return to
		// settings.
		MeetiUtil.logout(this);

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void clearHistoryCache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确定要清除照片缓存吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cache lives in the meeti folder on external storage. When that
						// folder is absent nothing is deleted, but the success toast still shows.
						File picFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/meeti");
						//Look directory exists
						if (picFile.exists()) {
							delAllFile(picFile.getAbsolutePath());
						} 
						
						Toast.makeText(getBaseContext(), "缓存清除成功！", Toast.LENGTH_SHORT).show();
						
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Deletes a directory tree depth first, then the directory itself. For example, for
	 * /sdcard/meeti holding a.jpg and a subfolder thumbs, a.jpg is deleted, the call recurses into
	 * /sdcard/meeti/thumbs to empty and remove it, and finally meeti is removed. A missing path or
	 * a plain file returns without deleting anything, and an empty directory skips the loop and is
	 * removed.
	 */
	private void delAllFile(String path) {
		File file = new File(path);
		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when the caller's path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);
			}
		}
		// File.delete removes a directory only once it is empty, so this must follow the loop; its
		// boolean result is ignored.
		file.delete();
	}

	private void changeNickname() {
		Intent intent1 = new Intent();
		// Prefills the editor with the saved user_name, or empty if none, and request code 2
		// routes the reply to the nickname branch of onActivityResult.
		intent1.putExtra("value", getSharedPreferences("login", MODE_PRIVATE).getString("user_name", ""));
		intent1.putExtra("title", "昵称");
		intent1.putExtra("hint", "昵称只能使用中文、英文或数字");
		intent1.putExtra("fieldname", "nickname");
		intent1.putExtra("style", 0);
		intent1.setClass(SettingsActivity.this, MyCommonEditStyle1Activity.class);
		startActivityForResult(intent1, 2);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void changePassword() {
		Intent intent1 = new Intent();
		// The password field starts blank, and request code 3 lets onActivityResult store the
		// returned value under password.
		intent1.putExtra("value", "");
		intent1.putExtra("title", "密码");
		intent1.putExtra("hint", "");
		intent1.putExtra("fieldname", "password");
		intent1.putExtra("style", 0);
		intent1.setClass(SettingsActivity.this,MyCommonEditStyle1ForChangePWDActivity.class);
		startActivityForResult(intent1, 3);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both editor branches read retValue from the result extras and commit it synchronously to
		// the "login" preferences: user_name for code 2 and password for code 3. Results other
		// than RESULT_OK change nothing.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			String newNicknameString = data.getExtras().getString("retValue");
			SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("user_name", newNicknameString);
			editor.commit();
			
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			String newPasswordString = data.getExtras().getString("retValue");
			SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("password", newPasswordString);
			editor.commit();
			
		} else if (requestCode == 8 && resultCode == 2) {
			TencentWeiboHelper tencentWeiboHelper = new TencentWeiboHelper(this);
			OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable(
					"oauth");
			if (oAuth.getStatus() == 0) {
				Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT).show();
				tencentWeiboHelper.keepAccessToken(this, oAuth);
				tv_tencent_title.setText("已绑定");
			}
		}
	}

	/****************************** 新浪微薄 *************************************/
	private void handleSinaWeibo() {

		// With a valid stored token the tap offers to unbind; otherwise it starts SDK
		// authorization, whose outcome arrives in AuthDialogListener.
		if (sinaWeiboHelper.readAccessToken(this) != null
				&& sinaWeiboHelper.readAccessToken(this).isSessionValid()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("确定要解除微博绑定吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// The label changes at once, while the server call and the clearing of
							// the local token finish later in the async task.
							unBindSinaWeibo();

							tv_sina_title.setText("未绑定");
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		} else {
			sinaWeiboHelper.getWeibo().authorize(SettingsActivity.this,
					new AuthDialogListener());
		}
	}

	/**
	 * Receives the outcome of the Sina OAuth dialog. The failure callbacks only show a toast, and
	 * the success path stores the token and starts the uid lookup that ends in the server bind.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			Toast.makeText(getBaseContext(), "Auth cancel", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onComplete(Bundle values) {
			// Token and expires_in are read from the callback bundle as strings. When
			// isSessionValid fails, nothing is stored and the label stays unbound.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			sinaWeiboHelper.accessToken = new Oauth2AccessToken(token,
					expires_in);
			if (sinaWeiboHelper.accessToken.isSessionValid()) {
				new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss").format(new Date(
						sinaWeiboHelper.accessToken.getExpiresTime()));

				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				// Stored before the uid request, so the local session is kept even if that lookup
				// fails.
				sinaWeiboHelper.keepAccessToken(getBaseContext(), sinaWeiboHelper.accessToken);

				tv_sina_title.setText("已绑定");
				
				// Asynchronous: the server bind happens later, in requestListener, once the uid
				// arrives.
				getSinaUID(sinaWeiboHelper.accessToken);
				
				Toast.makeText(getBaseContext(), "认证成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getBaseContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getBaseContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Posts the Sina uid held in sid to user/bind.php with type 1 and only logs the server's msg
	 * field. It runs where it is called, here inside requestListener. A null or empty reply is
	 * ignored, and a reply without msg ends in a printed JSONException.
	 */
	public void bindSinaWeibo() {
		Log.i("other", "bindSinaWeibo()");

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(this));
		paramMap.put("sid", sid);
		paramMap.put("type", "1");

		String result = HttpUtils.doPost("user/bind.php", paramMap);
		if (result != null && result.length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String resultMsg = jsonObject.getString("msg");
				Log.i("other", "server : " + resultMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set from the account API reply in requestListener and read by bindSinaWeibo, so the bind
	 * must follow that assignment.
	 */
	private String sid;

	public void unBindSinaWeibo() {
		Log.i("other", "unBindSinaWeibo()");
		// Parameters are gathered in onPreExecute, the post runs in doInBackground, and the reply
		// is handled in onPostExecute.
		MyAsyncTask unbind = new MyAsyncTask(this) {

			HashMap<String, String> paramMap = new HashMap<String, String>();
			String unbindResult = "";
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("using", "" + MeetiUtil.getLoginUserid(getBaseContext()));
				// The uid saved at bind time tells the server which linked account to drop.
				paramMap.put("sid", sinaWeiboHelper.getUID());
				paramMap.put("type", "1");
			}

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				unbindResult = HttpUtils.doPost("user/bind_cancel.php", paramMap);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The local Sina token and uid are cleared only when the reply is non-empty JSON
				// with a msg field; otherwise they stay stored.
				if (unbindResult != null && unbindResult.length() > 0) {
					try {
						JSONObject jsonObject = new JSONObject(unbindResult);
						String resultMsg = jsonObject.getString("msg");
						Log.i("other", "server : " + resultMsg);
						sinaWeiboHelper.clear(getBaseContext());
						sinaWeiboHelper.clearUID(getBaseContext());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		unbind.execute();
	}

	/**
	 * Holds the latest raw reply from the uid request.
	 */
	private String responseStr = "";

	/**
	 * Asks the account API for the uid of the given token; the reply is delivered to
	 * requestListener.
	 */
	public void getSinaUID(Oauth2AccessToken accessToken) {
		AccountAPI accountAPI = new AccountAPI(accessToken);
		accountAPI.getUid(requestListener);
	}

	/**
	 * On success, parses uid from the JSON reply, saves it through the helper and then binds it on
	 * the server. An empty reply, or JSON without uid, stops before any save or bind.
	 */
	RequestListener requestListener = new RequestListener() {
		@Override
		public void onComplete(String response) {

			responseStr = response;

			if (responseStr != null && responseStr.length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(responseStr);
					sid = jsonObject.getString("uid");

					sinaWeiboHelper.saveUID(getBaseContext(), sid);

					Log.i("other", "SinaUid : " + sid);

					bindSinaWeibo();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onError(WeiboException e) {
			// A failed lookup is only logged, and no bind request is sent.
			Log.i("other", "未获取到UID。");
		}

		@Override
		public void onIOException(IOException e) {
		}
	};

	/****************************** 腾讯微薄 *************************************/
	private void handleTencentWeibo() {

		// A valid session offers to clear the stored Tencent token locally; unlike the Sina
		// unbind, no server request is made.
		if (tencentWeiboHelper.isSessionValid(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SettingsActivity.this);
			builder.setMessage("您确认要解除腾讯微博绑定吗？");
			builder.setTitle("解除锁定");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							tencentWeiboHelper.clear(getBaseContext());
							tv_tencent_title.setText("未绑定");
						}

					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();

		} else {
			// The authorize screen receives the helper's initial OAuthV2 under "oauth" and replies
			// to onActivityResult under request code 8.
			Intent intent = new Intent(this, OAuthV2AuthorizeWebView.class);
			intent.putExtra("oauth", tencentWeiboHelper.init());
			startActivityForResult(intent, 8);
		}
	}
	/****************************** 腾讯微薄 end *********************************/
	
	class NewComingMessageThread extends Thread {
		/**
		 * volatile, so the write from onPause on the main thread is seen by the loop without
		 * further locking.
		 */
		public volatile boolean running = true;
		
		@Override
		public void run() {
			// The outer check skips the loop if running was cleared before the thread began. Each
			// pass sends message 2 and then sleeps 5000 ms, so the badge refreshes once as soon as
			// the thread starts and then about every five seconds.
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
}
