/*
 * Shows the first tab of the app: a list of chat partners, grouped by the message categories in
 * the local database and filled in with profile data from the server. On creation it clears the
 * recommendation maps, may fetch today's recommendations and open NewRecommend, starts the
 * location, city-encounter and XMPP services, loads the list once through getCurrentMessage, and
 * starts a polling thread. That thread posts message 1 to the handler every five seconds. The
 * handler compares the message count in the database with the one saved in the "dataSize"
 * preferences and, when the count has grown, rebuilds the list in a worker thread. The user lists
 * loaded from the database are fields shared by the handler, its worker thread and the first load
 * task, while saved credentials trigger a background re-login.
 */
package com.pellebex.meeti.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.MyApplication;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.UserInfoBean;
import com.pellebex.meeti.service.XMPPService;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.SqliteHelper;
import com.pellebex.meeti.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the polling thread and the list adapter. Before the activity goes away, the thread must be
 * stopped by clearing its running flag and then interrupting it; onClick and onDestroy both do
 * this.
 */
public class NewTab1 extends BaseActivity implements View.OnClickListener 
{
	private ImageView iv_meiyu_11, iv_faxian_12, iv_haoyou_13, iv_my_14,iv_from_send_message_head_portrait,iv_from_send_message_sex
	,iv_line
	;
	private TextView tv_from_send_message_name ,tv_from_send_message_content,tv_from_send_message_icon_num,tv_from_send_message_location,tv_from_send_message_time;
	private RelativeLayout rl_from_send_message_icon;
	private LinearLayout ll_other_dynamic_item;
	/**
	 * Passed to each adapter built in getCurrentMessage, so list rows can load their images
	 * through it.
	 */
	private ImageLoader imageLoader;
	private ListView new_main_list;
	private LinearLayout rl_from_send_item;
	/**
	 * Created and started in onCreate; onClick and onDestroy clear its running flag and interrupt
	 * it.
	 */
	private NewMessageComing comingThread;
	/**
	 * Stays null until the first getCurrentMessage task reaches onPostExecute, so code that
	 * updates the list checks it for null first.
	 */
	private NewMainActivityListViewAdapter newMainActivityListViewAdapter;
	/**
	 * Raw reply of login.php, written by login() on its background thread.
	 */
	private String httpResponse;// 服务器响应结果
	/**
	 * Reused by every login() call, which overwrites the same two keys; nothing is put when either
	 * saved credential is missing.
	 */
	private HashMap<String, String> paramMap = new HashMap<String, String>();// 上传的数据对象
	private String message,nickname,gender,birthdate,signature,photo,role;
	private int userId,qinMiDu;
	/**
	 * Written in firstLogin's doInBackground and read back in its onPostExecute.
	 */
	private String firstLoginResponse;
	private TextView tv_other_dynamic_msgcount;
	/**
	 * Reloaded from the database by the handler, by its worker thread and by getCurrentMessage,
	 * each load replacing the references. The merge code reads them to attach local message text
	 * to server entries that have the same user id.
	 */
	private ArrayList<UserInfoBean> laheiUserList,guanzhuUserList,ouyuUserList,ouyu0UserList,chatUserList;
	private Button btn_qunfa_newtab;

	/**
	 * The list that getCurrentMessage hands to the adapter; it is cleared and refilled in place
	 * there, while the handler's worker builds a separate list of its own.
	 */
	ArrayList<UserInfoBean> UsersList = new ArrayList<UserInfoBean>();

