// Stand-in for the Baidu map SDK's PopupOverlay: the map's one bubble, a bitmap drawn above a
// point; a tap on it goes to the PopupClickListener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private Bitmap bitmap;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
		mapView.popup = this;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		this.bitmap = bitmap;
		this.point = point;
		this.yOffset = yOffset;
		mapView.invalidate();
	}

	public void hidePop() {
		bitmap = null;
		mapView.invalidate();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (bitmap != null && !bitmap.isRecycled()) {
			Rect bounds = bounds();
			canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
		}
	}

	@Override
	boolean tap(MapView mapView, int x, int y) {
		if (bitmap == null || !bounds().contains(x, y))
			return false;
		listener.onClickedPopup(0);
		return true;
	}

	private Rect bounds() {
		Point at = mapView.getProjection().toPixels(point, null);
		int left = at.x - bitmap.getWidth() / 2;
		int bottom = at.y - yOffset;
		return new Rect(left, bottom - bitmap.getHeight(), left + bitmap.getWidth(), bottom);
	}
}
