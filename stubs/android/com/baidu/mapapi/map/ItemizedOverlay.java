// Stand-in for the Baidu map SDK's ItemizedOverlay: keeps the items that populate() reads from
// the subclass, draws their markers (bottom centre on the point) and passes taps on a marker to
// onTap(index), other taps to onTap(point, mapView).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract T createItem(int index);

	public abstract int size();

	protected final void populate() {
		items.clear();
		int size = size();
		for (int i = 0; i < size; i++) {
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return true;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point point = new Point();
		for (T item : items) {
			Drawable marker = markerOf(item);
			projection.toPixels(item.getPoint(), point);
			marker.setBounds(markerBounds(marker, point));
			marker.draw(canvas);
		}
	}

	@Override
	boolean tap(MapView mapView, int x, int y) {
		Projection projection = mapView.getProjection();
		Point point = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			T item = items.get(i);
			projection.toPixels(item.getPoint(), point);
			if (markerBounds(markerOf(item), point).contains(x, y))
				return onTap(i);
		}
		return onTap(projection.fromPixels(x, y), mapView);
	}

	private Drawable markerOf(T item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	private static Rect markerBounds(Drawable marker, Point point) {
		int width = Math.max(marker.getIntrinsicWidth(), 0);
		int height = Math.max(marker.getIntrinsicHeight(), 0);
		return new Rect(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
	}
}