	/**
	 * 每次收到消息时检查数据库中的消息数，有变化时在后台重新获取消息列表
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1, sent by NewMessageComing, does any work; other codes fall to
			// default.
			switch (msg.what) {
			case 1: {
				SqliteHelper sqlHelper=new SqliteHelper(NewTab1.this);
				SQLiteDatabase database=sqlHelper.getDatabase();
				
				// These reads refresh the shared lists on every poll, even when no list rebuild
				// follows.
				ouyu0UserList=sqlHelper.loadData(database, MeetiUtil.getLoginUserid(NewTab1.this), "ouyu0");
				laheiUserList=sqlHelper.loadLaheiUsers(database, MeetiUtil.getLoginUserid(NewTab1.this), "lahei");
				ouyuUserList=sqlHelper.loadOuyuUsers(database, MeetiUtil.getLoginUserid(NewTab1.this), "ouyu");
				guanzhuUserList=sqlHelper.loadGuanzhuUsers(database, MeetiUtil.getLoginUserid(NewTab1.this), "guanzhu");
				chatUserList=sqlHelper.loadChatUsers(database, MeetiUtil.getLoginUserid(NewTab1.this), "Chat");
				
				// Each row's getSize holds a count as text; the loop keeps only the size of the
				// last row returned.
				ArrayList<UserInfoBean> msgTypeSize=sqlHelper.queryMsgTypeCount(database, "msgType");
				String count="";
				for(int i=0;i<msgTypeSize.size();i++){
					count=msgTypeSize.get(i).getSize();
				}
				// "sum" holds the count saved at the last load or refresh; getCurrentMessage and
				// the worker below both write it.
				String sum = getSharedPreferences("dataSize", Context.MODE_PRIVATE).getString("sum", "");
				sqlHelper.releaseDb(database);
				refrainListview();
				// Example: a count of "12" against a saved sum of "10" starts a refresh. The
				// worker then saves "12", so the next poll with the same count compares 12 > 12
				// and does nothing until more messages arrive.
				if(Integer.parseInt(count)>Integer.parseInt(sum)){
					// Network calls may not run on the main thread, so the refresh runs in a plain
					// thread and hands its result back through runOnUiThread.
					new Thread(){
						@Override
						public void run() {
							HashMap<String, String> chatparamMap = new HashMap<String, String>();
							HashMap<String, String> guanzhuparamMap = new HashMap<String, String>();
							HashMap<String, String> ouyuparamMap = new HashMap<String, String>();
							HashMap<String, String> ouyu0paramMap = new HashMap<String, String>();
							HashMap<String, String> laheiparamMap = new HashMap<String, String>();
							HashMap<String, String> gmparamMap = new HashMap<String, String>();
							String chatresponse = "";
							String guanzhuresponse = "";
							String laheiresponse = "";
							String ouyuresponse = "";
							String chatids = "";
							String ouyuids = "";
							String laheiids = "";
							String guanzhuids = "";
							// The worker opens the database again and reloads every list, so it
							// works from the state at the moment it runs rather than from what the
							// handler read.
							SqliteHelper sqlHelper=new SqliteHelper(NewTab1.this);
							SQLiteDatabase database=sqlHelper.getDatabase();
							
							ouyu0UserList=sqlHelper.loadData(database, MeetiUtil.getLoginUserid(NewTab1.this), "ouyu0");
							laheiUserList=sqlHelper.loadLaheiUsers(database, MeetiUtil.getLoginUserid(NewTab1.this), "lahei");
							ouyuUserList=sqlHelper.loadOuyuUsers(database, MeetiUtil.getLoginUserid(NewTab1.this), "ouyu");
							guanzhuUserList=sqlHelper.loadGuanzhuUsers(database, MeetiUtil.getLoginUserid(NewTab1.this), "guanzhu");
							chatUserList=sqlHelper.loadChatUsers(database, MeetiUtil.getLoginUserid(NewTab1.this), "Chat");
							
							// The count is read again and saved here, so the stored baseline
							// matches the data this worker is about to show.
							ArrayList<UserInfoBean> msgTypeSize=sqlHelper.queryMsgTypeCount(database, "msgType");
							String count="";
							for(int i=0;i<msgTypeSize.size();i++){
								count=msgTypeSize.get(i).getSize();
							}
							//存放数据变更
							getSharedPreferences("dataSize", Context.MODE_PRIVATE).edit().putString("sum", count).commit();
							//关闭数据库
							sqlHelper.releaseDb(database);
							
							// Each category's user ids are joined with commas. For ids 5, 8 and 13
							// the loop gives "5,8,13". A null or empty list leaves "", and that
							// category's request is then skipped below.
							if(chatUserList!=null && chatUserList.size()>0){ 
								for(int i=0;i<chatUserList.size();i++){
									if(i>0){
										chatids+=",";
									}
									chatids+=chatUserList.get(i).getUserId();
								}
							}
							if(guanzhuUserList!=null && guanzhuUserList.size()>0){ 
								for(int i=0;i<guanzhuUserList.size();i++){
									if(i>0){
										guanzhuids+=",";
									}
									guanzhuids+=guanzhuUserList.get(i).getUserId();
								}
							}
							if(ouyuUserList!=null && ouyuUserList.size()>0){ 
								for(int i=0;i<ouyuUserList.size();i++){
									if(i>0){
										ouyuids+=",";
									}
									ouyuids+=ouyuUserList.get(i).getUserId();
								}
							}
							if(laheiUserList!=null && laheiUserList.size()>0){ 
								for(int i=0;i<laheiUserList.size();i++){
									if(i>0){
										laheiids+=",";
									}
									laheiids+=laheiUserList.get(i).getUserId();
								}
							}
							// Every category request names the logged-in user as "using"; the GM
							// request also sends type "1" but no ids.
							int loginUserid=MeetiUtil.getLoginUserid(NewTab1.this);
							chatparamMap.put("ids", chatids);  
							chatparamMap.put("using", String.valueOf(loginUserid));
							guanzhuparamMap.put("ids", guanzhuids);  
							guanzhuparamMap.put("using", String.valueOf(loginUserid));
							ouyuparamMap.put("ids", ouyuids);  
							ouyuparamMap.put("using", String.valueOf(loginUserid));
							laheiparamMap.put("ids", laheiids);  
							laheiparamMap.put("using", String.valueOf(loginUserid));
							gmparamMap.put("using", ""+MeetiUtil.getLoginUserid(getBaseContext())); 
							gmparamMap.put("type", "1"); 
							// chatusers.php is called once per category, each time with that
							// category's ids. The GM request to guanzhu.php is sent every time.
							if(chatids.length()>0){
								chatresponse = HttpUtils.doPost("user/friend/chatusers.php",
										chatparamMap);
							}
							if(guanzhuids.length()>0){
								guanzhuresponse = HttpUtils.doPost("user/friend/chatusers.php",
										guanzhuparamMap);
							}
							if(ouyuids.length()>0){
								ouyuresponse = HttpUtils.doPost("user/friend/chatusers.php",
										ouyuparamMap);
							}
							if(laheiids.length()>0){
								laheiresponse = HttpUtils.doPost("user/friend/chatusers.php",
										laheiparamMap);
							}
							String response = HttpUtils.doPost("user/friend/guanzhu.php",
									gmparamMap);
							
							// The list is rebuilt in a fixed order: the ouyu0 header, then ouyu,
							// lahei, guanzhu and chat users, then the GM entry. It is built apart
							// from the shown list, which is swapped on the main thread below.
							final ArrayList<UserInfoBean> UsersList = new ArrayList<UserInfoBean>();
							// Only the first ouyu0 row is used, and only its type, message and
							// new-message flag are copied, giving one header entry at the top of
							// the list.
							if(ouyu0UserList !=null && ouyu0UserList.size()>0){
								UserInfoBean ouyuUserb=new UserInfoBean();
								ouyuUserb.setMessageType(ouyu0UserList.get(0).getMessageType());
								ouyuUserb.setMessage(ouyu0UserList.get(0).getMessage());
								ouyuUserb.setNewMessage(ouyu0UserList.get(0).isNewMessage());
								UsersList.add(ouyuUserb);
							}
							// Each returned user is matched by id against the local ouyu list. On
							// a match the local message text is attached and the type is set to
							// "ouyu"; otherwise the entry keeps no message and no type.
							if(ouyuresponse!=null && ouyuresponse.length()>0){
								try {
									JSONObject jsonObject=new JSONObject(ouyuresponse);
									JSONArray jsonArray=jsonObject.getJSONArray("data");
									for(int i=0;i<jsonArray.length();i++){
										UserInfoBean ouyuUserb=new UserInfoBean();
										String user_name=jsonArray.getJSONObject(i).getString("user_name");
										String touxiang=jsonArray.getJSONObject(i).getString("touxiang");
										String user_id=jsonArray.getJSONObject(i).getString("user_id");
										String gender=jsonArray.getJSONObject(i).getString("gender");
										String touxiang_check=jsonArray.getJSONObject(i).getString("touxiang_check");
										
										ouyuUserb.setUser_name(user_name);
										ouyuUserb.setTouxiang(touxiang);
										ouyuUserb.setUserId(Integer.parseInt(user_id));
										ouyuUserb.setGender(gender);
										ouyuUserb.setTouxiang_check(touxiang_check);
										for(int j=0;j<ouyuUserList.size();j++){
											if(ouyuUserb.getUserId()==ouyuUserList.get(j).getUserId()){
												ouyuUserb.setMessage(ouyuUserList.get(j).getMessage());
												ouyuUserb.setMessageType("ouyu");
												break;
											}
										}
										UsersList.add(ouyuUserb);
									}
								} catch (JSONException e) {
									// A malformed reply stops this category where it failed.
									// Entries already added stay in the list, and the other
									// categories are still processed.
									e.printStackTrace();
								}
							}
							// Same merge as the ouyu block, matched against the local lahei list
							// and tagged "lahei".
							if(laheiresponse!=null && laheiresponse.length()>0){
								try {
									JSONObject jsonObject=new JSONObject(laheiresponse);
									JSONArray jsonArray=jsonObject.getJSONArray("data");
									for(int i=0;i<jsonArray.length();i++){
										UserInfoBean laheiUserb=new UserInfoBean();
										String user_name=jsonArray.getJSONObject(i).getString("user_name");
										String touxiang=jsonArray.getJSONObject(i).getString("touxiang");
										String user_id=jsonArray.getJSONObject(i).getString("user_id");
										String gender=jsonArray.getJSONObject(i).getString("gender");
										String touxiang_check=jsonArray.getJSONObject(i).getString("touxiang_check");
										
										laheiUserb.setUser_name(user_name);
										laheiUserb.setTouxiang(touxiang);
										laheiUserb.setUserId(Integer.parseInt(user_id));
										laheiUserb.setGender(gender);
										laheiUserb.setTouxiang_check(touxiang_check);
										for(int j=0;j<laheiUserList.size();j++){
											if(laheiUserb.getUserId()==laheiUserList.get(j).getUserId()){
												laheiUserb.setMessage(laheiUserList.get(j).getMessage());
												laheiUserb.setMessageType("lahei"); 
												break;
											}
										}
										UsersList.add(laheiUserb);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// guanzhu entries are first parsed into a local list that shadows the
							// field. They are then copied into new beans tagged "guanzhu", with no
							// matching against local messages.
							if(guanzhuresponse!=null && guanzhuresponse.length()>0){
								try {
									JSONObject jsonObject = new JSONObject(guanzhuresponse);
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									ArrayList<UserInfoBean> guanzhuUserList = new ArrayList<UserInfoBean>();
									for(int i=0;i<jsonArray.length();i++){
										UserInfoBean guanzhuUserb=new UserInfoBean();
										String user_name=jsonArray.getJSONObject(i).getString("user_name");
										String touxiang=jsonArray.getJSONObject(i).getString("touxiang");
										String user_id=jsonArray.getJSONObject(i).getString("user_id");
										String gender=jsonArray.getJSONObject(i).getString("gender");
										String touxiang_check=jsonArray.getJSONObject(i).getString("touxiang_check");
										
										guanzhuUserb.setUser_name(user_name);
										guanzhuUserb.setTouxiang(touxiang);
										guanzhuUserb.setUserId(Integer.parseInt(user_id));
										guanzhuUserb.setGender(gender);
										guanzhuUserb.setTouxiang_check(touxiang_check);
										guanzhuUserList.add(guanzhuUserb);
									}
									for(int i = 0 ; i < guanzhuUserList.size();i++){
										UserInfoBean b = new UserInfoBean();
										String name = guanzhuUserList.get(i).getUser_name();
										String Touxiang = guanzhuUserList.get(i).getTouxiang();
										int UserId = guanzhuUserList.get(i).getUserId();
										String Gender = guanzhuUserList.get(i).getGender();
										String Message = guanzhuUserList.get(i).getTouxiang_check();

										b.setMessage(Message);
										b.setUser_name(name);
										b.setTouxiang(Touxiang);
										b.setUserId(UserId);
										b.setGender(Gender);
										b.setTouxiang_check(Message);
										b.setMessageType("guanzhu");								
										UsersList.add(b);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Same merge as the ouyu block, matched against the local chat list
							// and tagged "Chat".
							if(chatresponse!=null && chatresponse.length()>0){
								try {
									JSONObject jsonObject=new JSONObject(chatresponse);
									JSONArray jsonArray=jsonObject.getJSONArray("data");
									for(int i=0;i<jsonArray.length();i++){
										UserInfoBean chatUserb=new UserInfoBean();
										String user_name=jsonArray.getJSONObject(i).getString("user_name");
										String touxiang=jsonArray.getJSONObject(i).getString("touxiang");
										String user_id=jsonArray.getJSONObject(i).getString("user_id");
										String gender=jsonArray.getJSONObject(i).getString("gender");
										String touxiang_check=jsonArray.getJSONObject(i).getString("touxiang_check");
										
										chatUserb.setUser_name(user_name);
										chatUserb.setTouxiang(touxiang);
										chatUserb.setUserId(Integer.parseInt(user_id));
										chatUserb.setGender(gender);
										chatUserb.setTouxiang_check(touxiang_check);
										for(int j=0;j<chatUserList.size();j++){
											if(chatUserb.getUserId()==chatUserList.get(j).getUserId()){
												chatUserb.setMessage(chatUserList.get(j).getMessage());
												chatUserb.setMessageType("Chat"); 
												break;
											}
										}
										UsersList.add(chatUserb);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The guanzhu.php reply adds a single bean tagged "GM", placed after
							// all the categories.
							if(response!=null && response.length()>0){
								try {
									JSONObject jsonObject = new JSONObject(response);
									JSONArray jsonArray = jsonObject.getJSONArray("data");

									UserInfoBean userInfoBean = new UserInfoBean();
									for (int i = 0; i < jsonArray.length(); i++) {
										String user_name = jsonArray.getJSONObject(i)
												.getString("user_name");
										String touxiang = jsonArray.getJSONObject(i)
												.getString("touxiang");
										String user_id = jsonArray.getJSONObject(i)
												.getString("user_id");
										String gender = jsonArray.getJSONObject(i)
												.getString("gender");
										String touxiang_check = jsonArray
												.getJSONObject(i).getString("touxiang_check");

										userInfoBean.setUser_name(user_name);
										userInfoBean.setTouxiang(touxiang);
										userInfoBean.setUserId(Integer.parseInt(user_id));
										userInfoBean.setGender(gender);
										userInfoBean.setTouxiang_check(touxiang_check);
										userInfoBean.setMessageType("GM");  
									}
									UsersList.add(userInfoBean);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The adapter may only be touched on the main thread, so the new list
							// replaces the adapter's list there.
							runOnUiThread(new Runnable() {
								public void run() {
									// The adapter exists only after getCurrentMessage has
									// finished; if a poll refresh completes before that, its list
									// is dropped.
									if (newMainActivityListViewAdapter == null) {
										return;
									}
									newMainActivityListViewAdapter.setList(UsersList);
									newMainActivityListViewAdapter.notifyDataSetChanged();
								}
							});
						}
					}.start();
					// This runs right after the worker starts and before its list exists, so it
					// invalidates the current data rather than showing new data.
					if (newMainActivityListViewAdapter != null) {
						newMainActivityListViewAdapter.notifyDataSetInvalidated();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		/**
		 * 清空返回数据对象Map
		 */
		MyApplication.map1.clear();
		MyApplication.map2.clear();
		MyApplication.map3.clear();
		setContentView(R.layout.new_main_activity);
		imageLoader = new ImageLoader();

