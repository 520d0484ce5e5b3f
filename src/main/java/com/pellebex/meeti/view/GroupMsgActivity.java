/*
 * Lists users applying to join groups, lets the user tick several rows and send a pass or deny
 * action for them, and refreshes a message badge every five seconds. getApplyList posts the login
 * user id to group/membersapply.php and rebuilds applyList and selectedMap together, one false
 * flag per applicant, so the two lists share indices. Row taps flip a flag and redraw. The
 * btncaozuo button collects the ticked rows into an ids string, and handleOperator posts it to
 * group/enrollmembers.php and then runs getUIAsyncTask again to reload. onResume starts a
 * NewComingMessageThread whose messages drive the badge handler, and onPause stops and drops it.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import com.pellebex.meeti.bean.ApplyIntoGroupBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.SqliteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsgActivity extends BaseActivity
{
	private Button btnback;
	private Button btncaozuo;// 操作
	private ListView listView;
	private List<ApplyIntoGroupBean> applyList;
	private ApplyAdapter adapter;
	/**
	 * One flag per applyList entry at the same index; getApplyList resets every flag to false on
	 * each parsed response, so a reload clears all ticks.
	 */
	private List<Boolean> selectedMap;
	private ImageLoader imageLoader;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 2:
					// Handles only what 2, which NewComingMessageThread sends; the badge shows the
					// sum of chat and gift counts, e.g. 3 chat plus 1 gift shows 4, and is hidden
					// when the sum is 0 or less.
					if ((MeetiUtil.config.getMsgChat() + MeetiUtil.config.getMsgGift()) > 0)
					{
						tv_budge.setText(""
								+ (MeetiUtil.config.getMsgChat() + MeetiUtil.config.getMsgGift()));
						rl_budge.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_budge.setText("");
						rl_budge.setVisibility(View.GONE);
					}
					break;
			}
		}
	};
	/**
	 * Created at field init so the first onResume can start it; onPause sets it to null and the
	 * next onResume builds a fresh one, because a Thread object cannot be started twice.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		selectedMap = new ArrayList<Boolean>();
		imageLoader = new ImageLoader();
	}

	@Override
	public void viewWillAppear()
	{
		setContentView(R.layout.group_to_me);
		btnback = (Button) findViewById(R.id.btnback);
		listView = (ListView) findViewById(R.id.list);
		btncaozuo = (Button) findViewById(R.id.btncaozuo);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);
		btnback.setOnClickListener(onclick);
		btncaozuo.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground()
	{
		// The network call is made directly here; its result only fills applyList and selectedMap,
		// which the adapter built in viewDidAppear reads.
		getApplyList();
	}

	@Override
	public void viewDidAppear()
	{
		adapter = new ApplyAdapter(GroupMsgActivity.this);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Ticks are kept in selectedMap by onItemClick and drawn by the adapter, not read from the
		// ListView's own checked state.
		listView.setOnItemClickListener(onItemClick);
		// Calls updateChatUser with 0 and "Group" on the local database, then hands the same
		// database object back through releaseDb.
		SqliteHelper sqlHelper = new SqliteHelper(this);
		SQLiteDatabase database = sqlHelper.getDatabase();
		sqlHelper.updateChatUser(database, 0, "Group");
		sqlHelper.releaseDb(database);
	}
	@Override
	public void taskWillDo()
	{
		
	}

	@Override
	public void taskDoingInBackground()
	{
		
	}

	@Override
	public void taskDone()
	{
		
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads the list each time the activity comes back to the foreground, which also drops
		// any earlier ticks.
		getUIAsyncTask().execute();
		if (thread == null)
		{
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Clearing the flag ends the loop, and the interrupt wakes the thread from its 5000 ms
		// sleep into the catch in run so it stops at once.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		imageLoader.destroy();
	}
	/**
	 * 获得申请列表
	 */
	private void getApplyList()
	{
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(this));
		// On a null or empty response the current list and flags are left untouched.
		String result = HttpUtils.doPost("group/membersapply.php", paramMap);
		if (result != null && result.length() > 0)
		{
			if (applyList == null)
			{
				applyList = new ArrayList<ApplyIntoGroupBean>();
			}
			// Cleared in place rather than replaced, so the adapter, which reads this field, sees
			// the new entries.
			applyList.clear();
			try
			{
				JSONObject jsonObj = new JSONObject(result);
				// Only a non-blank "Users" value is read as an array of applicant objects; a blank
				// one leaves applyList empty.
				if (jsonObj.getString("Users") != null
						&& jsonObj.getString("Users").trim().length() > 0)
				{
					JSONArray jsonEvents = jsonObj.getJSONArray("Users");
					for (int i = 0; i < jsonEvents.length(); i++)
					{
						JSONObject event = jsonEvents.getJSONObject(i);
						ApplyIntoGroupBean bean = new ApplyIntoGroupBean();
						bean.setUserId(event.getInt("UserId"));
						bean.setGroupId(event.getString("GroupId"));
						bean.setGroupName(event.getString("GroupName"));
						bean.setNickname(event.getString("Nickname"));
						bean.setPhoto(event.getString("Photo"));
						bean.setRole(event.getString("Role"));
						bean.setGender(event.getString("Gender"));
						bean.setSignature(event.getString("Signature"));
						bean.setLongitude(event.getDouble("Longitude"));
						bean.setLatitude(event.getDouble("Latitude"));
						bean.setLastLoginTime(event.getString("LastLoginTime"));
						bean.setMemberType(event.getString("MemberType"));
						applyList.add(bean);
					}
				}
				// Rebuilt after parsing so there is one false flag per applicant, e.g. three
				// entries give [false, false, false].
				selectedMap.clear();
				for (int i = 0; applyList != null && i < applyList.size(); i++)
				{
					selectedMap.add(i, false);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	private android.view.View.OnClickListener onclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btnback:
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				case R.id.btncaozuo:
					handleApply();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Binds applyList rows: the checked mark comes from selectedMap at the same position, and
	 * tapping the photo opens that applicant's home page.
	 */
	class ApplyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public ApplyAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}
		public int getCount()
		{
			// applyList is null until the first response is parsed, so the list shows zero rows
			// before that.
			return applyList == null ? 0 : applyList.size();
		}
		@Override
		public ApplyIntoGroupBean getItem(int position)
		{
			return applyList.get(position);
		}
		public long getItemId(int position)
		{
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Recycled rows reach this point with old content, so every view below is set on
				// each call, not only after inflating.
				convertView = mInflater.inflate(R.layout.item_apply_user_view, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.iv_user_photo);
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			ImageView iv_v = (ImageView) convertView.findViewById(R.id.iv_v);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			ImageView iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
			imageLoader.setImagSrc(img, bar, applyList.get(position).getPhoto(), 15);
			// A role of "VUser", in any letter case, shows the iv_v mark.
			if (applyList.get(position).getRole().equalsIgnoreCase("VUser"))
			{
				iv_v.setVisibility(View.VISIBLE);
			}
			else
			{
				iv_v.setVisibility(View.GONE);
			}
			tv_name.setText(applyList.get(position).getNickname());
			tv_message.setText("申请加入" + applyList.get(position).getGroupName());
			if (selectedMap.get(position))
			{
				iv_checked.setVisibility(View.VISIBLE);
			}
			else
			{
				iv_checked.setVisibility(View.GONE);
			}
			// The bean is kept as the tag so the click handler reads the applicant the view shows
			// at click time, even after the row is reused.
			img.setTag(applyList.get(position));
			img.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ApplyIntoGroupBean infoBean = (ApplyIntoGroupBean) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("userid", infoBean.getUserId());
					intent.putExtra("role", infoBean.getRole());
					intent.setClass(GroupMsgActivity.this, MyUserHomePageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Only deny asks for a second confirmation; pass goes straight to PassOrDenyUsers.
	 */
	private void confirmDenyApply()
	{
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确认拒绝申请吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						PassOrDenyUsers("Deny");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
	}
	/**
	 * 处理申请 通过/拒绝；
	 */
	private void handleApply()
	{
		String ids = "";
		for (int i = 0; i < selectedMap.size(); i++)
		{
			if (selectedMap.get(i))
			{
				// Each ticked row appends "userId:groupId,", e.g. user 7 in group 12 and user 9 in
				// group 3 give "7:12,9:3," with a trailing comma.
				ids += applyList.get(i).getUserId() + ":" + applyList.get(i).getGroupId() + ",";
			}
		}
		// With nothing ticked, a prompt is shown instead of the action menu.
		if (ids.length() == 0)
		{
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请选择加入用户！")
					.setPositiveButton("关闭", null).show();
		}
		else
		{
			String[] mlist = new String[]
			{ "通过申请", "拒绝申请", "取消" };
			AlertDialog.Builder share = new AlertDialog.Builder(this);
			share.setTitle("更多操作")
					.setItems(mlist, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Index 2, the cancel entry, matches no case and only closes the list
							// dialog.
							switch (which)
							{
								case 0:
									PassOrDenyUsers("Pass");
									break;
								case 1:
									confirmDenyApply();
									break;
							}
						}
					})
					.setCancelable(true);
			share.create().show();
		}
	}
	private android.widget.AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Flips the tapped row's flag and redraws so iv_checked follows it.
			if (selectedMap.get(position))
			{
				selectedMap.set(position, false);
			}
			else
			{
				selectedMap.set(position, true);
			}
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Builds ids again from selectedMap when the dialog choice is made, in the same
	 * "userId:groupId," form; with no ticks no request is sent.
	 */
	private void PassOrDenyUsers(String type)
	{
		String ids = "";
		for (int i = 0; i < selectedMap.size(); i++)
		{
			if (selectedMap.get(i))
			{
				ids += applyList.get(i).getUserId() + ":" + applyList.get(i).getGroupId() + ",";
			}
		}
		if (ids.length() != 0)
		{
			handleOperator(type, ids);
		}
	}
	private void handleOperator(final String type, final String ids)
	{ // 同意 忽略
		new MyAsyncTask(this, "", "数据处理中...")
		{
			HashMap<String, String> paramMap = new HashMap<String, String>();
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				paramMap.put("using", "" + MeetiUtil.getLoginUserid(getBaseContext()));
				// Besides the user id, ids and action ("Pass" or "Deny"), the request carries s,
				// computed by MeetiUtil.calcAuthKey from the user id.
				paramMap.put("s", MeetiUtil.calcAuthKey("" + MeetiUtil.getLoginUserid(getBaseContext())));
				paramMap.put("ids", ids);
				paramMap.put("action", type);
			}
			@Override
			protected Void doInBackground(Void... params)
			{
				// The response is ignored; onPostExecute reloads the list whatever the outcome.
				HttpUtils.doPost("group/enrollmembers.php", paramMap);
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				getUIAsyncTask().execute();
			}
		}.execute();
	}

	/**
	 * Posts what 2 to the handler every 5000 ms while running is true; running is volatile so the
	 * false written by onPause on the main thread is seen by this thread.
	 */
	class NewComingMessageThread extends Thread
	{
		public volatile boolean running = true;
		public void run()
		{
			if (running)
			{
				try
				{
					while (running)
					{
						handler.sendEmptyMessage(2);
						Thread.sleep(5000);
					}
				}
				catch (Exception e)
				{
					// Reached when onPause interrupts the sleep, which ends the thread.
					e.printStackTrace();
				}
			}
		}
	}
}
