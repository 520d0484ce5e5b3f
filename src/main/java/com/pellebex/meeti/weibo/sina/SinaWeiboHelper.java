package com.pellebex.meeti.weibo.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;

/**
 * 新浪微博: the SDK's Weibo with this app's key, and the access token and Weibo uid kept in
 * SharedPreferences.
 */
public class SinaWeiboHelper {
	private static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	private static final String PREFERENCES = "sina_weibo";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRES_TIME = "expiresTime";
	private static final String KEY_UID = "uid";

	private Context context;

	/** Set by the callers from a completed authorize. */
	public Oauth2AccessToken accessToken;

	public SinaWeiboHelper(Context context) {
		this.context = context;
	}

	public Weibo getWeibo() {
		return new Weibo(CONSUMER_KEY);
	}

	// 保存 Token
	public void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		editor.commit();
	}

	/**
	 * The stored token. Never null: with nothing stored it is an empty token, whose
	 * isSessionValid() is false.
	 */
	public Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(preferences.getString(KEY_TOKEN, ""));
		token.setExpiresTime(preferences.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	// 清除 Token
	public void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.remove(KEY_TOKEN);
		editor.remove(KEY_EXPIRES_TIME);
		editor.commit();
	}

	/** The Weibo uid saved by saveUID, "" when none is saved. */
	public String getUID() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_UID, "");
	}

	public void saveUID(Context context, String uid) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, uid);
		editor.commit();
	}

	public void clearUID(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.remove(KEY_UID);
		editor.commit();
	}
}
