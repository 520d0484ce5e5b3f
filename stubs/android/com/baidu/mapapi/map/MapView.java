// Stand-in for the Baidu map SDK's MapView: a plain View with no map tiles. It keeps its
// overlays, centre and zoom, draws the overlays at their projected points, pans by drag (then
// tells its listener onMapMoveFinish) and passes taps to the popup and the overlays.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends View {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(39915000, 116404000);
	private int zoom = 12;
	private float downX, downY;
	MKMapViewListener listener;
	PopupOverlay popup;
	boolean clickEnabled = true;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(232, 228, 216));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void destroy() {
		overlays.clear();
		popup = null;
		listener = null;
	}

	/** Nothing renders in the background, so there is nothing to pause. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("mapview_latitude", center.getLatitudeE6());
		state.putInt("mapview_longitude", center.getLongitudeE6());
		state.putInt("mapview_zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state.containsKey("mapview_zoom")) {
			center = new GeoPoint(state.getInt("mapview_latitude"), state.getInt("mapview_longitude"));
			zoom = state.getInt("mapview_zoom");
			invalidate();
		}
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public boolean regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
		return true;
	}

	/** This map has no double-click zoom to switch. */
	public void setDoubleClickZooming(boolean enable) {
	}

	void setMapCenter(GeoPoint center) {
		this.center = center;
		invalidate();
	}

	void setZoomLevel(int zoom) {
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this);
		}
		if (popup != null)
			popup.draw(canvas, this);
	}

	/**
	 * In this stub the map moves only when the finger lifts, jumping by the whole drag at once,
	 * and there is no pinch zoom or fling. Baidu's MapView follows the finger while it moves and
	 * zooms by pinch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
				setMapCenter(getProjection().fromPixels((int) (getWidth() / 2 - dx), (int) (getHeight() / 2 - dy)));
				if (listener != null)
					listener.onMapMoveFinish();
			} else if (clickEnabled) {
				tap((int) event.getX(), (int) event.getY());
			}
		}
		return true;
	}

	private void tap(int x, int y) {
		if (popup != null && popup.tap(this, x, y))
			return;
		List<Overlay> layers = new ArrayList<Overlay>(overlays);
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (layers.get(i).tap(this, x, y))
				return;
		}
	}
}
