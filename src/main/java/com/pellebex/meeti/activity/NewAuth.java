/*
 * Shows which parts of the logged-in user's profile are verified and sends taps to the app's tab
 * screens. onCreate binds the views, then initData starts a background task that posts the stored
 * user id to the user check endpoint. Its onPostExecute, back on the UI thread, parses the reply
 * and fills the name, company, job, industry and school fields. A check value of 1 marks an item
 * verified: the head, name and industry badges become visible, while company and school show
 * either a verified image or an apply image that opens NewApplyDialog.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MyAsyncTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAuth extends Activity implements View.OnClickListener{
	private ProgressBar loading;
	private ImageView image_auth_head, image_auth_do;
	private TextView text_auth_mname;
	private ImageView image_auth_name;
	private TextView text_mgongsi, text_zongcai;
	private ImageView image_mgongsi_do;
	private TextView text_auth_mhangye;
	private ImageView image_hangye_do;
	private TextView text_auth_school;
	private ImageView image_school_do;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.new_auth);
        
        // initView must run first, because the task's onPostExecute writes to the view fields it
        // assigns.
        initView();
        initData();
	}

	private void initView() 
	{
		loading = (ProgressBar)findViewById(R.id.loading);
		image_auth_head = (ImageView)findViewById(R.id.image_auth_head);
		image_auth_do = (ImageView)findViewById(R.id.image_head_auth_do);
		text_auth_mname = (TextView)findViewById(R.id.text_auth_mname);
		image_auth_name = (ImageView)findViewById(R.id.image_auth_name_do);
		text_mgongsi = (TextView)findViewById(R.id.text_mgongsi);
		image_mgongsi_do = (ImageView)findViewById(R.id.image_mgongsi_do);
		text_zongcai = (TextView)findViewById(R.id.text_zongcai);
		text_auth_mhangye = (TextView)findViewById(R.id.text_auth_mhangye);
		image_hangye_do = (ImageView)findViewById(R.id.image_hangye_do);
		text_auth_school = (TextView)findViewById(R.id.text_auth_school);
		image_school_do = (ImageView)findViewById(R.id.image_school_do);
		
		//返回
		ImageView iv_auth_back = (ImageView)findViewById(R.id.new_iv_auth_back);
		ImageView iv_auth_meeti = (ImageView)findViewById(R.id.iv_auth_meeti);
		ImageView iv_auth_faxian = (ImageView)findViewById(R.id.iv_auth_faxian);
		ImageView iv_auth_friend = (ImageView)findViewById(R.id.iv_auth_friend);
		ImageView iv_auth_me = (ImageView)findViewById(R.id.iv_auth_me);
		 
		iv_auth_back.setOnClickListener(this);
		iv_auth_meeti.setOnClickListener(this);
		iv_auth_faxian.setOnClickListener(this);
		iv_auth_friend.setOnClickListener(this);
		iv_auth_me.setOnClickListener(this);
	}
	
	private void initData() 
	{
		// The anonymous task keeps the reply in a field so doInBackground can pass it to
		// onPostExecute, which runs on the UI thread where views may be touched.
		MyAsyncTask myAsyncTask = new MyAsyncTask(this, "", "数据加载中...") 
		{
			private String response;
			HashMap<String, String> paramMap = new HashMap<String, String>();
			protected void onPreExecute() 
			{
				super.onPreExecute();
				
				// The id saved under user_id in the login preferences is sent as the using
				// parameter; when nothing is saved it falls back to an empty string.
				SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
				String user_id = sp.getString("user_id", "");
				paramMap.put("using", user_id);
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
				// A blocking network call, so it stays in doInBackground off the UI thread.
				response = HttpUtils.doPost("user/user_check.php", paramMap);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				// An empty reply skips parsing and only logs, so every view keeps its layout
				// default.
				if(response.length()>0)
				{
					try 
					{
						JSONObject jsonObj = new JSONObject(response);
						// All fields come from the nested data object; getString throws
						// JSONException for any missing key, which abandons the rest of the update
						// while views already set keep their new values.
						JSONObject jsonObject = jsonObj.getJSONObject("data");
						
						@SuppressWarnings("unused")
						String user_id =jsonObject.getString("user_id");
						String user_name = jsonObject.getString("user_name");
						String xingming_check=jsonObject.getString("xingming_check");
						String touxiang=jsonObject.getString("touxiang");
						String touxiang_check=jsonObject.getString("touxiang_check");
						@SuppressWarnings("unused")
						String gender=jsonObject.getString("gender");
						String company = jsonObject.getString("company");
						String company_check=jsonObject.getString("company_check");
						String school = jsonObject.getString("school");
						String school_check=jsonObject.getString("school_check");
						String zhiye = jsonObject.getString("zhiye");
						String hangye = jsonObject.getString("hangye");
						String hangye_check = jsonObject.getString("hangye_check");
						
						//头像
						NewImageDownloader downloader = new NewImageDownloader(NewAuth.this);
						// The avatar URL is handed to NewImageDownloader, which loads it into
						// image_auth_head.
						downloader.download(touxiang, image_auth_head);
						text_auth_mname.setText(user_name);
						// Only a value parsing to exactly 1 counts as verified; "0" hides the
						// badge as INVISIBLE rather than GONE, so its space stays and the layout
						// does not shift.
						if(Integer.parseInt(touxiang_check)==1)
						{
							image_auth_do.setVisibility(View.VISIBLE);
						}
						else
						{
							image_auth_do.setVisibility(View.INVISIBLE);
						}
						
						//名字
						if(Integer.parseInt(xingming_check)==1)
						{
							image_auth_name.setVisibility(View.VISIBLE);
						}
						else
						{
							image_auth_name.setVisibility(View.INVISIBLE);
						}
						
						//公司
						if(Integer.parseInt(company_check)==1)
						{
							// A verified company shows the verified image and gets no click
							// listener, so tapping it does nothing.
							image_mgongsi_do.setImageResource(R.drawable.img_auth);
						}
						else
						{
							image_mgongsi_do.setImageResource(R.drawable.apply_auth);
							// An unverified company image becomes tappable and opens
							// NewApplyDialog on top of this screen.
							image_mgongsi_do.setOnClickListener(new View.OnClickListener() 
							{
								public void onClick(View v)
								{
									Intent intent = new Intent(NewAuth.this, NewApplyDialog.class);
									startActivity(intent);
								}
							});
						}
						// The server's marker value weitianxie_null, compared ignoring case, is
						// shown as an empty company field instead of as literal text.
						if(company.equalsIgnoreCase("weitianxie_null"))
						{
							text_mgongsi.setText("");
						}
						else
						{
							text_mgongsi.setText(company);
						}
						text_zongcai.setText(zhiye);
						
						//行业
						text_auth_mhangye.setText(hangye);
						if(Integer.parseInt(hangye_check)==1)
						{
							image_hangye_do.setVisibility(View.VISIBLE);
						}
						else
						{
							image_hangye_do.setVisibility(View.INVISIBLE);
						}
						
						//毕业学校
						text_auth_school.setText(school);
						// School follows the same pattern as company: verified image with no
						// listener, otherwise the apply image that opens NewApplyDialog.
						if(Integer.parseInt(school_check)==1)
						{
							image_school_do.setImageResource(R.drawable.img_auth);
						}
						else
						{
							image_school_do.setImageResource(R.drawable.apply_auth);
							image_school_do.setOnClickListener(new View.OnClickListener() 
							{
								public void onClick(View v)
								{
									Intent intent = new Intent(NewAuth.this, NewApplyDialog.class);
									startActivity(intent);
								}
							});
						}
						
					} 
					catch (JSONException e) 
					{
						System.out.println("NewAuth.java 解析json错误");
						e.printStackTrace();
					}
				}
				else
					System.out.println("服务器连接错误"+response);
			}
		};
		// execute returns at once, so the progress bar below is hidden as soon as the task starts,
		// not when the reply arrives.
		myAsyncTask.execute();
		
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) 
	{
		// iv_auth_me is registered in initView but has no case here, so tapping it does nothing;
		// each other case starts its screen, finishes this one and applies the slide transition.
		switch(v.getId())
		{
		case R.id.new_iv_auth_back:
			Intent intenth = new Intent(NewAuth.this,NewTab4.class);
			
			startActivity(intenth);
			NewAuth.this.finish();
			this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			break;
		case R.id.iv_auth_meeti:
			Intent intent_meeti = new Intent(NewAuth.this,NewTab1.class);
			
			startActivity(intent_meeti);
			NewAuth.this.finish();
			this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			break;
		case R.id.iv_auth_faxian:
			Intent intent_faxian = new Intent(NewAuth.this,NewTab2.class);
			startActivity(intent_faxian);
			NewAuth.this.finish();
			this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			break;
		case R.id.iv_auth_friend:
			Intent intent_friend = new Intent(NewAuth.this,NewTab3.class);
			startActivity(intent_friend);
			NewAuth.this.finish();
			this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			break;
		}
		
	}
	
	/*返回*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	
			if(keyCode != KeyEvent.KEYCODE_BACK)
				return super.onKeyDown(keyCode, event);
			// Only the back key reaches here. It leaves for NewTab4.
			Intent intent= new Intent(NewAuth.this,NewTab4.class);
			startActivity(intent);
			NewAuth.this.finish();
			this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		

		// After the back key has started NewTab4 and finished this screen, false is returned,
		// reporting the event as not consumed.
		return false;
	}
}
