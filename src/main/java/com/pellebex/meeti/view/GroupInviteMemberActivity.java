/*
 * Shows the users who can be invited into one group, lets the user tick several of them, filter
 * them by name and send one batch invitation. The list comes from a POST to
 * "group/members2invited.php", and the ticked user IDs go to "group/invitemembers_new.php".
 * userlist and selectedMap are parallel lists indexed by list position, and every refill gives
 * selectedMap one false entry per user. viewWillAppear binds the views, viewLoadingInBackground
 * loads the first list and viewDidAppear attaches the adapter and the search listeners. A
 * background thread pings the handler every five seconds to refresh the unread-message badge.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.UserInfoBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInviteMemberActivity extends BaseActivity {
	/**
	 * Read from the "groupId" intent extra and sent as "gid" in every request. It becomes "" only
	 * when there is no intent at all, and stays null when the intent lacks the extra.
	 */
	private String groupId = null;// 群ID
	private UserInviteAdapter adapter;

	private RelativeLayout rl_budge;
	private TextView tv_budge;

	/**
	 * Created as a field, so it runs on the main thread and may touch the badge views. Only what
	 * == 2 does anything: a positive MeetiUtil.config.getMsgTotal() shows that count, and zero or
	 * less empties and hides the badge.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (MeetiUtil.config.getMsgTotal() > 0) {
					tv_budge.setText(MeetiUtil.config.getMsgTotal() + "");
					rl_budge.setVisibility(RelativeLayout.VISIBLE);
				} else {
					tv_budge.setText("");
					rl_budge.setVisibility(RelativeLayout.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set here so the first onResume has an instance. onPause sets it to null, and onResume then
	 * builds a new one, because a Thread can be started only once.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			groupId = intent.getStringExtra("groupId");
		} else {
			groupId = "";
		}

		// Both are created before any view hook runs, because getUserList and the adapter's
		// getView use them.
		selectedMap = new ArrayList<Boolean>();
		imageLoader = new ImageLoader();

		// 为搜索功能做准备的变量
		strSearchKey = "";
	}

	private Button btnback, btninvite;
	private ListView listView;
	private EditText et_search;
	private ImageView iv_search_close;
	private String strSearchKey;

	@Override
	public void viewWillAppear() {
		// Back, invite and the clear-search icon all go to the shared onclick listener, which
		// tells them apart by view id.
		setContentView(R.layout.group_invite_member);
		btnback = (Button) findViewById(R.id.btnback);
		btninvite = (Button) findViewById(R.id.btninvite);
		listView = (ListView) findViewById(R.id.list);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_search_close = (ImageView) findViewById(R.id.iv_search_close);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);

		btnback.setOnClickListener(onclick);
		btninvite.setOnClickListener(onclick);
		iv_search_close.setOnClickListener(onclick);

	}

	@Override
	public void viewLoadingInBackground() {
		// Makes a blocking HTTP call and only fills userlist. Nothing is notified here, so the
		// adapter created in viewDidAppear is what first shows this data.
		getUserList();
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
	public void viewDidAppear() {
		adapter = new UserInviteAdapter(this);
		listView.setAdapter(adapter);
		// Multiple-choice mode is set, but ticks are tracked in selectedMap by onItemClick, not in
		// the ListView's checked state.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(onItemClick);

		//绑定Enter按键
		View.OnKeyListener onKey = new View.OnKeyListener() {
			// Enter always hides the keyboard and is consumed, and other keys return false so
			// typing goes on normally. A new search starts only when the text differs, ignoring
			// case, from the last key: after "Tom", entering "tom" sends nothing. Because
			// strSearchKey is updated first, the second event for the same Enter press finds equal
			// text and does not search again.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果是回车键去掉软键盘
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// 搜索
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					String latestStr = et_search.getText().toString();
					if (!latestStr.equalsIgnoreCase(strSearchKey)) {
						strSearchKey = et_search.getText().toString();

						// With userlist null, getCount returns 0, so the list shows empty until
						// the search result arrives. The search then builds a new list.
						if (userlist != null)
							userlist = null;
						adapter.notifyDataSetChanged();

						// 为了搜索功能做的调整：重置选中列表
						if (selectedMap != null) {
							// This clear is required, because the search's onPostExecute appends
							// flags to selectedMap without clearing it first. Old flags would
							// otherwise shift every position.
							selectedMap.clear();
						}
						
						getUserListBySearch();
					}

					return true;
				}
				return false;
			}
		};
		et_search.setOnKeyListener(onKey);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Same search logic as the Enter key listener, for any of these five IME actions.
				// Other actions return false and are left to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_SEND) {

					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					String latestStr = et_search.getText().toString();
					if (!latestStr.equalsIgnoreCase(strSearchKey)) {
						strSearchKey = et_search.getText().toString();

						if (userlist != null)
							userlist = null;
						adapter.notifyDataSetChanged();

						// 为了搜索功能做的调整：重置选中列表
						if (selectedMap != null) {
							selectedMap.clear();
						}
						
						getUserListBySearch();
					}

					return true;
				}

				return false;
			}
		});
		
		//为搜索输入框添加监听事件
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the box holds text.
				if(s.toString().length()>0){
					iv_search_close.setVisibility(View.VISIBLE);
				}else{
					iv_search_close.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The base UI task runs on every resume, so the list is loaded again each time the
		// activity returns to the front.
		getUIAsyncTask().execute();

		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		// The badge thread is started again with each resume.
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag ends the loop. interrupt wakes a pending sleep, whose
		// InterruptedException is caught in run, so the thread stops at once instead of after up
		// to five seconds.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image loader once the activity is gone.
		imageLoader.destroy();
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) GroupInviteMemberActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden for every click, whichever view was tapped.
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.iv_search_close:
				et_search.setText("");
				iv_search_close.setVisibility(View.GONE);
				
				// A new fetch happens only when a search key was active. Clearing a box that was
				// never searched leaves the list as it is. The fetch then runs with an empty name.
				if(strSearchKey.length()>0){
					strSearchKey = "";
					
					if (userlist != null)
						userlist.clear();
					if (selectedMap != null)
						selectedMap.clear();
					adapter.notifyDataSetChanged();
					
					getUserListBySearch();
				}
				
				break;
			case R.id.btninvite:
				// 批量邀请好友加入圈子
				handleInvite();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Flips the tick for the tapped row. This needs selectedMap to hold an entry for every
			// visible position, which each refill provides.
			if (selectedMap.get(position)) {
				selectedMap.set(position, false);
			} else {
				selectedMap.set(position, true);
			}

			adapter.notifyDataSetChanged();
		}
	};

	private List<UserInfoBean> userlist;

	/**
	 * Makes a blocking POST with gid and the logged-in user id as "using". A null or empty reply
	 * leaves both userlist and selectedMap untouched. Otherwise the QinMiDu array is read into a
	 * userId-to-value map, and each Users entry becomes a UserInfoBean carrying its matching
	 * value.
	 */
	private void getUserList() {

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("gid", groupId);
		paramMap.put("using", MeetiUtil.getLoginUserid(this)+"");

		String result = HttpUtils.doPost("group/members2invited.php", paramMap);

		
		if (result != null && result.length() > 0) {
			if(userlist==null)
				userlist = new ArrayList<UserInfoBean>();
			userlist.clear();

			try {
				JSONObject jsonObj = new JSONObject(result);
				
				// 为了新加的亲密度字段而整理的数据
				HashMap<Integer, Integer> qinmiduHash = new HashMap<Integer, Integer>();
				
				// 解析亲密度
				JSONArray jsonEvents;
				// getString throws a JSONException when the key is absent, which skips the rest of
				// the parsing. A blank value skips only this section.
				if (jsonObj.getString("QinMiDu") != null && jsonObj.getString("QinMiDu").trim().length() > 0) {
					jsonEvents = jsonObj.getJSONArray("QinMiDu");
					for (int i = 0; i < jsonEvents.length(); i++) {
						JSONObject event = (JSONObject) jsonEvents
								.getJSONObject(i);
						
						// If a UserId appears twice, the later entry overwrites the earlier one.
						qinmiduHash.put(event.getInt("UserId"), event.getInt("QinMiDu"));
					}
				}
				
				// 解析邀请的成员
				if (jsonObj.getString("Users") != null && jsonObj.getString("Users").trim().length() > 0) {
					jsonEvents = jsonObj.getJSONArray("Users");

					for (int i = 0; i < jsonEvents.length(); i++) {
						JSONObject event = (JSONObject) jsonEvents
								.getJSONObject(i);

						UserInfoBean bean = new UserInfoBean();

						bean.setUserId(event.getInt("UserId"));
						bean.setPhoto(event.getString("Photo"));
						bean.setGender(event.getString("Gender"));
						bean.setRole(event.getString("Role"));
						bean.setLongitude(event.getDouble("Longitude"));
						bean.setLatitude(event.getDouble("Latitude"));
						bean.setSignature(event.getString("Signature"));
						bean.setLastLoginTime(event.getString("LastLoginTime"));
						bean.setBirthdate(event.getString("Birthdate"));
						bean.setXingZuo(event.getString("XingZuo"));
						bean.setBeiZhuMing(event.getString("BeiZhuMing"));
						
						// A non-empty BeiZhuMing is shown after the nickname in parentheses:
						// Nickname "Ann" with BeiZhuMing "Boss" gives "Ann(Boss)", while an empty
						// one gives just "Ann".
						if(bean.getBeiZhuMing() != null 
								&& bean.getBeiZhuMing().length() > 0){
							bean.setNickname(event.getString("Nickname")+"("+bean.getBeiZhuMing()+")");
						}else{
							bean.setNickname(event.getString("Nickname"));
						}
						
						// 更新亲密度
						if(qinmiduHash != null && qinmiduHash.get(event.getInt("UserId")) != null){
							bean.setQinMiDu(qinmiduHash.get(event.getInt("UserId")));
						}else{
							bean.setQinMiDu(0);
						}
						
						userlist.add(bean);
					}
				}
			} catch (JSONException e) {
				// A parse error keeps the beans already added. The flags below are still rebuilt
				// to the same size.
				e.printStackTrace();
			}
			
			// 添加选择状态(所有人都不选中状态)
			selectedMap.clear();
			for (int i = 0; userlist != null && i < userlist.size(); i++) {// 选中状态通过viewPosition
				selectedMap.add(i, false);
			}
		}
	}
	
	/**
	 * 处理基于搜索状况的用户列表刷新的异步调用
	 */
	private void getUserListBySearch()
	{
		// Runs the same request as getUserList, with an extra "name" filter, through MyAsyncTask
		// and its loading text. Parameters are built on the UI thread, the POST runs in the
		// background, and parsing and the list refresh happen in onPostExecute.
		MyAsyncTask myAsyncTask = new MyAsyncTask(GroupInviteMemberActivity.this, "", "数据加载中...")
		{
			String response = "";
			HashMap<String, String> paramMap = new HashMap<String, String>();
			
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				
				paramMap.put("gid", groupId);
				paramMap.put("using", MeetiUtil.getLoginUserid(getBaseContext())+"");
				// The search key is read here, at the moment the task starts.
				paramMap.put("name", strSearchKey);
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				super.doInBackground(params);

				// The blocking POST runs off the UI thread.
				response = HttpUtils.doPost("group/members2invited.php", paramMap);

				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				
				if (response != null && response.length() > 0) {
					if(userlist==null)
						userlist = new ArrayList<UserInfoBean>();
					userlist.clear();

					try {
						JSONObject jsonObj = new JSONObject(response);
						
						// 为了新加的亲密度字段而整理的数据
						HashMap<Integer, Integer> qinmiduHash = new HashMap<Integer, Integer>();
						
						// 解析亲密度
						JSONArray jsonEvents;
						if (jsonObj.getString("QinMiDu") != null && jsonObj.getString("QinMiDu").trim().length() > 0) {
							jsonEvents = jsonObj.getJSONArray("QinMiDu");
							for (int i = 0; i < jsonEvents.length(); i++) {
								JSONObject event = (JSONObject) jsonEvents
										.getJSONObject(i);
								
								qinmiduHash.put(event.getInt("UserId"), event.getInt("QinMiDu"));
							}
						}
						
						// 解析邀请的成员
						if (jsonObj.getString("Users") != null && jsonObj.getString("Users").trim().length() > 0) {
							jsonEvents = jsonObj.getJSONArray("Users");

							for (int i = 0; i < jsonEvents.length(); i++) {
								JSONObject event = (JSONObject) jsonEvents
										.getJSONObject(i);

								UserInfoBean bean = new UserInfoBean();

								bean.setUserId(event.getInt("UserId"));
								bean.setPhoto(event.getString("Photo"));
								bean.setGender(event.getString("Gender"));
								bean.setRole(event.getString("Role"));
								bean.setLongitude(event.getDouble("Longitude"));
								bean.setLatitude(event.getDouble("Latitude"));
								bean.setSignature(event.getString("Signature"));
								bean.setLastLoginTime(event.getString("LastLoginTime"));
								bean.setBirthdate(event.getString("Birthdate"));
								bean.setXingZuo(event.getString("XingZuo"));
								bean.setBeiZhuMing(event.getString("BeiZhuMing"));
								
								if(bean.getBeiZhuMing() != null 
										&& bean.getBeiZhuMing().length() > 0){
									bean.setNickname(event.getString("Nickname")+"("+bean.getBeiZhuMing()+")");
								}else{
									bean.setNickname(event.getString("Nickname"));
								}
								
								// 更新亲密度
								if(qinmiduHash != null && qinmiduHash.get(event.getInt("UserId")) != null){
									bean.setQinMiDu(qinmiduHash.get(event.getInt("UserId")));
								}else{
									bean.setQinMiDu(0);
								}
								
								userlist.add(bean);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 添加选择状态
					for (int i = 0; userlist != null && i < userlist.size(); i++) {// 选中状态通过viewPosition
						selectedMap.add(i, false);
					}

					// 搜索得到数据后，进行列表刷新
					 adapter.notifyDataSetChanged();
				}
			}
		};

		myAsyncTask.execute();
	}
	
	/** 被选择好友列表 */
	private List<Boolean> selectedMap;// 用选勾表示列表项被选择的问题

	/**
	 * Joins the IDs of ticked positions with commas, keeping the trailing one: ticks on rows 0 and
	 * 2 with user IDs 11 and 37 give "11,37,". If nothing is ticked, a dialog asks the user to
	 * choose first.
	 */
	private void handleInvite() {

		// 拼装被选中好友的ID

		String ids = "";

		for (int i = 0; i < selectedMap.size(); i++) {
			if (selectedMap.get(i))
				ids += userlist.get(i).getUserId() + ",";
		}

		if (ids.length() == 0) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("请选择邀请成员！").setPositiveButton("关闭", null)
					.show();
		} else {

			// 处理所有好友的邀请业务
			sendInvite(ids);
		}
	}

	/**
	 * Posts the user id, gid and the ID string. Any non-empty reply is reported as success without
	 * reading its content, and the ticks stay as they were.
	 */
	private void sendInvite(final String ids) {

		MyAsyncTask myAsyncTask = new MyAsyncTask(
				GroupInviteMemberActivity.this, "", "数据处理中...") {

			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("using", MeetiUtil.getLoginUserid(getBaseContext())+"");
				// A null groupId becomes the text "null" here.
				paramMap.put("gid", groupId + "");
				paramMap.put("ids", ids);
			}

			String response = "";

			@Override
			protected Void doInBackground(Void... params) {
				// 发送邀请
				response = HttpUtils.doPost("group/invitemembers_new.php", paramMap);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// An empty or missing response is reported as a failed invitation.
				if (response == null || response.length() == 0) {
					Toast.makeText(getBaseContext(), "邀请失败，请检查网络！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(getBaseContext(), "选中用户已被你加入圈子！",
						Toast.LENGTH_SHORT).show();
			}
		};
		myAsyncTask.execute();
	}

	/** 异步加载图片 */
	private ImageLoader imageLoader;

	/**
	 * Reads the activity's userlist and selectedMap directly, so callers must call
	 * notifyDataSetChanged after changing either one. A null userlist gives zero rows.
	 */
	class UserInviteAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public UserInviteAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return userlist == null ? 0 : userlist.size();
		}

		@Override
		public UserInfoBean getItem(int position) {
			return userlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Rows are recycled, so every view below is reset on each call. That is why both
			// visibility branches set a value.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_invite_user_view, null);
			}

			ImageView img = (ImageView) convertView
					.findViewById(R.id.iv_user_photo);// 用户头像
			ProgressBar bar = (ProgressBar) convertView
					.findViewById(R.id.progressbar);
			ImageView iv_v = (ImageView) convertView.findViewById(R.id.iv_v);// 头像上V
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView iv_checked = (ImageView) convertView
					.findViewById(R.id.iv_checked);// 用选勾表示列表项被选择的问题

			// Loads the user's photo into img, with bar passed alongside it.
			imageLoader.setImagSrc(
					img,
					bar,
					userlist.get(position).getPhoto(), 15);

			// The small V mark is shown only for the role "VUser", ignoring case.
			if (userlist.get(position).getRole()
					.equalsIgnoreCase("VUser")) {
				iv_v.setVisibility(View.VISIBLE);
			} else {
				iv_v.setVisibility(View.GONE);
			}

			tv_name.setText(userlist.get(position).getNickname());
			
			// The bean is stored on the image itself, so a click opens the user now shown in this
			// row even after recycling.
			img.setTag(userlist.get(position));
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfoBean infoBean = (UserInfoBean)v.getTag();

					Intent intent = new Intent();
					// Opens MyUserHomePageActivity with the user's id and role.
					intent.putExtra("userid", infoBean.getUserId());
					intent.putExtra("role", infoBean.getRole());
					intent.setClass(GroupInviteMemberActivity.this, MyUserHomePageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});
			
			// The tick mark reflects selectedMap for this position.
			if (selectedMap.get(position)) {
				iv_checked.setVisibility(View.VISIBLE);
			} else {
				iv_checked.setVisibility(View.GONE);
			}

			return convertView;
		}
	}
	
	/**
	 * While running is true, it sends what = 2 right away and then every 5000 ms. Any exception,
	 * including the interrupt sent by onPause, ends the thread.
	 */
	class NewComingMessageThread extends Thread {
		/**
		 * Volatile, so onPause's write on the main thread is seen by this thread's loop.
		 */
		public volatile boolean running = true;

		@Override
		public void run() {
			if (running) {
				try {

					while (running) {
						handler.sendEmptyMessage(2);
						Thread.sleep(5000);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
