/*
 * Shows the message center and keeps two unread badges current. A background thread posts message
 * 2 to the handler every 5 seconds, and the handler reads the group and gift counts from
 * MeetiUtil.config to show or hide each badge. The thread is started in onResume and stopped and
 * dropped in onPause, so each return to the screen builds a fresh thread. Tapping the gift row
 * marks gifts as read in the local database before opening the gift page.
 */
package com.pellebex.meeti.view;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.SqliteHelper;

/**
 * 消息中心: rows for group messages, fans, system messages and gifts. The group and gift rows
 * show their unread counts, refreshed every 5 seconds while the screen is in front.
 */
public class MessageCenterActivity extends BaseActivity {
	private Button btnback;
	private RelativeLayout rl_group_budge, rl_gift_budge;
	private TextView tv_group_budge, tv_gift_budge;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Counts are read from the shared config; this screen only displays them and never
				// fetches them.
				showBudge(rl_group_budge, tv_group_budge, MeetiUtil.config.getMsgGroup());
				showBudge(rl_gift_budge, tv_gift_budge, MeetiUtil.config.getMsgGift());
				break;
			}
		}
	};
	private NewComingMessageThread thread = new NewComingMessageThread();

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				return;
			case R.id.rl_msg_group:
				intent.setClass(MessageCenterActivity.this, GroupMsgActivity.class);
				break;
			case R.id.rl_msg_fans:
				intent.setClass(MessageCenterActivity.this, FansOfMeActivity.class);
				break;
			case R.id.rl_msg_system:
				intent.setClass(MessageCenterActivity.this, SystemMsgActivity.class);
				break;
			case R.id.rl_msg_gift:
				// 礼物消息置为已读
				SqliteHelper sqlHelper = new SqliteHelper(MessageCenterActivity.this);
				SQLiteDatabase database = sqlHelper.getDatabase();
				sqlHelper.updateChatUser(database, 0, "Gift");
				sqlHelper.releaseDb(database);

				String using = "" + MeetiUtil.getLoginUserid(getBaseContext());
				// The gift page URL carries the user id as both uid and using, plus an auth value
				// computed from it.
				intent.putExtra("url", HttpUtils.SERVER_URL_MAIN + "html/user/gift.php?uid=" + using + "&using=" + using
						+ "&s=" + MeetiUtil.calcAuthKey(using));
				intent.putExtra("title", "礼物列表");
				intent.setClass(MessageCenterActivity.this, AppWebPageActivity.class);
				break;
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
		setContentView(R.layout.message_center_view);
		btnback = (Button) findViewById(R.id.btnback);
		rl_group_budge = (RelativeLayout) findViewById(R.id.rl_group_budge);
		tv_group_budge = (TextView) findViewById(R.id.tv_group_budge);
		rl_gift_budge = (RelativeLayout) findViewById(R.id.rl_gift_budge);
		tv_gift_budge = (TextView) findViewById(R.id.tv_gift_budge);
		btnback.setOnClickListener(onclick);
		findViewById(R.id.rl_msg_group).setOnClickListener(onclick);
		findViewById(R.id.rl_msg_fans).setOnClickListener(onclick);
		findViewById(R.id.rl_msg_system).setOnClickListener(onclick);
		findViewById(R.id.rl_msg_gift).setOnClickListener(onclick);
	}

	private void showBudge(RelativeLayout rl_budge, TextView tv_budge, long count) {
		// Zero or negative counts hide the badge and clear its text; a count of 3 shows "3".
		if (count > 0) {
			tv_budge.setText("" + count);
			rl_budge.setVisibility(View.VISIBLE);
		} else {
			tv_budge.setText("");
			rl_budge.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The field initializer supplies the first thread. Later resumes find null after onPause
		// and build a new one, since a Thread cannot be started twice.
		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing running ends the loop at its next check, and interrupt wakes the sleep early;
		// the resulting InterruptedException is caught in run.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}

	class NewComingMessageThread extends Thread {
		/**
		 * Volatile, so the UI thread's write in onPause is seen by the loop.
		 */
		public volatile boolean running = true;

		@Override
		public void run() {
			try {
				while (running) {
					// Sends before sleeping, so the badges update as soon as the screen resumes.
					handler.sendEmptyMessage(2);
					Thread.sleep(5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The BaseActivity hooks have empty bodies here; this screen makes no requests of its own.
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
}
