// Stand-in for the Alipay client's MobileSecurePayer (bundled in the app's alipay package), a
// billing stand-in: every payment answers unpaid, with the "cancelled by the user" result
// (resultStatus 6001), sent to the caller's handler as Message{what, obj=result}. Only a test's own
// call to setAnswerForTests may set another answer (for example a paid one).
package com.pellebex.meeti.alipay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {
	private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消支付操作};result={}";
	private static String answerForTests;

	/** For tests only: the result the next payments answer; null gives the cancelled result again. */
	public static void setAnswerForTests(String result) {
		answerForTests = result;
	}

	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		String result = answerForTests != null ? answerForTests : CANCELLED;
		handler.sendMessage(handler.obtainMessage(what, result));
		return true;
	}
}
