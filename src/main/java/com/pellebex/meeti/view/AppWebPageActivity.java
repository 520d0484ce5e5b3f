/*
 * Shows a web page in a WebView, taking the title and URL from the launching Intent. While the
 * activity is resumed, a background thread posts message 2 every five seconds. The Handler answers
 * it by showing or hiding the unread-message badge from MeetiUtil.config. onResume starts that
 * thread and onPause stops and drops it, so polling only runs while the page is in the foreground.
 */
package com.pellebex.meeti.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.MeetiUtil;

/**
 * WebView查看页面
 * 
 */
public class AppWebPageActivity extends BaseActivity {
	private Button btnback;
	private TextView tv_title;
	private WebView webView;
	private String urlString;
	private String title;
	/** 新消息的数量 */
	private TextView tv_budge;
	/** 新消息数量底框 */
	private RelativeLayout rl_budge;
	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity.
	 * Badge views are therefore touched there, not on the polling thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// A positive count shows the number; zero or less clears the text and collapses
				// the badge.
				if(MeetiUtil.config.getMsgTotal()>0){
					tv_budge.setText(""+MeetiUtil.config.getMsgTotal());
					rl_budge.setVisibility(View.VISIBLE);
				}else{
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The first onResume starts this instance; later resumes build a new one because onPause nulls
	 * it.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();

	class NewComingMessageThread extends Thread {
     public volatile boolean running = true;
		@Override
		public void run() {
			if (running) {
				try {
					// Loops until onPause clears running. The interrupt from onPause wakes the
					// sleep with an exception that ends the loop.
					while (running) {
						handler.sendEmptyMessage(2);
						Thread.sleep(1000 * 5);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// Both extras are read here, before the layout is built, because viewWillAppear uses them.
		title=intent.getStringExtra("title");
		urlString = intent.getStringExtra("url");
		System.out.println("AppWebPageActivity="+urlString);
		getUIAsyncTask().execute();
	}

	@Override
	public void viewLoadingInBackground() {

	}

	@Override
	public void viewWillAppear() {
		// The layout is inflated here, so view fields are null until this runs.
		setContentView(R.layout.appwebpage_view);
		tv_title = ((TextView) findViewById(R.id.tv_title));
		btnback = (Button) findViewById(R.id.btnback);
		webView = (WebView) findViewById(R.id.webview);
		rl_budge=(RelativeLayout)findViewById(R.id.rl_budge);
		tv_budge=(TextView)findViewById(R.id.tv_budge);
		tv_title.setText(title);
		btnback.setOnClickListener(onclick);

		webView.requestFocus();
		// Starts the page at 70 percent zoom.
		webView.setInitialScale(70);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(urlString);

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
		// A Thread can only be started once, so a stopped one is never reused; a fresh instance
		// replaces it after a pause.
		if(thread==null){
			thread=new NewComingMessageThread();
		}
		thread.running=true;
		thread.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Order matters: clearing the flag first means the loop will not post again if the
		// interrupt lands between sleeps.
		thread.running=false;
		thread.interrupt();
		thread=null;
	}

	/**
	 * Back closes the page. Returning true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		this.finish();
		// Same finish as the back button in the title bar, but with the two animations in swapped
		// order.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		return true;
	}
	// 处理按钮点击事件
		private OnClickListener onclick = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnback:
					AppWebPageActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				default:
					break;
				}
			}
		};
}
