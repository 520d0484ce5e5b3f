package com.pellebex.meeti.service;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Instrumentation;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone of 张伟 (1001, from Beijing) is in Shanghai. Once he is logged in, the services
 * that the program starts report its fix; the server then tells him of the two users there.
 */
@RunWith(RobolectricTestRunner.class)
public class CityEncounterServiceTest {

	private MeetiServer server;
	private NewTab1 tab;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		if (tab != null) {
			XmppTool.closeConnection(tab);
			new Instrumentation().callActivityOnDestroy(tab);
		}
	}

	@Test
	public void theStoredFixIsReportedAndTheEncounterNoticeComesBack() throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

		tab = Host.logIn("13800001001", "123456");
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return XmppTool.isConnected();
			}
		});
		Host.runStartedServices(tab.getApplication());
		// the fix is stored once it is placed on the map; the service reports it within a minute
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return tab.getSharedPreferences("login", Context.MODE_PRIVATE).getString("longitude", null) != null;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		final State.User me = server.state().user(1001);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return me.locationCity.equals("上海");
			}
		});
		assertEquals(121.4737, me.longitude, 0.0001);
		assertEquals(31.2304, me.latitude, 0.0001);

		// the notice of the users there heads the messages tab within its 5-second poll
		final ListView list = (ListView) tab.findViewById(R.id.new_main_list);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(list.getChildAt(0), R.id.tv_content).equals("上海有2位美遇用户与你同城");
			}
		});
		assertEquals("同城偶遇", text(list.getChildAt(0), R.id.tv_title));
	}

	private static String text(View row, int id) {
		return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
	}
}
