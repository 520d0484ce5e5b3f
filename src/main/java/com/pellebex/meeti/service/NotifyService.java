package com.pellebex.meeti.service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;

import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.SqliteHelper;

/**
 * 消息服务: started at login and stopped at logout. Every 5 seconds it reads the login user's
 * unread Chat, Gift and Group counts into MeetiUtil.config, where the screens' badges read them.
 */
public class NotifyService extends Service {

	private static final int INTERVAL = 5000;

	private Handler handler = new Handler();

	private Runnable budgeCounter = new Runnable() {
		@Override
		public void run() {
			// SQLITE中拿出最新的未读消息数
			int userid = MeetiUtil.getLoginUserid(getBaseContext());
			SqliteHelper sqlHelper = new SqliteHelper(getBaseContext());
			SQLiteDatabase database = sqlHelper.getDatabase();
			MeetiUtil.config.setMsgChat(sqlHelper.getBudgeCounts(database, userid, "Chat", 1));
			MeetiUtil.config.setMsgGift(sqlHelper.getBudgeCounts(database, userid, "Gift", 1));
			MeetiUtil.config.setMsgGroup(sqlHelper.getBudgeCounts(database, userid, "Group", 1));
			sqlHelper.releaseDb(database);
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(budgeCounter);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(budgeCounter);
		super.onDestroy();
	}
}
