/*
 * Friends tab: shows the logged-in user's follow list and follower count, and sends taps to the
 * other tabs, a search screen and the follower list in NewFensi. initView runs one background task
 * that posts two requests in sequence: the follow list with type 1, then the user's homepage.
 * onPostExecute fills the follower count from the second reply and the list from the first. The
 * back key asks for confirmation and then ends the whole process.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class NewFriend extends Activity implements View.OnClickListener{

	private ImageView iv_faxian_32,  iv_haoyou_33, iv_my_34;
	private RelativeLayout rl_search,rl_fensi,iv_meiyu_31 ;
	private TextView tv_fensi_value;
	
	private ListView new_listview_friend;
	private Button qunfa_friend;
	
	private ArrayList<MyUserInfoBean> friend_eachother_list;
	private MyFriendListViewAdapter friend_eachother_listViewAdapter;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.new_friend);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_fensi = (RelativeLayout) findViewById(R.id.rl_fensi);
        tv_fensi_value = (TextView) findViewById(R.id.tv_fensi_value);
        
		
        iv_meiyu_31 = (RelativeLayout) findViewById(R.id.iv_meiyu_31);
        iv_faxian_32 = (ImageView) findViewById(R.id.iv_faxian_32);
        iv_haoyou_33 = (ImageView) findViewById(R.id.iv_haoyou_33);
        iv_my_34 = (ImageView) findViewById(R.id.iv_my_34);
        
        // iv_haoyou_33 gets this listener too, but onClick has no case for it, so tapping the
        // current tab falls to default and does nothing.
        iv_meiyu_31.setOnClickListener(this);
        iv_faxian_32.setOnClickListener(this);
        iv_haoyou_33.setOnClickListener(this);
        iv_my_34.setOnClickListener(this);
        
        //查找好友
        rl_search.setOnClickListener(this);
        //粉丝
        rl_fensi.setOnClickListener(this);
		
		
		imageLoader = new ImageLoader();
		// The adapter exists before initView starts the task, so onPostExecute can fill it.
		friend_eachother_listViewAdapter = new MyFriendListViewAdapter(NewFriend.this, imageLoader);
		
		new_listview_friend = (ListView) findViewById(R.id.new_listview_friend);

		initView();
        
	}
	
	private void initView() 
	{
		MyAsyncTask myAsyncTask = new MyAsyncTask(this, "", "数据处理中...") 
		{

			HashMap<String, String> paramMap = new HashMap<String, String>();
			
			HashMap<String, String> guanzhuParamMap = new HashMap<String, String>();
			String response="";
			String response2="";
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				
				paramMap.put("using", ""+MeetiUtil.getLoginUserid(getBaseContext()));
				
				int userid = MeetiUtil.getLoginUserid(getBaseContext());
				
				// The homepage request asks for the user's own page: uid and using carry the same
				// login id.
				guanzhuParamMap.put("using", ""+MeetiUtil.getLoginUserid(getBaseContext()));
				guanzhuParamMap.put("uid", ""+userid);
				guanzhuParamMap.put("type", "1");
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
				super.doInBackground(params);
				
				paramMap.put("type", "1");

				response = HttpUtils.doPost("user/friend/guanzhu.php", paramMap);
				
				// The two posts run one after the other on the background thread, so a slow follow
				// list also delays the follower count.
				response2 = HttpUtils.doPost("user/homepage.php", guanzhuParamMap);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				
				// A fresh list is built for each result, so the adapter never keeps entries from
				// an earlier run.
				friend_eachother_list = new ArrayList<MyUserInfoBean>();
				
				if (response2 != null && response2.length() > 0) 
				{
					try 
					{
						JSONObject event2 = new JSONObject(response2);
						
						// Android's org.json getString turns a nested object into its JSON text,
						// so data is parsed a second time here whether it arrives as an object or
						// as a string.
						String data = event2.getString("data");
						
						JSONObject dataObj = new JSONObject(data);
						
						@SuppressWarnings("unused")
						String guanzhu_count = dataObj.getString("guanzhu_count");
						String fensi_count = dataObj.getString("fensi_count");
						
						// A missing fensi_count throws before this line, leaving the count at its
						// layout default.
						tv_fensi_value.setText(fensi_count);
						
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
	
				// The two replies are handled separately, so a failed count does not stop the list
				// from loading.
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
							
							// A non-empty beizhuming is appended in parentheses: user_name abc
							// with beizhuming xyz shows as abc(xyz).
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
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// The adapter is set even when the reply is empty or fails, showing an empty list.
				friend_eachother_listViewAdapter.setList(friend_eachother_list);
				
				new_listview_friend.setAdapter(friend_eachother_listViewAdapter);
			}		
		};
		myAsyncTask.execute();
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.iv_meiyu_31:
			Intent intent_chat = new Intent(NewFriend.this,NewTab1.class);
			startActivity(intent_chat);
			NewFriend.this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			NewFriend.this.finish();
			break;
		
		case R.id.iv_faxian_32:
			Intent intent_langqiu = new Intent(NewFriend.this,NewTab2.class);
			startActivity(intent_langqiu);
			NewFriend.this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			NewFriend.this.finish();
			break;
			
		// Moving to NewTab4 uses the left-sliding animation pair, unlike the other two tabs.
		case R.id.iv_my_34:
			Intent intent_more = new Intent(NewFriend.this,NewTab4.class);
			startActivity(intent_more);
			NewFriend.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			NewFriend.this.finish();
			break;
		
		// Search opens NewTab2 without finishing, so pressing back there returns here; the tab
		// icons above finish this screen.
		case R.id.rl_search:
			Intent intent_search = new Intent(NewFriend.this, NewTab2.class);
			startActivity(intent_search);
			NewFriend.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_fensi:
			// NewFensi finishes itself on back, which returns to this screen.
			Intent intent_guanzhu = new Intent(NewFriend.this,NewFensi.class);
			startActivity(intent_guanzhu);
			NewFriend.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		default:
			break;
		}
	}
	
	
	/*返回*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// setCancelable(false) keeps the dialog open until one of its two buttons is
				// chosen.
				builder.setMessage("你确定退出吗？")
				       .setTitle("退出提醒")
				       .setCancelable(false)
				       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) 
								{
									NewFriend.this.finish();
									// After finishing, System.exit(0) ends the whole process, not
									// just this activity.
									System.exit(0);
								}
				           })
					   .setNegativeButton("返回", new DialogInterface.OnClickListener()
					   {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
				AlertDialog alert = builder.create();
				alert.show();
				// Returning true consumes the back press, so the default finish does not run while
				// the dialog is shown.
				return true;
			}
			return super.onKeyDown(keyCode, event);
	}
}
