package com.pellebex.meeti.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.MeetiUtil;

public class GiftListActivity extends BaseActivity {
	private TextView tv_title;
	private Button btnback;
	private WebView webView;
	private String title;
	private String urlString;
	private int userid;
	
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 刷新未读消息数角标
			switch (msg.what) {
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
	private GiftListActivity.NewComingMessageThread thread = new GiftListActivity.NewComingMessageThread();

	// 每5秒通知界面刷新未读消息数
	class NewComingMessageThread extends Thread {
		public volatile boolean running = true;

		@Override
		public void run() {
			if (running) {
				try {
					while (running) {
						handler.sendEmptyMessage(2);
						sleep(5000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		userid = intent.getIntExtra("userid", 0);
		title = intent.getStringExtra("title");
		urlString = intent.getStringExtra("url");
		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		setContentView(R.layout.gift_list_view);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btnback = (Button) findViewById(R.id.btnback);
		webView = (WebView) findViewById(R.id.webview);
		
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);

		tv_title.setText(title);
		btnback.setOnClickListener(onclick);

		webView.requestFocus();
		webView.setInitialScale(70);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(urlString);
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
	protected void onResume() {
		super.onResume();
		if (thread == null) {
			thread = new GiftListActivity.NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		thread.running = false;
		thread.interrupt();
		thread = null;
	}
}
