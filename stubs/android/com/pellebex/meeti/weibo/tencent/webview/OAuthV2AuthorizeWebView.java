// Stand-in for the Tencent Weibo SDK's authorize page (bundled in the app's weibo.tencent
// package): asks for the Weibo account and signs it in with a token computed from the client id
// and the account, valid for 7 days. It returns result code 2 with the OAuthV2 as extra "oauth".
package com.pellebex.meeti.weibo.tencent.webview;

import java.security.MessageDigest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.weibo.tencent.oauthv2.OAuthV2;

public class OAuthV2AuthorizeWebView extends Activity {
	private OAuthV2 oAuth;
	private EditText account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("腾讯微博授权");
		layout.addView(title);
		account = new EditText(this);
		account.setHint("微博帐号");
		layout.addView(account);
		Button authorize = new Button(this);
		authorize.setText("授权");
		authorize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signIn();
			}
		});
		layout.addView(authorize);
		setContentView(layout);
	}

	private void signIn() {
		String name = account.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, "请输入微博帐号", Toast.LENGTH_SHORT).show();
			return;
		}
		oAuth.setAccessToken(sha1Hex(oAuth.getClientId() + "/" + name));
		oAuth.setExpiresIn("604800");
		oAuth.setOpenid(sha1Hex(name).substring(0, 32));
		oAuth.setStatus(0);
		setResult(2, new Intent().putExtra("oauth", oAuth));
		finish();
	}

	private static String sha1Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
