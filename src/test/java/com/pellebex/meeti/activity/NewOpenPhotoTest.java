/*
 * Starts the photo viewer directly, with the "currUrl" extra set to the URL of photo 5001 on the
 * test backend. It checks that the screen toasts that URL and then draws the image into its
 * picture view.
 */
package com.pellebex.meeti.activity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ImageView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;

import server.MeetiServer;

import static org.junit.Assert.assertEquals;

/** Nothing starts NewOpenPhoto, so the host starts it with the extra it reads (currUrl). */
@RunWith(RobolectricTestRunner.class)
public class NewOpenPhotoTest {

	private MeetiServer backend;

	@Before
	public void servers() throws Exception {
		backend = Host.backend();
	}

	@Test
	public void showsThePhotoAtTheUrl() throws Exception {
		// Built from the backend's own record of photo 5001: the server's main URL, then "img/",
		// the photo's image name and ".png".
		String url = HttpUtils.SERVER_URL_MAIN + "img/" + backend.state().photo(5001).image + ".png";
		final NewOpenPhoto screen = Robolectric
				.buildActivity(NewOpenPhoto.class, new Intent().putExtra("currUrl", url)).setup().get();
		assertEquals(url, ShadowToast.getTextOfLatestToast());
		// The picture loads after setup returns, so the check waits until the view holds a
		// drawable and does not read it straight away.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) screen.findViewById(R.id.iv_picture)).getDrawable() != null;
			}
		});
	}
}
