/*
 * Shared steps that the invite tests call in order: log in and open the invite screen, then open
 * contacts or sign in to Weibo. The class also installs device contacts and reads list rows.
 * `Host` moves between screens: `Host.next` turns the activity just started into the running
 * screen, and `Host.until` waits on a condition. No test lives here.
 */
package com.pellebex.meeti.view;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import com.pellebex.meeti.DeviceContacts;
import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.activity.NewTab4;

import static org.robolectric.Shadows.shadowOf;

/** What a user does to invite friends, for the job tests (no test itself). */
public class InviteSteps {

	/** The program's start, then the me tab's invite row. */
	public static InviteFriendsActivity inviteFriends(String account) throws Exception {
		// Each click starts an activity that `Host.next` picks up, so the steps must run in this
		// order: log in, tap the me tab icon, then tap the invite row.
		NewTab1 start = Host.logIn(account);
		start.findViewById(R.id.iv_my_14).performClick();
		NewTab4 me = Host.next(start);
		me.findViewById(R.id.rl_invite_friend).performClick();
		return Host.next(me);
	}

	/** The invite screen's address book entry: the phone contacts, once listed. */
	public static InviteFriendFromContact contacts(InviteFriendsActivity invite) throws Exception {
		invite.findViewById(R.id.rl_txl).performClick();
		final InviteFriendFromContact contacts = Host.next(invite);
		// The wait needs only an adapter, not rows, so an empty address book still returns the
		// screen.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) contacts.findViewById(R.id.list);
				return list.getAdapter() != null;
			}
		});
		return contacts;
	}

	/** Puts three contacts on the device, as its address book holds them. */
	public static DeviceContacts addressBook() {
		// The numbers are written with spaces and a +86 prefix, so the tests see how the screen
		// normalises them.
		return DeviceContacts.install().add("王小明", "138 0000 2001", "WANG XIAO MING").add("李雷", "13900003002", "LI LEI")
				.add("韩梅梅", "+86 137 0000 3003", "HAN MEI MEI");
	}

	/** The name and number in each row of a contact list. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/**
	 * Joins the text of every `TextView` in the row, depth first, with single spaces. Empty texts
	 * are skipped so no double spaces appear, and a view that is neither a text nor a group gives
	 * "". A row with a name view and a number view gives "李雷 13900003002".
	 */
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			texts += texts.length() > 0 && text.length() > 0 ? " " + text : text;
		}
		return texts;
	}

	/** Taps the row of a list at that position, as the user does. */
	public static void tap(ListView list, int position) {
		// The freshly built row is passed with the position as both position and id, as a real tap
		// would report them.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The invite screen's Weibo entry: signs in to Sina Weibo with the account entered. */
	public static void signInToWeibo(InviteFriendsActivity invite, String account) {
		invite.findViewById(R.id.rl_weibo).performClick();
		// The Weibo click shows an alert dialog whose view is cast to `EditText`. The account
		// typed there is what the positive button submits.
		AlertDialog authorize = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(authorize).getView()).setText(account);
		authorize.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
