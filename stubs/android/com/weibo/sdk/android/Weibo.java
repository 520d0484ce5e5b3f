// Stand-in for the Sina Weibo SDK's Weibo (the sign-in service): authorize asks for the Weibo
// account in a dialog and completes for that account, with a token computed from the app key and
// the account, valid for 30 days.
package com.weibo.sdk.android;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

public class Weibo {
	private static final String EXPIRES_IN = "2592000";
	private final String appKey;

	public Weibo(String appKey) {
		this.appKey = appKey;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		final EditText account = new EditText(context);
		account.setHint("微博帐号");
		new AlertDialog.Builder(context).setTitle("新浪微博授权").setView(account)
				.setPositiveButton("授权", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = account.getText().toString().trim();
						if (name.length() == 0) {
							listener.onError(new WeiboDialogError("请输入微博帐号"));
							return;
						}
						Bundle values = new Bundle();
						values.putString("access_token", tokenFor(name));
						values.putString("expires_in", EXPIRES_IN);
						listener.onComplete(values);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				}).show();
	}

	/** SHA-1 of app key and account, in hex. */
	private String tokenFor(String account) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((appKey + "/" + account).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
