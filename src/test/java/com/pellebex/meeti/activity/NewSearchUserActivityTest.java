/*
 * Starts the early search form without extras and opens its area picker from the second row. It
 * turns the province wheel two steps, confirms, and checks that the chosen province and its first
 * city come back into the location field.
 */
package com.pellebex.meeti.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.view.MyCommonEditStyle2Activity;
import com.pellebex.meeti.widget.WheelView;

import static com.pellebex.meeti.view.PickerSteps.done;
import static com.pellebex.meeti.view.PickerSteps.drag;
import static com.pellebex.meeti.view.PickerSteps.picker;
import static org.junit.Assert.assertEquals;

/** Nothing starts this early search form: it runs as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class NewSearchUserActivityTest {

	/** Turning the province wheel brings that province's first city back to the form. */
	@Test
	public void theAreaPickedOnTheProvinceWheelShowsOnTheForm() throws Exception {
		NewSearchUserActivity form = Robolectric.buildActivity(NewSearchUserActivity.class).setup().get();
		// This row opens the area picker; picker(form) returns it.
		form.findViewById(R.id.rl_line_2).performClick();
		MyCommonEditStyle2Activity area = picker(form);
		// Two steps of the province wheel. The city wheel is left on its first entry, giving 上海
		// 黄浦.
		drag((WheelView) area.findViewById(R.id.address_province_select_wheel), 2);
		// Confirms the picker and hands its result back to the form.
		done(form, area);
		assertEquals("上海 黄浦", ((TextView) form.findViewById(R.id.tv_location_input)).getText().toString());
	}
}
