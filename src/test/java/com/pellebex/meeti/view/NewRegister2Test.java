/*
 * Tests registration step two: nickname, profession, gender and a province and city chosen on two
 * wheels, and the extras it hands to step three. openStepTwo goes through
 * NewRegister1Test.toStepTwo with password "secret1" and waits for the layout. fillStepTwo and
 * toStepThree are static so later steps can start from a registered phone. Wheels are turned only
 * by dragging them in turnOneItem, so the chosen place comes from the wheel's own scroll handling
 * rather than from a set value.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.widget.WheelView;

import static com.pellebex.meeti.view.PickerSteps.dragBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewRegister2Test {

	@Before
	public void servers() throws Exception {
		Host.backend();
	}

	static NewRegister2 openStepTwo(String phone) throws Exception {
		final NewRegister2 step = NewRegister1Test.toStepTwo(phone, "secret1");
		// Waits until the next button can be found, so the screen's layout is in place before
		// anything is filled in.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return step.findViewById(R.id.new_btnnext) != null;
			}
		});
		return step;
	}

	/** Step two filled in: a man, the second province and its second city. */
	static void fillStepTwo(NewRegister2 step, String nickname, String profession) {
		((EditText) step.findViewById(R.id.new_et_nickname)).setText(nickname);
		((EditText) step.findViewById(R.id.new_et_profession)).setText(profession);
		// The man button is what makes the gender extra "Male".
		step.findViewById(R.id.new_iv_man).performClick();
		// Province before city: turning the province resets the city wheel, so the city turn then
		// picks the second city of the second province.
		turnOneItem((WheelView) step.findViewById(R.id.new_address_province_select_wheel));
		turnOneItem((WheelView) step.findViewById(R.id.new_address_city_select_wheel));
	}

	/** From the start to step three, registering the phone. */
	static NewRegister3 toStepThree(String phone) throws Exception {
		final NewRegister2 step = openStepTwo(phone);
		fillStepTwo(step, "小美", "设计师");
		step.findViewById(R.id.new_btnnext).performClick();
		// Registering calls the server, and step two only finishes once that is done; Host.next
		// then returns the step-three screen it started.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return step.isFinishing();
			}
		});
		return Host.next(step);
	}

	@Test
	public void theChosenDetailsAndPlaceGoOnToStepThreeWithTheNumberPool() throws Exception {
		final NewRegister2 step = openStepTwo("13900002001");
		fillStepTwo(step, "小美", "设计师");
		// One turn on each wheel gives 天津 and its second city 河西, which the district label shows
		// before next is pressed.
		assertEquals("河西", ((TextView) step.findViewById(R.id.tv_district)).getText().toString());
		step.findViewById(R.id.new_btnnext).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return step.isFinishing();
			}
		});
		// The toast comes with the successful registration and asks for the 美遇号 chosen on step
		// three.
		assertEquals("请选择你的美遇号", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(step).getNextStartedActivity();
		assertEquals(NewRegister3.class.getName(), next.getComponent().getClassName());
		assertEquals("小美", next.getStringExtra("nickname"));
		assertEquals("设计师", next.getStringExtra("profession"));
		assertEquals("Male", next.getStringExtra("gender"));
		assertEquals("天津", next.getStringExtra("provinceCurrent"));
		assertEquals("河西", next.getStringExtra("currCity"));
		assertEquals("13900002001", next.getStringExtra("phone_number"));
		assertEquals("secret1", next.getStringExtra("password"));
	}

	@Test
	public void stepTwoAsksForTheNameTheProfessionAndThePlace() throws Exception {
		final NewRegister2 step = openStepTwo("13900002001");
		step.findViewById(R.id.new_btnnext).performClick();
		// The checks run in order (name, then profession, then place), and each one is met in turn
		// before the next press.
		assertEquals("请输入名字。", NewRegister1Test.message());
		((EditText) step.findViewById(R.id.new_et_nickname)).setText("小美");
		step.findViewById(R.id.new_btnnext).performClick();
		assertEquals("请输入职业。", NewRegister1Test.message());
		((EditText) step.findViewById(R.id.new_et_profession)).setText("设计师");
		step.findViewById(R.id.new_btnnext).performClick();
		// No wheel has been turned yet, so the place counts as not given.
		assertEquals("请输入地区。", NewRegister1Test.message());
		assertNull(shadowOf(step).getNextStartedActivity());
		// a city of 北京 (西城), then another province: its first city is the one taken
		turnOneItem((WheelView) step.findViewById(R.id.new_address_city_select_wheel));
		turnOneItem((WheelView) step.findViewById(R.id.new_address_province_select_wheel));
		assertEquals("和平", ((TextView) step.findViewById(R.id.tv_district)).getText().toString());
		step.findViewById(R.id.new_btnnext).performClick();
		// Registering is asynchronous, so the test waits for the started intent before reading
		// currCity.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(step).peekNextStartedActivity() != null;
			}
		});
		assertEquals("和平", shadowOf(step).getNextStartedActivity().getStringExtra("currCity"));
	}

	/** Turns the wheel by one item with a slow drag, as a finger does, and lets it settle. */
	static void turnOneItem(WheelView wheel) {
		// getHeight()/5 is used as one item's height, with integer division before the float
		// multiply; a 503-pixel wheel gives 100 and then a 70-pixel drag, which the wheel settles
		// onto the next item.
		dragBy(wheel, wheel.getHeight() / 5 * 0.7f);
	}
}
