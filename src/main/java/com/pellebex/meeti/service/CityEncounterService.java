package com.pellebex.meeti.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.pellebex.meeti.util.MeetiUtil;

/**
 * 城市邂逅服务: while it runs, it reports the last stored fix (prefs "login" latitude/longitude,
 * written by MyApplication from the location service) to the server every minute through
 * MeetiUtil.saveMyLocation, so the server can find who is near. saveMyLocation posts only for a
 * logged-in user who is online.
 */
public class CityEncounterService extends Service {

	private static final int INTERVAL = 60000;

	private Handler handler = new Handler();

	private Runnable reporter = new Runnable() {
		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
			String latitude = sp.getString("latitude", null);
			String longitude = sp.getString("longitude", null);
			if (latitude != null && longitude != null) {
				MeetiUtil.saveMyLocation(getBaseContext(), Double.parseDouble(longitude),
						Double.parseDouble(latitude));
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
		handler.post(reporter);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(reporter);
		super.onDestroy();
	}
}
