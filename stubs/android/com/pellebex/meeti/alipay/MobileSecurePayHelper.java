// Stand-in for the Alipay client's MobileSecurePayHelper (bundled in the app's alipay package):
// the secure-pay service it looks for is MobileSecurePayer's stand-in, in this process, so it is
// always present and no plugin is offered for install.
package com.pellebex.meeti.alipay;

import android.content.Context;

public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
