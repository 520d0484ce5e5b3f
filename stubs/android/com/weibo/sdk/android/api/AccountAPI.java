// Stand-in for the Sina Weibo SDK's AccountAPI: the uid of the signed-in account, taken from its
// token (the first 40 bits of the token's hex), so one account always has one uid.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI extends WeiboAPI {

	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void getUid(RequestListener listener) {
		request(new Answer() {
			public String build() {
				return "{\"uid\":" + Long.parseLong(accessToken.getToken().substring(0, 10), 16) + "}";
			}
		}, listener);
	}
}
