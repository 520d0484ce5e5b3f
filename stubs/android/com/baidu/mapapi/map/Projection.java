// Stand-in for the Baidu map SDK's Projection: Web Mercator between points and MapView pixels,
// 256 << zoom pixels round the world, the map centre at the middle of the view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null)
			out = new Point();
		double size = worldSize();
		GeoPoint center = mapView.getMapCenter();
		out.x = (int) Math.round(worldX(point.getLongitudeE6() / 1e6, size) - worldX(center.getLongitudeE6() / 1e6, size)
				+ mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(point.getLatitudeE6() / 1e6, size) - worldY(center.getLatitudeE6() / 1e6, size)
				+ mapView.getHeight() / 2.0);
		return out;
	}

	/**
	 * This method is package-private here, so app code outside this package cannot call it. In
	 * Baidu's Projection, fromPixels is public.
	 */
	GeoPoint fromPixels(int x, int y) {
		double size = worldSize();
		GeoPoint center = mapView.getMapCenter();
		double worldX = worldX(center.getLongitudeE6() / 1e6, size) + x - mapView.getWidth() / 2.0;
		double worldY = worldY(center.getLatitudeE6() / 1e6, size) + y - mapView.getHeight() / 2.0;
		double longitude = worldX / size * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
		return new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
	}

	private double worldSize() {
		return 256.0 * (1L << mapView.getZoomLevel());
	}

	private static double worldX(double longitude, double size) {
		return (longitude + 180) / 360 * size;
	}

	private static double worldY(double latitude, double size) {
		double sine = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sine) / (1 - sine)) / (4 * Math.PI)) * size;
	}
}
