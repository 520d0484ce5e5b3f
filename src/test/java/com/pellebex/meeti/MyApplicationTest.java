/*
 * Checks the start's location work end to end. A network fix placed in the shadow location manager
 * before the services run is geocoded through the backend replacement, whose URL Host.backend
 * sets. The result lands in the login preferences together with the coordinates. The test waits on
 * the city key because that key is written by background work.
 */
package com.pellebex.meeti;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.pellebex.meeti.view.NewLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Before
	public void servers() throws Exception {
		Host.backend();
	}

	/** The start runs the location service; its fix is geocoded into the saved province and city. */
	@Test
	public void theDevicesFixAtTheStartIsSavedAsProvinceAndCity() throws Exception {
		Activity launcher = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.26);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) launcher.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

		// The fix must already be set, because the started services are created and started
		// synchronously inside this call.
		Host.runStartedServices(launcher.getApplication());
		final SharedPreferences login = launcher.getSharedPreferences("login", Context.MODE_PRIVATE);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return login.contains("city");
			}
		});
		assertEquals("广东", login.getString("province", ""));
		assertEquals("广州", login.getString("city", ""));
		// Coordinates are stored as strings, so equality is checked on their text form.
		assertEquals("23.13", login.getString("latitude", ""));
		assertEquals("113.26", login.getString("longitude", ""));
	}
}
