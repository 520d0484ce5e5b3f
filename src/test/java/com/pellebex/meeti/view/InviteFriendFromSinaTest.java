package com.pellebex.meeti.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My Sina Weibo friends, as the invite screen opens them after signing in to Weibo. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendFromSinaTest {

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/** The list on the page of the pager (0 invite, 1 recommend), once it has rows. */
	private static ListView page(InviteFriendFromSina screen, int index) throws Exception {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vPager);
		final ListView list = (ListView) ((InviteFriendFromSina.MyPagerAdapter) pager.getAdapter()).mListViews.get(index)
				.findViewById(R.id.listview);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}

	private static int mark(ListView list, int index) {
		ImageView mark = (ImageView) list.getAdapter().getView(index, null, list).findViewById(R.id.iv_checked);
		return shadowOf(mark.getDrawable()).getCreatedFromResId();
	}

	/** The screen as the invite screen opens it once signed in to Weibo, asking pageSize friends a page. */
	private static InviteFriendFromSina friends(int pageSize) throws Exception {
		final InviteFriendsActivity invite = InviteSteps.inviteFriends("13800001001");
		invite.count = pageSize;
		InviteSteps.signInToWeibo(invite, "zhangwei@weibo");
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(invite).peekNextStartedActivity() != null;
			}
		});
		return Host.next(invite);
	}

	/**
	 * The invite page lists my Sina friends, a tap selects one; the recommend page lists
	 * the friends whose Weibo is bound to a Meeti user (user/bind_check.php).
	 */
	@Test
	public void listsMySinaFriendsAndThoseWhoUseTheApp() throws Exception {
		InviteFriendFromSina friends = friends(20);

		ListView invitePage = page(friends, 0);
		assertEquals(Arrays.asList("林小雨", "王大卫", "陈思思", "赵一鸣", "周晓晴"), names(invitePage));
		invitePage.performItemClick(invitePage.getAdapter().getView(2, null, invitePage), 2, 2);
		assertEquals(R.drawable.checked, mark(invitePage, 2));
		assertEquals(R.drawable.check, mark(invitePage, 1));
		final ImageView photo = (ImageView) invitePage.getAdapter().getView(0, null, invitePage)
				.findViewById(R.id.iv_user_photo);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.nophoto;
			}
		});

		friends.findViewById(R.id.tv_recommend).performClick();
		ListView recommendPage = page(friends, 1);
		assertEquals(Arrays.asList("王大卫", "赵一鸣"), names(recommendPage));
	}

	/** Friends past the first page are fetched, each page in turn, before the checks with the server. */
	@Test
	public void friendsPastTheFirstPageAreListedToo() throws Exception {
		InviteFriendFromSina friends = friends(2);
		friends.findViewById(R.id.tv_recommend).performClick();
		assertEquals(Arrays.asList("王大卫", "赵一鸣"), names(page(friends, 1)));
		assertEquals(Arrays.asList("林小雨", "王大卫", "陈思思", "赵一鸣", "周晓晴"), names(page(friends, 0)));
	}
}
