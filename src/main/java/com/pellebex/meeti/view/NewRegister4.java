/*
 * Completes registration with the values passed from the earlier steps, then chains three requests
 * before opening the main screen. The finish button runs the task hooks, which post register.php.
 * On status "1", login() runs its own MyAsyncTask against login.php with the phone number as user
 * name, fills mNewLoginBean, and starts the UI hooks. Those post getConfig.php, add the chat
 * server settings, log in locally, connect XMPP, start NotifyService and open NewTab1 as a fresh
 * task. Register and login failures stop the chain with a dialog or toast; a failed config request
 * does not.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewLoginBean;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.service.NotifyService;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MD5Util;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.xmpp.XmppTool;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新用户注册第四步: shows what NewRegister1-3 collected, posts register.php, then logs in the way
 * NewLoginActivity does (login.php, getConfig.php, MeetiUtil.login) and opens NewTab1.
 */
public class NewRegister4 extends BaseActivity implements View.OnClickListener {
	private Button btnback;
	private Button btn_register_finish;
	private String nickname;
	private String profession;
	private String gender;
	private String phone_number;
	private String password;
	private String currCity;
	private String provinceCurrent;
	/**
	 * Sent to register.php under the key code.
	 */
	private String meiyuhao;

	/**
	 * Registration and config each have their own parameter map and response, so the two hook
	 * sequences do not share state.
	 */
	private HashMap<String, String> registerParamMap = new HashMap<String, String>();
	private String registerResponse = "";
	private HashMap<String, String> configParamMap = new HashMap<String, String>();
	private String configResponse = "";
	/**
	 * Filled in stages: login fields and credentials in login(), chat server settings in
	 * viewDidAppear, then handed to MeetiUtil.login.
	 */
	private NewLoginBean mNewLoginBean = new NewLoginBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_register4_view);
		Intent intent = getIntent();
		nickname = intent.getStringExtra("nickname");
		profession = intent.getStringExtra("profession");
		gender = intent.getStringExtra("gender");
		phone_number = intent.getStringExtra("phone_number");
		password = intent.getStringExtra("password");
		currCity = intent.getStringExtra("currCity");
		provinceCurrent = intent.getStringExtra("provinceCurrent");
		meiyuhao = intent.getStringExtra("meiyuhao");

		btnback = (Button) findViewById(R.id.btnback);
		btn_register_finish = (Button) findViewById(R.id.btn_register_finish);
		((TextView) findViewById(R.id.tv_register_meiyuhao)).setText(meiyuhao);
		((TextView) findViewById(R.id.tv_register_nickname)).setText(nickname);
		((TextView) findViewById(R.id.tv_register_gender)).setText("Female".equalsIgnoreCase(gender) ? "女" : "男");
		((TextView) findViewById(R.id.tv_register_profession)).setText(profession);
		((TextView) findViewById(R.id.tv_register_district)).setText(provinceCurrent + " " + currCity);
		((TextView) findViewById(R.id.tv_register_phone)).setText(phone_number);
		btnback.setOnClickListener(this);
		btn_register_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			break;
		case R.id.btn_register_finish:
			// Runs taskWillDo, taskDoingInBackground and taskDone in that order.
			getTaskAsyncTask("", "注册中...").execute();
			break;
		}
	}

	// --------------------------- register.php -----------------------------
	@Override
	public void taskWillDo() {
		// The phone number is also the account name that login() later sends to login.php.
		registerParamMap.put("phone", phone_number);
		registerParamMap.put("password", password);
		registerParamMap.put("user_name", nickname);
		registerParamMap.put("gender", gender);
		registerParamMap.put("zhiye", profession);
		registerParamMap.put("province", provinceCurrent);
		registerParamMap.put("city", currCity);
		registerParamMap.put("code", meiyuhao);
	}

	@Override
	public void taskDoingInBackground() {
		registerResponse = HttpUtils.doPost("register.php", registerParamMap);
	}

	@Override
	public void taskDone() {
		if (registerResponse != null && registerResponse.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(registerResponse);
				// 状态为1时注册成功，直接登录；为0时提示错误信息
				if (jsonObj.getString("status").equalsIgnoreCase("1")) {
					login();
				} else {
					showErrMessage(jsonObj.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed body is reported with a generic message rather than the server's
				// text.
				showErrMessage("注册失败，请稍后再试");
			}
		} else {
			// A null or empty response shows the network failure message.
			showErrMessage("网络异常，注册失败");
		}
	}

	// --------------------------- login.php, as NewLoginActivity ----------
	private void login() {
		new MyAsyncTask(this, "", "数据初始化中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String httpResponse = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Logs in with the credentials just entered, not with values returned by
				// register.php.
				paramMap.put("user_name", phone_number);
				paramMap.put("password", password);
			}

			@Override
			protected Void doInBackground(Void... params) {
				httpResponse = HttpUtils.doPost("login.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (httpResponse != null && httpResponse.length() > 0) {
					try {
						JSONObject jsonObj = new JSONObject(httpResponse);
						JSONObject dataJsonObject = jsonObj.getJSONObject("data");
						if (jsonObj.getString("status").equalsIgnoreCase("0")) {
							JSONArray jsonEvents = jsonObj.getJSONArray("msg");
							// A failed login reports the first entry of the msg array.
							showErrMessage(jsonEvents.getString(0));
						} else {
							mNewLoginBean.setTouxiang(dataJsonObject.getString("touxiang"));
							mNewLoginBean.setUser_name(dataJsonObject.getString("user_name"));
							mNewLoginBean.setGender(dataJsonObject.getString("gender"));
							mNewLoginBean.setUser_id(dataJsonObject.getString("user_id"));
							mNewLoginBean.setCode(dataJsonObject.getString("code"));
							mNewLoginBean.setTouxiang_big(dataJsonObject.getString("touxiang_big"));
							// Password and account come from the registration input; the response
							// is not read for them.
							mNewLoginBean.setPassword(password);
							mNewLoginBean.setAccount(phone_number);
							// Config is requested only after the bean holds the user id that
							// viewWillAppear signs with.
							getUIAsyncTask().execute();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Registration has already succeeded here, so the user is told to log in
						// by hand.
						Toast.makeText(NewRegister4.this, "注册成功，请返回登录页登录", Toast.LENGTH_LONG).show();
					}
				}
			}
		}.execute();
	}

	// --------------------------- getConfig.php, as NewLoginActivity ------
	@Override
	public void viewWillAppear() {
		String using = mNewLoginBean.getUser_id();
		// The signature is the MD5 of the upper-cased MD5 of the year-month string followed by the
		// user id, upper-cased again. A Calendar month index of 2 gives month 3, padded to "03";
		// index 10 gives "11" with no padding.
		Calendar now = Calendar.getInstance();
		// 月份补零为两位
		String timeStr = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1 < 10 ? "0" : "")
				+ (now.get(Calendar.MONTH) + 1);
		configParamMap.put("using", "" + using);
		configParamMap.put("string", MD5Util.Md5(MD5Util.Md5(timeStr).toUpperCase() + using).toUpperCase());
	}

	@Override
	public void viewLoadingInBackground() {
		configResponse = HttpUtils.doPost("getConfig.php", configParamMap);
	}

	@Override
	public void viewDidAppear() {
		// If getConfig fails, the bean has no chat server settings, but the local login below
		// still proceeds.
		if (configResponse != null && configResponse.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(configResponse);
				JSONObject dataObj = jsonObj.getJSONObject("data");
				mNewLoginBean.setOpenfireYu("@" + dataObj.getString("openfireYu"));
				mNewLoginBean.setOpenfireHost(dataObj.getString("openfireHost"));
				// A non-numeric port throws into the broad catch after the domain and host are
				// already set.
				mNewLoginBean.setOpenfirePort(Integer.parseInt(dataObj.getString("openfirePort")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		MeetiUtil.login(this, mNewLoginBean, !MeetiUtil.getOnlineStatus(this));
		//登陆xmpp
		if (XmppTool.getChatManager() == null || !XmppTool.isConnected()) {
			MeetiUtil.connectXMPP(this, null);
		}
		//启动service获取消息
		startService(new Intent(this, NotifyService.class));

		// The registration screens and the login screen below them are left behind.
		Intent intent = new Intent(this, NewTab1.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
		finish();
	}

	private void showErrMessage(String errmsg) {
		// A dialog whose only button closes it; the user stays on this screen.
		new AlertDialog.Builder(this).setTitle("错误").setMessage(errmsg).setPositiveButton("关闭", null).show();
	}
}
