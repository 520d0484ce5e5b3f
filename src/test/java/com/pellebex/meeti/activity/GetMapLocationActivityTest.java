package com.pellebex.meeti.activity;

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
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pellebex.meeti.R;

import static com.pellebex.meeti.view.GetMapLocationActivityTest.pan;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The place picker (activity.GetMapLocationActivity), as the host starts it with a point and a title. */
@RunWith(RobolectricTestRunner.class)
public class GetMapLocationActivityTest {

	private ActivityController<GetMapLocationActivity> controller;

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	/** Job 171: panning the map picks its centre (with its address); save returns it under the keys callers read. */
	@Test
	public void panningPicksTheCentreAndSaveReturnsIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetMapLocationActivity.class);
		intent.putExtra("Longitude", 116.4074);
		intent.putExtra("Latitude", 39.9042);
		intent.putExtra("ViewTitle", "选择位置");
		controller = Robolectric.buildActivity(GetMapLocationActivity.class, intent).setup();
		Activity picker = controller.get();
		assertEquals("选择位置", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());

		GeoPoint centre = pan((MapView) picker.findViewById(R.id.mapView), 60, 80);
		picker.findViewById(R.id.btnsave).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(centre.getLatitudeE6() / 1e6, result.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(centre.getLongitudeE6() / 1e6, result.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals(ShadowToast.getTextOfLatestToast(), result.getStringExtra("MapPopTitle"));
	}
}
