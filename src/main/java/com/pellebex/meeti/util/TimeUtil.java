package com.pellebex.meeti.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * The day of the time as "yyyyMMdd" (digits only, fits in an int), so callers can compare days
	 * with Integer.parseInt.
	 */
	public static String long2String(long time) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(time));
	}
}
