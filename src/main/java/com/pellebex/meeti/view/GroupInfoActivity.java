/*
 * Shows one group and lets the user act on it according to member_type, which starts from the
 * launching intent and is replaced by the server's value after each load. Loading goes through
 * BaseActivity's UI hooks: viewWillAppear builds parameters, viewLoadingInBackground posts,
 * viewDidAppear parses and redraws. This runs on every onResume and again after each join or quit.
 * The join button runs the separate task hooks, which post to join or quit depending on the
 * membership held at that moment. Photo URLs and descriptions are kept in lists parallel to the
 * thumbnail views so a tap can open the full set.
 */
package com.pellebex.meeti.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.GroupActivityAdapter;
import com.pellebex.meeti.bean.GroupActivityBean;
import com.pellebex.meeti.bean.GroupPhotoBean;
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
 * 圈子详情 (extras groupId, groupName, index, isprivate, member_type): the group from
 * group/groupInfo.php with its photos and activities, and links to the member, photo, upload and
 * activity screens. Non-members can apply to join (group/joinGroup.php), members other than the
 * owner can leave (group/quitGroup.php).
 */
public class GroupInfoActivity extends BaseActivity {
	private Button btnback, btn_group_members, btn_group_upload, btn_group_join;
	private TextView tv_title, tv_group_intro, tv_group_members;
	private ImageView iv_group_image;
	private ProgressBar progressbar;
	private LinearLayout ll_group_photos;
	private ListView list_group_activity;

	/**
	 * member_type values "1Owner", "2Admin" and "3Member" drive every permission check; any other
	 * value is treated as a non-member.
	 */
	private String groupId, groupName, isprivate, member_type;
	private ImageLoader imageLoader;
	private GroupActivityAdapter activityAdapter;
	private List<GroupActivityBean> activityList = new ArrayList<GroupActivityBean>();
	/**
	 * photoUrls and photoDescriptions share indexes with the thumbnails added by addPhotoView;
	 * viewDidAppear clears and rebuilds all three together.
	 */
	private List<String> photoUrls = new ArrayList<String>();
	private List<String> photoDescriptions = new ArrayList<String>();

	/**
	 * The load and the join/quit request have separate parameter maps and responses, so running
	 * one flow does not overwrite the other's state.
	 */
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	private String response = "";
	private HashMap<String, String> joinParamMap = new HashMap<String, String>();
	private String joinResponse = "";

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Navigation cases break to the shared startActivity below. Back and join return early
			// because they open no screen.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				return;
			case R.id.btn_group_members:
				// 群主和管理员进入成员管理
				if (isManager()) {
					intent.setClass(GroupInfoActivity.this, GroupMemberManageActivity.class);
				} else {
					intent.setClass(GroupInfoActivity.this, GroupMemberListActivity.class);
				}
				intent.putExtra("groupId", groupId);
				break;
			case R.id.btn_group_upload:
				intent.putExtra("groupId", groupId);
				intent.setClass(GroupInfoActivity.this, CopyOfGroupUploadImageActivity1.class);
				break;
			case R.id.btn_group_join:
				// Runs taskWillDo, taskDoingInBackground and taskDone. Whether this joins or quits
				// is decided from member_type when the request is sent.
				getTaskAsyncTask("", "数据处理中...").execute();
				return;
			default:
				return;
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		groupName = intent.getStringExtra("groupName");
		isprivate = intent.getStringExtra("isprivate");
		member_type = intent.getStringExtra("member_type");

		setContentView(R.layout.group_info_view);
		btnback = (Button) findViewById(R.id.btnback);
		btn_group_members = (Button) findViewById(R.id.btn_group_members);
		btn_group_upload = (Button) findViewById(R.id.btn_group_upload);
		btn_group_join = (Button) findViewById(R.id.btn_group_join);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_group_intro = (TextView) findViewById(R.id.tv_group_intro);
		tv_group_members = (TextView) findViewById(R.id.tv_group_members);
		iv_group_image = (ImageView) findViewById(R.id.iv_group_image);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		ll_group_photos = (LinearLayout) findViewById(R.id.ll_group_photos);
		list_group_activity = (ListView) findViewById(R.id.list_group_activity);
		// The title shows the name from the intent until the first server response replaces it.
		tv_title.setText(groupName);

		imageLoader = new ImageLoader();
		activityAdapter = new GroupActivityAdapter(this, imageLoader);
		// The adapter is given activityList itself, so viewDidAppear refills that list in place
		// and only needs notifyDataSetChanged.
		activityAdapter.setList(activityList);
		list_group_activity.setAdapter(activityAdapter);
		list_group_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Taken by position from activityList, the same list the adapter shows, so rows
				// and beans line up.
				intent.putExtra("GroupActivityBean", activityList.get(position));
				intent.putExtra("isprivate", isprivate);
				intent.putExtra("member_type", member_type);
				intent.setClass(GroupInfoActivity.this, GroupViewPublishMessageActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		btnback.setOnClickListener(onclick);
		btn_group_members.setOnClickListener(onclick);
		btn_group_upload.setOnClickListener(onclick);
		btn_group_join.setOnClickListener(onclick);
		// Buttons reflect the intent's member_type before the first load returns.
		showMembership();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新加载（照片、活动、成员身份可能已改变）
		getUIAsyncTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the loader shared by the header image, the thumbnails and the activity adapter.
		imageLoader.destroy();
	}

	private boolean isManager() {
		return member_type.equals("1Owner") || member_type.equals("2Admin");
	}

