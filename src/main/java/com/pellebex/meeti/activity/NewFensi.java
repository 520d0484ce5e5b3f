/*
 * Lists the users who follow the logged-in user, reusing the new_guanzhu layout with its title
 * changed. onCreate binds the back button and list, builds an empty list and the adapter, then
 * initView posts the user id with type 3 to the follow endpoint in a background task.
 * onPostExecute turns each entry of the reply's data array into a MyUserInfoBean, appends it to
 * the shared list and hands that list to the adapter. The back button and the back key both finish
 * the screen with a slide-out.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.MyFriendListViewAdapter;
import com.pellebex.meeti.bean.MyUserInfoBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFensi extends Activity
{
	private Button qunfafensi, back_guanzhu;
	private ListView new_listview_guanzhu;
	
	private ArrayList<MyUserInfoBean> friend_eachother_list;
	private MyFriendListViewAdapter friend_eachother_listViewAdapter;
	private ImageLoader imageLoader;
	/**
	 * Listener for the back button; any other view id falls through the switch and does nothing.
	 */
	public View.OnClickListener l = new View.OnClickListener()
	{ 
        public void onClick(View v) 
        {
             switch (v.getId()) 
             {
            	 
                  case R.id.btnback_guanzhu:
                      finish();
                      NewFensi.this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
                       break;
             }
         } 
    }; 
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.new_guanzhu);
        
        
		back_guanzhu = (Button) findViewById(R.id.btnback_guanzhu); 
	
        back_guanzhu.setOnClickListener(l); 
		new_listview_guanzhu = (ListView) findViewById(R.id.new_listview_guanzhu);
		((TextView) findViewById(R.id.tv_friend_title)).setText("粉丝");
        // The list is created once here and initView is only called from onCreate, so entries are
        // appended a single time.
        friend_eachother_list = new ArrayList<MyUserInfoBean>();
        
        imageLoader = new ImageLoader(); 
        friend_eachother_listViewAdapter = new MyFriendListViewAdapter(NewFensi.this, imageLoader);
		initView();
        
	}
	
	private void initView() 
	{
		MyAsyncTask myAsyncTask = new MyAsyncTask(this, "", "数据处理中...") 
		{
			HashMap<String, String> paramMap = new HashMap<String, String>();
			HashMap<String, String> guanzhuParamMap = new HashMap<String, String>();
			String response="";
			
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				
				// MeetiUtil returns the login id as an int, so it is concatenated with an empty
				// string to store it as text.
				paramMap.put("using", MeetiUtil.getLoginUserid(getBaseContext())+"");
				int userid = MeetiUtil.getLoginUserid(getBaseContext());
			}
			@Override
			protected Void doInBackground(Void... params)
			{
				super.doInBackground(params);
				
				// NewFriend posts type 1 to the same endpoint; here type 3 is sent.
				paramMap.put("type", "3");

				response = HttpUtils.doPost("user/friend/guanzhu.php", paramMap);
				
				
				return null;
			}
			
					@Override
					protected void onPostExecute(Void result)
					{
						super.onPostExecute(result);
						
						// A null or empty reply skips parsing, and the adapter below still
						// receives the list, empty on first load.
						if (response != null && response.length() > 0) 
						{
							try 
							{
								JSONObject jsonObj = new JSONObject(response);
								JSONArray jsonUsersEvents = jsonObj.getJSONArray("data");
								
								for (int i = 0; i < jsonUsersEvents.length(); i++)
								{
									JSONObject event = jsonUsersEvents.getJSONObject(i);
									
									MyUserInfoBean userInfoBean = new MyUserInfoBean();
									userInfoBean.setUser_id(event.getString("user_id"));
									userInfoBean.setUser_name(event.getString("user_name"));
									userInfoBean.setTouxiang(event.getString("touxiang"));
									userInfoBean.setTouxiang_check(event.getString("touxiang_check"));
									userInfoBean.setProvince(event.getString("province"));
									userInfoBean.setCity(event.getString("city"));
									userInfoBean.setGender(event.getString("gender"));
									userInfoBean.setShenjia(event.getString("shenjia"));
									userInfoBean.setLevel(event.getInt("level"));
									userInfoBean.setBeizhuming(event.getString("beizhuming"));
									
									// A non-empty beizhuming is appended in parentheses, so
									// user_name abc with beizhuming xyz displays as abc(xyz); the
									// earlier setUser_name is overwritten in both branches.
									if(event.getString("beizhuming").length()>0)
									{
										userInfoBean.setUser_name(event.getString("user_name")+"("+event.getString("beizhuming")+")");
									}
									else
									{
										userInfoBean.setUser_name(event.getString("user_name"));
									}
									
									friend_eachother_list.add(userInfoBean);
								}
								
							} catch (JSONException e)
							{
								// A JSONException stops the loop, and entries parsed before it
								// stay in the list and are still shown.
								e.printStackTrace();
							}
						}
						
						friend_eachother_listViewAdapter.setList(friend_eachother_list);
						
						// The adapter is attached only once the reply is handled, so the list
						// stays blank while the request runs.
						new_listview_guanzhu.setAdapter(friend_eachother_listViewAdapter);
						
					}		
		};
		myAsyncTask.execute();
	}
	
	
	
	/*返回*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key finishes this screen. Returning true consumes the event.
			finish();
			this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
