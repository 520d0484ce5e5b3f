/*
 * Lets the user send one text message to a contact whose name and number come in as intent extras,
 * with the box prefilled with an invitation that includes the stored login code. Send passes the
 * text to SmsManager with two PendingIntents, and their broadcasts return to receivers registered
 * in onCreate and unregistered in onDestroy. When a send succeeds, the number is saved locally, a
 * server request is posted, and the screen closes once that request finishes. While the screen is
 * resumed, a background thread asks the handler every five seconds to redraw the unread-message
 * badge from MeetiUtil.config.
 */
package com.pellebex.meeti.view;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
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
import com.pellebex.meeti.util.SqliteHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SendSMSActivity extends BaseActivity 
{
	private Button btnback, btnsend;
	private TextView tv_contactname;
	private EditText et_content;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	private String contactName, phoneNumber;
	
	/**
	 * Runs on the thread that created the activity, so it may touch the badge views. Only message
	 * 2 is handled: it shows the count from MeetiUtil.config when it is above zero, and otherwise
	 * clears and hides the badge.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 2:
					if (MeetiUtil.config.getMsgTotal() > 0)
					{
						tv_budge.setText("" + MeetiUtil.config.getMsgTotal());
						rl_budge.setVisibility(View.VISIBLE);
					}else{
						tv_budge.setText("");
						rl_budge.setVisibility(View.GONE);
					}
					
					break;
			}
		}
	};
	
	/**
	 * Created with the activity and started by the first onResume. onPause stops it and drops the
	 * reference, so each later onResume starts a fresh instance.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();
	class NewComingMessageThread extends Thread 
	{
		/**
		 * Volatile so that the false written by onPause on the UI thread is seen by the loop on
		 * this thread.
		 */
		public volatile boolean running = true;

		@Override
		public void run() 
		{
			if (running) 
			{
				try 
				{
					while (running) 
					{	
						handler.sendEmptyMessage(2);
						// The interrupt() from onPause ends this sleep with InterruptedException.
						// The catch absorbs it, so the thread exits at once instead of waiting out
						// the five seconds.
						Thread.sleep(5000);					
					}
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();	
				}
			}
		}
	}
	
	private View.OnClickListener onclick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The keyboard is hidden before either button acts, so it does not stay open over the
			// closing screen or the toast.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_content.getWindowToken(),0);
			
			switch (v.getId()) 
			{
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
				break;
			case R.id.btnsend:
				// An empty box shows a toast and sends nothing. Text made only of spaces still
				// counts as content and is sent.
				if (et_content.getText().toString().length() == 0)
					Toast.makeText(getBaseContext(), "短信内容不能空", Toast.LENGTH_SHORT).show();
				else 
				{
					sendSMS(phoneNumber,et_content.getText().toString());
				}
				
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//获取前一画面传过来的值
		Intent intent = getIntent();
		// Either extra may be absent and stay null. phoneNumber is used as it is by sendSMS and
		// recordInviteHistory.
		contactName = intent.getStringExtra("contactName");
		phoneNumber = intent.getStringExtra("phoneNumber");
		
		// Both receivers are registered here, before any send can happen from this screen, and
		// each has a matching unregisterReceiver in onDestroy.
		registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
		registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
		
		//get view
		getUIAsyncTask().execute();
	}
	
	@Override
	public void viewWillAppear() 
	{
		// Inflates the layout and looks up the views that viewDidAppear, the click listener and
		// the badge handler all read.
		setContentView(R.layout.send_sms_view);
		
		btnback = (Button) findViewById(R.id.btnback);
		btnsend = (Button) findViewById(R.id.btnsend);
		tv_contactname = (TextView) findViewById(R.id.tv_contactname);
		et_content = (EditText) findViewById(R.id.et_content);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);		
		
		//add listener
		btnback.setOnClickListener(onclick);
		btnsend.setOnClickListener(onclick);
	}
	
	@Override
	public void viewLoadingInBackground() 
	{
		
	}
	
	@Override
	public void viewDidAppear() 
	{
		tv_contactname.setText(contactName);
		SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		// The user's code comes from the "login" preferences; if no code is stored, the default
		// fills that slot in the invitation.
		et_content.setText("我正在使用美遇,TA可以精确评估你的身价,上面还有各种大咖美女.搜索" + sp.getString("code", "") + "可以找到我,一来玩吧!下载地址: http://www.download.example");
	}
	
	@Override
	public void taskWillDo() 
	{
		
	}

	@Override
	public void taskDoingInBackground() 
	{
		
	}

	@Override
	public void taskDone() 
	{
		
	}
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// 启动该线程去不停的获取当前是否有未读的消息
		if (thread == null) 
		{
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		// Because onPause nulls the field, every resume after the first gets a new Thread object
		// from the null check above.
		thread.start();
	}

	@Override
	protected void onPause() 
	{	
		super.onPause();
		
		// 关闭不停收取消息的线程
		thread.running = false;
		thread.interrupt();
		// Clearing the reference makes the next onResume build a new thread, since a Java Thread
		// object can be started only once.
		thread = null;
	}
	
	@Override
	protected void onDestroy() 
	{
		unregisterReceiver(sendMessage);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void sendSMS(String phoneNumber, String message) 
	{
		// Both PendingIntents use request code 0 and flags 0. Repeated sends therefore reuse one
		// broadcast per action, which comes back to sendMessage for "sent" and to receiver for
		// "delivered".
		SmsManager sms = SmsManager.getDefault();
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0, deliverIntent, 0);

		// A single SMS carries at most 70 characters when the text needs Unicode encoding, as
		// Chinese text does. Longer text is split with divideMessage, and each part is sent on its
		// own. Every part carries the delivered intent; only the last carries the sent intent, so
		// the sent receiver runs once.
		if (message.length() > 70) 
		{
			ArrayList<String> msgs = sms.divideMessage(message);
			
			for (int i = 0; i < msgs.size(); i++) 
			{
				// If divideMessage returns two parts, part 0 goes out with a null sent intent and
				// part 1 (i == size - 1) goes out with sentPI.
				sms.sendTextMessage(phoneNumber, null, msgs.get(i), i == msgs.size() - 1 ? sentPI : null, deliverPI);
			}
		} 
		else 
		{
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
		}
	}

	/**
	 * These action strings must match between the intents in sendSMS and the IntentFilters in
	 * onCreate for the broadcasts to reach the receivers.
	 */
	String SENT_SMS_ACTION = "SENT_SMS_ACTION",
		   DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

	private BroadcastReceiver sendMessage = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// getResultCode is the code the SMS system set when it fired sentPI. Only RESULT_OK
			// counts as success; every other code shows the failure toast and leaves the screen
			// open.
			switch (getResultCode()) 
			{
			case Activity.RESULT_OK:
				Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
				// The number is saved locally before the server request starts, so the local
				// record does not depend on how that request turns out.
				recordInviteHistory();
				SendSMSSuccess();
				break;
			default:
				Toast.makeText(getBaseContext(), "发送失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Receives the delivered broadcast and does nothing with it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{

		}
	};
	
	private void SendSMSSuccess()
	{
		// Posts request B0006 with the login user id and a key computed from that id.
		// onPostExecute closes the screen without looking at response, whatever the server
		// answered.
		new MyAsyncTask(SendSMSActivity.this, "", "数据处理中...") 
		{
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				
				this.paramMap.put("using", MeetiUtil.getLoginUserid(getBaseContext()) + "");
		        this.paramMap.put("s", MeetiUtil.calcAuthKey(MeetiUtil.getLoginUserid(getBaseContext()) + ""));
		        this.paramMap.put("r", "B0006");
			}
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				super.doInBackground(params);
				
				this.response = HttpUtils.doPost("meidou/loginday3.php", paramMap);
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				finish();
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		}.execute();
	}

	private void recordInviteHistory()
	{
		// Opens the local database, inserts the login user id together with the invited number,
		// and releases the database. This runs on the UI thread from the sent receiver.
		SqliteHelper sqliteHelper = new SqliteHelper(getBaseContext());
		SQLiteDatabase db = sqliteHelper.getDatabase();
		sqliteHelper.insertInvitePhone(db, MeetiUtil.getLoginUserid(getBaseContext()), phoneNumber);
		sqliteHelper.releaseDb(db);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Back closes this screen.
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		
		// Returning false reports the Back key as unhandled, although finish() has already been
		// called.
		return false;
	}
	
}