	private boolean isMember() {
		return isManager() || member_type.equals("3Member");
	}

	/**
	 * Owners get no join button, other members see 退出圈子 and non-members see 申请加入. Upload is shown
	 * to owners, admins and members alike.
	 */
	private void showMembership() {
		btn_group_upload.setVisibility(isMember() ? View.VISIBLE : View.GONE);
		if (member_type.equals("1Owner")) {
			btn_group_join.setVisibility(View.GONE);
		} else {
			btn_group_join.setVisibility(View.VISIBLE);
			btn_group_join.setText(isMember() ? "退出圈子" : "申请加入");
		}
	}

	// --------------------------- group/groupInfo.php ----------------------
	@Override
	public void viewWillAppear() {
		// The map is reused between loads; putting the same keys overwrites the previous values.
		paramMap.put("gid", groupId);
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(this));
	}

	@Override
	public void viewLoadingInBackground() {
		response = HttpUtils.doPost("group/groupInfo.php", paramMap);
	}

	@Override
	public void viewDidAppear() {
		if (response == null || response.length() == 0) {
			return;
		}
		try {
			// Any missing key throws JSONException. Values parsed before it are already applied,
			// and sections after it keep their previous contents; the adapter is still notified
			// below.
			JSONObject data = new JSONObject(response).getJSONObject("data");
			groupName = data.getString("name");
			isprivate = data.getString("private");
			member_type = data.getString("member_type");
			tv_title.setText(groupName);
			tv_group_intro.setText(data.getString("intro"));
			tv_group_members.setText(data.getString("member_count") + "位成员");
			imageLoader.setImagSrc(iv_group_image, progressbar, data.getString("group_image"), 15);
			showMembership();

			// 照片
			photoUrls.clear();
			photoDescriptions.clear();
			// Views are removed along with the lists so a reload after onResume does not append a
			// second row of thumbnails.
			ll_group_photos.removeAllViews();
			JSONArray photos = data.getJSONArray("photos");
			for (int i = 0; i < photos.length(); i++) {
				JSONObject photo = photos.getJSONObject(i);
				photoUrls.add(photo.getString("photo"));
				photoDescriptions.add(photo.getString("dspt"));
				// Passing i ties the thumbnail to the entries at the same position in photoUrls
				// and photoDescriptions.
				addPhotoView(i, photo.getString("thumbnail"));
			}

			// 活动
			activityList.clear();
			JSONArray activities = data.getJSONArray("activities");
			for (int i = 0; i < activities.length(); i++) {
				JSONObject event = activities.getJSONObject(i);
				GroupActivityBean bean = new GroupActivityBean();
				bean.setActivity_id(event.getString("activity_id"));
				bean.setActivity_title(event.getString("activity_title"));
				bean.setActivity_image(event.getString("activity_image"));
				bean.setActivity_place(event.getString("activity_place"));
				bean.setActivity_start_time(event.getString("activity_start_time"));
				bean.setActivity_end_time(event.getString("activity_end_time"));
				bean.setPublisher(event.getString("publisher"));
				bean.setLongitude(event.getString("longitude"));
				bean.setLatitude(event.getString("latitude"));
				activityList.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so the list shows whatever activityList holds at that
		// point.
		activityAdapter.notifyDataSetChanged();
	}

	private void addPhotoView(final int index, String thumbnail) {
		// 72 dp converted to pixels, e.g. 144 px at density 2.0. The right margin below is 8 raw
		// pixels, not dp.
		int size = (int) (72 * getResources().getDisplayMetrics().density);
		ImageView iv = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = 8;
		iv.setLayoutParams(params);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.setImagSrc(iv, null, thumbnail, 0);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupPhotoBean photoBean = new GroupPhotoBean();
				// Passes a copy of the whole URL list with the tapped index as selected, so the
				// viewer opens at that photo. Only the tapped photo's description is sent.
				photoBean.setUrls(new ArrayList<String>(photoUrls));
				photoBean.setPhotoDescription(photoDescriptions.get(index));
				Intent intent = new Intent();
				intent.putExtra("GroupPhotoBean", photoBean);
				intent.putExtra("selected", index);
				intent.setClass(GroupInfoActivity.this, GroupPhotosActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		ll_group_photos.addView(iv);
	}

	// --------------------------- join / quit ------------------------------
	@Override
	public void taskWillDo() {
		// The auth value s is computed from the same user id that is sent as using.
		String using = "" + MeetiUtil.getLoginUserid(this);
		joinParamMap.put("gid", groupId);
		joinParamMap.put("using", using);
		joinParamMap.put("s", MeetiUtil.calcAuthKey(using));
	}

	@Override
	public void taskDoingInBackground() {
		// Uses member_type as last loaded, so the request matches the label the button was
		// showing.
		if (isMember()) {
			joinResponse = HttpUtils.doPost("group/quitGroup.php", joinParamMap);
		} else {
			joinResponse = HttpUtils.doPost("group/joinGroup.php", joinParamMap);
		}
	}

	@Override
	public void taskDone() {
		if (joinResponse != null && joinResponse.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(joinResponse);
				// A success of "0" shows the server's error text; any other value shows its msg.
				if (jsonObj.getString("success").equalsIgnoreCase("0")) {
					Toast.makeText(this, jsonObj.getString("error"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reloads after any non-empty response, including an error or an unparsable one, so
			// the button and member count follow the server. An empty response leaves the screen
			// unchanged.
			getUIAsyncTask().execute();
		}
	}
}
