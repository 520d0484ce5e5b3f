/*
 * Runs the first registration screen: it collects a phone number, a password typed twice and a
 * four-digit code, then opens NewRegister2 with the phone number and password. onCreate makes the
 * code in str, and initStep1UI binds the views and routes their clicks to onClick. The SMS button
 * posts the phone number to checkReg.php in the background; a status of "1" in the reply makes the
 * handler show str on screen. The next button runs checkDataInvalidate only while flag is true,
 * and that method compares the typed code against str.
 */
package com.pellebex.meeti.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MyAsyncTask;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新用户注册第一步
 */
public class NewRegister1 extends Activity implements View.OnClickListener {
	/**
	 * True while the agreement box is ticked; it starts true and the iv_protocol click flips it.
	 */
	private boolean flag;
	private TextView tv_getchecknumber;
	private int i = 0;
	public static SimpleDateFormat formatter;
	private ImageView iv_next1;
	private TextView tv_meiyu_xieyi;
	private EditText new_phone_number;
	private EditText new_verification_number;
	private EditText new_password;
	private EditText new_repetition_password;
	private Button get_phone_checked_number;
	private ImageView iv_protocol;
	private ImageView iv_register_back;
	private String verification_number;
	private String password;
	private String repetition_password;
	private String phone_number;
	private String nickname;
	private String profession;
	private String gender;
//绑定手机功能返回结果
	private String certification; 
	/**
	 * The four-digit code made in onCreate; the handler shows it and checkDataInvalidate compares
	 * the typed code against it.
	 */
	private String str;
	private String currCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag=true;
		str="";
		// Each pass appends one digit from 0 to 9, so the string always has four characters and
		// may start with zero, e.g. "0738".
		for (int i = 0; i < 4; i++) {
			str += (int) (Math.random() * 10);
		}
		initStep1UI();
	}

	/**
	 * Shared by the agreement link and the next step, so "title" and "url" extras put there by the
	 * link stay on it when NewRegister2 is started later.
	 */
	Intent intent = new Intent();
	private void initStep1UI() {
		setContentView(R.layout.new_register1);
		tv_getchecknumber = (TextView) findViewById(R.id.tv_getchecknumber);
		iv_next1 = (ImageView) findViewById(R.id.iv_next1);
		tv_meiyu_xieyi = (TextView) findViewById(R.id.tv_meiyu_xieyi);
		new_phone_number = (EditText) findViewById(R.id.new_phone_number);
		new_verification_number = (EditText) findViewById(R.id.new_verification_number);
		new_password = (EditText) findViewById(R.id.new_password);
		new_repetition_password = (EditText) findViewById(R.id.new_repetition_password);
		get_phone_checked_number = (Button) findViewById(R.id.get_phone_checked_number);
		iv_protocol = (ImageView) findViewById(R.id.iv_protocol);
		iv_register_back = (ImageView)findViewById(R.id.iv_register_back);
		iv_register_back.setOnClickListener(this);
		iv_protocol.setOnClickListener(this);
		iv_next1.setOnClickListener(this);
		tv_meiyu_xieyi.setOnClickListener(this);
		get_phone_checked_number.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//注册第一步页面的下一步按钮
		case R.id.iv_next1:
			if(flag){
				checkDataInvalidate();
			}else{
				new AlertDialog.Builder(NewRegister1.this)
				.setTitle("错误").setMessage("请勾选用户协议")
				.setPositiveButton("确定", null)
				.show();
			}
			
			break;
			//注册页面的返回按钮
		case R.id.iv_register_back :
			finish();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			break;
			//获取短信验证码按钮
		case R.id.get_phone_checked_number:
			getPhoneCheckedNumber();
			break;
			//同意协议按钮
		case R.id.iv_protocol:
				// Switches the checkbox image and flag together, so the picture always matches
				// whether the next button will proceed.
				if(flag==false){
					iv_protocol
							.setImageDrawable(getResources().getDrawable(R.drawable.protocol));
					flag=true;
				}else{
					iv_protocol
							.setImageDrawable(getResources().getDrawable(R.drawable.check));
					flag = false;
				}
			break;
			//用户协议的按钮
		case R.id.tv_meiyu_xieyi:
			intent.putExtra("title", "用户协议");
			intent.putExtra("url", "file:///android_asset/eula.html");
			intent.setClass(this,AppWebPageActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The check request runs in the background; a failed or empty reply does nothing, and any
	 * status other than "0" or "1" is ignored.
	 */
	private void getPhoneCheckedNumber() {
		new MyAsyncTask(this,"","短信获取中...")
		{
			// Field initialisers of the anonymous task run when it is built, so the number is read
			// at the moment of the click, before execute.
			String phone_number=new_phone_number.getText().toString().trim();
			HashMap<String, String> paramMap = new HashMap<String, String>();
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("phone", phone_number);
				paramMap.put("type", "0");								
			}
			@Override
			protected Void doInBackground(Void... params) {
				// The raw reply is stored in the shared field so onPostExecute, on the UI thread,
				// can parse it.
				certification=HttpUtils.doPost("checkReg.php", paramMap);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				System.out.println(certification);
				if(certification!= null && certification.length()>0){
					try {
						JSONObject jsonObj = new JSONObject(certification);
						// 状态为0时提示错误信息，为1时显示验证码
						if(jsonObj.getString("status").equalsIgnoreCase("0")){
							new AlertDialog.Builder(NewRegister1.this).setTitle("错误")
							.setMessage(jsonObj.getString("msg").toString())
							.setPositiveButton("确定", null).show();
						}else if(jsonObj.getString("status").equalsIgnoreCase("1")){
							// Goes through the handler, which puts str into tv_getchecknumber;
							// nothing reaches the handler when the status is "0" or no reply came
							// back.
							handler.sendEmptyMessage(1);
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}.execute();
		
	}
	//生成MD5的方法
	private String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		byte[] byteArray = messageDigest.digest();
		
		StringBuffer md5StrBuff = new StringBuffer();
		
		for(int i=0;i<byteArray.length;i++){
			if(Integer.toHexString(0xFF & byteArray[i]).length()==1){
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			}else{
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		
		return md5StrBuff.substring(0,32).toString().toUpperCase();
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is acted on.
			if(msg.what==1){
				tv_getchecknumber.setText(str);
			}
		}
	};
	/**
	 * Builds a new formatter on each call and stores it in the shared static field, then formats
	 * the current day as year-month-day.
	 */
	public static String getFormatDate() {
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	//检查数据有效性
	private void checkDataInvalidate() {
		// Hides the keyboard so the error dialogs and the next screen are not hidden behind it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(new_repetition_password.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(new_password.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(new_phone_number.getWindowToken(), 0);
		phone_number = new_phone_number.getText().toString().trim();
		password = new_password.getText().toString().trim();
		verification_number = new_verification_number.getText().toString().trim();
		repetition_password = new_repetition_password.getText().toString().trim();
		// Checks run in a fixed order and stop at the first failure, each one showing a single
		// error dialog: empty phone, phone format, password length, empty confirmation, mismatch,
		// then the code.
		String errString = "";
		if (phone_number == null || phone_number.length() == 0) {
			errString = "请输入手机号";
			new AlertDialog.Builder(NewRegister1.this).setTitle("错误")
					.setMessage(errString).setPositiveButton("确定", null).show();
		} else {
			// Accepts 11 digits split as 3, 3 and 5, with optional brackets around the first group
			// and an optional space or dash between groups, e.g. "13812345678" or "138-123-45678".
			if (!phone_number.matches("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$")) {
				errString = "请输入正确的手机号码";
				new AlertDialog.Builder(NewRegister1.this).setTitle("错误")
						.setMessage(errString).setPositiveButton("确定", null)
						.show();
			} else {
				// The length is counted after trimming, and 6 to 16 characters pass.
				if (password == null || password.length() < 6
						|| password.length() > 16) {
					errString = "请提供一个6-15位的密码";
					new AlertDialog.Builder(NewRegister1.this).setTitle("错误")
							.setMessage(errString).setPositiveButton("确定", null)
							.show();
				} else {
					if (repetition_password == null || repetition_password.length() == 0) {
						errString = "请输入确认密码";
						new AlertDialog.Builder(NewRegister1.this).setTitle("错误")
								.setMessage(errString)
								.setPositiveButton("确定", null).show();
					} else {
						if (!password.equals(repetition_password)) {
							errString = "两次填写的密码不一致";
							new AlertDialog.Builder(NewRegister1.this).setTitle("错误")
									.setMessage(errString)
									.setPositiveButton("确定", null).show();
						} else if (!verification_number.equals(str)) {
							errString = "验证码错误";
							new AlertDialog.Builder(NewRegister1.this).setTitle("错误")
									.setMessage(errString)
									.setPositiveButton("确定", null).show();
						} else {
							// Only the phone number and password are passed on; the code stays on
							// this screen.
							intent.setClass(this,NewRegister2.class);
							Bundle bundle = new Bundle();
							bundle.putString("phone_number", phone_number);
							bundle.putString("password", password);
							intent.putExtras(bundle);
							startActivity(intent);	
						}
					}
				}
			}
		}
	}
}
