// Stand-in for the Sina Weibo SDK's WeiboAPI: the base of the API classes. A call is answered on
// a worker thread, as the SDK's calls are; an invalid token is refused.
package com.weibo.sdk.android.api;

import java.io.IOException;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public abstract class WeiboAPI {
	protected final Oauth2AccessToken accessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** The answer of one call, built on the worker thread. */
	protected interface Answer {
		String build() throws WeiboException, IOException;
	}

	/**
	 * The SDK's request sends an HTTP call to Weibo; here Answer builds the reply locally.
	 */
	protected void request(final Answer answer, final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					if (!accessToken.isSessionValid())
						throw new WeiboException("invalid_access_token");
					listener.onComplete(answer.build());
				} catch (WeiboException e) {
					listener.onError(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}
}
