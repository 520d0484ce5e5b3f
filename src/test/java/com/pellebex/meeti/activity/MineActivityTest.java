package com.pellebex.meeti.activity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.view.MyAlbumActivity;
import com.pellebex.meeti.view.RankActivity;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MineActivity is reached only from the old login screen, so the host starts it after the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

	private MeetiServer backend;
	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
	}

	@After
	public void disconnect() {
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	private MineActivity openMine() throws Exception {
		start = Host.logIn("13800001001", "123456");
		final MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(mine, R.id.tv_title).equals("美遇号 100101");
			}
		});
		return mine;
	}

	private static Intent opened(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void showsMyHeaderFromTheServer() throws Exception {
		State state = backend.state();
		State.User me = state.user(1001);
		MineActivity mine = openMine();
		assertEquals(me.name, text(mine, R.id.tv_user_name));
		assertEquals(me.signature, text(mine, R.id.tv_user_signature));
		assertEquals(String.valueOf(me.shenjia), text(mine, R.id.tv_user_value));
		assertEquals(String.valueOf(state.mutual(me).size()), text(mine, R.id.tv_my_friend));
		assertEquals(String.valueOf(state.following(me).size()), text(mine, R.id.tv_my_attention));
		assertEquals(String.valueOf(state.fans(me).size()), text(mine, R.id.tv_my_fans));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_v).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_star_3).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.iv_star_4).getVisibility());
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		MineActivity mine = openMine();
		mine.findViewById(R.id.rl_edit_user_info).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(ChangeMyInfoActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(801, edit.requestCode);
		Intent detail = opened(mine, R.id.rl_info_detail);
		assertEquals(UserDetailPageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1001, detail.getIntExtra("userid", 0));
		int[] rows = { R.id.rl_my_friend, R.id.rl_my_attention, R.id.rl_my_fans };
		for (int index = 0; index < rows.length; index++) {
			Intent list = opened(mine, rows[index]);
			assertEquals(MyFriendActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(index, list.getIntExtra("index", -1));
		}
		assertEquals(RankActivity.class.getName(), opened(mine, R.id.rl_my_rank).getComponent().getClassName());
		assertEquals(MyAlbumActivity.class.getName(), opened(mine, R.id.rl_my_photo).getComponent().getClassName());
		assertEquals(MySettingActivity.class.getName(), opened(mine, R.id.rl_my_setting).getComponent().getClassName());
		assertEquals(NewAuth.class.getName(), opened(mine, R.id.rl_my_auth).getComponent().getClassName());
	}
}
