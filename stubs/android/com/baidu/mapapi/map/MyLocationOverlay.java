// Stand-in for the Baidu map SDK's MyLocationOverlay: draws a dot at the fix it is given.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LocationData data;

	/**
	 * The mapView argument is not kept; the overlay draws on whichever MapView calls draw.
	 */
	public MyLocationOverlay(MapView mapView) {
		paint.setColor(Color.rgb(30, 120, 230));
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/** This map has no compass to show. */
	public void enableCompass() {
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data == null)
			return;
		Point point = mapView.getProjection().toPixels(
				new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)), null);
		canvas.drawCircle(point.x, point.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
	}
}
