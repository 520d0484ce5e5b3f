/*
 * Opens the gift shop screen with a shop URL for receiver 1002, signed with user 1001's key. It
 * then drives the page through WebPages instead of the web view: reading the shop, posting a gift,
 * and reading the receiver's gift list with her own key. The backend's state confirms the coins
 * charged.
 */
package com.pellebex.meeti.view;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;

import server.MeetiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The gift shop screen, which the current program does not reach: opened as another user's home page opens it. */
@RunWith(RobolectricTestRunner.class)
public class GiftListActivityTest {

	private MeetiServer backend;

	@Before
	public void servers() throws Exception {
		// Only the backend is needed; this screen opens no XMPP connection.
		backend = Host.backend();
	}

	/** 张伟 opens 李娜's gift shop, gives her a rose, and it shows in her gift list. */
	@Test
	public void giftShopShowsMyCoinsAndAGiftReachesHerList() throws Exception {
		Intent intent = new Intent();
		// In both URLs the s parameter is calcAuthKey of the id given as using.
		intent.putExtra("url", HttpUtils.SERVER_URL_MAIN + "html/user/shop2.php?uid=1002&using=1001&s="
				+ MeetiUtil.calcAuthKey("1001"));
		intent.putExtra("title", "礼物商店");
		GiftListActivity shop = Robolectric.buildActivity(GiftListActivity.class, intent).setup().get();
		assertEquals("礼物商店", ((TextView) shop.findViewById(R.id.tv_title)).getText().toString());
		// Reads the URL the screen actually loaded, so the checks follow what it showed.
		String url = WebPages.loadedUrl(shop);
		assertTrue(WebPages.get(url).contains("送给：李娜　我的美豆：800"));

		assertTrue(WebPages.post(url, "gift=8001").contains("已送给李娜 1朵玫瑰。"));
		// Gift 8001 costs 10 coins: 800 - 10 = 790.
		assertEquals(790, backend.state().user(1001).coins);
		String hers = WebPages.get(HttpUtils.SERVER_URL_MAIN + "html/user/gift.php?uid=1002&using=1002&s="
				+ MeetiUtil.calcAuthKey("1002"));
		assertTrue(hers.contains("张伟 送出 玫瑰 1朵"));

		shop.findViewById(R.id.btnback).performClick();
		assertTrue(shop.isFinishing());
	}
}
