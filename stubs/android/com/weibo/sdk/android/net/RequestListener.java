// Stand-in for the Sina Weibo SDK's RequestListener: the answer of an API call, on a worker
// thread.
package com.weibo.sdk.android.net;

import java.io.IOException;

import com.weibo.sdk.android.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
