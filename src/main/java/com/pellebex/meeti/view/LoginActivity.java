package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.MineActivity;
import com.pellebex.meeti.activity.NewLoginBean;
import com.pellebex.meeti.service.NotifyService;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MD5Util;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.NetworkUtil;
import com.pellebex.meeti.xmpp.XmppTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText et_username;
	private EditText et_passwd;
	private ImageView iv_loginstatus;
	
	private Button btnback;
	private Button btnlogin;
	private Button btnregister;
	
	private String httpResponse;
	private String configResponse = "";
	
	HashMap<String, String> paramMap = new HashMap<String, String>();
	HashMap<String, String> configParamMap = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if (NetworkUtil.isConnect(LoginActivity.this)){
			getUIAsyncTask().execute();
		}else{
			showNoNetworkDialog(LoginActivity.this);
		}
	}

	@Override
	public void viewWillAppear() {
		setContentView(R.layout.login);
		et_username = (EditText) findViewById(R.id.et_username);
		et_passwd = (EditText) findViewById(R.id.et_passwd);
		iv_loginstatus = (ImageView) findViewById(R.id.iv_loginstatus);
		btnback = (Button) findViewById(R.id.btnback);
		btnlogin = (Button) findViewById(R.id.btnlogin);
		btnregister = (Button) findViewById(R.id.btnregister);
		btnback.setOnClickListener(onclick);
		btnlogin.setOnClickListener(onclick);
		btnregister.setOnClickListener(onclick);
		iv_loginstatus.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground() {
	}

	@Override
	public void viewDidAppear() {
		
		if (MeetiUtil.getOnlineStatus(LoginActivity.this)){
			iv_loginstatus.setImageDrawable(getResources().getDrawable(R.drawable.btnonline));
		}else{
			iv_loginstatus.setImageDrawable(getResources().getDrawable(R.drawable.btnhideme));
		}
		
		et_username.setText(MeetiUtil.getLoginEmail(LoginActivity.this));
		
	}

	@Override
	public void taskWillDo() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(et_username.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_passwd.getWindowToken(), 0);
		
		paramMap.put("device", "Android");
		paramMap.put("user_name", et_username.getText().toString());
		paramMap.put("password", et_passwd.getText().toString());
	}

	@Override
	public void taskDoingInBackground() {
		httpResponse = HttpUtils.doPost("login.php", paramMap);
		// 聊天服务器设置 (getConfig.php), as NewLoginActivity gets them after login.php
		try {
			String using = new JSONObject(httpResponse).getJSONObject("data").getString("user_id");
			String month = new SimpleDateFormat("yyyy-MM").format(new Date());
			configParamMap.put("using", using);
			configParamMap.put("string", MD5Util.Md5(MD5Util.Md5(month).toUpperCase() + using).toUpperCase());
			configResponse = HttpUtils.doPost("getConfig.php", configParamMap);
		} catch (JSONException e) {
		}
	}

	@Override
	public void taskDone() {
		
		if (httpResponse != null && httpResponse.length() > 0){
			try {
				JSONObject jsonObj = new JSONObject(httpResponse);
				JSONObject dataJsonObject = new JSONObject(jsonObj.get("data").toString());
				
				Toast.makeText(LoginActivity.this, jsonObj.getString("msg") , Toast.LENGTH_SHORT).show();
				
				if (jsonObj.getString("status").equalsIgnoreCase("0")){
					showErrMessage(jsonObj.getJSONArray("msg").getString(0));
				}else{
					NewLoginBean mNewLoginBean =new NewLoginBean();
					mNewLoginBean.setTouxiang(dataJsonObject.getString("touxiang"));
					mNewLoginBean.setUser_name(dataJsonObject.getString("user_name"));
					mNewLoginBean.setGender(dataJsonObject.getString("gender"));
					mNewLoginBean.setUser_id(dataJsonObject.getString("user_id"));
					mNewLoginBean.setCode(dataJsonObject.getString("code"));
					mNewLoginBean.setTouxiang_big(dataJsonObject.getString("touxiang_big"));
					mNewLoginBean.setAccount(et_username.getText().toString().trim());
					mNewLoginBean.setPassword(et_passwd.getText().toString().trim());
					try {
						JSONObject configJsonObject = new JSONObject(configResponse).getJSONObject("data");
						mNewLoginBean.setOpenfireYu("@" + configJsonObject.getString("openfireYu"));
						mNewLoginBean.setOpenfireHost(configJsonObject.getString("openfireHost"));
						mNewLoginBean.setOpenfirePort(Integer.parseInt(configJsonObject.getString("openfirePort")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MeetiUtil.login(LoginActivity.this, mNewLoginBean, !MeetiUtil.getOnlineStatus(LoginActivity.this));
					
					if (XmppTool.getChatManager() == null || !XmppTool.isConnected()) {
			            MeetiUtil.connectXMPP(LoginActivity.this, null);
			        }
					
					//启动消息处理引擎
					Intent intent = new Intent(LoginActivity.this,NotifyService.class);
					startService(intent);
					
					Intent i = new Intent(LoginActivity.this, MineActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

					finish();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.iv_loginstatus:
				Resources resources = getBaseContext().getResources();
				if (MeetiUtil.getOnlineStatus(getBaseContext())){
					MeetiUtil.setOnlineStatus(getBaseContext(), false);
					iv_loginstatus.setImageDrawable(resources.getDrawable(R.drawable.btnhideme));
				}else{
					MeetiUtil.setOnlineStatus(getBaseContext(), true);
					iv_loginstatus.setImageDrawable(resources.getDrawable(R.drawable.btnonline));
				}
				break;
			case R.id.btnlogin:
				if (!checkDateInvalidate()) {
					if (NetworkUtil.isConnect(LoginActivity.this)) {
						getTaskAsyncTask().execute();
					} else {
						showNoNetworkDialog(LoginActivity.this);
					}
				}
				break;
			case R.id.btnregister:
				Intent intent = new Intent(LoginActivity.this,
						NewRegister1.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};
	
	private void showErrMessage(String errmsg){
		AlertDialog.Builder b = new AlertDialog.Builder(LoginActivity.this)
		.setTitle("错误")
		.setMessage(errmsg)
		.setPositiveButton("关闭",null);
		b.show();
	}

	private boolean checkDateInvalidate() {
		boolean hasError = false;
		String errString = "";
		
		if (et_username.getText().toString() == null || et_username.getText().toString().length() == 0 ||
				et_passwd.getText().toString() == null || et_passwd.getText().toString().length() == 0){
			errString += "请输入登录帐号和密码";
		}

		if (errString.length() > 0){
			hasError = true;
			new AlertDialog.Builder(this)
			.setTitle("错误")
			.setMessage(errString)
			.setPositiveButton("确定",null).show();
		}
		return hasError;
	}
	
}