		this.iv_meiyu_11 = (ImageView) this.findViewById(R.id.iv_meiyu_11);
		this.iv_faxian_12 = (ImageView) this.findViewById(R.id.iv_faxian_12);
		this.iv_haoyou_13 = (ImageView) this.findViewById(R.id.iv_haoyou_13);
		this.iv_my_14 = (ImageView) this.findViewById(R.id.iv_my_14);

		this.new_main_list = (ListView)this.findViewById(R.id.new_main_list);   

		// iv_meiyu_11 gets this listener too, but onClick has no case for it, so tapping the
		// current tab does nothing.
		this.iv_meiyu_11.setOnClickListener(this);
		this.iv_faxian_12.setOnClickListener(this);
		this.iv_haoyou_13.setOnClickListener(this);
		this.iv_my_14.setOnClickListener(this);
		// Runs after the recommendation maps are cleared; firstLogin may refill up to three of
		// them and open NewRecommend.
		this.JudgeLoginTime();
		
		//进入本界面时就启动位置服务
		String servicename = "com.pellebex.meeti.locationService";
		ActivityManager mServiceManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// getRunningServices(30) returns at most 30 running services, so the check only sees
		// those. The location service is started only when its name is not found among them.
		List<ActivityManager.RunningServiceInfo> mServiceList = mServiceManager.getRunningServices(30);
		boolean isStarted = MeetiUtil.MusicServiceIsStart(mServiceList, servicename);
		if(!isStarted)
		{
			startService(new Intent("com.pellebex.meeti.locationService"));
		}
		//启动城市邂逅服务
		startService(new Intent("com.pellebex.meeti.service.CityEncounterService"));
		
