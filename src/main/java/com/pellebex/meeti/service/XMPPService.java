package com.pellebex.meeti.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.xmpp.XmppConnectCallBack;
import com.pellebex.meeti.xmpp.XmppTool;

/**
 * 聊天连接守护: every 30 seconds, while a user is logged in and the chat connection is down, it
 * connects again (one try at a time). reConnectCount counts the tries since the connection was
 * last seen up; it is 0 again when the connection is up, or when a keep-alive message comes in
 * (XmppTool).
 */
public class XMPPService extends Service {

	private static final int INTERVAL = 30000;

	public static int reConnectCount = 0;

	private Handler handler = new Handler();
	private boolean connecting = false;

	private XmppConnectCallBack callBack = new XmppConnectCallBack() {
		@Override
		public void onConnectResult(boolean result) {
			connecting = false;
		}
	};

	private Runnable watchdog = new Runnable() {
		@Override
		public void run() {
			if (XmppTool.isConnected()) {
				reConnectCount = 0;
			} else if (!connecting && MeetiUtil.getLoginUserid(getBaseContext()) > 0) {
				reConnectCount++;
				// the call back may come before connectXMPP returns
				connecting = true;
				if (!MeetiUtil.connectXMPP(getBaseContext(), callBack)) {
					connecting = false;
				}
			}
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
		handler.postDelayed(watchdog, INTERVAL);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(watchdog);
		super.onDestroy();
	}
}
