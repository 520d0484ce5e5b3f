// Stand-in for the Baidu map SDK's MKSearch: reverse geocoding answers, on the main thread, with
// an address line built from the point itself (no place names are looked up).
package com.baidu.mapapi.search;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	/**
	 * The manager is ignored, and init always answers true whatever listener it is given.
	 */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/**
	 * Always answers 0, where the SDK answers -1 when the search cannot be sent.
	 */
	public int reverseGeocode(GeoPoint point) {
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		double latitude = point.getLatitudeE6() / 1e6;
		double longitude = point.getLongitudeE6() / 1e6;
		info.strAddr = String.format(Locale.US, "%s%.4f°, %s%.4f°", latitude >= 0 ? "北纬" : "南纬", Math.abs(latitude),
				longitude >= 0 ? "东经" : "西经", Math.abs(longitude));
		handler.post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
