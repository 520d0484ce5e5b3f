/*
 * Shows system messages in a WebView that loads the server's system_message page with JavaScript
 * enabled, and shows a spinner dialog that cannot be cancelled while each page loads. The dialog
 * is built in onCreate, before the UI task runs viewWillAppear, because the WebViewClient
 * callbacks set up there show and dismiss it. On API levels below 14, the screen closes right
 * after starting the load. Between onResume and onPause, a thread posts a badge refresh every five
 * seconds.
 */
package com.pellebex.meeti.view;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;

public class SystemMsgActivity extends BaseActivity 
{
	private Button btnback;
	private WebView webView;
	/**
	 * Built once in onCreate and then shown or dismissed only by the page callbacks in
	 * viewWillAppear.
	 */
	protected ProgressDialog mDialog;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	
	/**
	 * Message 2 redraws the unread badge from MeetiUtil.config: it shows the count when above zero
	 * and hides the badge otherwise.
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
	 * Started in onResume and stopped in onPause. onPause nulls the field, so each resume builds
	 * and starts a new thread.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();
	class NewComingMessageThread extends Thread 
	{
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
						// Asks the handler for a badge refresh. interrupt() from onPause breaks
						// the five-second sleep, and the catch then ends the thread.
						handler.sendEmptyMessage(2);
						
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
			switch (v.getId()) 
			{
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
				
		// On a new instance mDialog is null, so the dialog is built here before viewWillAppear
		// attaches the callbacks that call isShowing on it.
		if (mDialog == null) 
		{
			mDialog = new ProgressDialog(this);
			
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setIndeterminate(true);
			mDialog.setMessage("数据加载中~");
			mDialog.setCancelable(false);// 加载过程中返回键不能取消加载框
			
		}

		getUIAsyncTask().execute();
	}
	
	@Override
	public void viewWillAppear() 
	{
		setContentView(R.layout.system_msg);
		
		btnback = (Button) findViewById(R.id.btnback);
		webView = (WebView) findViewById(R.id.webview);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);
		
		btnback.setOnClickListener(onclick);
		
		webView.requestFocus();
		// The page starts at 70 percent zoom.
		webView.setInitialScale(70);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{
			
            @Override 
            public void onPageFinished(WebView view, String url) 
            { 
            	super.onPageFinished(view,url);
            	
            	if (mDialog.isShowing()) 
        		{
        			mDialog.dismiss();
        		}
            } 
            
            // Shows the dialog when a load begins. The isShowing checks here and in onPageFinished
            // keep redirects or repeated loads from showing or dismissing the dialog twice.
            public void onPageStarted(WebView view, String url, Bitmap favicon) 
            {
            	super.onPageStarted(view, url, favicon);
				
				if (!mDialog.isShowing()) 
        		{
        			mDialog.show();
        		}
            }
        });
		webView.loadUrl(HttpUtils.SERVER_URL + "system_message/index.html");
		
		// Build.VERSION.SDK is the API level as a string. Below 14, the screen closes right after
		// the load has been started.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) < 14)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	@Override
	public void viewLoadingInBackground() 
	{
		
	}
	
	@Override
	public void viewDidAppear() 
	{
		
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
		// The null check above makes sure a thread that was never started is used here after each
		// onPause.
		thread.start();
	}

	@Override
	protected void onPause() 
	{	
		super.onPause();
		
		// 关闭不停收取消息的线程
		thread.running = false;
		thread.interrupt();
		thread = null;
	}
}
