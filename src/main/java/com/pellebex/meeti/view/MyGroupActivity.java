/*
 * Lists the groups the logged-in user belongs to and reloads them on every onResume through
 * BaseActivity's UI hooks. viewDidAppear parses the groups array into groupList, which the inner
 * adapter reads directly, and shows an empty notice when nothing is listed. A tap passes the row's
 * id, name, privacy and member type to GroupInfoActivity, which uses member_type to decide what
 * the user may do there.
 */
package com.pellebex.meeti.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.MapGroupAnnotaionBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的圈子: the groups I belong to (group/getGroups.php, rows shaped as in group/mapGroups.php).
 * A tap opens GroupInfoActivity with the extras the map sends.
 */
public class MyGroupActivity extends BaseActivity {
	private Button btnback;
	private ListView listView;
	private TextView tv_empty;
	private GroupAdapter adapter;
	private ImageLoader imageLoader;
	/**
	 * Shared by the adapter and the click listener; ListView positions index directly into it.
	 */
	private List<MapGroupAnnotaionBean> groupList = new ArrayList<MapGroupAnnotaionBean>();
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	private String response = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_view);
		btnback = (Button) findViewById(R.id.btnback);
		listView = (ListView) findViewById(R.id.list);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		imageLoader = new ImageLoader();
		adapter = new GroupAdapter();
		listView.setAdapter(adapter);

		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MapGroupAnnotaionBean bean = groupList.get(position);
				Intent intent = new Intent();
				intent.putExtra("groupId", bean.getGroup_id());
				intent.putExtra("groupName", bean.getName());
				// Every group opened from this list is sent index 0.
				intent.putExtra("index", 0);
				intent.putExtra("isprivate", bean.getIsprivate());
				intent.putExtra("member_type", bean.getMember_type());
				intent.setClass(MyGroupActivity.this, GroupInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新加载（可能刚退出了某个圈子）
		getUIAsyncTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
	}

	@Override
	public void viewWillAppear() {
		// Only the user id is sent.
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(this));
	}

	@Override
	public void viewLoadingInBackground() {
		response = HttpUtils.doPost("group/getGroups.php", paramMap);
	}

	@Override
	public void viewDidAppear() {
		// A null or empty response keeps the previous rows and skips the adapter refresh, but the
		// empty notice is still recomputed below.
		if (response != null && response.length() > 0) {
			// Cleared before parsing so a reload replaces rows instead of appending. A parse error
			// partway through keeps the rows read so far.
			groupList.clear();
			try {
				JSONObject jsonObj = new JSONObject(response);
				// groups is read as a string first, so an empty or whitespace value gives no rows
				// instead of a JSONException from getJSONArray.
				if (jsonObj.getString("groups").trim().length() > 0) {
					JSONArray jsonEvents = jsonObj.getJSONArray("groups");
					for (int i = 0; i < jsonEvents.length(); i++) {
						JSONObject event = jsonEvents.getJSONObject(i);
						MapGroupAnnotaionBean bean = new MapGroupAnnotaionBean();
						bean.setGroup_id(event.getString("group_id"));
						bean.setName(event.getString("name"));
						bean.setGroup_image(event.getString("group_image"));
						bean.setMember_type(event.getString("member_type"));
						bean.setIsprivate(event.getString("private"));
						groupList.add(bean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}
		tv_empty.setVisibility(groupList.size() > 0 ? View.GONE : View.VISIBLE);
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
	 * Maps the three member_type codes to row labels; any other value, including null, gives an
	 * empty label.
	 */
	static String memberTypeName(String memberType) {
		if ("1Owner".equals(memberType)) {
			return "群主";
		} else if ("2Admin".equals(memberType)) {
			return "管理员";
		} else if ("3Member".equals(memberType)) {
			return "成员";
		}
		return "";
	}

	class GroupAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(MyGroupActivity.this);

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, valid only until the next reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the image source, name and type label are all set on every
			// call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_my_group_view, null);
			}
			MapGroupAnnotaionBean bean = groupList.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.iv_group_image);
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			imageLoader.setImagSrc(img, bar, bean.getGroup_image(), 15);
			((TextView) convertView.findViewById(R.id.tv_group_name)).setText(bean.getName());
			((TextView) convertView.findViewById(R.id.tv_group_member_type)).setText(memberTypeName(bean.getMember_type()));
			return convertView;
		}
	}
}
