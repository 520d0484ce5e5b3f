/*
 * Handles the login screen: it checks the typed account and password, posts them to login.php, and
 * on success fills mNewLoginBean and moves through a two-step handler chain. Message 1 builds a
 * monthly hash from the user id and runs the UI task, whose hooks post it to getConfig.php and
 * store the returned Openfire domain, host and port in the bean. Message 2 then logs the bean in
 * through MeetiUtil, connects XMPP if needed, starts NotifyService and replaces this screen with
 * NewTab1. The bean, using and md5Str are shared state that each step fills for the next one.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.pellebex.meeti.util.NetworkUtil;
import com.pellebex.meeti.xmpp.XmppTool;
import com.baidu.location.LocationClient;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Reused on every login attempt; the two keys are overwritten, so no stale entries build up.
	 */
	HashMap<String, String> paramMap = new HashMap<String, String>();
	private EditText et_username;
	private EditText et_passwd;
	private Button mStartBtn;
	private TextView btnregister;
	private Button btnlogin;
	private String latitude;
	private String longitude;
	private LocationClient mLocationClient = null;
	private LocationListener locationListener;
	private String locationRelevant;
	private String httpResponse;
	private HashMap<String, String> configParamMap = new HashMap<String, String>();
	private String configResponse = "";
	private NewLoginBean mNewLoginBean = new NewLoginBean();
	private String timeStr;
	private String using;
	private String md5Str;
	private String shi;
	private String qu;

	/**
	 * Created with no looper argument while the activity is built, so it handles messages on the
	 * main thread. That lets the network callbacks safely touch views and start activities.
	 * Message 1 follows a successful login and message 2 follows config handling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				using = mNewLoginBean.getUser_id();
				Calendar now = Calendar.getInstance();
				// 月份补零为两位
				if (now.get(Calendar.MONTH) + 1 < 10) {
					timeStr = now.get(Calendar.YEAR) + "-0"
							+ (now.get(Calendar.MONTH) + 1);
				} else {
					timeStr = now.get(Calendar.YEAR) + "-"
							+ (now.get(Calendar.MONTH) + 1);
				}
				// Takes the MD5 of timeStr, upper-cases it, appends the user id, hashes that again
				// and upper-cases the result. The value changes each month and is sent as the
				// "string" parameter.
				md5Str = MD5Util.Md5(MD5Util.Md5(timeStr).toUpperCase() + using).toUpperCase();
				// Must come after using and md5Str are set, because viewWillAppear copies both
				// into configParamMap.
				getUIAsyncTask().execute();

			} else if (msg.what == 2) {


				// The third argument is the negation of the stored online status.
				MeetiUtil.login(NewLoginActivity.this, mNewLoginBean,!MeetiUtil.getOnlineStatus(NewLoginActivity.this));
				//登陆xmpp
				if (XmppTool.getChatManager() == null
						|| !XmppTool.isConnected()) {
					MeetiUtil.connectXMPP(NewLoginActivity.this, null);
				}
				
				//启动service获取消息
				Intent intent = new Intent(NewLoginActivity.this,
								NotifyService.class);
				startService(intent);

				Intent intent1 = new Intent(NewLoginActivity.this, NewTab1.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.fade, R.anim.hold);// 渐变动画
				// Finishing removes the login screen from the back stack, so Back from NewTab1
				// does not return here.
				finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MeetiUtil.open(this);
		setContentView(R.layout.new_login);
		// Only warns; the layout is still set up, and the check is repeated on each login tap.
		if (!NetworkUtil.isConnect(this)) {
			showNoNetworkDialog(this);
		}

		et_username = (EditText) findViewById(R.id.new_et_username);
		et_passwd = (EditText) findViewById(R.id.new_et_passwd);
		btnlogin = (Button) findViewById(R.id.new_btnlogin);
		btnregister = (TextView) findViewById(R.id.new_btnregister2);

		btnlogin.setOnClickListener(this);
		btnregister.setOnClickListener(this);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_username.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_passwd.getWindowToken(), 0);

		startService(new Intent("com.pellebex.meeti.locationService"));

	}
	private void login() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_username.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_passwd.getWindowToken(), 0);

		MyAsyncTask myAsyncTask = new MyAsyncTask(this, "", "数据初始化中...") {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Read on the UI thread before doInBackground runs, so the background post sees
				// the current field values. The password is sent untrimmed.
				paramMap.put("user_name", et_username.getText().toString());
				paramMap.put("password", et_passwd.getText().toString());
			}

			@Override
			protected Void doInBackground(Void... params) {
				httpResponse = HttpUtils.doPost("login.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A null or empty reply ends the attempt silently, with no toast or dialog.
				if (httpResponse != null && httpResponse.length() > 0) {
					try {
						JSONObject jsonObj = new JSONObject(httpResponse);
						// The "data" field is parsed before status is checked. A reply whose data
						// is not a JSON object therefore goes to the catch block with the generic
						// toast, whatever its status.
						String data = jsonObj.get("data").toString();
						JSONObject dataJsonObject = new JSONObject(data);
						// Status "0" means failure, and the first entry of the "msg" array is
						// shown in a dialog. Any other status is treated as success.
						if (jsonObj.getString("status").equalsIgnoreCase("0")) {
							Toast.makeText(NewLoginActivity.this, "您的账户或密码输入有误,请从新输入~", Toast.LENGTH_LONG).show();
							JSONArray jsonEvents = jsonObj.getJSONArray("msg");
							String errmsg = jsonEvents.getString(0);
							showErrMessage(errmsg);
							JSONObject msgJsonobject = new JSONObject(jsonObj.get("msg").toString());
						} else {
							mNewLoginBean.setTouxiang(dataJsonObject.getString("touxiang"));
							mNewLoginBean.setUser_name(dataJsonObject.getString("user_name"));
							mNewLoginBean.setGender(dataJsonObject.getString("gender"));
							mNewLoginBean.setUser_id(dataJsonObject.getString("user_id"));
							mNewLoginBean.setCode(dataJsonObject.getString("code"));
							mNewLoginBean.setTouxiang_big(dataJsonObject.getString("touxiang_big"));
							// The account and password are stored trimmed, while paramMap received
							// the raw text.
							mNewLoginBean.setPassword(et_passwd.getText().toString().trim());
							mNewLoginBean.setAccount(et_username.getText().toString().trim());
							Log.i("xmpp", "user_id : " + dataJsonObject.getString("user_id") + ".....");
							handler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						Toast.makeText(NewLoginActivity.this, "您的账户或密码输入有误,请从新输入~", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		};
		myAsyncTask.execute();
	}
	private boolean checkDateInvalidate() {
		boolean b = false;
		String errString = "";
		// Returns true when either field is empty, which blocks the login. The return value means
		// invalid, not valid.
		if (et_username.getText().toString() == null || et_username.getText().toString().length() == 0||et_passwd.getText().toString()==null || et_passwd.getText().toString().length() == 0) {
			errString += "请输入登录帐号和密码";
		}
		if (errString.length() > 0) {
			new AlertDialog.Builder(this).setTitle("错误").setMessage(errString).setPositiveButton("确定", null).show();
			b = true;
		} else {
			b = false;
		}
		return b;
	}
	private void showErrMessage(String errmsg) {
		new AlertDialog.Builder(this).setTitle("错误").setMessage(errmsg).setPositiveButton("关闭", null).show();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.new_btnregister2:
				Intent intent = new Intent(this, NewRegister1.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;

			case R.id.new_btnlogin:
				// Login runs only when both fields are filled and a network connection is present.
				if (!checkDateInvalidate()) {
					if (NetworkUtil.isConnect(this)) {
						login();
					} else {
						showNoNetworkDialog(this);
					}
				}
				break;
		}
	}

	@Override
	public void viewWillAppear() {
		// If using is null, the string concatenation sends the text "null".
		configParamMap.put("using", "" + using);
		configParamMap.put("string", md5Str);
	}

	@Override
	public void viewLoadingInBackground() {
		Log.i("bangnifa", "viewLoadingInBackground()~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		// Runs off the main thread and stores the raw reply for viewDidAppear to parse.
		configResponse = HttpUtils.doPost("getConfig.php", configParamMap);
	}

	@Override
	public void viewDidAppear() {
		Log.i("bangnifa", "configResponse" + configResponse);

		// 解析
		if (configResponse != null && configResponse.length() > 0) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(configResponse);
				String data = jsonObj.getString("data");
				System.out.println("NewLoginActivity:" + jsonObj.getString("msg"));
				JSONObject dataObj = new JSONObject(data);
				mNewLoginBean.setOpenfireYu("@" + dataObj.getString("openfireYu"));
				mNewLoginBean.setOpenfireHost(dataObj.getString("openfireHost"));
				// A non-numeric port throws here and is caught below. The domain and host set just
				// before it stay set.
				mNewLoginBean.setOpenfirePort(Integer.parseInt(dataObj.getString("openfirePort")));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sent on every path, including an empty reply or a parse error. Login always continues to
		// NewTab1, possibly with missing Openfire settings.
		handler.sendEmptyMessage(2);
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

}
