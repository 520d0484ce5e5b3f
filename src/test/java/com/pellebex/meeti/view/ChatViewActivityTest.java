/*
 * Drives the chat screen end to end against a live XMPP server and the backend, with a Smack
 * client (Peer) standing in for 赵磊's phone. Each test logs 陈静 in through the UI and reaches
 * ChatViewActivity by one of three routes: the message list row, the search profile, or the
 * ranking profile. It then checks traffic both ways, comparing what the peer decodes through
 * next() with what the chat list shows through bubble() and bubbles(). The fields start and peer
 * are shared by setup, test and teardown, so @After can close whichever connections the test got
 * as far as opening.
 */
package com.pellebex.meeti.view;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pellebex.meeti.DeviceMediaStore;
import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.view.ChatSteps.Peer;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.ChatSteps.bubble;
import static com.pellebex.meeti.view.ChatSteps.bubbles;
import static com.pellebex.meeti.view.ChatSteps.chatOpenedBy;
import static com.pellebex.meeti.view.ChatSteps.arrivesInTheList;
import static com.pellebex.meeti.view.ChatSteps.logIn;
import static com.pellebex.meeti.view.ChatSteps.openChatFromProfile;
import static com.pellebex.meeti.view.ChatSteps.openOldProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one chat through the XMPP server between 陈静 (1005, on this device) and 赵磊 (1006, his phone). */
@RunWith(RobolectricTestRunner.class)
public class ChatViewActivityTest {

	/**
	 * Stays null until a test's logIn returns, so teardown only closes the app's connection when
	 * one was made.
	 */
	private NewTab1 start;
	private Peer peer;

	@Before
	public void servers() throws Exception {
		// Both servers must be up before the Peer is built, because its constructor connects and
		// logs in at once; if that throws, peer stays null.
		Host.xmpp();
		Host.backend();
		peer = new Peer("1006", "1005");
	}

