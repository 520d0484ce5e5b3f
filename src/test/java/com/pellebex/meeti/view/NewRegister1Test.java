/*
 * Tests registration step one: phone number, password entered twice, the SMS code and the
 * agreement checkbox. openStepOne, enterCode, fillStepOne and toStepTwo are package-visible
 * statics, and NewRegister2Test chains them to reach step two. message() reads the latest alert
 * dialog, which is how each refusal is checked. For the happy path enterCode must come before
 * fillStepOne, because pressing next checks the typed code against the one sent for that phone.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewRegister1Test {

	@Before
	public void servers() throws Exception {
		// Only the backend is started, since registration needs no chat connection.
		Host.backend();
	}

	/** The launcher's register link opens registration step one. */
	static NewRegister1 openStepOne() throws Exception {
		// setup() takes the login screen through create, start and resume, so its register link
		// can be clicked at once.
		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		login.findViewById(R.id.new_btnregister2).performClick();
		return Host.next(login);
	}

	/** Step one filled in and confirmed. */
	static void fillStepOne(NewRegister1 step, String phone, String password, String confirm) {
		((EditText) step.findViewById(R.id.new_phone_number)).setText(phone);
		((EditText) step.findViewById(R.id.new_password)).setText(password);
		((EditText) step.findViewById(R.id.new_repetition_password)).setText(confirm);
		// Pressing next either raises an alert with the reason or starts step two; each test
		// checks which one happened.
		step.findViewById(R.id.iv_next1).performClick();
	}

	/** The SMS code requested for the phone and typed in as it came. */
	static void enterCode(final NewRegister1 step, String phone) throws Exception {
		((EditText) step.findViewById(R.id.new_phone_number)).setText(phone);
		// The code appears in tv_getchecknumber after the request; polling for exactly four digits
		// keeps waiting while the field is empty or holds other text.
		step.findViewById(R.id.get_phone_checked_number).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return Host.text(step, R.id.tv_getchecknumber).matches("\\d{4}");
			}
		});
		((EditText) step.findViewById(R.id.new_verification_number)).setText(Host.text(step, R.id.tv_getchecknumber));
	}

	/** From the start to step two, with the phone and password passed on. */
	static NewRegister2 toStepTwo(String phone, String password) throws Exception {
		NewRegister1 step = openStepOne();
		// The code comes before the form because the next button compares the typed code with the
		// one sent for the phone.
		enterCode(step, phone);
		fillStepOne(step, phone, password, password);
		return Host.next(step);
	}

	@Test
	public void theRegisterLinkLeadsToStepOneAndAValidPhoneAndPasswordToStepTwo() throws Exception {
		NewRegister1 step = openStepOne();
		enterCode(step, "13900002001");
		fillStepOne(step, "13900002001", "secret1", "secret1");
		// getNextStartedActivity consumes the intent, so it can only be read once.
		Intent next = shadowOf(step).getNextStartedActivity();
		assertEquals(NewRegister2.class.getName(), next.getComponent().getClassName());
		assertEquals("13900002001", next.getStringExtra("phone_number"));
		assertEquals("secret1", next.getStringExtra("password"));
	}

	@Test
	public void stepOneRefusesABadPhoneAShortPasswordAndAMismatch() throws Exception {
		NewRegister1 step = openStepOne();
		// Ten digits, one short of eleven, so the phone is refused; the step stays open and every
		// later fill goes to the same screen.
		fillStepOne(step, "1390000200", "secret1", "secret1");
		assertEquals("请输入正确的手机号码", message());
		// "12345" has five characters, below the 6 to 15 range the message names.
		fillStepOne(step, "13900002001", "12345", "12345");
		assertEquals("请提供一个6-15位的密码", message());
		fillStepOne(step, "13900002001", "secret1", "secret2");
		assertEquals("两次填写的密码不一致", message());
		// the code was sent for the phone but is not typed in
		enterCode(step, "13900002001");
		((EditText) step.findViewById(R.id.new_verification_number)).setText("");
		fillStepOne(step, "13900002001", "secret1", "secret1");
		// The code was sent for this phone but the field was emptied, so only the code check
		// fails; after all four refusals nothing has been started.
		assertEquals("验证码错误", message());
		assertNull(shadowOf(step).getNextStartedActivity());
	}

	/** A new phone gets the code shown; a registered one gets the server's error. */
	@Test
	public void requestingTheSmsCodeShowsItForANewPhoneOnly() throws Exception {
		NewRegister1 step = openStepOne();
		((EditText) step.findViewById(R.id.new_phone_number)).setText("13800001001");
		step.findViewById(R.id.get_phone_checked_number).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The progress dialog is the latest alert while the request runs; once another
				// alert replaces it, the server's answer has come.
				return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		// 13800001001 is the number other tests log in with, so the server reports it as
		// registered.
		assertEquals("该手机号已经注册", message());

		// After a refused number a new phone still gets a four-digit code, so the refusal leaves
		// the button usable.
		enterCode(step, "13900002001");
	}

	/** The agreement opens as a page, and step one goes on only while it is accepted. */
	@Test
	public void theAgreementOpensAndMustStayAccepted() throws Exception {
		NewRegister1 step = openStepOne();
		enterCode(step, "13900002001");
		step.findViewById(R.id.tv_meiyu_xieyi).performClick();
		Intent page = shadowOf(step).getNextStartedActivity();
		assertEquals(AppWebPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("用户协议", page.getStringExtra("title"));
		assertEquals("file:///android_asset/eula.html", page.getStringExtra("url"));

		// The checkbox starts accepted; this click clears it and the second click below ticks it
		// again.
		step.findViewById(R.id.iv_protocol).performClick();
		fillStepOne(step, "13900002001", "secret1", "secret1");
		assertEquals("请勾选用户协议", message());
		assertNull(shadowOf(step).getNextStartedActivity());
		step.findViewById(R.id.iv_protocol).performClick();
		// The fields still hold valid values from fillStepOne, so pressing next alone is enough
		// once the agreement is accepted.
		step.findViewById(R.id.iv_next1).performClick();
		assertTrue(shadowOf(step).getNextStartedActivity() != null);
	}

	static String message() {
		CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		// Returns null when the dialog has no message text, so a caller comparing against an
		// expected string sees a plain mismatch.
		return message == null ? null : message.toString();
	}
}
