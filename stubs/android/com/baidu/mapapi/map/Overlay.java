// Stand-in for the Baidu map SDK's Overlay: a layer of MapView, drawn at projected points.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {

	void draw(Canvas canvas, MapView mapView) {
	}

	/** A tap at pixel (x, y); true when this layer took it. */
	boolean tap(MapView mapView, int x, int y) {
		return false;
	}
}
