// Stand-in for the Tencent Weibo SDK's OAuthV2 (bundled in the app's weibo.tencent package): the
// app's client id and, once signed in, the access token, its lifetime and the account's openid.
package com.pellebex.meeti.weibo.tencent.oauthv2;

import com.pellebex.meeti.weibo.tencent.beans.OAuth;

public class OAuthV2 extends OAuth {
	private static final long serialVersionUID = 1L;
	private final String clientId;
	private String accessToken;
	private String expiresIn;
	private String openid;

	public OAuthV2(String clientId) {
		this.clientId = clientId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** Seconds from the sign-in. */
	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
