/*
 * Request codes derived from BASE_ID: 1 for pay, 2 for install check.
 */
package com.pellebex.meeti.alipay;

public final class AlixId {
   public static final int BASE_ID      = 0;
   public static final int RQF_PAY       = BASE_ID+1;
   public static final int RQF_INSTALL_CHECK = BASE_ID+2;
}
