/*
 * Lets the user link or unlink a Sina Weibo account for the logged-in user. A tap on the Sina row
 * checks the stored access token. With a valid token it offers to unlink through
 * user/bind_cancel.php; without one it runs the Weibo OAuth dialog. After authorization the token
 * is saved and the Weibo UID is fetched through AccountAPI, stored in sid and in the helper, and
 * posted to user/bind.php. Both server calls send the user id as using and type 1.
 */
package com.pellebex.meeti.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.weibo.tencent.TencentWeiboHelper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBindindActivity extends BaseActivity {

	private ImageView iv_back;
	private RelativeLayout rl_sinaweibo;
	private RelativeLayout rl_sohu;
	private RelativeLayout rl_wechat;
	private RelativeLayout rl_tencentweibo;
	private RelativeLayout rl_renrenweibo;
	private RelativeLayout rl_yixin;
	private TextView tv_sina_title;

	private SinaWeiboHelper sinaWeiboHelper = null;
	private TencentWeiboHelper tencentWeiboHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.binding_new);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_sinaweibo = (RelativeLayout) findViewById(R.id.rl_sinaweibo);
		rl_sohu = (RelativeLayout) findViewById(R.id.rl_sohu);
		rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
		rl_tencentweibo = (RelativeLayout) findViewById(R.id.rl_tencentweibo);
		rl_renrenweibo = (RelativeLayout) findViewById(R.id.rl_renrenweibo);
		tv_sina_title = (TextView) findViewById(R.id.tv_sina_title);

		// One listener serves every row, but its switch acts only on the back icon and the Sina
		// row, so taps on rl_sohu, rl_wechat, rl_tencentweibo and rl_renrenweibo fall to the
		// default branch and do nothing.
		iv_back.setOnClickListener(onclick);
		rl_sinaweibo.setOnClickListener(onclick);
		rl_sohu.setOnClickListener(onclick);
		rl_wechat.setOnClickListener(onclick);
		rl_tencentweibo.setOnClickListener(onclick);
		rl_renrenweibo.setOnClickListener(onclick);

		sinaWeiboHelper = new SinaWeiboHelper(this);
		tencentWeiboHelper = new TencentWeiboHelper(this);

	}

	@Override
	public void viewWillAppear() {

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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.rl_sinaweibo:
				handleSinaWeibo();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A token that exists and is still session-valid counts as bound, so the user is asked to
	 * unbind; a missing or expired token starts authorization instead.
	 */
	private void handleSinaWeibo() {
		if (sinaWeiboHelper.readAccessToken(this) != null
				&& sinaWeiboHelper.readAccessToken(this).isSessionValid()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要解除微博绑定吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The label changes at once, before the server answers; the stored
							// token and UID are cleared later, in onPostExecute.
							dialog.dismiss();
							unBindSinaWeibo();
							tv_sina_title.setText("未绑定");
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		} else {
			// The three failure callbacks only show a toast and leave the token, label and server
			// binding as they were.
			sinaWeiboHelper.getWeibo().authorize(this, new WeiboAuthListener() {
				@Override
				public void onWeiboException(WeiboException e) {
					Toast.makeText(getBaseContext(),
							"Auth exception : " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onError(WeiboDialogError e) {
					Toast.makeText(getBaseContext(),
							"Auth error : " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancel() {
					Toast.makeText(getBaseContext(), "Auth cancel",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onComplete(Bundle values) {
					// 从 Bundle 中解析 Token
					String token = values.getString("access_token");
					String expires_in = values.getString("expires_in");
					// If the token built from access_token and expires_in is not session-valid,
					// nothing is saved, the label stays and no message is shown.
					sinaWeiboHelper.accessToken = new Oauth2AccessToken(token,
							expires_in);
					if (sinaWeiboHelper.accessToken.isSessionValid()) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						String date = sdf.format(new Date(
								sinaWeiboHelper.accessToken.getExpiresTime()));

						// 加载 com.weibo.sdk.android.api.WeiboAPI 类
						try {
							Class.forName("com.weibo.sdk.android.api.WeiboAPI");
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}

						// 保存 Token
						sinaWeiboHelper.keepAccessToken(getBaseContext(),
								sinaWeiboHelper.accessToken);
						// The token is saved before the UID lookup, so the next tap finds it and
						// offers to unbind even if the server binding later fails.
						tv_sina_title.setText("已绑定");
						
						getSinaUID(sinaWeiboHelper.accessToken);

						Toast.makeText(getBaseContext(), "认证成功",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}

	/**
	 * Set by requestListener and read by bindSinaWeibo, so it must be assigned before that call;
	 * it stays null until a lookup succeeds.
	 */
	private String sid;

	/**
	 * Posts on the calling thread and only logs the reply's msg field; an empty reply or one
	 * without msg is ignored and the local token stays.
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
				JSONObject json = new JSONObject(result);
				String resultMsg = json.getString("msg");
				Log.i("other", "server : " + resultMsg);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void unBindSinaWeibo() {
		Log.i("other", "unBindSinaWeibo()");
		// onPreExecute fills paramMap before doInBackground posts it; the UID comes from the
		// helper rather than from sid.
		new MyAsyncTask(this) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String unbindResult = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("using",
						"" + MeetiUtil.getLoginUserid(getBaseContext()));
				paramMap.put("sid", sinaWeiboHelper.getUID());
				paramMap.put("type", "1");
			}

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				unbindResult = HttpUtils.doPost("user/bind_cancel.php",
						paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (unbindResult != null && unbindResult.length() > 0) {
					try {
						JSONObject json = new JSONObject(unbindResult);
						String resultMsg = json.getString("msg");
						Log.i("other", "server : " + resultMsg);

						// The token and UID are cleared only when the reply parses and has msg;
						// otherwise they remain, so the next tap offers to unbind although the
						// label says unbound.
						sinaWeiboHelper.clear(getBaseContext());

						sinaWeiboHelper.clearUID(getBaseContext());

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	public void getSinaUID(Oauth2AccessToken token) {
		AccountAPI accountAPI = new AccountAPI(token);
		accountAPI.getUid(requestListener);
	}

	private String responseStr = "";
	/**
	 * For a reply like {"uid":"123"}, sid becomes "123", is saved in the helper, and is sent as
	 * the sid parameter; errors only log, leaving the token saved but no server binding.
	 */
	RequestListener requestListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			responseStr = response;
			if (responseStr != null && responseStr.length() > 0) {
        	try {
				JSONObject jsonObj = new JSONObject(responseStr);
				sid = jsonObj.getString("uid");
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
			Log.i("other", "未获取到UID。");
		}

		@Override
		public void onIOException(IOException e) {
			Log.i("other", "未获取到UID。", e);

		}
	};

	/**
	 * Back closes the screen; other keys get the default handling. Returning true keeps the event
	 * from reaching anything else.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		finish();
		overridePendingTransition(R.anim.push_right_out,
				R.anim.push_right_in);
		return true;
	}

}
