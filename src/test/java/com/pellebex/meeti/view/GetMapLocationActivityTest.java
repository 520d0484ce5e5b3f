/*
 * Starts a place picker with a fixed point and title through startPicker, then drags its map and
 * checks what saving returns through panAndSave. Both helpers are public static and take the
 * screen class, so another picker's tests can reuse them. pan reads the centre after the drag,
 * requires it to have moved, and polls until the latest toast carries the centre's latitude to
 * four places. The save must then return that toast text as the address. close tears the
 * controller down after each test.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The older place picker (view.GetMapLocationActivity), as the host starts it with a point and a title. */
@RunWith(RobolectricTestRunner.class)
public class GetMapLocationActivityTest {

	/**
	 * Set by every test, because close dereferences it without a check.
	 */
	private ActivityController<GetMapLocationActivity> controller;

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	/** Panning the map picks its centre (with its address); save returns it under the keys callers read. */
	@Test
	public void panningPicksTheCentreAndSaveReturnsIt() throws Exception {
		controller = startPicker(GetMapLocationActivity.class);
		panAndSave(controller.get());
	}

	/** Starts a place picker as the host does, with a point and a title. */
	public static <T extends Activity> ActivityController<T> startPicker(Class<T> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// The keys going in are capitalised; the result comes back under lowercase "latitude" and
		// "longitude".
		intent.putExtra("Longitude", 116.4074);
		intent.putExtra("Latitude", 39.9042);
		intent.putExtra("ViewTitle", "选择位置");
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The picker shows its title; panning the map picks its centre (with its address); save returns it under the keys callers read. */
	public static void panAndSave(Activity picker) throws Exception {
		assertEquals("选择位置", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());

		// Drags 60 pixels right and 80 down from the map's middle.
		GeoPoint centre = pan((MapView) picker.findViewById(R.id.mapView), 60, 80);
		picker.findViewById(R.id.btnsave).performClick();
		// The shadow returns the intent and code the picker passed to setResult.
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// GeoPoint holds degrees times a million as ints, so 39904200 / 1e6 gives 39.9042; the
		// tolerance only absorbs floating-point error.
		assertEquals(centre.getLatitudeE6() / 1e6, result.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(centre.getLongitudeE6() / 1e6, result.getDoubleExtra("longitude", 0), 1e-9);
		// The returned title must be the address toast that pan waited for.
		assertEquals(ShadowToast.getTextOfLatestToast(), result.getStringExtra("MapPopTitle"));
	}

	/** Drags the map by (dx, dy) as a finger does; waits for the new centre's address; returns the centre. */
	private static GeoPoint pan(MapView map, int dx, int dy) throws Exception {
		GeoPoint start = map.getMapCenter();
		// Both events share this down time; the up event is stamped 300 ms later.
		long now = SystemClock.uptimeMillis();
		int x = map.getWidth() / 2;
		int y = map.getHeight() / 2;
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		final GeoPoint centre = map.getMapCenter();
		// A drag that left the centre unchanged would make the address check below meaningless.
		assertFalse(centre.getLatitudeE6() == start.getLatitudeE6() && centre.getLongitudeE6() == start.getLongitudeE6());
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				String address = ShadowToast.getTextOfLatestToast();
				// Locale.US keeps a decimal point in the formatted latitude: 39904200 formats as
				// "39.9042".
				return address != null && address.contains(String.format(java.util.Locale.US, "%.4f",
						centre.getLatitudeE6() / 1e6));
			}
		});
		return centre;
	}
}
