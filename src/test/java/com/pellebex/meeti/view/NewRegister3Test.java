/*
 * Robolectric tests of the third registration step, where an offered account number is chosen, run
 * against the MeetiServer held in Host. Each test reaches the step through openStepThree, which
 * reuses NewRegister2Test.toStepThree for a given phone and then waits for the number grid to
 * fill. One test checks the grid and that finishing without a choice only shows a toast; the other
 * completes registration and checks the backend user, the stored login and the numbers offered to
 * a second phone.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewRegister3Test {

	private MeetiServer backend;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		// Kept so the second test can read the stored user from backend.state() after registering.
		backend = Host.backend();
	}

	static NewRegister3 openStepThree(String phone) throws Exception {
		final NewRegister3 step = NewRegister2Test.toStepThree(phone);
		// The numbers arrive asynchronously, so the step is returned only once the first cell
		// (tv_checked_num11) has text; asserting earlier could read an empty grid.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(step, R.id.tv_checked_num11).length() > 0;
			}
		});
		return step;
	}

	/** Free numbers first, the four taken ones last and not selectable; finishing needs a choice. */
	@Test
	public void theOfferedNumbersShowWhichAreTakenAndOneMustBeChosen() throws Exception {
		NewRegister3 step = openStepThree("13900002001");
		assertEquals("100001", text(step, R.id.tv_checked_num11));
		// The grid fills free numbers first, so num82 must hold a free, clickable number while
		// num91 holds the taken 100107.
		assertTrue(step.findViewById(R.id.tv_checked_num82).isClickable());
		assertEquals("100107", text(step, R.id.tv_checked_num91));
		assertFalse(step.findViewById(R.id.tv_checked_num91).isClickable());
		assertTrue(step.findViewById(R.id.no91).isShown());

		step.findViewById(R.id.imagebtn_checked_num_finish).performClick();
		assertEquals("请选择号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(step).getNextStartedActivity());
	}

	/**
	 * The chosen number opens the last step, which registers the account and logs it in; the next
	 * registration is then offered the numbers left.
	 */
	@Test
	public void theChosenNumberRegistersTheAccountAndLogsItIn() throws Exception {
		NewRegister3 step = openStepThree("13900002001");
		// Picks the second cell, 100002, which the final step must show and the backend must
		// store.
		step.findViewById(R.id.tv_checked_num12).performClick();
		step.findViewById(R.id.imagebtn_checked_num_finish).performClick();
		final NewRegister4 last = Host.next(step);
		assertEquals("100002", text(last, R.id.tv_register_meiyuhao));
		assertEquals("天津 河西", text(last, R.id.tv_register_district));

		last.findViewById(R.id.btn_register_finish).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return last.isFinishing();
			}
		});
		State.User user = backend.state().byPhone("13900002001");
		assertEquals("100002", user.code);
		assertEquals("小美", user.name);
		assertEquals("设计师", user.zhiye);
		assertEquals("Male", user.gender);
		assertEquals("天津", user.province);
		assertEquals("河西", user.city);
		Intent home = shadowOf(last).getNextStartedActivity();
		assertEquals(NewTab1.class.getName(), home.getComponent().getClassName());
		assertEquals(user.id, MeetiUtil.getLoginUserid(last));
		// Waits for the chat manager so the XMPP login has finished before the connection is
		// closed.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return XmppTool.getChatManager() != null;
			}
		});
		XmppTool.closeConnection(last);
		// logged out again, then the next registration, of another phone
		last.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();

		NewRegister3 again = openStepThree("13900002002");
		// 100002 is now taken, so the free numbers shift and 100003 takes the second cell.
		assertEquals("100001", text(again, R.id.tv_checked_num11));
		assertEquals("100003", text(again, R.id.tv_checked_num12));
	}
}