		// Fills the list once at start; after that the poller rebuilds it only when the saved
		// message count grows.
		this.getCurrentMessage();//获取数据库中的信息展示
		// The first poll message reaches the handler only after the thread's first 5000 ms sleep.
		this.comingThread = new NewMessageComing();
		this.comingThread.running = true;
		this.comingThread.start();
		
		/**
		 * 开启线程进行自动登录
		 */
		SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		final String username = sp.getString("account", null);
		final String password = sp.getString("password", null);
		// Auto-login runs only when both account and password were saved; login() makes a blocking
		// HTTP call, so it runs on its own thread.
		if (username != null && password != null) {
			new Thread() {
				@Override
				public void run() {
						login();
				}
			}.start();
		}
		// Started on every onCreate; calling startService on a service that is already running
		// only delivers another start request.
		startService(new Intent(this, XMPPService.class));
	}
	/**
	 * 向服务器发送请求，更新本地消息列表
	 */
	public void getCurrentMessage() {
		// onPreExecute reads the database and builds the id strings and parameters. doInBackground
		// sends the requests. onPostExecute builds UsersList and installs a new adapter.
		new MyAsyncTask(this, "", "消息处理中..."){
			SQLiteDatabase database ;
			private SqliteHelper sqlHelper;
			String response;
			HashMap<String, String> chatparamMap = new HashMap<String, String>();
			HashMap<String, String> guanzhuparamMap = new HashMap<String, String>();
			HashMap<String, String> ouyuparamMap = new HashMap<String, String>();
			HashMap<String, String> ouyu0paramMap = new HashMap<String, String>();
			HashMap<String, String> laheiparamMap = new HashMap<String, String>();
			String chatresponse = "";
			String guanzhuresponse = "";
			String laheiresponse = "";
			String ouyuresponse = "";
			String chatids = "";
			String ouyu0ids = "";
			String ouyuids = "";
			String laheiids = "";
			String guanzhuids = "";
			HashMap<String, String> gmparamMap = new HashMap<String, String>();
			// The saved "sum" is set here, before any request, so the poller's later comparisons
			// start from the count present at this load.
			protected void onPreExecute() {
				super.onPreExecute();
				sqlHelper=new SqliteHelper(NewTab1.this);
				database=sqlHelper.getDatabase();
				
				ouyu0UserList=sqlHelper.loadData(database, MeetiUtil.getLoginUserid(NewTab1.this), "ouyu0");
				laheiUserList=sqlHelper.loadLaheiUsers(database, MeetiUtil.getLoginUserid(NewTab1.this), "lahei");
				ouyuUserList=sqlHelper.loadOuyuUsers(database, MeetiUtil.getLoginUserid(NewTab1.this), "ouyu");
				guanzhuUserList=sqlHelper.loadGuanzhuUsers(database, MeetiUtil.getLoginUserid(NewTab1.this), "guanzhu");
				chatUserList=sqlHelper.loadChatUsers(database, MeetiUtil.getLoginUserid(NewTab1.this), "Chat");
				
				ArrayList<UserInfoBean> msgTypeSize=sqlHelper.queryMsgTypeCount(database, "msgType");
				String count="";
				for(int i=0;i<msgTypeSize.size();i++){
					count=msgTypeSize.get(i).getSize();
				}
				SharedPreferences share = getSharedPreferences("dataSize", Context.MODE_PRIVATE);
				//存放数据变更
				share.edit().putString("sum", count).commit();
				//关闭数据库
				sqlHelper.releaseDb(database);
				sqlHelper.releaseDb(database);
					
					// Same comma-joined id strings as in the handler's worker. An empty category
					// leaves "", and its request is skipped.
					if(chatUserList!=null && chatUserList.size()>0){ 
						for(int i=0;i<chatUserList.size();i++){
							if(i>0){
								this.chatids+=",";
							}
							this.chatids+=chatUserList.get(i).getUserId();
						}
					}
					if(guanzhuUserList!=null && guanzhuUserList.size()>0){ 
						for(int i=0;i<guanzhuUserList.size();i++){
							if(i>0){
								this.guanzhuids+=",";
							}
							this.guanzhuids+=guanzhuUserList.get(i).getUserId();
						}
					}
					if(ouyuUserList!=null && ouyuUserList.size()>0){ 
						for(int i=0;i<ouyuUserList.size();i++){
							if(i>0){
								this.ouyuids+=",";
							}
							this.ouyuids+=ouyuUserList.get(i).getUserId();
						}
					}
					if(laheiUserList!=null && laheiUserList.size()>0){ 
						for(int i=0;i<laheiUserList.size();i++){
							if(i>0){
								this.laheiids+=",";
							}
							this.laheiids+=laheiUserList.get(i).getUserId();
						}
					}
					
					
					
					// GM parameters: "using" is the logged-in user and "type" is "1"; unlike the
					// category requests, this one carries no ids.
					gmparamMap.put("using", ""+MeetiUtil.getLoginUserid(getBaseContext())); 
					gmparamMap.put("type", "1"); 
					int loginUserid=MeetiUtil.getLoginUserid(NewTab1.this);
					chatparamMap.put("ids", this.chatids);  
					chatparamMap.put("using", String.valueOf(loginUserid));
					guanzhuparamMap.put("ids", this.guanzhuids);  
					guanzhuparamMap.put("using", String.valueOf(loginUserid));
					ouyuparamMap.put("ids", this.ouyuids);  
					ouyuparamMap.put("using", String.valueOf(loginUserid));
					laheiparamMap.put("ids", this.laheiids);  
					laheiparamMap.put("using", String.valueOf(loginUserid));
			};
			@Override
			protected Void doInBackground(Void... arg0) {
				// The GM request is always sent. Each chatusers.php request goes out only when its
				// ids string is non-empty, so an empty category leaves its reply as "".
				response = HttpUtils.doPost("user/friend/guanzhu.php",
						gmparamMap);
				if(this.chatids.length()>0){
					chatresponse = HttpUtils.doPost("user/friend/chatusers.php",
							chatparamMap);
				}
				if(this.guanzhuids.length()>0){
					guanzhuresponse = HttpUtils.doPost("user/friend/chatusers.php",
							guanzhuparamMap);
				}
				if(this.ouyuids.length()>0){
					ouyuresponse = HttpUtils.doPost("user/friend/chatusers.php",
							ouyuparamMap);
				}
				if(this.laheiids.length()>0){
					laheiresponse = HttpUtils.doPost("user/friend/chatusers.php",
							laheiparamMap);
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Cleared first so repeated runs do not stack entries. Build order matches the
				// handler's worker: ouyu0 header, ouyu, lahei, guanzhu, chat, then GM.
				UsersList.clear();
				if(ouyu0UserList !=null && ouyu0UserList.size()>0){
					UserInfoBean ouyuUserb=new UserInfoBean();
					ouyuUserb.setMessageType(ouyu0UserList.get(0).getMessageType());
					ouyuUserb.setMessage(ouyu0UserList.get(0).getMessage());
					ouyuUserb.setNewMessage(ouyu0UserList.get(0).isNewMessage());
					UsersList.add(ouyuUserb);
				}
				if(ouyuresponse!=null && ouyuresponse.length()>0){
					try {
						JSONObject jsonObject=new JSONObject(ouyuresponse);
						System.out.println("ouyuresponse jsonObject:"+ouyuUserList.get(0).isNewMessage());
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							UserInfoBean ouyuUserb=new UserInfoBean();
							String user_name=jsonArray.getJSONObject(i).getString("user_name");
							String touxiang=jsonArray.getJSONObject(i).getString("touxiang");
							String user_id=jsonArray.getJSONObject(i).getString("user_id");
			String gender=jsonArray.getJSONObject(i).getString("gender");
			String touxiang_check=jsonArray.getJSONObject(i).getString("touxiang_check");
								
							ouyuUserb.setUser_name(user_name);
							ouyuUserb.setTouxiang(touxiang);
							ouyuUserb.setUserId(Integer.parseInt(user_id));
							ouyuUserb.setGender(gender);
							ouyuUserb.setTouxiang_check(touxiang_check);
							for(int j=0;j<ouyuUserList.size();j++){
								if(ouyuUserb.getUserId()==ouyuUserList.get(j).getUserId()){
									ouyuUserb.setMessage(ouyuUserList.get(j).getMessage());
									ouyuUserb.setMessageType("ouyu");
									break;
								}
							}
							
							UsersList.add(ouyuUserb);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(ouyu0UserList ==null || ouyu0UserList.size()<=0){
					UserInfoBean ouyu00Userb=new UserInfoBean();
					ouyu00Userb.setMessageType("ouyu00");
					UsersList.add(ouyu00Userb); 
				}
				// Same merge as the ouyu block, matched against the local lahei list and tagged
				// "lahei".
				if(laheiresponse!=null && laheiresponse.length()>0){
					try {
						JSONObject jsonObject=new JSONObject(laheiresponse);
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							UserInfoBean laheiUserb=new UserInfoBean();
							String user_name=jsonArray.getJSONObject(i).getString("user_name");
							String touxiang=jsonArray.getJSONObject(i).getString("touxiang");
							String user_id=jsonArray.getJSONObject(i).getString("user_id");
							String gender=jsonArray.getJSONObject(i).getString("gender");
							String touxiang_check=jsonArray.getJSONObject(i).getString("touxiang_check");
							
							laheiUserb.setUser_name(user_name);
							laheiUserb.setTouxiang(touxiang);
							laheiUserb.setUserId(Integer.parseInt(user_id));
							laheiUserb.setGender(gender);
							laheiUserb.setTouxiang_check(touxiang_check);
							for(int j=0;j<laheiUserList.size();j++){
								if(laheiUserb.getUserId()==laheiUserList.get(j).getUserId()){
									laheiUserb.setMessage(laheiUserList.get(j).getMessage());
									laheiUserb.setMessageType("lahei"); 
									break;
								}
							}
							UsersList.add(laheiUserb);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// guanzhu entries are parsed into a local list and copied into beans tagged
				// "guanzhu", with no matching against local messages.
				if(guanzhuresponse!=null && guanzhuresponse.length()>0){
					try {
						JSONObject jsonObject = new JSONObject(guanzhuresponse);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						ArrayList<UserInfoBean> guanzhuUserList = new ArrayList<UserInfoBean>();
						for(int i=0;i<jsonArray.length();i++){
							UserInfoBean guanzhuUserb=new UserInfoBean();
							String user_name=jsonArray.getJSONObject(i).getString("user_name");
							String touxiang=jsonArray.getJSONObject(i).getString("touxiang");
							String user_id=jsonArray.getJSONObject(i).getString("user_id");
							String gender=jsonArray.getJSONObject(i).getString("gender");
							String touxiang_check=jsonArray.getJSONObject(i).getString("touxiang_check");
							
							guanzhuUserb.setUser_name(user_name);
							guanzhuUserb.setTouxiang(touxiang);
							guanzhuUserb.setUserId(Integer.parseInt(user_id));
							guanzhuUserb.setGender(gender);
							guanzhuUserb.setTouxiang_check(touxiang_check);
							guanzhuUserList.add(guanzhuUserb);
						}
						for(int i = 0 ; i < guanzhuUserList.size();i++){
							UserInfoBean b = new UserInfoBean();
							String name = guanzhuUserList.get(i).getUser_name();
							String Touxiang = guanzhuUserList.get(i).getTouxiang();
							int UserId = guanzhuUserList.get(i).getUserId();
							String Gender = guanzhuUserList.get(i).getGender();
							String Message = guanzhuUserList.get(i).getTouxiang_check();

							b.setMessage(Message);
							b.setUser_name(name);
							b.setTouxiang(Touxiang);
							b.setUserId(UserId);
							b.setGender(Gender);
							b.setTouxiang_check(Message);
							b.setMessageType("guanzhu");								
							UsersList.add(b);
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Same merge as the ouyu block, matched against the local chat list and tagged
				// "Chat".
				if(chatresponse!=null && chatresponse.length()>0){
					try {
						JSONObject jsonObject=new JSONObject(chatresponse==null?"":chatresponse);
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							UserInfoBean chatUserb=new UserInfoBean();
							String user_name=jsonArray.getJSONObject(i).getString("user_name");
							String touxiang=jsonArray.getJSONObject(i).getString("touxiang");
							String user_id=jsonArray.getJSONObject(i).getString("user_id");
							String gender=jsonArray.getJSONObject(i).getString("gender");
							String touxiang_check=jsonArray.getJSONObject(i).getString("touxiang_check");
							
							chatUserb.setUser_name(user_name);
							chatUserb.setTouxiang(touxiang);
							chatUserb.setUserId(Integer.parseInt(user_id));
							chatUserb.setGender(gender);
							chatUserb.setTouxiang_check(touxiang_check);
							for(int j=0;j<chatUserList.size();j++){
								if(chatUserb.getUserId()==chatUserList.get(j).getUserId()){
									chatUserb.setMessage(chatUserList.get(j).getMessage());
									chatUserb.setMessageType("Chat"); 
									break;
								}
							}
							UsersList.add(chatUserb);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// As in the handler's worker, this reply adds one bean tagged "GM", placed last.
				if(response!=null && response.length()>0){
					try {

						JSONObject jsonObject = new JSONObject(response);
						JSONArray jsonArray = jsonObject.getJSONArray("data");

						UserInfoBean userInfoBean = new UserInfoBean();
						for (int i = 0; i < jsonArray.length(); i++) {

							String user_name = jsonArray.getJSONObject(i)
									.getString("user_name");
							String touxiang = jsonArray.getJSONObject(i)
									.getString("touxiang");
							String user_id = jsonArray.getJSONObject(i)
									.getString("user_id");
							String gender = jsonArray.getJSONObject(i)
									.getString("gender");
							String touxiang_check = jsonArray
									.getJSONObject(i).getString("touxiang_check");

							userInfoBean.setUser_name(user_name);
							userInfoBean.setTouxiang(touxiang);
							userInfoBean.setUserId(Integer.parseInt(user_id));
							userInfoBean.setGender(gender);
							userInfoBean.setTouxiang_check(touxiang_check);
							userInfoBean.setMessageType("GM");  
						}
						
						UsersList.add(userInfoBean);
						
					
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				// A new adapter is created on each run and set on the ListView; the handler's
				// worker later reuses this adapter through setList.
				newMainActivityListViewAdapter = new NewMainActivityListViewAdapter(
						NewTab1.this, imageLoader);
				newMainActivityListViewAdapter.setList(UsersList);
				new_main_list.setAdapter(newMainActivityListViewAdapter);
				
			}
		}.execute();
	}

	private void refrainListview(){
	}

	/**
	 * 判断是否第一次登陆该日期下，如果是，则启动推荐活动
	 */
	private void JudgeLoginTime() {
		// "savecurrdate" defaults to 0, so on the very first run the current date is always larger
		// and recommendations are fetched.
		SharedPreferences setting = getSharedPreferences("date_properties", MODE_PRIVATE);  
		// 取出当前日期  
		String currdate = TimeUtil.long2String(System.currentTimeMillis());  
		// The date text from TimeUtil.long2String is parsed as an int and compared numerically
		// with the saved one. The saved date changes only after firstLogin receives a non-empty
		// list, so a failed or empty reply means another try on the next onCreate.
		int currtime = Integer.parseInt(currdate); 
		// 取出存储日期  
		int savecurrdate = setting.getInt("savecurrdate", 0);  
		if (currtime > savecurrdate) {  
		    // 今天第一次启动 
		    this.firstLogin();
		} 

	}
	/**
	 * 向服务器发送请求，获取今天的推荐信息
	 */
	private void firstLogin() {
		// Posts the user id saved in the "login" preferences as "using" to tuijian.php. Up to the
		// first three entries of the reply become map1, map2 and map3 in MyApplication, and
		// NewRecommend is then opened.
		new MyAsyncTask(this, "", "数据处理中") {
			HashMap<String, String> firstLoginMap = new HashMap<String, String>();
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
				// A user id that was never saved comes back as null and is put into the request
				// map as null.
				String my_user_id = sp.getString("user_id", null);
				firstLoginMap.put("using", my_user_id);
			}
			@Override
			protected Void doInBackground(Void... params) {
				
				firstLoginResponse = HttpUtils.doPost("tuijian.php",firstLoginMap); 
				return null;
			}
			@Override
			protected void onPostExecute(Void result) { 
				super.onPostExecute(result);
					if (null != firstLoginResponse && firstLoginResponse.length() > 0
							&& firstLoginResponse != "") { 
						try {
							JSONObject jsonObj = new JSONObject(firstLoginResponse);
							JSONArray jsonArray = jsonObj.getJSONArray("data"); 
							// With an empty data array nothing is stored, saved or opened, so the
							// next onCreate asks again.
							if(jsonArray.length() > 0)
							{
								

								// recommendPage ends as the number of maps filled. A reply of 5
								// entries fills map1 to map3 and gives 3; a reply of 2 entries
								// gives 2. Entries past the third are read but not stored, and a
								// missing key throws before the date is saved.
								int recommendPage = 0;
									for (int i = 0; i < jsonArray.length(); i++) {
									
										JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
										String user_id = jsonObject2.getString("user_id");
										String level = jsonObject2.getString("level");
										String shenjia = jsonObject2.getString("shenjia");
										String zhiye = jsonObject2.getString("zhiye");
										String city = jsonObject2.getString("city");
										String touxiang_check = jsonObject2.getString("touxiang_check");
										String touxiang_big = jsonObject2.getString("touxiang_big");
										
										if(i==0){
											/**
											 * 首页推荐图放入集合中供推荐使用
											 */
											MyApplication.map1.put("user_id", user_id);
											MyApplication.map1.put("level", level);
											MyApplication.map1.put("shenjia", shenjia);
											MyApplication.map1.put("zhiye", zhiye);
											MyApplication.map1.put("city", city);
											MyApplication.map1.put("touxiang_check",touxiang_check);
											MyApplication.map1.put("touxiang_big", touxiang_big);
											recommendPage = i + 1;
										}
										if(i==1){
											MyApplication.map2.put("user_id", user_id);
											MyApplication.map2.put("level", level);
											MyApplication.map2.put("shenjia", shenjia);
											MyApplication.map2.put("zhiye", zhiye);
											MyApplication.map2.put("city", city);
											MyApplication.map2.put("touxiang_check",touxiang_check);
											MyApplication.map2.put("touxiang_big", touxiang_big);
											recommendPage = i + 1;
										}
										if(i==2){
											MyApplication.map3.put("user_id", user_id);
											MyApplication.map3.put("level", level);
											MyApplication.map3.put("shenjia", shenjia);
											MyApplication.map3.put("zhiye", zhiye);
											MyApplication.map3.put("city", city);
											MyApplication.map3.put("touxiang_check",touxiang_check);
											MyApplication.map3.put("touxiang_big", touxiang_big);
											recommendPage = i + 1;
										}
										
									}

									/**
									 * 记录今天已显示推荐
									 */
									SharedPreferences setting = getSharedPreferences("date_properties", MODE_PRIVATE);  
									// 取出当前日期
									String currdate = TimeUtil.long2String(System.currentTimeMillis());  
									int currtime = Integer.parseInt(currdate);
									setting.edit().putInt("savecurrdate", currtime).commit(); 
									
									/**
									 *启动推荐页面， 做活动跳转
									 */
									Intent it = new Intent(NewTab1.this , NewRecommend.class ) ; 
									// Passes the page count as a String extra named
									// "recommendPage".
									it.putExtra("recommendPage", String.valueOf(recommendPage));
									startActivity(it);
									overridePendingTransition(R.anim.wave_scale, R.anim.my_alpha_action);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}	
				} 
			}
		}.execute();
	}
	@Override
	public void showToast(String s) {
		// Joining with "" turns a null argument into the text "null" instead of failing.
		Toast.makeText(this, "" + s, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Each tab branch stops the poller, opens the target activity with a slide-in animation
		// and finishes this one.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.iv_faxian_12:
			// running has to be cleared before the interrupt. The thread catches
			// InterruptedException and loops again, so an interrupt alone would only cut one sleep
			// short.
			this.comingThread.running = false;
			this.comingThread.interrupt();
			 i.setClass(this, NewTab2.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			this.finish();
			break;
		case R.id.iv_haoyou_13:
			this.comingThread.running = false;
			this.comingThread.interrupt();
			i.setClass(this, NewFriend.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			this.finish();
			break;
		case R.id.iv_my_14:
			this.comingThread.running = false;
			this.comingThread.interrupt();
			i.setClass(this, NewTab4.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The BaseActivity hooks are left empty; this screen does its loading from onCreate and its
	 * tasks.
	 */
	@Override
	public void viewWillAppear() {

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
	/**
	 * Polls by posting empty message 1 to the handler until running is false. All database and
	 * network work happens in the handler, not in this thread.
	 */
	class NewMessageComing extends Thread {
		/**
		 * Cleared by onClick and onDestroy, which ends the loop at its next check.
		 */
		public boolean running = true;
		ArrayList<UserInfoBean> laheiUserList =null,guanzhuUserList =null,ouyuUserList =null;
		private SQLiteDatabase database;
		private SqliteHelper sqlHelper;
		public void run() {
			super.run();
			if (this.running) {
				while (this.running) {
					try {
						// The 5000 ms sleep spaces out the polls. An interrupt skips straight to
						// the next check of running.
						Thread.sleep(5000);
						NewTab1.this.handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Runs on the thread started in onCreate and reads the saved account and password again. A
	 * status of "0" in the reply is only logged; any other status builds a NewLoginBean from
	 * "data" and passes it to MeetiUtil.login.
	 */
	private void login() {
		SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		String username = sp.getString("account", null);
		String password = sp.getString("password", null);
		if (username != null && password != null) {
			paramMap.put("user_name", username);
			paramMap.put("password", password);
		}
		/************************************************** 确认登录 ****/
		httpResponse = HttpUtils.doPost("login.php", paramMap);
		/*******************************************************************/
		if (null != httpResponse && httpResponse.length() > 0){
			NewLoginBean mNewLoginBean = new NewLoginBean();
			try {
				JSONObject jsonObj = new JSONObject(httpResponse);
				// "data" is parsed before "status" is read, so a reply without "data" throws
				// JSONException and the login is abandoned.
				JSONObject dataJsonObject = new JSONObject(jsonObj.get("data").toString());
				String success = jsonObj.getString("status");
				if (success.equalsIgnoreCase("0")) {
					System.out.println("NewCityEncouterService LoginService ");
				}else {		
					mNewLoginBean.setTouxiang(dataJsonObject.getString("touxiang"));
					mNewLoginBean.setUser_name(dataJsonObject.getString("user_name"));
					mNewLoginBean.setGender(dataJsonObject.getString("gender"));
					mNewLoginBean.setUser_id(dataJsonObject.getString("user_id"));
					mNewLoginBean.setCode(dataJsonObject.getString("code"));
					mNewLoginBean.setTouxiang_big(dataJsonObject.getString("touxiang_big"));
					mNewLoginBean.setPassword(password);
					mNewLoginBean.setAccount(username);
					// login.php 不返回聊天服务器的设置：沿用登录时保存的
					mNewLoginBean.setOpenfireYu(MeetiUtil.getOpenfireYu(this));
					mNewLoginBean.setOpenfireHost(MeetiUtil.getOpenfireHost(this));
					mNewLoginBean.setOpenfirePort(MeetiUtil.getOpenfirePort(this));
					// The third argument is the inverse of MeetiUtil.getOnlineStatus for this
					// context.
					MeetiUtil.login(this,mNewLoginBean, !MeetiUtil.getOnlineStatus(this));	
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back opens a confirm dialog that cannot be cancelled and returns true so the system does
		// not also handle the key; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("你确定退出吗？").setTitle("退出提醒").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					NewTab1.this.finish();
					// System.exit(0) ends the app process at once, so onDestroy may not get to
					// run.
					System.exit(0);
				}
			}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the poller so the handler gets no more messages once the activity is gone.
		this.comingThread.running = false;
		this.comingThread.interrupt();
	}

	
	
}
