// Stand-in for the Baidu map SDK's MapController: sets MapView's centre and zoom; an animation
// ends at once and sends its message.
package com.baidu.mapapi.map;

import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		mapView.setZoomLevel(zoom);
	}

	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}

	public void setCenter(GeoPoint center) {
		mapView.setMapCenter(center);
	}

	public void animateTo(GeoPoint center, Message message) {
		mapView.setMapCenter(center);
		if (message != null)
			message.sendToTarget();
		if (mapView.listener != null)
			mapView.listener.onMapAnimationFinish();
	}
}
