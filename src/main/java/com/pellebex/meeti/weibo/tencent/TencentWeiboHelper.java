package com.pellebex.meeti.weibo.tencent;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellebex.meeti.weibo.tencent.oauthv2.OAuthV2;

/**
 * 腾讯微博: a fresh OAuthV2 with this app's client id for the authorize page, and the signed-in
 * token kept in SharedPreferences.
 */
public class TencentWeiboHelper {
	private static final String CLIENT_ID = "YOUR_TENCENT_APP_KEY";
	private static final String PREFERENCES = "tencent_weibo";
	private static final String KEY_ACCESS_TOKEN = "accessToken";
	private static final String KEY_EXPIRES_IN = "expiresIn";
	private static final String KEY_OPENID = "openid";
	private static final String KEY_EXPIRES_TIME = "expiresTime";

	public TencentWeiboHelper(Context context) {
	}

	public OAuthV2 init() {
		return new OAuthV2(CLIENT_ID);
	}

	/** A token is stored and has not expired. */
	public boolean isSessionValid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getString(KEY_ACCESS_TOKEN, "").length() > 0
				&& System.currentTimeMillis() < preferences.getLong(KEY_EXPIRES_TIME, 0);
	}

	// 保存 Token
	public void keepAccessToken(Context context, OAuthV2 oAuth) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_ACCESS_TOKEN, oAuth.getAccessToken());
		editor.putString(KEY_EXPIRES_IN, oAuth.getExpiresIn());
		editor.putString(KEY_OPENID, oAuth.getOpenid());
		editor.putLong(KEY_EXPIRES_TIME, System.currentTimeMillis() + Long.parseLong(oAuth.getExpiresIn()) * 1000);
		editor.commit();
	}

	/** The stored token; its status is 0 (signed in) only while the session is valid. */
	public OAuthV2 readAccessToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		OAuthV2 oAuth = init();
		oAuth.setAccessToken(preferences.getString(KEY_ACCESS_TOKEN, null));
		oAuth.setExpiresIn(preferences.getString(KEY_EXPIRES_IN, null));
		oAuth.setOpenid(preferences.getString(KEY_OPENID, null));
		if (isSessionValid(context))
			oAuth.setStatus(0);
		return oAuth;
	}

	// 清除 Token
	public void clear(Context context) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
