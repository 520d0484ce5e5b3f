/*
 * Shows the users the logged-in user has blacklisted, fetched from user/lahei_users.php. onCreate
 * and onResume each start getUIAsyncTask. The view overrides set the layout and adapter, load the
 * list into blackList, and pass it to the adapter. blackList is the state these steps share, and
 * onPause sets it to null so the next load fetches fresh data.
 */
package com.pellebex.meeti.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.MyFriendListViewAdapter;
import com.pellebex.meeti.bean.MyUserInfoBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBlacklistActivity extends BaseActivity {
	private Button btnback;
	private ListView listView;
	private List<MyUserInfoBean> blackList;

	/**
	 * Created once in onCreate, passed to each adapter that viewWillAppear builds, and released in
	 * onDestroy.
	 */
	private ImageLoader imageLoader;
	private MyFriendListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = new ImageLoader();
		
		getUIAsyncTask().execute();
	}
	
	@Override
	public void viewWillAppear() {
		
		// Each run sets the layout and builds a new, empty adapter, so the list must be handed to
		// it again by loadPageContent.
		setContentView(R.layout.blacklist_of_me_new);

		btnback = (Button) findViewById(R.id.btnback);
		listView = (ListView)findViewById(R.id.list);

		adapter = new MyFriendListViewAdapter(this, imageLoader);
		listView.setAdapter(adapter);

		btnback.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground() {
		
		getBlackUserList();
	}

	@Override
	public void viewDidAppear() {
		loadPageContent();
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
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// On a first start, onResume follows onCreate, so this task runs twice. getBlackUserList
		// skips the second fetch if the first one filled the list; a later resume fetches anew.
		getUIAsyncTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		blackList = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		imageLoader.destroy();
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				MyBlacklistActivity.this.finish();
				MyBlacklistActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;

			default:
				break;
			}
		}
	};

	// My - Blacklist of me
	private void getBlackUserList() {
		// Fetches only while the list is null or empty; onPause drops the list, so a later resume
		// fetches it again.
		List<MyUserInfoBean> list = this.blackList;
		if (list == null || list.size() <= 0) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("using", "" + MeetiUtil.getLoginUserid(this));

			String result = HttpUtils.doPost("user/lahei_users.php", paramMap);
			if (result != null && result.length() > 0) {
				// An existing empty list is reused and a new one is made only for null; clearing
				// it first keeps a refill from adding to old rows.
				if (list == null) {
					list = new ArrayList<MyUserInfoBean>();
				}

				list.clear();

				// A JSON error stops the loop but keeps the rows read so far: if entry 3 of 5
				// lacks a field, blackList ends with the first 2 users.
				try {
					JSONObject json = new JSONObject(result);
					JSONArray jsonUsersEvents = json.getJSONArray("data");
					for (int i = 0; i < jsonUsersEvents.length(); i++) {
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
						// level is read as an int; each field above must be present, or the parse
						// stops at that entry.
						userInfoBean.setLevel(event.getInt("level"));

						list.add(userInfoBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Stored whenever the server sent a non-empty reply, even if the array was empty
				// or parsing failed; an empty reply leaves blackList unchanged.
				this.blackList = list;
			}
		}

	}

	/**
	 * A null list leaves the adapter untouched, while an empty list still reaches it and clears
	 * the rows.
	 */
	private void loadPageContent() {
		if (this.blackList != null) {
			adapter.setList(this.blackList);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		MyBlacklistActivity.this.finish();
		MyBlacklistActivity.this.overridePendingTransition(R.anim.push_right_out,
				R.anim.push_right_in);
		return true;
	}
}
