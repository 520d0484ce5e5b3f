/*
 * Lists the members of one group, lets the user mark non-owner rows, and sends the marked members
 * to the server either to change their admin status or to remove them from the group. onCreate
 * reads the group id, the view hooks bind the layout, fill userlist and selectedMap from the
 * server, and attach the adapter. userlist and selectedMap are parallel lists that share an index,
 * and both the adapter and the two action handlers read them by position. After each server
 * action, getUIAsyncTask runs again to reload the list. A background thread asks the handler every
 * five seconds to refresh the unread-message badge.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.MemberInfoBean;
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

public class GroupMemberManageActivity extends BaseActivity {
	
	private Button btnback;
	private Button btninvite;
	private ListView listView;
	
	private ImageView iv_setasadmin;
	private ImageView iv_delmember;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	
	private UserInviteAdapter adapter;
	private List<MemberInfoBean> userlist;
	private String groupId;
	/**
	 * Set true only in getUserList, when the logged-in user's row has type 2Admin, and never set
	 * back to false after onCreate.
	 */
	private boolean isAdmin;
	private boolean isOwner;
	
	/**
	 * One flag per userlist entry at the same index, true when the row is marked; getUserList
	 * rebuilds it as all false on each successful parse.
	 */
	private List<Boolean> selectedMap;
	private ImageLoader imageLoader;
	/**
	 * Created at field initialisation, so it posts to the thread that builds the activity; message
	 * 2 copies the unread total into the badge, for example a total of 3 shows "3", and 0 hides
	 * the badge.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case 2:
				if (MeetiUtil.config.getMsgTotal()>0) {
					tv_budge.setText(""+MeetiUtil.config.getMsgTotal());
					rl_budge.setVisibility(View.VISIBLE);
				}else {
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				break;
			}
        }
    };
    /**
     * A Thread can be started only once, so onPause drops this instance and onResume builds a new
     * one when the field is null.
     */
    private NewComingMessageThread thread = new NewComingMessageThread();
    private View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;
			case R.id.btninvite:
				Intent intent = new Intent();
				intent.putExtra("groupId", groupId);
				intent.setClass(GroupMemberManageActivity.this, GroupInviteMemberActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.iv_setasadmin:
				handleSetAsAdmin();
				break;
			case R.id.iv_delmember:
				handleDelMember();
				break;
			default:
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Owner rows cannot be marked, so a tap on them does nothing; any other tap flips that
			// row's flag.
			if (!userlist.get(position).getMemberType().equals("1Owner")) {
				if (selectedMap.get(position)) {
					selectedMap.set(position, false);
				}else {
					selectedMap.set(position, true);
				}
				// Redraws the rows so the checkmark follows the new flag.
				adapter.notifyDataSetChanged();
			}// end if
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is missing this is null rather than "", and the null is sent as gid.
			this.groupId = intent.getStringExtra("groupId");
		}else {
			this.groupId = "";
		}
		isAdmin = false;
		isOwner = false;
		
		selectedMap = new ArrayList<Boolean>();
		imageLoader = new ImageLoader();
	}

	@Override
	public void viewWillAppear() {
		setContentView(R.layout.group_member_manage);
		btnback=(Button)findViewById(R.id.btnback);
		btninvite=(Button)findViewById(R.id.btninvite);
		listView=(ListView)findViewById(R.id.list);
		iv_setasadmin = (ImageView) findViewById(R.id.iv_setasadmin);
		iv_delmember = (ImageView) findViewById(R.id.iv_delmember);
		rl_budge=(RelativeLayout)findViewById(R.id.rl_budge);
		tv_budge=(TextView)findViewById(R.id.tv_budge);
		listView=(ListView)findViewById(R.id.list);
		
		btnback.setOnClickListener(onclick);
		btninvite.setOnClickListener(onclick);
		iv_setasadmin.setOnClickListener(onclick);
		iv_delmember.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground() {
		getUserList();
	}

	@Override
	public void viewDidAppear() {
		adapter=new UserInviteAdapter(this);
		listView.setAdapter(adapter);
		// The marked rows are tracked in selectedMap, not in the ListView's own checked state.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(onItemClick);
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
    protected void onResume() {
        super.onResume();
        // Reloads the members on every resume, so changes made on the invite screen appear on
        // return.
        getUIAsyncTask().execute();

        if (thread == null) {
            thread = new NewComingMessageThread();
        }
        thread.running = true;
        thread.start();
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        thread.running = false;
        // Interrupting wakes the thread from its five-second sleep, so the loop ends at once
        // through the caught exception instead of one more pass.
        thread.interrupt();
        thread = null;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
	}
	
	private void handleSetAsAdmin(){
		String ids = "";
		
		// Builds "userId:memberType," for each marked row, trailing comma kept; for example,
		// marked rows 12 (2Admin) and 15 (3Member) give "12:2Admin,15:3Member,".
		for (int i = 0; i < selectedMap.size(); i++) {
			if (selectedMap.get(i)) {
				ids += userlist.get(i).getUserId() + ":"+userlist.get(i).getMemberType()  +",";
			}
		}
		// An empty string means no row was marked, so no request is sent.
		if (ids.length() == 0) {
			new AlertDialog.Builder(this).setTitle("提示")
			.setMessage("请选择要设置/取消为管理员的用户。")
			.setPositiveButton("关闭", null).show();
		}else {
			sendSetAsAdmin(ids);
		}
	}
	
	private void handleDelMember(){
		String ids = "";
		
		for (int i = 0; i < selectedMap.size(); i++) {
			// An owner may remove any marked row, an admin only marked rows of type 3Member, and
			// anyone else adds nothing; for example, an admin who marks only another admin gets
			// the "select users" alert.
			if (selectedMap.get(i) && (isOwner || (isAdmin && userlist.get(i).getMemberType().equals("3Member")))) {
				ids += userlist.get(i).getUserId() +",";
			}
		}
		if (ids.length() == 0) {
			new AlertDialog.Builder(this).setTitle("提示")
			.setMessage("请选择要删除的用户。")
			.setPositiveButton("关闭", null).show();
		}else {
			// Removal goes through a confirm dialog, and only the positive button sends the
			// request.
			confirmSendDelMember(ids);
		}
	}
	
	private void confirmSendDelMember(final String ids){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("从该圈子中移出选中的成员吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendDelMember(ids);
			}
		} ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		} ).show();
	}
	
	private void sendSetAsAdmin(final String ids) {
		// onPreExecute fills the parameters on the UI thread, doInBackground posts them and
		// ignores the reply, and onPostExecute reloads the list.
		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("using", ""
						+ MeetiUtil.getLoginUserid(getBaseContext()));
				paramMap.put("gid", "" + groupId);
				paramMap.put("ids", ids);
			};

			@Override
			protected Void doInBackground(Void... params) {
				HttpUtils.doPost("group/adminmembers.php",
						paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The reload refreshes roles and crowns and resets every mark to false.
				getUIAsyncTask().execute();
			}
		}.execute();
	}
	
	private void sendDelMember(final String ids) {
		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("using", ""
						+ MeetiUtil.getLoginUserid(getBaseContext()));
				paramMap.put("gid", "" + groupId);
				paramMap.put("ids", ids);
			};
			
			@Override
			protected Void doInBackground(Void... params) {
				// The ids string here is plain "userId," entries, with no member type.
				HttpUtils.doPost("group/removemembers.php",
						paramMap);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				getUIAsyncTask().execute();
			}
		}.execute();
	}
	
	/**
	 * Called from viewLoadingInBackground and makes a blocking HTTP call; a null or empty reply
	 * leaves userlist and selectedMap as they were.
	 */
	private void getUserList() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("gid", groupId);
		paramMap.put("using", ""+MeetiUtil.getLoginUserid(this));
		String result = HttpUtils.doPost("group/members.php",
				paramMap);
		if (null != result && result.length() > 0) {
			if (userlist==null) {
				userlist=new ArrayList<MemberInfoBean>();
			}
			// The list is cleared before parsing, so a parse failure below leaves it empty.
			userlist.clear();
			try {
				JSONObject jsonObj = new JSONObject(result);
				// getString throws JSONException when "Users" is absent; the catch below handles
				// it and skips rebuilding selectedMap.
				if (jsonObj.getString("Users")!=null&&jsonObj.getString("Users").trim().length()>0) {
					JSONArray jsonEvents = jsonObj.getJSONArray("Users");
					MemberInfoBean bean;
					for (int i = 0; i < jsonEvents.length(); i++) {
						JSONObject event =jsonEvents.getJSONObject(i);
						bean=new MemberInfoBean();
						bean.setUserId(event.getInt("UserId"));
						bean.setNickname(event.getString("Nickname"));
						bean.setPhoto(event.getString("Photo"));
						bean.setGender(event.getString("Gender"));
						bean.setRole(event.getString("Role"));
						bean.setLongitude(event.getDouble("Longitude"));
						bean.setLatitude(event.getDouble("Latitude"));
						bean.setSignature(event.getString("Signature"));
						bean.setLastLoginTime(event.getString("LastLoginTime"));
						bean.setMemberType(event.getString("MemberType"));
						// The logged-in user is found by matching ids, and that row's type decides
						// isOwner or isAdmin.
						if (bean.getMemberType().equals("1Owner") && bean.getUserId() == MeetiUtil.getLoginUserid(getBaseContext())) {
							isOwner = true;
						}
						if (bean.getMemberType().equals("2Admin") && bean.getUserId() == MeetiUtil.getLoginUserid(getBaseContext())) {
							isAdmin = true;
						}
						userlist.add(bean);
					}//End for
				}
				// One false flag per member in list order, so each row starts unmarked after every
				// load.
				selectedMap.clear();
				for (int i = 0; userlist!=null && i < userlist.size(); i++) {
					selectedMap.add(i, false);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Refreshes the unread message badge every 5 seconds while running
	class NewComingMessageThread extends Thread {
		/**
		 * volatile so the write from onPause on the UI thread is seen by the loop.
		 */
		public volatile boolean running = true;

		@Override
		public void run() {
			try {
				while (running) {
					// Sends before sleeping, so the badge updates as soon as the thread starts.
					handler.sendEmptyMessage(2);
					Thread.sleep(5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class UserInviteAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public UserInviteAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns 0 before the first load, when userlist is still null.
			return (userlist == null ? 0 : userlist.size());
		}

		@Override
		public UserInfoBean getItem(int position) {
			// Returns the MemberInfoBean through its UserInfoBean type.
			return userlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled, so every child view is looked up and reset on each call, or a
			// reused row would keep the old row's state.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_invite_user_view,
						null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.iv_user_photo);
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar);// 进度
			ImageView iv_v=(ImageView)convertView.findViewById(R.id.iv_v);
			TextView tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			ImageView iv_checked=(ImageView)convertView.findViewById(R.id.iv_checked);
			ImageView iv_crown_y = (ImageView) convertView.findViewById(R.id.iv_crown_y);
			ImageView iv_crown_r = (ImageView) convertView.findViewById(R.id.iv_crown_r);
			
			imageLoader.setImagSrc(img, bar, userlist.get(position).getPhoto(), 15);
			
			if (userlist.get(position).getRole().equalsIgnoreCase("VUser")) {
				iv_v.setVisibility(View.VISIBLE);
			}else {
				iv_v.setVisibility(View.GONE);
			}
			tv_name.setText(userlist.get(position).getNickname());
			// The row's bean is stored on the photo, so the click listener reads the member from
			// the view instead of from a position that may change.
			img.setTag(userlist.get(position));
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfoBean infoBean = (UserInfoBean) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("userid", infoBean.getUserId());
					intent.putExtra("role", infoBean.getRole());
					intent.setClass(GroupMemberManageActivity.this, MyUserHomePageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});
			
			// The checkmark shows this row's flag in selectedMap.
			if (selectedMap.get(position)) {
				iv_checked.setVisibility(View.VISIBLE);
			}else {
				iv_checked.setVisibility(View.GONE);
			}
			
			// Type 1Owner shows iv_crown_y, 2Admin shows iv_crown_r, and any other type shows
			// neither; both are set each time because the row may be reused.
			if (userlist.get(position).getMemberType().equals("1Owner")) {
				iv_crown_y.setVisibility(View.VISIBLE);
				iv_crown_r.setVisibility(View.GONE);
			}else if(userlist.get(position).getMemberType().equals("2Admin")) {
				iv_crown_y.setVisibility(View.GONE);
				iv_crown_r.setVisibility(View.VISIBLE);
			}else {
				iv_crown_y.setVisibility(View.GONE);
				iv_crown_r.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
}
