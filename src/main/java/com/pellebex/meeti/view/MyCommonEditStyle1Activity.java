package com.pellebex.meeti.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 通用的修改资料的界面（只有一个输入项的那种）
 *
 */
public class MyCommonEditStyle1Activity extends BaseActivity {

	private Button btnback;
	private Button btnsave;

	private TextView tv_title;
	private TextView tv_hint;
	private EditText et_value;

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
	 * Polls every 5 seconds. The loop only posts message 2, so the badge views are changed on the
	 * UI thread inside the handler, not here.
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
		// A missing userid extra becomes 0 and is sent as uid for the beizhuming field.
		userid = intent.getIntExtra("userid", 0);
		strTitle = intent.getStringExtra("title");
		strValue = intent.getStringExtra("value");
		strHint = intent.getStringExtra("hint");
		strFieldname = intent.getStringExtra("fieldname");
		// 0 means a single-line input and 1 a multi-line one. Any other value leaves the layout's
		// own line setting.
		style = intent.getIntExtra("style", 0);
		
		// 执行窗口init初始化
		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		// 界面控件定义 
		setContentView(R.layout.my_common_edit_style1_view);
		
		btnback = (Button) findViewById(R.id.btnback);
		btnsave = (Button) findViewById(R.id.btnsave);
		

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		et_value = (EditText) findViewById(R.id.et_value);
		
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);

		
		btnback.setOnClickListener(onclick);
		btnsave.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground() {
		
	}
	
	@Override
	public void viewDidAppear() {
		tv_title.setText(strTitle);
		// With an empty hint, tv_hint keeps whatever visibility the layout gives it.
		if(strHint.length() > 0){
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText(strHint);
		}
		if(style == 0){
			et_value.setSingleLine(true);
		}else if(style == 1){
			et_value.setSingleLine(false);
			et_value.setMinHeight(200);
		}
		et_value.setText(strValue);
		// Puts the cursor after the preset text so typing appends to it.
		et_value.setSelection(strValue.length());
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
		if(thread == null){
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		// A Thread can be started only once. onPause clears the field, so every resume after a
		// pause builds and starts a new instance.
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		thread.running = false;
		// The interrupt wakes the 5-second sleep, so the loop ends at once instead of posting one
		// more badge update.
		thread.interrupt();
		thread = null;
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			// Hides the keyboard before either leaving the screen or saving.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_value.getWindowToken(), 0);
            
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
		
		// Only the password field is checked, and it needs at least 6 characters. Every other
		// field is accepted as typed, even when empty.
		if(strFieldname.equalsIgnoreCase("password") && et_value.getText().toString().length() < 6){
			Toast.makeText(this, "密码长度请不要少于6位", Toast.LENGTH_SHORT).show();
		}else{
			retval = true;
		}
		
		return retval;
	}
	
	// 利用异步任务，把数据处理一下
	private void saveData() {
		new MyAsyncTask(MyCommonEditStyle1Activity.this, "", "数据处理中..."){
			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("using", MeetiUtil.getLoginUserid(getBaseContext())+"");
				// s is derived from the same login user id that is sent as using.
				paramMap.put("s", MeetiUtil.calcAuthKey(MeetiUtil.getLoginUserid(getBaseContext())+""));
				paramMap.put("f", strFieldname);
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
			
				// The post's reply is never read. After the request returns, the caller always
				// gets RESULT_OK with the typed text as retValue.
				Intent intent = new Intent();
				intent.putExtra("retValue", et_value.getText().toString());
				setResult(RESULT_OK, intent);
				
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}.execute();
	}
}
