/*
 * Shows the logged-in user's recommended friends. onCreate binds the back button and the list,
 * then initView runs one MyAsyncTask. That task posts the user id off the UI thread, parses the
 * reply's "data" array into NewInviteFriendBean rows back on the UI thread, and only then sets the
 * adapter, so the adapter receives the list after parsing has ended.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.NewRecommendFriendAdapter;
import com.pellebex.meeti.bean.NewInviteFriendBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美遇推荐的好友: the list from user/friend/tuijian.php, shown with NewRecommendFriendAdapter.
 */
public class NewHeadRecommended extends Activity {
	private Button btnback;
	private ListView new_listview_recommended;
	/**
	 * Only onPostExecute adds to this list, and nothing in this class clears it.
	 */
	private ArrayList<NewInviteFriendBean> recommendList = new ArrayList<NewInviteFriendBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_head_recommended);
		btnback = (Button) findViewById(R.id.btnback);
		new_listview_recommended = (ListView) findViewById(R.id.new_listview_recommended);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing screen uses the push_right animations
				// instead of the default transition.
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		initView();
	}

	private void initView() {
		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the UI thread before the request; the + "" turns the login id into a
				// String, since the map holds strings.
				paramMap.put("using", MeetiUtil.getLoginUserid(getBaseContext()) + "");
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread and only stores the raw reply; all parsing waits for
				// onPostExecute.
				response = HttpUtils.doPost("user/friend/tuijian.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A null or empty reply skips parsing, and a missing key throws at that row and
				// stops the loop; in every case the adapter is still set with the rows added so
				// far.
				if (response != null && response.length() > 0) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						JSONArray jsonUsersEvents = jsonObj.getJSONArray("data");
						for (int i = 0; i < jsonUsersEvents.length(); i++) {
							JSONObject event = jsonUsersEvents.getJSONObject(i);
							recommendList.add(new NewInviteFriendBean(event.getString("user_id"),
									event.getString("user_name"), event.getString("touxiang"),
									event.getString("touxiang_check"), event.getString("gender"),
									event.getString("level"), event.getString("is_guanzhu"),
									event.getString("laiyuan")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				new_listview_recommended.setAdapter(new NewRecommendFriendAdapter(NewHeadRecommended.this, recommendList));
			}
		}.execute();
	}
}
