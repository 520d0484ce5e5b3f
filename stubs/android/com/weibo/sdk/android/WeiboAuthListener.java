// Stand-in for the Sina Weibo SDK's WeiboAuthListener: the outcome of Weibo.authorize.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** values holds "access_token" and "expires_in" (seconds). */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);

	void onCancel();
}
