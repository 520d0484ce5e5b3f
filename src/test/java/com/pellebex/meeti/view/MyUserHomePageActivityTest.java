/*
 * Tests the user home page in its three forms: another user, a V user, and the logged-in user's
 * own page. Each page is reached through login, the me tab and the popularity ranking. The static
 * steps logIn, ranking, profile and atFix are reused by the photo viewer tests. Tests change the
 * backend State directly (gifts sent, blacklists, removed likes) before opening a page, then check
 * both the views and the State after taps. Asynchronous results are awaited with Host.until.
 */
package com.pellebex.meeti.view;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pellebex.meeti.DeviceMediaStore;
import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.activity.NewTab4;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyUserHomePageActivityTest {

	/** The cells of the popularity ranking, best first: 陈静 (V), 李娜, 张伟 (me), 王芳, 赵磊, 刘洋, 孙强. */
	static final int CHEN_JING = 0, LI_NA = 1, ME = 2, LIU_YANG = 5;

	/**
	 * Image view ids of a ranking row's four columns; profile() takes column cell % 4 from row
	 * cell / 4.
	 */
	private static final int[] PHOTOS = { R.id.iv_user_photo1, R.id.iv_user_photo2, R.id.iv_user_photo3,
			R.id.iv_user_photo4 };

	private MeetiServer server;
	/**
	 * Set by ranking() and closed in disconnect(); it stays null if a test fails before login.
	 */
	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		if (start != null)
			XmppTool.closeConnection(start);
	}

	/**
	 * Both layouts by role: 李娜's page (a user) shows her gifts, our closeness title, her
	 * photos and how far she is; 陈静's (a V user, our closeness under the rule) shows her badge and
	 * hides the distance.
	 */
	@Test
	public void homePagesShowGiftsClosenessAndPhotosByRole() throws Exception {
		// The gift is added before the page loads, so her gift count and gift table include it.
		roseFromZhaoLeiTo(1002);
		RankActivity rank = ranking();
		// The device fix has to be stored before her page opens, because the page shows a distance
		// only once the app knows its own position.
		atFix(rank, 39.91, 116.41);

		MyUserHomePageActivity page = profile(rank, LI_NA);
		assertEquals("李娜", text(page, R.id.tv_title));
		assertEquals("1", text(page, R.id.tv_gift));
		assertEquals("朋友", text(page, R.id.tv_qinmidu_tag_4));
		assertEquals("2km", text(page, R.id.tv_distance));
		assertEquals(View.GONE, page.findViewById(R.id.iv_v).getVisibility());
		// her gift, then the send-gift tile
		TableLayout gifts = (TableLayout) page.findViewById(R.id.tl_gift_list);
		// The first gift row holds her one gift plus the send-gift tile.
		assertEquals(2, ((ViewGroup) gifts.getChildAt(0)).getChildCount());
		ViewFlipper photos = (ViewFlipper) page.findViewById(R.id.viewflipper);
		assertEquals(2, ((ViewGroup) ((ViewGroup) photos.getChildAt(0)).getChildAt(0)).getChildCount());

		// The same ranking screen opens a second home page; V users hide their distance and show
		// "未知".
		page = profile(rank, CHEN_JING);
		assertEquals("陈静", text(page, R.id.tv_title));
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_v).getVisibility());
		assertEquals("陌生人", text(page, R.id.tv_qinmidu_tag_2));
		assertEquals("未知", text(page, R.id.tv_distance));
		photos = (ViewFlipper) page.findViewById(R.id.viewflipper);
		assertEquals(1, ((ViewGroup) ((ViewGroup) photos.getChildAt(0)).getChildAt(0)).getChildCount());
	}

	/** The avatar, the distance, the details and the gifts open their screens. */
	@Test
	public void avatarPlaceDetailsAndGiftsOpenTheirScreens() throws Exception {
		roseFromZhaoLeiTo(1002);
		MyUserHomePageActivity page = profile(ranking(), LI_NA);

		page.findViewById(R.id.iv_touxiang).performClick();
		Intent avatar = shadowOf(page).getNextStartedActivity();
		assertEquals(BigPhotoActivity.class.getName(), avatar.getComponent().getClassName());
		assertTrue(avatar.getStringExtra("TouXiang_big").endsWith("/img/" + server.state().user(1002).avatarBig + ".png"));
		assertEquals("User", avatar.getStringExtra("Role"));

		page.findViewById(R.id.tv_distance).performClick();
		Intent place = shadowOf(page).getNextStartedActivity();
		assertEquals(MyMapLocationActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("李娜的位置", place.getStringExtra("ViewTitle"));
		assertEquals(116.39, place.getDoubleExtra("Longitude", 0), 1e-9);

		page.findViewById(R.id.btnuserdetails).performClick();
		Intent details = shadowOf(page).getNextStartedActivity();
		assertEquals(GetMyUserInfoActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1002, details.getIntExtra("userid", 0));

		TableLayout gifts = (TableLayout) page.findViewById(R.id.tl_gift_list);
		((ViewGroup) ((ViewGroup) gifts.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		Intent received = shadowOf(page).getNextStartedActivity();
		assertEquals(GiftListActivity.class.getName(), received.getComponent().getClassName());
		// uid is the page's user and using is the logged-in user; the value after s= is not
		// checked.
		assertTrue(received.getStringExtra("url").contains("html/user/shop2.php?uid=1002&using=1001&s="));
		page.findViewById(R.id.iv_songli).performClick();
		Intent shop = shadowOf(page).getNextStartedActivity();
		assertEquals(AppWebPageActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("礼物商店", shop.getStringExtra("title"));
		assertTrue(shop.getStringExtra("url").contains("html/user/shop2.php?uid=1002&using=1001&s="));
	}

	/**
	 * I follow 刘洋 (our closeness grows) and chat with him; once he has blacklisted
	 * me, his page refuses the chat.
	 */
	@Test
	public void followAndChatUntilBlacklistedByThem() throws Exception {
		RankActivity rank = ranking();
		final MyUserHomePageActivity page = profile(rank, LIU_YANG);
		page.findViewById(R.id.iv_follow).performClick();
		// Waits for any toast, then compares its text, so a wrong message fails on the assertion
		// instead of timing out.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("您关注了刘洋, 你们的亲密度增加了10", ShadowToast.getTextOfLatestToast());
		State state = server.state();
		assertTrue(state.follows(state.user(1001), state.user(1004)));
		assertEquals(10, state.closeness(state.user(1001), state.user(1004)));

		page.findViewById(R.id.iv_chat).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatViewActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1004, chat.getIntExtra("userid", 0));
		assertEquals("刘洋", chat.getStringExtra("nickname"));

		// Changed on the backend directly; a freshly opened page loads the blacklist and must
		// refuse the chat with a dialog.
		state.user(1004).blacklist.add(1001);
		MyUserHomePageActivity refused = profile(rank, LIU_YANG);
		refused.findViewById(R.id.iv_chat).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("对方拒绝与您聊天。", shadowOf(dialog).getMessage().toString());
		// A refused chat starts no activity.
		assertEquals(null, shadowOf(refused).getNextStartedActivity());
	}

	/** From the more menu, a remark name, a report, then the blacklist and back. */
	@Test
	public void moreMenuRemarksReportsAndBlacklists() throws Exception {
		final MyUserHomePageActivity page = profile(ranking(), LI_NA);
		State state = server.state();
		more(page, "备注名");
		// The remark editor is started from the page; saving finishes it once the backend has
		// stored the remark.
		final MyCommonEditStyle1Activity editor = opened(page, MyCommonEditStyle1Activity.class);
		((EditText) editor.findViewById(R.id.et_value)).setText("娜姐");
		editor.findViewById(R.id.btnsave).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		assertEquals("娜姐", state.user(1001).remarks.get("1002"));
		// Robolectric does not deliver activity results by itself, so the editor's result is
		// handed back to the page by hand.
		shadowOf(page).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		more(page, "举报");
		toast("您的举报信息已发送成功，谢谢！");
		assertEquals(1, state.reports.size());
		assertEquals(1002, state.reports.get(0).to);

		// Blacklisting and unblacklisting go through the same menu, whose item label changes with
		// the current state.
		more(page, "拉黑");
		toast("您拉黑了李娜");
		assertTrue(state.blacklisted(state.user(1001), state.user(1002)));
		more(page, "取消拉黑");
		toast("您取消了拉黑李娜");
		assertFalse(state.blacklisted(state.user(1001), state.user(1002)));
	}

	/**
	 * On my own page: a camera photo is uploaded and shown; Sina Weibo is bound
	 * with the account I authorize, and unbound; my gifts open my gift list. (The info is
	 * ChangeMyUserInfoActivityTest's, the avatar ChangeMyUserPhotoActivityTest's, the signature
	 * MyCommonEditStyle1ActivityTest's.)
	 */
	@Test
	public void myPageUploadsAPhotoBindsWeiboAndListsMyGifts() throws Exception {
		DeviceMediaStore.install();
		final MyUserHomePageActivity page = profile(ranking(), ME);
		assertEquals("我的名片", text(page, R.id.tv_title));
		// Three photos, not counting the upload tile.
		assertEquals(3, thumbnails(page));

		page.findViewById(R.id.iv_uploadphoto).performClick();
		// Item 0 of the upload chooser starts the camera, as the intent's action shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(page).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File picture = DeviceMediaStore.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Stands in for the camera: a 300×400 JPEG is written to the file named by the intent's
		// output Uri, then the page gets RESULT_OK.
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both the backend's photo list and the page's thumbnails must reach four, so the
				// test knows the upload finished and the page was refreshed.
				return server.state().photosOf(server.state().user(1001)).size() == 4 && thumbnails(page) == 4;
			}
		});

		page.findViewById(R.id.ll_sina).performClick();
		AlertDialog authorize = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(authorize).getView()).setText("zhangwei@weibo");
		authorize.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new SinaWeiboHelper(page).readAccessToken(page).isSessionValid());
		// With an account already bound, the same row asks to unbind instead of signing in.
		page.findViewById(R.id.ll_sina).performClick();
		AlertDialog unbind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要解除新浪微博绑定吗？", shadowOf(unbind).getMessage().toString());
		unbind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new SinaWeiboHelper(page).readAccessToken(page).isSessionValid());

		TableLayout gifts = (TableLayout) page.findViewById(R.id.tl_gift_list);
		((ViewGroup) ((ViewGroup) gifts.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		Intent mine = shadowOf(page).getNextStartedActivity();
		assertEquals(AppWebPageActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals("礼物列表", mine.getStringExtra("title"));
		assertTrue(mine.getStringExtra("url").contains("html/user/gift.php?uid=1001&using=1001&s="));
	}

	// ----------------------------------------------------------------- steps

	private RankActivity ranking() throws Exception {
		// Stored in the field so that disconnect() closes this login's chat connection.
		start = logIn();
		return ranking(start);
	}

	/** 张伟 logs in (the program's start); the day's recommendation is taken off. */
	static NewTab1 logIn() throws Exception {
		return Host.logIn("13800001001");
	}

	/** The me tab's ranking arrow opens the ranking. */
	static RankActivity ranking(NewTab1 start) throws Exception {
		start.findViewById(R.id.iv_my_14).performClick();
		final NewTab4 me = Host.next(start);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// A title starting with "美遇号" shows that the me tab has loaded the profile; the
				// arrow is clicked only after that.
				return ((TextView) me.findViewById(R.id.tv_title)).getText().toString().startsWith("美遇号");
			}
		});
		me.findViewById(R.id.iv_right_arrows_1).performClick();
		return Host.next(me);
	}

	/** The popularity ranking's cell opens that user's home page, shown once loaded. */
	static MyUserHomePageActivity profile(RankActivity rank, final int cell) throws Exception {
		final ViewPager pager = (ViewPager) rank.findViewById(R.id.vPager);
		final View[] found = new View[1];
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The pager keeps neighbouring pages as children; only the one whose left edge is
				// at 0 is on screen.
				for (int i = 0; i < pager.getChildCount(); i++) {
					ListView grid = (ListView) pager.getChildAt(i).findViewById(R.id.listview);
					// A cell is taken only when the grid has loaded its row: cell 5 needs at least
					// two rows, then row 1 gives PHOTOS[1].
					if (pager.getChildAt(i).getLeft() == 0 && grid.getChildCount() > cell / 4)
						found[0] = grid.getChildAt(cell / 4).findViewById(PHOTOS[cell % 4]);
				}
				return found[0] != null;
			}
		});
		found[0].performClick();
		final MyUserHomePageActivity page = Host.next(rank);
		// The page counts as loaded once the follow button has a listener; tests click its
		// controls only after that.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				View follow = page.findViewById(R.id.iv_follow);
				return follow != null && follow.hasOnClickListeners();
			}
		});
		return page;
	}

	/** The device is at the place, and the app has taken its fix (MeetiUtil's stored position). */
	static void atFix(final Activity screen, double latitude, double longitude) throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The simulated fix reaches the app through its started services; the wait ends when the
		// login preferences hold a latitude.
		Host.runStartedServices(screen.getApplication());
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getSharedPreferences("login", Context.MODE_PRIVATE).getString("latitude", null) != null;
			}
		});
		// the city-encounter service reports the stored fix once a minute
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// MeetiUtil's stored position must be non-zero before callers open pages that show
				// distances.
				return MeetiUtil.getLatitude(screen) != 0;
			}
		});
	}

	/** 赵磊 has sent the user a rose (from the gift shop). */
	private void roseFromZhaoLeiTo(int user) {
		State.GiftSent rose = new State.GiftSent();
		rose.gift = 8001;
		rose.from = 1006;
		rose.to = user;
		server.state().giftsSent.add(rose);
	}

	/** Picks the item of the page's more menu. */
	private static void more(MyUserHomePageActivity page, String item) {
		page.findViewById(R.id.iv_more).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			items.add(menu.getListView().getAdapter().getItem(i).toString());
		// Picks the item by label, because the menu's items and their order differ with the page's
		// state.
		shadowOf(menu).clickOnItem(items.indexOf(item));
	}

	/** Waits for the toast. */
	private static void toast(final String text) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** How many thumbnails the page's photo pages hold (the upload tile too). */
	private static int thumbnails(MyUserHomePageActivity page) {
		ViewFlipper photos = (ViewFlipper) page.findViewById(R.id.viewflipper);
		int count = 0;
		for (int i = 0; i < photos.getChildCount(); i++) {
			ViewGroup table = (ViewGroup) photos.getChildAt(i);
			for (int row = 0; row < table.getChildCount(); row++)
				count += ((ViewGroup) table.getChildAt(row)).getChildCount();
		}
		// Subtracts the upload tile: three photos plus the tile make four children and give 3.
		return count - 1;
	}
}
