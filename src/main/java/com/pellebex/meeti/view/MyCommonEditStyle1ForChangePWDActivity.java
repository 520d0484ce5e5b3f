package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;

import java.util.HashMap;

/**
 * 用户修改自己的资料的界面（修改密码用的那种）
 *
 */
public class MyCommonEditStyle1ForChangePWDActivity extends BaseActivity {

	private Button btnback;
	private Button btnsave;

	private TextView tv_title;
	private TextView tv_hint;
	private EditText et_value;
	private EditText confirm_value;

	private RelativeLayout rl_budge;
	private TextView tv_budge;
	
	private String strTitle;
	private String strValue;
	private String strHint;
	private String strFieldname;

	private int userid;

	//创建一个handler对象【UI线程】，用来执行新到消息提示
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
				case 2:
					if(MeetiUtil.config.getMsgTotal() > 0){
						tv_budge.setText(MeetiUtil.config.getMsgTotal()+"");
						rl_budge.setVisibility(View.VISIBLE);
					}else{
						tv_budge.setText("");
						rl_budge.setVisibility(View.GONE);
					}
					break;
			}
		}
	};
	//创建一个线程，用来读取新消息
	private NewComingMessageThread thread = new NewComingMessageThread();
	/**
	 * Every 5 seconds posts message 2, so the handler refreshes the unread badge on the UI thread.
	 */
	class NewComingMessageThread extends Thread{
		public volatile boolean running = true;
		public void run(){
			if(!running){
				return;
			}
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
	
	
	/** The style. 
	 * Style：0  单行输入框
		Style：1  多行输入框
	*/
	private int style = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		userid = intent.getIntExtra("userid", 0);
		strTitle = intent.getStringExtra("title");
		strValue = intent.getStringExtra("value");
		strHint = intent.getStringExtra("hint");
		strFieldname = intent.getStringExtra("fieldname");
		style = intent.getIntExtra("style", 0);
		
		// 执行窗口init初始化
		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		// 界面控件定义 
		setContentView(R.layout.my_common_edit_style1_pwd_view);
		
		btnback = (Button) findViewById(R.id.btnback);
		btnsave = (Button) findViewById(R.id.btnsave);
		

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		et_value = (EditText) findViewById(R.id.et_value);
		confirm_value = (EditText) findViewById(R.id.confirm_value);
		
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);

		
		btnback.setOnClickListener(onclick);
		btnsave.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground() {
		
	}
	
	/**
	 * Only the title is applied here. Both password fields start empty, and hint, value and style
	 * are not shown.
	 */
	@Override
	public void viewDidAppear() {
		tv_title.setText(strTitle);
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

	/**
	 * Back closes the screen. The animation pair is the reverse of the one the
	 * back button uses.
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

	@Override
	protected void onResume() {
		super.onResume();
		if(thread == null){
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		// onPause clears the field, so each resume starts a fresh thread. A thread cannot be
		// started twice.
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		thread.running = false;
		// The interrupt ends the sleep at once and stops the loop without waiting out the 5
		// seconds.
		thread.interrupt();
		thread = null;
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Both inputs share one window, so the confirm field's token hides the keyboard for
            // either.
            imm.hideSoftInputFromWindow(confirm_value.getWindowToken(), 0);
            
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.btnsave:
				if(checkData()){
					saveData();
				}
				break;
			}
		}
	};

	//检测资料是否输入合法
	private boolean checkData(){
		boolean retval = false;
		
		// Fields other than password skip every check and always pass.
		if(strFieldname.equalsIgnoreCase("password")){
			// Accepts lengths from 6 to 16 inclusive. For example, 16 characters pass and 17 are
			// rejected.
			if(et_value.getText().toString().length() < 6 || et_value.getText().toString().length() > 16){
				Toast.makeText(this, "您输入的密码长度应为6-15位，请重新输入。", Toast.LENGTH_SHORT).show();
				return retval;
			}
			// The confirmation must match exactly, including case. A mismatch shows a dialog
			// rather than a toast.
			if(!et_value.getText().toString().equals(confirm_value.getText().toString())){
				new AlertDialog.Builder(this).setTitle("错误")
		        .setMessage("您两次密码输入不一致，请重新输入。")
		        .setPositiveButton("确定",null)
		        .show();			// 弹出窗口显示结果
				return retval;
			}
		}
		
		return true;
	}
	
	// 利用异步任务，把数据处理一下
	private void saveData() {
		new MyAsyncTask(MyCommonEditStyle1ForChangePWDActivity.this, "", "数据处理中..."){
			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("using", MeetiUtil.getLoginUserid(getBaseContext())+"");
				paramMap.put("s", MeetiUtil.calcAuthKey(MeetiUtil.getLoginUserid(getBaseContext())+""));
				paramMap.put("f", strFieldname);
				// Only the first field is sent. The confirmation is used solely for the check
				// above.
				paramMap.put("v", et_value.getText().toString());
				if(strFieldname.equalsIgnoreCase("beizhuming")){
					paramMap.put("uid", userid+"");
				}
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				HttpUtils.doPost("user/manage.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			
				Intent intent = new Intent();
				// The reply is not read, so the caller always receives RESULT_OK and the new text
				// as retValue.
				intent.putExtra("retValue", et_value.getText().toString());
				setResult(RESULT_OK, intent);
				
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}.execute();
	}
}
