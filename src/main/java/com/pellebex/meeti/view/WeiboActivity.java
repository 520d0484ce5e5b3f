/*
 * Lets the user post text with a picture to one of two microblog services, chosen by the weiboType
 * extra; the title, prefilled text and picture URL also come from the intent. ImageLoader displays
 * the picture, and the same loader supplies the cached file path for picUrl that gets uploaded.
 * Type 1 posts through StatusesAPI with a token read by SinaWeiboHelper and reports through
 * listener callbacks. Type 2 posts through TAPI inside a MyAsyncTask with a token read by
 * TencentWeiboHelper. Each path shows a toast and finishes on success, and the badge polling runs
 * between onResume and onPause.
 */
package com.pellebex.meeti.view;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.weibo.tencent.TencentWeiboHelper;
import com.pellebex.meeti.weibo.tencent.api.TAPI;
import com.pellebex.meeti.weibo.tencent.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class WeiboActivity extends BaseActivity 
{
	private Button btnback, btndone;
	private EditText et_value;
	private ImageView iv_image;
	private TextView tv_title;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	
	/**
	 * Shared by viewDidAppear, which displays picUrl, and sendToWeibo, which looks up the cached
	 * file for the same URL. It is destroyed in onDestroy.
	 */
	private ImageLoader imageLoader;
	
	private String title, content, picUrl;
	/**
	 * Defaults to 0 when the extra is missing. Any value other than 1 or 2 makes the done button
	 * do nothing after the empty-text check.
	 */
	private int weiboType;
	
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
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before either button acts, so it does not stay over the toast or
			// the previous screen.
			imm.hideSoftInputFromWindow(et_value.getWindowToken(),0);
			
			switch (v.getId()) 
			{
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.btndone:
				// Empty text only shows a toast. Any non-empty text goes to sendToWeibo.
				if (et_value.getText().toString().length() == 0)
					Toast.makeText(getBaseContext(), "请输入内容", Toast.LENGTH_SHORT).show();
				else 
				{
					sendToWeibo();
				}
				
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		imageLoader = new ImageLoader();
		
		title = "";
		content = "";
		
		//获取前一画面传过来的值
		Intent intent = getIntent();
		weiboType = intent.getIntExtra("weiboType", 0);
		picUrl = intent.getStringExtra("picUrl");
		
		// A missing title falls back to a fixed heading. A missing content stays empty, and
		// viewDidAppear fills the box only when content is non-empty.
		if (intent.getStringExtra("title") != null)
			title = intent.getStringExtra("title");
		else
			title = "编辑发送信息";
		
		if (intent.getStringExtra("content") != null)
			content = intent.getStringExtra("content");
		else
			content = "";
		
		getUIAsyncTask().execute();
	}
	
	@Override
	public void viewWillAppear() 
	{
		setContentView(R.layout.weibo_view);
		
		btnback = (Button) findViewById(R.id.btnback);
		btndone = (Button) findViewById(R.id.btndone);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_value = (EditText) findViewById(R.id.et_value);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);
		
		btnback.setOnClickListener(onclick);
		btndone.setOnClickListener(onclick);
	}
	
	@Override
	public void viewLoadingInBackground() 
	{
	}
	
	@Override
	public void viewDidAppear() 
	{
		tv_title.setText(title);
		
		// The null check also covers the case where content is empty, which leaves whatever text
		// the layout gives et_value.
		if (content != null && content.length() != 0)
			et_value.setText(content);
		this.imageLoader.setImagSrc(iv_image, null, picUrl, 0);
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
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// imageLoader is created in onCreate, so it is non-null here and is released once the
		// activity goes away.
		this.imageLoader.destroy();
	}
	
	
	
	
	// weiboType 1: 新浪微博, 2: 腾讯微博
	private void sendToWeibo()
	{
		// Type 1 calls upload from the UI thread. Its listener callbacks switch to the UI thread
		// with runOnUiThread before showing a toast or finishing.
		if (weiboType == 1)
		{
			SinaWeiboHelper sinaWeiboHelper = new SinaWeiboHelper(this);
			Oauth2AccessToken accessToken = sinaWeiboHelper.readAccessToken(this);
			// Without a stored token nothing is sent and no message appears, so the screen stays
			// as it is.
			if (accessToken != null)
			{
				String filePath = this.imageLoader.getImageCachePath(picUrl);
				
				StatusesAPI statusesAPI = new StatusesAPI(accessToken);
				statusesAPI.upload(et_value.getText().toString(), filePath, null, null, new RequestListener() 
				{
					// An IOException shows nothing, and the screen stays open with the typed text.
					@Override
					public void onIOException(IOException e) 
					{
					}
					
					@Override
					public void onError(WeiboException e) 
					{
						WeiboActivity.this.runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								Toast.makeText(WeiboActivity.this, String.format("发送失败:%s", e.getMessage()), Toast.LENGTH_LONG).show();
							}
						});	
					}
					
					@Override
					public void onComplete(String response) 
					{
						// Success shows a toast and then closes the screen. On an error, the
						// screen stays open so the user can retry.
						WeiboActivity.this.runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								Toast.makeText(WeiboActivity.this, "微博发送成功", Toast.LENGTH_LONG).show();
								finish();
							}
						});	
					}
				});
			}
		}else if (weiboType == 2)
		{
			// The helper, token and TAPI are created in onPreExecute on the UI thread.
			// doInBackground only does the upload, and onPostExecute releases the connection and
			// reports the outcome.
			new MyAsyncTask(WeiboActivity.this, "", "数据处理中...") 
			{
				TencentWeiboHelper tencentWeiboHelper = null;
				OAuthV2 oAuthV2 = null;
				TAPI tAPI = null;
				Exception sendError = null;
				
				@Override
				protected void onPreExecute() 
				{
					super.onPreExecute();
					tencentWeiboHelper = new TencentWeiboHelper(getBaseContext());
					oAuthV2 = tencentWeiboHelper.readAccessToken(getBaseContext());
					tAPI = new TAPI("2.a");
				}
				
				@Override
				protected Void doInBackground(Void... params) 
				{
					super.doInBackground(params);
					
					try
					{
						// The file path is the loader's cache location for picUrl, the same image
						// shown in iv_image.
						String filePath = imageLoader.getImageCachePath(picUrl);
						
						// Exceptions are caught, printed and kept here, so onPostExecute can tell
						// the user whether the post went through.
						this.tAPI.addPic(oAuthV2, "json", et_value.getText().toString(), "127.0.0.1", filePath);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						sendError = e;
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) 
				{
					super.onPostExecute(result);
					
					// The connection is shut down before either outcome is reported, so it is
					// released on both success and failure.
					tAPI.shutdownConnection();
					if (sendError != null)
					{
						Toast.makeText(WeiboActivity.this, String.format("发送失败:%s", sendError.getMessage()), Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(WeiboActivity.this, "微博发送成功", Toast.LENGTH_LONG).show();
					// The screen finishes only on success. On failure, the early return above
					// keeps the typed text for another try.
					finish();
				}
			}.execute();
		}
	}
	
}
