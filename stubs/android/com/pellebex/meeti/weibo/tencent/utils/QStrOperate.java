// Stand-in for the Tencent Weibo SDK's QStrOperate (bundled in the app's weibo.tencent package).
package com.pellebex.meeti.weibo.tencent.utils;

public class QStrOperate {

	/** True when the string is not null and not empty. */
	public static boolean hasValue(String value) {
		return value != null && value.length() > 0;
	}
}
