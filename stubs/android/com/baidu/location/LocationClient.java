// Stand-in for the Baidu location SDK's LocationClient: delivers the device's last known location
// from Android's LocationManager (in Robolectric, the shadow's location) to its listeners on the
// main thread, and tells its notify listeners when the fix is within their radius.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final List<BDNotifyListener> notifiers = new ArrayList<BDNotifyListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable delivery = new Runnable() {
		public void run() {
			deliverFix();
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void registerNotify(BDNotifyListener notifier) {
		notifiers.add(notifier);
	}

	public void removeNotifyEvent(BDNotifyListener notifier) {
		notifiers.remove(notifier);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(delivery);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(delivery);
	}

	public boolean isStarted() {
		return started;
	}

	private void deliverFix() {
		if (!started)
			return;
		Location fix = lastKnownLocation();
		// When no provider has a last known location, no listener is called for this round.
		// Baidu's client instead calls onReceiveLocation on each attempt, with a BDLocation whose
		// type code reports the failure.
		if (fix != null) {
			BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), fix.getBearing());
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			float[] distance = new float[1];
			for (BDNotifyListener notifier : new ArrayList<BDNotifyListener>(notifiers)) {
				Location.distanceBetween(notifier.latitude, notifier.longitude, fix.getLatitude(), fix.getLongitude(), distance);
				if (distance[0] <= notifier.radius)
					notifier.onNotify(location, distance[0]);
			}
		}
		if (started && option.scanSpan >= 1000)
			handler.postDelayed(delivery, option.scanSpan);
	}

	/** The newest of the providers' last known locations; GPS only when the option opens it. */
	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider))
				continue;
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime()))
				newest = location;
		}
		return newest;
	}
}
