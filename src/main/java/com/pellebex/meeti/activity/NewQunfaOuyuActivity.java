/*
 * Shows the logged-in user's "ouyu" entries in a ListView, with a back button that closes the
 * screen. init wires the button, then a background task posts the user id with type "3" to
 * user/ouyu.php. onPostExecute parses the JSON "data" array into NewOuYuBean objects and, when at
 * least one was read, shows them through NewMainOuYuListViewAdapter. A parse failure is caught and
 * printed, leaving the list without a new adapter.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.MyFriendListViewAdapter3;
import com.pellebex.meeti.bean.MyUserInfoBean;
import com.pellebex.meeti.bean.NewOuYuBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader3;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewQunfaOuyuActivity extends Activity{
	private ListView list_friend;
	private String type;
	private ArrayList<MyUserInfoBean> friend_eachother_list;
	private MyFriendListViewAdapter3 friend_eachother_listViewAdapter;
	private Button back_qunfa;
	private ImageLoader3 imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra("type");
		setContentView(R.layout.qunfaouyu);
		//创建一个只给自己用的ImageLoader实例
		imageLoader = new ImageLoader3();
		//设定listView的adapter
		friend_eachother_listViewAdapter = new MyFriendListViewAdapter3(this,imageLoader);
		init();
	
	}
	private void init(){
		list_friend = (ListView) findViewById(R.id.list_qunfa_friend2);
		back_qunfa = (Button) findViewById(R.id.btn_btnback_qunfa2);
		back_qunfa.setOnClickListener(clickListener);

		new MyAsyncTask(NewQunfaOuyuActivity.this,"","数据初始化中...") {
			// Read on the UI thread in onPreExecute before the request runs.
			private int loginUserid;
			HashMap<String, String> parameterMap = new HashMap<String, String>();
			String doPostResponse;
			protected void onPreExecute() {
				super.onPreExecute();
				loginUserid = MeetiUtil.getLoginUserid(NewQunfaOuyuActivity.this);
				parameterMap.put("using", String.valueOf(loginUserid));
				// The request always sends type "3".
				parameterMap.put("type", "3");
			}

			protected Void doInBackground(Void... params) {
				// The response is stored in a field for onPostExecute.
				doPostResponse = HttpUtils.doPost("user/ouyu.php", parameterMap);
				return null;
			}

			@SuppressWarnings("deprecation")
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					JSONObject jsonObject = new JSONObject(doPostResponse);
					// getString("msg") requires a "msg" key; without it the catch below runs and
					// no rows are shown.
					System.out.println("doPostResponse:"+doPostResponse+jsonObject.getString("msg"));
					JSONArray jsonArray=jsonObject.getJSONArray("data");

					NewOuYuBean newOuYuBean;
					ArrayList<NewOuYuBean> list=new ArrayList<NewOuYuBean>();
					list.clear();
					// Every field is read with getString, so one missing key aborts the whole
					// parse before any adapter is set.
					for (int i = 0; i < jsonArray.length(); i++) {
						newOuYuBean=new NewOuYuBean();
						String body=jsonArray.getJSONObject(i).getString("body");
						String touxiang=jsonArray.getJSONObject(i).getString("touxiang");
						String user_name=jsonArray.getJSONObject(i).getString("user_name");
						String level=jsonArray.getJSONObject(i).getString("level");
						String touxiang_check=jsonArray.getJSONObject(i).getString("touxiang_check");
						String beizhuming=jsonArray.getJSONObject(i).getString("beizhuming");
						String shenjia=jsonArray.getJSONObject(i).getString("shenjia");
						String gender=jsonArray.getJSONObject(i).getString("gender");
						String user_id=jsonArray.getJSONObject(i).getString("user_id");
						String fuid=jsonArray.getJSONObject(i).getString("fuid");
						// This local shadows the activity's type field inside the loop.
						String type=jsonArray.getJSONObject(i).getString("type");

						newOuYuBean.setBody(body);
						newOuYuBean.setTouxiang(touxiang);
						newOuYuBean.setUser_name(user_name);
						newOuYuBean.setLevel(level);
						newOuYuBean.setTouxiang_check(touxiang_check);
						newOuYuBean.setBeizhuming(beizhuming);
						newOuYuBean.setShenjia(shenjia);
						newOuYuBean.setGender(gender);
						newOuYuBean.setUser_id(user_id);
						newOuYuBean.setFuid(fuid);
						newOuYuBean.setType(type);
						list.add(newOuYuBean);
					}
					// An empty "data" array leaves the list without an adapter.
					if (list.size()>0) {
						list_friend.setAdapter(new NewMainOuYuListViewAdapter(NewQunfaOuyuActivity.this,list));
					}

				} catch (JSONException e) {
					System.out.println("解析NewOuYuActivity     error");
					e.printStackTrace();
				}
			}
		}.execute();
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_btnback_qunfa2:
				NewQunfaOuyuActivity.this.finish();
				// The transition runs after finish so the closing slide applies to this screen.
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
				break;
			}
		}
	};
}
