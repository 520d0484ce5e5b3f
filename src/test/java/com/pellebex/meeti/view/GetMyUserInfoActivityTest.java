/*
 * Logs in, reaches a user's home page through the ranking, opens its details screen, and checks
 * each profile field once it has loaded. Host.next supplies the activity the page started. The
 * wait keys on the birthday field because the fields fill only after the server answers, and the
 * other fields are read right after it.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.LI_NA;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.logIn;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.profile;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.ranking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetMyUserInfoActivityTest {

	/**
	 * Null when a test fails before logIn, which disconnect checks.
	 */
	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void disconnect() {
		if (start != null)
			XmppTool.closeConnection(start);
	}

	/** 李娜's page's details button shows her full profile (user/user_detail.php); back closes. */
	@Test
	public void detailsShowTheFullProfile() throws Exception {
		start = logIn();
		MyUserHomePageActivity page = profile(ranking(start), LI_NA);
		// The details button starts the profile screen for the page's user.
		page.findViewById(R.id.btnuserdetails).performClick();
		final GetMyUserInfoActivity details = Host.next(page);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Birthday is the readiness signal; every other field is asserted right after it
				// turns up.
				return text(details, R.id.tv_base_birthday).equals("1990-09-20");
			}
		});
		assertEquals("李娜", text(details, R.id.tv_title));
		assertEquals("李娜", text(details, R.id.tv_base_nickname));
		assertEquals("处女座", text(details, R.id.tv_base_xingzuo));
		assertEquals("北京北京", text(details, R.id.tv_base_city));
		assertEquals("165", text(details, R.id.tv_shengao));
		assertEquals("烘焙 旅行", text(details, R.id.tv_hobby));
		assertEquals("国贸", text(details, R.id.tv_locations));
		assertEquals("清华大学", text(details, R.id.tv_school));
		assertEquals("京华科技", text(details, R.id.tv_company));
		assertEquals("设计师", text(details, R.id.tv_ocupation));
		details.findViewById(R.id.btnback).performClick();
		// Back finishes the details screen.
		assertTrue(details.isFinishing());
	}
}
