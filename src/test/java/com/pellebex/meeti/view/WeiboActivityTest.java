/*
 * Builds WeiboActivity with the extras a photo page passes: the weibo type, a picture URL and the
 * prefilled text. The test waits for the picture to show, replaces the text, presses done and
 * waits for the screen to finish. A token is saved on the application context through each
 * platform's helper before that platform is sent to. Sina goes with type 1 and Tencent with type
 * 2, and each send must end with the success toast.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.weibo.tencent.TencentWeiboHelper;
import com.pellebex.meeti.weibo.tencent.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

import server.MeetiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Weibo composer, which the current program does not reach: opened as a photo page opens it. */
@RunWith(RobolectricTestRunner.class)
public class WeiboActivityTest {

	private MeetiServer backend;

	@Before
	public void servers() throws Exception {
		// backend is kept to look up photo 5001's thumbnail name.
		backend = Host.backend();
	}

	/** Opens the composer for my photo 5001 and sends the text once its picture is shown. */
	private WeiboActivity send(int weiboType, String text) throws Exception {
		// weiboType selects the platform. Each call here is made just after that platform's token
		// has been saved.
		Intent intent = new Intent();
		intent.putExtra("weiboType", weiboType);
		// The picture URL points at photo 5001's thumbnail as a PNG under SERVER_URL_MAIN's img
		// folder.
		intent.putExtra("picUrl", HttpUtils.SERVER_URL_MAIN + "img/" + backend.state().photo(5001).thumb + ".png");
		intent.putExtra("content", "我的新照片");
		final WeiboActivity composer = Robolectric.buildActivity(WeiboActivity.class, intent).setup().get();
		// The title and the prefilled text are checked before anything is typed.
		assertEquals("编辑发送信息", ((TextView) composer.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("我的新照片", ((EditText) composer.findViewById(R.id.et_value)).getText().toString());
		// Done is pressed only once the picture shows, so the post is sent with it.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) composer.findViewById(R.id.iv_image)).getDrawable() != null;
			}
		});
		((EditText) composer.findViewById(R.id.et_value)).setText(text);
		composer.findViewById(R.id.btndone).performClick();
		// The screen finishes when sending is over, and only then does the caller read the toast.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return composer.isFinishing();
			}
		});
		return composer;
	}

	/** A Weibo with my photo goes out through Sina, and through Tencent. */
	@Test
	public void postsTheTextWithThePictureToSinaAndTencent() throws Exception {
		Context start = RuntimeEnvironment.getApplication();
		SinaWeiboHelper sina = new SinaWeiboHelper(start);
		// The token is saved through SinaWeiboHelper before the composer opens, so the composer
		// finds it when sending to Sina.
		sina.keepAccessToken(start, new Oauth2AccessToken("5cab7cf4fcb4fba57ba8a0353abec142a96ff4a7", "2592000"));
		send(1, "香山的秋天");
		assertEquals("微博发送成功", ShadowToast.getTextOfLatestToast());

		// init gives a fresh OAuthV2. It is filled in and saved through a second helper instance,
		// since the composer reads the saved values, not this object.
		OAuthV2 tencent = new TencentWeiboHelper(start).init();
		tencent.setAccessToken("7d3e9f");
		tencent.setExpiresIn("604800");
		tencent.setOpenid("0a1b2c");
		new TencentWeiboHelper(start).keepAccessToken(start, tencent);
		// The toast is cleared so the next assertion cannot pass on the toast left by the Sina
		// send.
		ShadowToast.reset();
		assertTrue(send(2, "香山的秋天").isFinishing());
		assertEquals("微博发送成功", ShadowToast.getTextOfLatestToast());
	}
}
