/*
 * Shows a home screen with the latest local chat conversation and, once per day, fetches
 * recommended users and opens the recommendation screen. viewWillAppeara sets the layout and
 * compares the current day value with the one stored in preferences, starting initRecommend1 when
 * it is newer. It then binds the views and the unread badge and starts getCurrentMessage.
 * getCurrentMessage loads chat partners from SQLite, posts their ids to the server, merges the
 * reply with the local messages, and hands the first conversation to the handler for display. The
 * same details stay in fields that onClick passes to ChatViewActivity, while initRecommend1 fills
 * the shared MyApplication maps that onDestroy clears.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.MyApplication;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.UserInfoBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.SqliteHelper;
import com.pellebex.meeti.util.TimeUtil;
import com.pellebex.meeti.view.ChatViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMainActivity extends Activity implements View.OnClickListener {
	
	private ImageView iv_from_send_message_head_portrait;
	ArrayList<UserInfoBean> userList = null;
	private TextView tv_from_send_message_name;
	private ImageView iv_from_send_message_sex;
	private TextView tv_from_send_message_location;
	private TextView tv_from_send_message_time;
	private TextView tv_from_send_message_content;
	private RelativeLayout rl_from_send_message_icon;
	private TextView tv_from_send_message_icon_num;

	private TextView tv_other_dynamic_msgcount;
	/**
	 * Unread chat count taken from MeetiUtil.config; it decides whether the conversation item is
	 * shown at all.
	 */
	private int fromSendCount;
	private LinearLayout rl_from_send_item;
	
	
	private LinearLayout ll_other_dynamic_item;
	/**
	 * Concatenating with "" turns a null argument into the text "null" instead of passing null to
	 * the toast.
	 */
	public void showtoast(String string) {
		Toast.makeText(this, "" + string, Toast.LENGTH_SHORT).show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// viewWillAppeara must run first because it calls setContentView; it already binds the
		// views and starts getCurrentMessage, so the two calls below repeat the lookups and start
		// a second fetch.
		viewWillAppeara();
		initView();
		getCurrentMessage();
	}


	/**
	 * Needs setContentView to have run, otherwise every lookup returns null and later setText or
	 * setOnClickListener calls throw.
	 */
	private void initView() {
		iv_from_send_message_head_portrait = (ImageView) findViewById(R.id.iv_from_send_message_head_portrait);
		tv_from_send_message_name = (TextView) findViewById(R.id.tv_from_send_message_name);
		iv_from_send_message_sex = (ImageView) findViewById(R.id.iv_from_send_message_sex);
		tv_from_send_message_location = (TextView) findViewById(R.id.tv_from_send_message_location);
		tv_from_send_message_time = (TextView) findViewById(R.id.tv_from_send_message_time);
		tv_from_send_message_content = (TextView) findViewById(R.id.tv_from_send_message_content);
		rl_from_send_message_icon = (RelativeLayout) findViewById(R.id.rl_from_send_message_icon);
		tv_from_send_message_icon_num = (TextView) findViewById(R.id.tv_from_send_message_icon_num);
		tv_other_dynamic_msgcount = (TextView) findViewById(R.id.tv_other_dynamic_msgcount);
		rl_from_send_item = (LinearLayout) findViewById(R.id.rl_from_send_item);
		ll_other_dynamic_item = (LinearLayout) findViewById(R.id.ll_other_dynamic_item);
	}
	

	
	public void viewWillAppeara() {


		setContentView(R.layout.new_main_activity);
		SharedPreferences mPrefs=getSharedPreferences("date_properties", MODE_PRIVATE);
		String wangdate=TimeUtil.long2String(System.currentTimeMillis());
		// The value from TimeUtil.long2String must parse as an int, or parseInt throws and
		// onCreate fails.
		int my_wangdate=Integer.parseInt(wangdate);
		// With nothing saved the default is 0, so the first launch always fetches recommendations;
		// the saved value is only raised in initRecommend1 after a successful parse.
		if(my_wangdate>mPrefs.getInt("savecurrdate", 0)){
			initRecommend1();
		}else{
			// A launch whose day value is not newer than the saved one only shows a notice and
			// skips the recommendation fetch.
			Toast.makeText(NewMainActivity.this,"非第一次登录",Toast.LENGTH_SHORT).show();
			
		}
		initView();
		// 获取消息未读个数
		fromSendCount = (int) MeetiUtil.config.getMsgChat();
		// 绑定点击事件
		ll_other_dynamic_item.setOnClickListener(this);
		rl_from_send_item.setOnClickListener(this);
		// A positive count is shown in the badge (for example 3 gives "3"); at 0 the item is
		// hidden, and the badge container is only ever made visible here, never hidden again.
		if(fromSendCount > 0){
			findViewById(R.id.rl_other_dynamic_msgcount).setVisibility(
		             View.VISIBLE);
		     tv_other_dynamic_msgcount.setText(String.valueOf(fromSendCount));
		     rl_from_send_item.setVisibility(View.VISIBLE);
		    }else{
		     rl_from_send_item.setVisibility(View.GONE);
		    }
		getCurrentMessage();
	}


	/**
	 * Written by getCurrentMessage when the reply arrives and read by the worker thread and
	 * onClick.
	 */
	private String message;
	private String nickname;

	private List<UserInfoBean> friend_chat_list = new ArrayList<UserInfoBean>();
	@Override
	public void onClick(View view) {
		// Both clickable items open the same chat; before getCurrentMessage finishes the extras
		// are 0 and nulls.
		Intent intent = new Intent();
		view.getId();
		intent.setClass(this, ChatViewActivity.class);
		intent.putExtra("userid", userId);
		intent.putExtra("nickname", nickname);
		intent.putExtra("gender", gender);
		intent.putExtra("photo", photo);
		intent.putExtra("role", role);
		intent.putExtra("qinmidu", qinMiDu);
		startActivity(intent);
	}

	ArrayList<UserInfoBean> tmpChatUserList = null;

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, the main
	 * thread, so handleMessage may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String message = b.getString("message");
			String nickname = b.getString("nickname");
			String photo = b.getString("photo");
			String gender = b.getString("gender");
			tv_from_send_message_content.setText(message);
			tv_from_send_message_name.setText(nickname);
			iv_from_send_message_head_portrait.setImageURI(Uri.parse(photo));
			// Only the exact value "Male" gets the man icon; every other gender value gets the
			// woman icon.
			if(gender.equals("Male")){
				iv_from_send_message_sex.setImageResource(R.drawable.img_sex_man);
			}
			else
				iv_from_send_message_sex.setImageResource(R.drawable.img_sex_woman);
		}

		
	};

	
	/**
	 * Details of the first local conversation, filled in onPostExecute and passed as extras in
	 * onClick.
	 */
	private int userId;
	private String role;
	private String gender;
	private String photo;
	private int qinMiDu;
	public void getCurrentMessage() {
		new MyAsyncTask(this, "", "数据处理中...") {
			private String birthdate;
			private String signature;
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";
			String ids = "";
			// These shadow the activity's fields of the same names, so all reads and writes inside
			// the task use the task's own lists.
			ArrayList<UserInfoBean> userList = null;
			ArrayList<UserInfoBean> tmpChatUserList = null;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				SqliteHelper p = new SqliteHelper(NewMainActivity.this
						.getBaseContext());
				SQLiteDatabase sqLiteDatabase = p.getDatabase();
				// Loads the "Chat" records stored locally for the logged-in user; their order
				// decides which conversation is shown.
				userList = p.loadChatUsers(sqLiteDatabase, MeetiUtil
						.getLoginUserid(NewMainActivity.this.getBaseContext()), "Chat");
				p.releaseDb(sqLiteDatabase);
				tmpChatUserList = new ArrayList<UserInfoBean>();
				if (userList != null && userList.size() > 0) {

					// Builds a comma-separated id list, for example users 5, 9 and 12 give
					// "5,9,12".
					for (int i = 0; i < userList.size(); i++) {
						if (i > 0) {
							ids += ",";
						}
						ids += userList.get(i).getUserId();
					}

				}
				paramMap.put("id", ids);
				// With no local chats the list is reset and no request is sent, so response stays
				// "" and onPostExecute returns early.
				if (ids.length() == 0)
					friend_chat_list = new ArrayList<UserInfoBean>();
				paramMap.put("using", ""
						+ MeetiUtil.getLoginUserid(NewMainActivity.this
								.getBaseContext()));

			}

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				if (ids.length() > 0)
					response = HttpUtils.doPost("user/friend/chatusers.php",
							paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// An empty or missing reply leaves the current display untouched.
				if (response == null || response.length() <= 0) {

					return;

				}
				if (friend_chat_list == null)
					friend_chat_list = new ArrayList<UserInfoBean>();
				else
					friend_chat_list.clear();
				// Intimacy threshold used below to decide whether a VIP sender's message may be
				// shown.
				double qinmidu_rule = MeetiUtil.findRuleValue("C0001");
				try {
					JSONObject jsonObj = new JSONObject(response);
					JSONArray jsonEvents;
					JSONObject event;
					HashMap<Integer, Integer> qinmidu_hash = new HashMap<Integer, Integer>();
					// Builds a map from UserId to intimacy; users missing from it get 0 later.
					if (jsonObj.getString("QinMiDu") != null
							&& jsonObj.getString("QinMiDu").trim().length() > 0) {
						jsonEvents = jsonObj.getJSONArray("QinMiDu");
						for (int i = 0; i < jsonEvents.length(); i++) {
							event = jsonEvents.getJSONObject(i);
							qinmidu_hash.put(event.getInt("UserId"), event
									.getInt("QinMiDu"));
						}
					}
					jsonEvents = jsonObj.getJSONArray("Users");
					for (int i = 0; i < jsonEvents.length(); i++) {
						event = jsonEvents.getJSONObject(i);
						UserInfoBean userInfoBean = new UserInfoBean();
						
						userInfoBean.setUserId(event.getInt("UserId"));
						userInfoBean.setPhoto(event.getString("Photo"));
						userInfoBean.setRole(event.getString("Role"));
						userInfoBean.setBeiZhuMing(event.getString("BeiZhuMing"));
						userInfoBean.setGender(event.getString("Gender"));
						userInfoBean.setSignature(event.getString("Signature"));
						userInfoBean.setLongitude(event.getDouble("Longitude"));
						userInfoBean.setLatitude(event.getDouble("Latitude"));
						userInfoBean.setLastLoginTime(event
								.getString("LastLoginTime"));
						userInfoBean.setBirthdate(event.getString("Birthdate"));
						userInfoBean.setXingZuo(event.getString("XingZuo"));
						userInfoBean.setNickname(event.getString("Nickname"));

						if (qinmidu_hash != null
								&& qinmidu_hash.get(event.getInt("UserId")) != null) {
							userInfoBean.setQinMiDu(qinmidu_hash.get(event
									.getInt("UserId")));
						} else {
							userInfoBean.setQinMiDu(0);
						}

						// User 1000 always gets the current time as last login, formatted as
						// yyyy-MM-dd HH:mm:ss.
						if (userInfoBean.getUserId() == 1000) {
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String loastLoginDate = formatter
									.format(new Date());
							userInfoBean.setLastLoginTime(loastLoginDate);
						}
						// The server signature is discarded, so the signature later sent to the
						// handler is always "".
						userInfoBean.setSignature("");
						// 获取未读消息
						for (int j = 0; userList != null
								&& j < userList.size(); j++) {
							// Copies the locally stored message and new-message flag from the
							// first local record with the same id.
							if (userList.get(j).getUserId() == userInfoBean
									.getUserId()) {
								userInfoBean.setMessage(userList.get(j)
										.getMessage());
								userInfoBean.setNewMessage(userList.get(j)
										.isNewMessage());
								break;
							}
						}

						// 针对VIP消息
						if (userInfoBean.getRole().equalsIgnoreCase("VUser")
								&& MeetiUtil.getLoginUserRole(
										NewMainActivity.this.getBaseContext())
										.equalsIgnoreCase("User")
								&& userInfoBean.getQinMiDu() < qinmidu_rule) {
							// Masks the message when the sender is a VUser, the logged-in user is
							// a plain User, and intimacy is below the threshold; for example a
							// threshold of 50 with intimacy 20 replaces the text.
							userInfoBean.setMessage("查看消息的亲密度不够");
						}

						tmpChatUserList.add(userInfoBean);

					}
					// 显示本地第一个会话
					for (int i = 0; i < userList.size(); i++) {
						for (int j = 0; j < tmpChatUserList.size(); j++) {
							if (userList.get(i).getUserId() == tmpChatUserList
									.get(j).getUserId()) {
								// Only the first local conversation (i == 0) is shown; if the
								// server returned no matching user, nothing is displayed.
								if(i==0){
								 nickname = tmpChatUserList.get(j).getNickname();
								 message = tmpChatUserList.get(j)
								.getMessage();
								photo = tmpChatUserList.get(j).getPhoto();
								gender = tmpChatUserList.get(j)
										.getGender();
								userId = tmpChatUserList.get(j).getUserId();
								 role = tmpChatUserList.get(j). getRole();
								qinMiDu = tmpChatUserList.get(j).getQinMiDu();
								signature = tmpChatUserList.get(j).getSignature();
								birthdate = tmpChatUserList.get(j).getBirthdate();
									// The thread only packs the values into a Bundle; sendMessage
									// queues it so handleMessage runs on the main thread.
									new Thread(){
										public void run()
										{
											Message msg = new Message();
											Bundle b = new Bundle();//存放数据
											b.putString("message", message);
											b.putString("nickname", nickname);
											b.putString("photo", photo);
											b.putString("gender", gender);
											b.putInt("userId", userId);
											b.putString("role",  role);
											b.putString("signature", signature);
											b.putString("birthdate", birthdate);
											msg.setData(b);
											
											handler.sendMessage(msg);
										}
										}.start();
								}          
							}
						}
					}
				} catch (JSONException e) {
					// A missing key or bad JSON aborts the parse, and whatever was set before the
					// failure stays.
					e.printStackTrace();
				}

			}
		}.execute();
	}
	
	
	private String response1;
	public void initRecommend1() {
		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String, String> paramMap1 = new HashMap<String, String>();
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Reads the logged-in id from the "login" preferences; it is null if never saved,
				// and null is then put as the parameter.
				SharedPreferences mPrefs=getSharedPreferences("login", MODE_PRIVATE);
				String my_user_id = mPrefs.getString("user_id", null);
				paramMap1.put("using", my_user_id);
			}

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				response1 =  HttpUtils.doPost("tuijian.php",
						paramMap1);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (response1 == null || response1.length() <= 0)
					return;
				try {
					JSONObject jsonObj = new JSONObject(response1);
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					JSONObject jsonObject2;
					for(int i=0;i<jsonArray.length();i++)  
			        {  
						jsonObject2 = (JSONObject)jsonArray.opt(i);  
						
						String user_id = jsonObject2.getString("user_id");
						String level = jsonObject2.getString("level");
						String shenjia = jsonObject2.getString("shenjia");
						String zhiye = jsonObject2.getString("zhiye");
						String city = jsonObject2.getString("city");
						String touxiang_check = jsonObject2.getString("touxiang_check");
						String touxiang_big = jsonObject2.getString("touxiang_big");

						
						// Only the first three entries are copied into MyApplication.map1 to map3;
						// later entries are read but not stored.
						if(i==0){
							MyApplication.map1.put("user_id", user_id);
							MyApplication.map1.put("level", level);
							MyApplication.map1.put("shenjia", shenjia);
							MyApplication.map1.put("zhiye", zhiye);
							MyApplication.map1.put("city", city);
							MyApplication.map1.put("touxiang_check", touxiang_check);
							MyApplication.map1.put("touxiang_big", touxiang_big);
						}	
						if(i==1){
							MyApplication.map2.put("user_id", user_id);
							MyApplication.map2.put("level", level);
							MyApplication.map2.put("shenjia", shenjia);
							MyApplication.map2.put("zhiye", zhiye);
							MyApplication.map2.put("city", city);
							MyApplication.map2.put("touxiang_check", touxiang_check);
							MyApplication.map2.put("touxiang_big", touxiang_big);
						}
						if(i==2){
							MyApplication.map3.put("user_id", user_id);
							MyApplication.map3.put("level", level);
							MyApplication.map3.put("shenjia", shenjia);
							MyApplication.map3.put("zhiye", zhiye);
							MyApplication.map3.put("city", city);
							MyApplication.map3.put("touxiang_check", touxiang_check);
							MyApplication.map3.put("touxiang_big", touxiang_big);
						}

			        }
					
					// The day value is saved only after the whole array parsed, so a JSONException
					// above leaves it unsaved and the next launch fetches again.
					SharedPreferences mPrefs=getSharedPreferences("date_properties", MODE_PRIVATE);
					String wangdate=TimeUtil.long2String(System.currentTimeMillis());
					int my_wangdate=Integer.parseInt(wangdate);
					mPrefs.edit().putInt("savecurrdate",my_wangdate).commit();	
					Toast.makeText(NewMainActivity.this,"今天第一次登录",Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(NewMainActivity.this,NewRecommend.class);
					// Tells NewRecommend how many maps were filled; 5 entries give "3", 2 entries
					// give "2" and leave map3 as it was.
					intent.putExtra("recommendPage", String.valueOf(Math.min(jsonArray.length(), 3)));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared recommendation maps so a later instance does not show stale entries.
		MyApplication.map1.clear();
		MyApplication.map2.clear();
		MyApplication.map3.clear();
	}
}
