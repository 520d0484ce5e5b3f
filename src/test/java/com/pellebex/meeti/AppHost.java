/*
 * Boots the whole stack once so the first screen can be looked at. It starts the XMPP server, then
 * the backend, whose first start fixes the port and the server URLs the app reads. Then it opens
 * the launcher screen and runs the services its start queued. After a fixed wait and a main-looper
 * drain, the window's decor view is measured, laid out and drawn at 480x800 into a bitmap saved as
 * a PNG.
 */
package com.pellebex.meeti;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pellebex.meeti.view.NewLoginActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not a test: starts the backend replacement and the XMPP server, then the app in
 * Robolectric (MyApplication, then the launcher), and saves the first screen as target/start.png.
 * Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		Host.xmpp();
		Host.backend();
		Activity launcher = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		Host.runStartedServices(launcher.getApplication());
		// The sleep gives background work time to answer before the looper drain runs whatever it
		// posted. No condition is polled, so work slower than a second is not waited for.
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = launcher.getWindow().getDecorView();
		// EXACTLY specs force the decor view to 480x800 whatever it asks for, which matches the
		// bitmap size so the draw fills it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream("target/start.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Meeti started: " + launcher.getClass().getName() + ", first screen in target/start.png");
	}
}