	@After
	public void disconnect() {
		// Null when setup failed before the Peer was assigned, so close is skipped rather than
		// hiding the setup error behind a NullPointerException.
		if (peer != null) {
			peer.close();
		}
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	/**
	 * A message sent while she is offline reaches her at login and shows in the message list;
	 * the conversation opens with it, shows the next one as it arrives, and her answer reaches him.
	 */
	@Test
	public void receivedMessagesShowInTheListAndInTheConversation() throws Exception {
		// Sent before logIn, while she has no connection, so this checks that the server holds the
		// message and delivers it when she logs in.
		peer.send("你好，我是赵磊");
		start = logIn();
		final ListView list = (ListView) start.findViewById(R.id.new_main_list);
		// The message list fills only after login has fetched her messages, so the test polls
		// until a row titled 赵磊 exists.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, "赵磊") != null;
			}
		});
		// Fetched again because the callable builds its row views without keeping them.
		View row = row(list, "赵磊");
		assertEquals("你好，我是赵磊", text(row, R.id.tv_content));
		row.findViewById(R.id.linearlayout_newtab1_item).performClick();
		// chatOpenedBy waits until the title is set, so the title and the history can be read
		// straight away.
		final ChatViewActivity chat = chatOpenedBy(start);
		assertEquals("赵磊", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		// The offline message is already the first bubble, so the conversation opens with the
		// stored history.
		assertEquals("你好，我是赵磊", bubble(chat, 0).toString());

		peer.send("在吗？");
		arrivesInTheList(chat, "在吗？");

		((EditText) chat.findViewById(R.id.et_content)).setText("在的");
		chat.findViewById(R.id.iv_chatsend).performClick();
		assertEquals("在的", peer.next());
	}

	/**
	 * She types, picks an emoji from the picker and sends; he gets both, her bubble shows the
	 * image. After the connection dropped, sending connects again.
	 */
	@Test
	public void textWithAnEmojiIsSentAndShown() throws Exception {
		start = logIn();
		// Reaches the chat by searching 100106, opening the profile and pressing its chat button.
		ChatViewActivity chat = openChatFromProfile(start, "100106");
		EditText input = (EditText) chat.findViewById(R.id.et_content);
		input.setText("你好");
		// Puts the caret after the two typed characters, so the emoji tag is inserted at offset 2
		// and the result is "你好" followed by the tag.
		input.setSelection(2);
		chat.findViewById(R.id.iv_chatemoji).performClick();
		ViewFlipper picker = (ViewFlipper) chat.findViewById(R.id.vf_emoji);
		assertEquals(View.VISIBLE, picker.getVisibility());
		// The first page of the picker, then its first row; the first child of that row's first
		// cell is the emoji that inserts [e]e1[/e].
		ViewGroup firstRow = (ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
		((ViewGroup) firstRow.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("你好[e]e1[/e]", input.getText().toString());
		// The tag text is one ImageSpan, so the input shows a picture rather than the raw tag.
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

		chat.findViewById(R.id.iv_chatsend).performClick();
		// The peer gets the raw tag text, not an image, and the input is emptied once the message
		// is sent.
		assertEquals("你好[e]e1[/e]", peer.next());
		assertEquals("", input.getText().toString());
		// bubble returns the TextView's text, which is cast to Spanned to check that her own
		// bubble renders the same single image.
		Spanned shown = (Spanned) bubble(chat, 0);
		assertEquals("你好[e]e1[/e]", shown.toString());
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

		// the connection drops: the next message connects again and goes
		XmppTool.closeConnection(chat);
		// closeConnection dropped the app's connection just before, so this send only reaches the
		// peer if sending connects again first.
		input.setText("还在吗");
		chat.findViewById(R.id.iv_chatsend).performClick();
		assertEquals("还在吗", peer.next());
		assertEquals("还在吗", bubble(chat, 1).toString());
	}

	/**
	 * Her camera picture is uploaded and its link reaches him; his photo reaches her, opens full
	 * size and is saved to her Download folder.
	 */
	@Test
	public void photosAreUploadedSentShownAndSaved() throws Exception {
		// The camera's output Uri is mapped back to a file later through DeviceMediaStore.file, so
		// install runs before anything asks for a picture.
		DeviceMediaStore.install();
		start = logIn();
		final ChatViewActivity chat = openChatFromProfile(start, "100106");
		chat.findViewById(R.id.iv_chatadd).performClick();
		chat.findViewById(R.id.iv_chatcamera).performClick();
		Intent camera;
		// The chat may start other activities before the camera, so started intents are consumed
		// until the one with ACTION_IMAGE_CAPTURE.
		do {
			camera = shadowOf(chat).getNextStartedActivity();
		} while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
		// the camera writes its picture where it was asked to
		File picture = DeviceMediaStore.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The folder behind EXTRA_OUTPUT may not exist yet, and ImageIO.write needs it.
		picture.getParentFile().mkdirs();
		// A 1200x800 picture; the sent link reports 960,640, which is 1200 and 800 each times 0.8,
		// and the thumbnail asserted below is 240 wide, a quarter of 960.
		ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "png", picture);
		// The result carries no data Intent, so the app has to read the picture from the output
		// location it asked for.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

		String sent = peer.next();
		// Expects "[Photo]" followed by the full link and the thumbnail link, separated by a
		// comma, and then the size; [^,]+ stops each link at the next comma.
		Matcher link = Pattern.compile("\\[Photo\\](http://[^,]+),(http://[^,]+),960,640").matcher(sent);
		assertTrue(sent, link.matches());
		// Both uploaded images are fetched over HTTP to check their real widths, not just the
		// numbers in the message.
		assertEquals(960, ImageIO.read(new URL(link.group(1))).getWidth());
		assertEquals(240, ImageIO.read(new URL(link.group(2))).getWidth());
		// Her own photo bubble is an image, so bubble returns the view rather than text.
		assertTrue(bubble(chat, 0) instanceof ImageView);

		// his phone uploads his picture the same way and sends its link
		File his = File.createTempFile("his", ".png");
		// Posted to chat/photo.php as form field "photo"; the JSON answer's Photo, Thumbnail,
		// Width and Height are joined into the same "[Photo]full,thumb,w,h" form the app sent
		// above.
		his.deleteOnExit();
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", his);
		JSONObject upload = new JSONObject(HttpUtils.doPost("chat/photo.php", new HashMap<String, String>(), his.getPath(), "photo"));
		String full = upload.getString("Photo");
		peer.send("[Photo]" + full + "," + upload.getString("Thumbnail") + "," + upload.getInt("Width") + "," + upload.getInt("Height"));
		// Her bubble is index 0, so two rows means his photo has arrived as index 1.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return bubbles(chat) == 2;
			}
		});
		((View) bubble(chat, 1)).performClick();
		// Tapping a photo bubble shows the full-size view together with the save button.
		final ImageView big = (ImageView) chat.findViewById(R.id.iv_bigimage);
		assertEquals(View.VISIBLE, big.getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btnsave).getVisibility());
		// The full image is loaded after the tap, so the test waits for a bitmap before saving.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return big.getDrawable() instanceof BitmapDrawable;
			}
		});
		// the device's Download folder
		File download = new File(Environment.getExternalStorageDirectory(), "Download");
		// Created first so that listFiles returns an array rather than null.
		download.mkdirs();
		chat.findViewById(R.id.btnsave).performClick();
		assertEquals("图片已保存完成", ShadowToast.getTextOfLatestToast());
		File[] saved = download.listFiles();
		assertEquals(1, saved.length);
		// A width of 300, his original, shows that the full image was saved and not the thumbnail.
		assertEquals(300, ImageIO.read(saved[0]).getWidth());
	}

	/**
	 * From the old profile (the ranking's, which passes no touxiang_check): his message
	 * arrives and is copied from its menu; the history is cleared; back closes, and the chat opens empty.
	 */
	@Test
	public void aMessageIsCopiedThenTheHistoryClearedAndTheChatClosed() throws Exception {
		start = logIn();
		// This route goes through the ranking's profile, which opens the chat without
		// touxiang_check.
		final MyUserHomePageActivity profile = openOldProfile(start);
		profile.findViewById(R.id.iv_chat).performClick();
		final ChatViewActivity chat = chatOpenedBy(profile);
		peer.send("国贸三期B座二十八层电梯出来右转第二间");
		final ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits on laid-out children, not the adapter count, because the long press needs
				// the real view at position 0.
				return list.getChildCount() == 1;
			}
		});
		TextView message = (TextView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.ll_chat_content)).getChildAt(0);
		// performLongClick returns true only when a long-click listener handled it.
		assertTrue(message.performLongClick());
		// Runs the main looper so the menu the long press posted is showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("拷贝", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("国贸三期B座二十八层电梯出来右转第二间", clipboard.getText().toString());

		chat.findViewById(R.id.btnclear).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您确定要删除与该用户的所有聊天记录吗？", shadowOf(confirm).getMessage());
		// Confirming posts the deletion and the list refresh, so the looper is idled before the
		// count is read.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, bubbles(chat));
		chat.findViewById(R.id.btnback).performClick();
		// Back finishes the chat rather than only hiding it.
		assertTrue(chat.isFinishing());

		// Reopening from the same profile still shows no bubbles, so clearing removed the stored
		// history and not just the rows on screen.
		profile.findViewById(R.id.iv_chat).performClick();
		assertEquals(0, bubbles(chatOpenedBy(profile)));
	}

	// ----------------------------------------------------------------- steps

	/** The message list's row that shows the name, or null. */
	private static View row(ListView list, String name) {
		// The adapter is null until the list gets its data, and null is then returned, so
		// Host.until keeps polling.
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh with a null convertView, so rows outside the visible area
			// are checked too.
			View row = adapter.getView(i, null, list);
			if (text(row, R.id.tv_title).equals(name)) {
				return row;
			}
		}
		return null;
	}
}
