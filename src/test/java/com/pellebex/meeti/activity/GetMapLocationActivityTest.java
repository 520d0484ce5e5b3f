/*
 * Runs the shared picker test from view.GetMapLocationActivityTest against the activity package's
 * class of the same name. startPicker builds and starts it, and panAndSave does the pan, the save
 * and the checks. The controller is kept so the activity can be paused, stopped and destroyed
 * after the test.
 */
package com.pellebex.meeti.activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.pellebex.meeti.view.GetMapLocationActivityTest.panAndSave;
import static com.pellebex.meeti.view.GetMapLocationActivityTest.startPicker;

/** The place picker (activity.GetMapLocationActivity), as the host starts it with a point and a title. */
@RunWith(RobolectricTestRunner.class)
public class GetMapLocationActivityTest {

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
}
