/*
 * Lets the user compose one chat message (text with emoji, a camera or album photo, or a map
 * location) and send it to every user id passed in the "userid" intent extra, one XMPP chat per
 * id, storing one local chat row per id. The userid field is reassigned by every send loop and
 * ends at the last id, so history loading, the polling thread, clearing and photo file names all
 * act on that id. The messages list backs MyAdapter and is replaced by reloadChatHistory, appended
 * by the send paths and appended on the UI thread by NewComingMessageThread. onResume starts the
 * polling thread and onPause stops it.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.AppMessageBean;
import com.pellebex.meeti.emoji.ParseMsgUtil;
import com.pellebex.meeti.util.BitmapUtil;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.JsonUtil;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.MyCharSetUtil;
import com.pellebex.meeti.util.MyMediaScanner;
import com.pellebex.meeti.util.SdcardUtil;
import com.pellebex.meeti.util.SqliteHelper;
import com.pellebex.meeti.util.StringUtil;
import com.pellebex.meeti.xmpp.XmppConnectCallBack;
import com.pellebex.meeti.xmpp.XmppTool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen switches between the message list (rl_main_chat) and a full-size image view
 * (iv_bigimage), and the save and clear buttons swap with them.
 */
public class ChatViewQunfaActivity extends BaseActivity {
	/**
	 * Loads and caches remote images for the list and the big image view; it also writes resized
	 * upload bitmaps to file and is released in onDestroy.
	 */
	private ImageLoader imageLoader;
	private EditText et_content;
	private Button btnback, btnclear, btnsave;
	private TextView tv_title;
	private ImageView iv_chatemoji, iv_chatadd, iv_chatsend, iv_chatcamera,
			iv_chatmap, iv_chatalbum, iv_bigimage;
	private RelativeLayout rl_chattools, rl_main_chat;
	private ListView chat_listview;
	private MyAdapter adapter;
	/**
	 * Of these, only nickname, gender and touxiang_check are read, when map bubbles from another
	 * user get their tag.
	 */
	private String nickname, photo, gender, touxiang_check;
	private ViewFlipper vf_emoji;
	/**
	 * viewFlipperPageSize is set once the emoji pages are built, and onFling keeps
	 * viewFlipperPageIndex between 0 and viewFlipperPageSize - 1.
	 */
	private int viewFlipperPageSize = 0;
	private int viewFlipperPageIndex = 0;
	/**
	 * The recipient currently in focus; every loop over userid2 overwrites it and leaves it at the
	 * last entry.
	 */
	private int userid;
	/**
	 * Recipient ids kept as strings and replaced by the intent extra in onCreate; each entry goes
	 * through Integer.parseInt, so a non-numeric entry throws NumberFormatException.
	 */
	private ArrayList<String> userid2 =new ArrayList<String>();
	/**
	 * Part of the upload file name; it is reset in onCreate and raised after each upload, so
	 * repeated photos get different names.
	 */
	private int photo_index = 0;
	/**
	 * Single-recipient chat that the send button checks for; sendMessage and the photo and map
	 * paths build their own chat for each id instead.
	 */
	private Chat chat = null;
	private ArrayList<AppMessageBean> messages = new ArrayList<AppMessageBean>();
	/**
	 * Gets every touch through dispatchTouchEvent, and only onFling acts. A horizontal drag of
	 * more than 120 px pages the emoji flipper: e1.x = 300 and e2.x = 150 give 150 > 120, so the
	 * next page shows if one exists. The gesture is consumed even at the first or last page.
	 */
	private GestureDetector thumbnailDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					if (e1.getX() - e2.getX() > 120) {
						if (viewFlipperPageIndex < viewFlipperPageSize - 1) {
							vf_emoji.setInAnimation(getBaseContext(),
									R.anim.push_left_in);
							vf_emoji.setOutAnimation(getBaseContext(),
									R.anim.push_left_out);
							vf_emoji.showNext();
							viewFlipperPageIndex++;
						}
						return true;
					} else if (e1.getX() - e2.getX() < -120) {
						if (viewFlipperPageIndex > 0) {
							vf_emoji.setInAnimation(getBaseContext(),
									R.anim.push_right_in);
							vf_emoji.setOutAnimation(getBaseContext(),
									R.anim.push_right_out);
							vf_emoji.showPrevious();
							viewFlipperPageIndex--;
						}
						return true;
					}
					return false;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});

	/**
	 * Shared click handler: it first closes the tools panel unless the add button was hit, and
	 * hides the emoji pager unless the emoji button, send button or text field was hit, then acts
	 * on the view id.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (v.getId() != R.id.iv_chatadd) {
				if (rl_chattools.getVisibility() == View.VISIBLE) {
					rl_chattools.setVisibility(View.GONE);
					iv_chatadd.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_add_normal));
				}
			}
			if (v.getId() != R.id.iv_chatemoji
					&& v.getId() != R.id.iv_chatsend
					&& v.getId() != R.id.et_content) {
				if (vf_emoji.getVisibility() == View.VISIBLE) {
					vf_emoji.setVisibility(View.GONE);
				}
			}
			switch (v.getId()) {
			case R.id.btnback:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); // 强制隐藏键盘
				finish();
			    // Called right after finish() so the closing transition uses the right-slide
			    // animations.
			    overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
				break;
			// Toggles the full-size image; closing it puts the placeholder drawable back so a
			// stale photo is not shown the next time it opens.
			case R.id.iv_bigimage:
				if (iv_bigimage.getVisibility() == View.VISIBLE) {
					iv_bigimage.setVisibility(View.GONE);
					rl_main_chat.setVisibility(View.VISIBLE);
					btnsave.setVisibility(View.GONE);
					btnclear.setVisibility(View.VISIBLE);
					iv_bigimage.setImageDrawable(getResources().getDrawable(
							R.drawable.nophoto));
				} else {
					iv_bigimage.setVisibility(View.VISIBLE);
					rl_main_chat.setVisibility(View.GONE);
					btnsave.setVisibility(View.VISIBLE);
					btnclear.setVisibility(View.GONE);
				}
				break;
			case R.id.btnclear:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); // 强制隐藏键盘
				clearChatHistory();
				break;
			case R.id.btnsave:
				handleSavePhoto();
				break;
			case R.id.iv_chatmap:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); // 强制隐藏键盘
				iv_chatadd.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_add_normal));
				handleSendMap();
				break;
			case R.id.iv_chatalbum:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); // 强制隐藏键盘
				iv_chatadd.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_add_normal));
				handleSendPhotoFromAlbum();
				break;
			case R.id.iv_chatcamera:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); // 强制隐藏键盘
				iv_chatadd.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_add_normal));
				handleSendPhotoFromCamera();
				break;
			case R.id.iv_chatadd:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); // 强制隐藏键盘
				if (rl_chattools.getVisibility() == View.VISIBLE) {
					rl_chattools.setVisibility(View.GONE);
					iv_chatadd.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_add_normal));
				} else {
					rl_chattools.setVisibility(View.VISIBLE);
					iv_chatadd.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_add_pressed));
				}
				break;
			case R.id.iv_chatemoji:
				if (vf_emoji.getVisibility() == View.VISIBLE) {
					vf_emoji.setVisibility(View.GONE);
				} else {
					vf_emoji.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); // 强制隐藏键盘
				}
				break;
			case R.id.iv_chatsend:
				// There are three send routes: connected with a chat goes straight to sendMessage;
				// disconnected drops chat and reconnects, sending from the callback; connected
				// with no chat builds one for userid first.
				if (et_content.getText().toString().length() > 0) {
					try {
						if (XmppTool.isConnected() && chat != null) {
							sendMessage();
						} else if (!XmppTool.isConnected()) {
							chat = null;
							reConnectAndSendMessage();
						} else {
							// The chat address is the numeric id followed by
							// MeetiUtil.getOpenfireYu, for example 42 followed by that suffix.
							chat = XmppTool
									.getChatManager()
									.createChat(
											userid
													+ MeetiUtil
															.getOpenfireYu(getBaseContext()),
											null);
							sendMessage();
						}
					} catch (Exception e) {
						// Catches synchronous failures from any route; a failed reconnect reports
						// through its own callback toast instead.
						e.printStackTrace();
						Toast.makeText(getBaseContext(), "信息发送是失败，请检测您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(), "发送内容不能为空",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); // 强制隐藏键盘
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		// The "userid" extra has to be present, since size() is called on it straight away. The
		// loop creates a chat per id but keeps only the last one, and userid ends as the last
		// parsed id.
		userid2 = getIntent().getStringArrayListExtra("userid");
		for (int i = 0; i < userid2.size(); i++) {
			String us= userid2.get(i);
			userid  = Integer.parseInt(us);
			System.out.println(userid+"OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");
		// When the chat manager is still null, chat stays null, and onResume or the send button
		// creates it later.
		if (XmppTool.getChatManager() != null) {
			chat = XmppTool.getChatManager().createChat(
					userid + MeetiUtil.getOpenfireYu(getBaseContext()), null); // 创建一个聊天
		}
	    }

		// viewWillAppear sets this adapter on the list view, so it has to exist before that hook
		// runs.
		adapter = new MyAdapter(this);
		photo_index = 0;
		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		// Inflates the chat layout, looks up every view and attaches the shared onclick to the
		// buttons; the big image gets its listener in viewDidAppear.
		setContentView(R.layout.chat_view);

		// To init the main UI
		tv_title = (TextView) findViewById(R.id.tv_title);
		btnback = (Button) findViewById(R.id.btnback);
		btnclear = (Button) findViewById(R.id.btnclear);
		btnsave = (Button) findViewById(R.id.btnsave);
		chat_listview = (ListView) findViewById(R.id.chat_listview);
		rl_chattools = (RelativeLayout) findViewById(R.id.rl_chattools);
		iv_chatcamera = (ImageView) findViewById(R.id.iv_chatcamera);
		iv_chatmap = (ImageView) findViewById(R.id.iv_chatmap);
		iv_chatalbum = (ImageView) findViewById(R.id.iv_chatalbum);
		rl_main_chat = (RelativeLayout) findViewById(R.id.rl_main_chat);
		iv_bigimage = (ImageView) findViewById(R.id.iv_bigimage);
		iv_chatemoji = (ImageView) findViewById(R.id.iv_chatemoji);
		iv_chatadd = (ImageView) findViewById(R.id.iv_chatadd);
		iv_chatsend = (ImageView) findViewById(R.id.iv_chatsend);
		et_content = (EditText) findViewById(R.id.et_content);
		vf_emoji = (ViewFlipper) findViewById(R.id.vf_emoji);
		btnback.setOnClickListener(onclick);
		btnclear.setOnClickListener(onclick);
		btnsave.setOnClickListener(onclick);
		iv_chatemoji.setOnClickListener(onclick);
		iv_chatadd.setOnClickListener(onclick);
		iv_chatsend.setOnClickListener(onclick);
		iv_chatcamera.setOnClickListener(onclick);
		iv_chatmap.setOnClickListener(onclick);
		iv_chatalbum.setOnClickListener(onclick);
		chat_listview.setAdapter(adapter);
	}

	@Override
	public void viewLoadingInBackground() {
	}

	@Override
	public void viewDidAppear() {
		// Touching the list closes the tools panel; returning false lets the list still scroll and
		// take clicks.
		chat_listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_chattools.getVisibility() == View.VISIBLE) {
					rl_chattools.setVisibility(View.GONE);
				}
				return false;
			}
		});
		// Touching the text field hides both panels; returning false lets the field still take
		// focus and open the keyboard.
		et_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_chattools.getVisibility() == View.VISIBLE) {
					rl_chattools.setVisibility(View.GONE);
				}
				if (vf_emoji.getVisibility() == View.VISIBLE) {
					vf_emoji.setVisibility(View.GONE);
				}
				return false;
			}
		});
		iv_bigimage.setOnClickListener(onclick);
		// Emoji names come from a string array, and the page count is the ceiling of length / 40:
		// 90 names give 90 % 40 = 10, so 90 / 40 + 1 = 3 pages holding 40, 40 and 10.
		String[] emos = getResources().getStringArray(R.array.emoji_array);
		// 创建页
		viewFlipperPageSize = emos.length % 40 == 0 ? emos.length / 40
				: emos.length / 40 + 1;
		for (int i = 0; i < viewFlipperPageSize; i++) {
			// 创建多个 TableLayout，分别添加到每页上
			TableLayout tl = new TableLayout(this);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tl.setLayoutParams(param);
			tl.setGravity(Gravity.CENTER);
			tl.setStretchAllColumns(true);
			TableRow trOne = null;
			// j runs over this page's slice, i*40 up to the lesser of (i+1)*40 and the array
			// length. A new row starts at the page start or at each multiple of 8, and because 40
			// is a multiple of 8, rows hold 8 icons and a full page has 5 rows.
			for (int j = i * 40; j < emos.length && j < (i + 1) * 40; j++) {
				// 创建多个 TableRow，分别添加到 TableLayout 上
				if (j == i * 40 || j % 8 == 0) {
					trOne = new TableRow(this);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					trOne.setLayoutParams(layoutParams);
					trOne.setPadding(0, 10, 0, 10);
				}
				if (j < emos.length) {
					RelativeLayout rLayout = new RelativeLayout(this);
					ImageView iv = new ImageView(this);
					RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					iv.setLayoutParams(LayoutParams);
					// The drawable is found by the name "emoji_" plus the array entry. The tag
					// holds the [e]name[/e] markup that convetToHtml turns into styled text
					// inserted at the cursor.
					int resid = getResources().getIdentifier(
							"emoji_" + emos[j], "drawable",
							getApplicationContext().getPackageName());
					iv.setImageDrawable(getResources().getDrawable(resid));
					iv.setTag("[e]" + emos[j] + "[/e]");
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 在光标处插入表情
							int nowLocation = et_content
									.getSelectionStart();
							et_content
									.getText()
									.insert(nowLocation,
											ParseMsgUtil.convetToHtml(
													(String) v.getTag(),
													getBaseContext()));
						}
					});
					rLayout.addView(iv);
					trOne.addView(rLayout);
				}
				// A row is added to the table once it holds 8 icons or reaches the last emoji. For
				// 90 names, page 3 covers j = 80..89: rows start at 80 and 88, and they close at
				// 87 and at 89.
				if ((j + 1) % 8 == 0 || j + 1 == emos.length
						|| emos.length == 0) {
					tl.addView(trOne);
				}
			}
			vf_emoji.addView(tl);// 将一页数据加入
		}
		
	}

	/*
	 * 将触摸事件交给手势检测器，否则无法左右翻页
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event first, and its result is ignored so normal dispatch to
		// child views still happens.
		thumbnailDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void taskWillDo() {
	}

	@Override
	public void taskDoingInBackground() {
	}

	@Override
	public void taskDone() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replaces messages with the stored history between the login user and userid, which after
		// onCreate is the last id in the list.
		reloadChatHistory(false);
		if (messages.size() != 0 || messages != null) {
			chat_listview.setSelection(messages.size() - 1);
		} // 加载聊天历史
		// onPause nulls the thread, and a Thread cannot be started twice, so a fresh one is built
		// whenever the field is empty.
		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start(); // 加载监听聊天信息线程
		// The else branch also runs when chat is already set, and then the chat is dropped and
		// rebuilt after connectXMPP reports success.
		if (chat == null && XmppTool.isConnected()) { // 如果已经和openfire连接，但是chat未赋值
			if (XmppTool.getChatManager() != null) {
				chat = XmppTool.getChatManager().createChat(
						userid + MeetiUtil.getOpenfireYu(getBaseContext()),
						null); // 创建一个聊天
			} else {
				// resetChatManager is called before use because getChatManager returned null while
				// connected.
				XmppTool.resetChatManager();
				chat = XmppTool.getChatManager().createChat(
						userid + MeetiUtil.getOpenfireYu(getBaseContext()),
						null); // 创建一个聊天
			}
		} else { // 否则重新连接openfire，连接成功后再创建chat
			chat = null;
			MeetiUtil.connectXMPP(getBaseContext(), new XmppConnectCallBack() {
				@Override
				public void onConnectResult(boolean isConnect) {
					if (isConnect) {
						// Runs only in the connect callback, so chat stays null until the
						// connection succeeds.
						chat = XmppTool.getChatManager().createChat(userid
								+ MeetiUtil.getOpenfireYu(getBaseContext()),
								null); // 从新赋值
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag ends the loop at its next check, and interrupt() breaks the one-second
		// sleep, so run() ends through its catch.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
	}

	/*
	 * 从数据库加载和该用户的聊天历史
	 */
	private void reloadChatHistory(boolean append) {
		// With append false the list is cleared and reloaded from the database; with append true
		// only the read marker and the adapter are refreshed. updateChatUser runs with "Chat" in
		// both cases before the database is released.
		SqliteHelper sqlHelper = new SqliteHelper(ChatViewQunfaActivity.this);
		SQLiteDatabase database = sqlHelper.getDatabase();
		if (!append) {
			messages.clear();
			messages = sqlHelper.loadChats(database, userid,
					MeetiUtil.getLoginUserid(this));
		}
		sqlHelper.updateChatUser(database, userid, "Chat");
		sqlHelper.releaseDb(database);
		adapter.notifyDataSetChanged();
	}

	/*
	 * 当Openfire已断开连接，重新连接后再把聊天消息发出去
	 */
	private void reConnectAndSendMessage() throws Exception {
		// connectXMPP answers through a callback, so the message is sent only after the connection
		// result arrives, and failures show a toast there.
		MeetiUtil.connectXMPP(getBaseContext(), new XmppConnectCallBack() {
			@Override
			public void onConnectResult(boolean isConnect) {
				if (isConnect) {
					try {
						sendMessage();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getBaseContext(), "信息发送是失败，请检测您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(), "信息发送是失败，请检测您的网络连接",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void sendMessage() throws Exception {
		// Only the body of this packet is used: each recipient gets mes.getBody() as a plain
		// string through its own chat.
		org.jivesoftware.smack.packet.Message mes = new org.jivesoftware.smack.packet.Message();
		mes.setType(org.jivesoftware.smack.packet.Message.Type.chat);
		mes.setTo(Integer.toString(userid, 10));
		mes.setFrom(Integer.toString(MeetiUtil.getLoginUserid(getBaseContext()),
				10));
		// The sent body is emoji markup converted by convertToMsg and then utf8ToUnicode, while
		// the stored row below keeps only the convertToMsg text.
		mes.setBody(MyCharSetUtil.utf8ToUnicode(ParseMsgUtil.convertToMsg(et_content.getText().toString())));
		// The body goes to every id in userid2, each through its own chat, and one local record
		// is written per id with toId set to that entry. This leaves userid at the last entry.
		for (int i = 0; i < userid2.size(); i++) {
			String us= userid2.get(i);
			userid  = Integer.parseInt(us);
			XmppTool.getChatManager().createChat(userid + MeetiUtil.getOpenfireYu(getBaseContext()), null).sendMessage(mes.getBody());
		AppMessageBean msgbean = new AppMessageBean();
		msgbean.setFromId(MeetiUtil.getLoginUserid(getBaseContext()));
		msgbean.setToId(userid);
		msgbean.setMsgType("Chat");
		msgbean.setMsgText(ParseMsgUtil.convertToMsg(et_content.getText()
				.toString()));
		msgbean.setMsgTime(new Date());
		SqliteHelper sqlHelper = new SqliteHelper(getBaseContext());
		SQLiteDatabase database = sqlHelper.getDatabase();
		sqlHelper.insertChat(database, msgbean, msgbean.getMsgType(), 0);
		sqlHelper.releaseDb(database);
		messages.add(msgbean);
		adapter.notifyDataSetChanged();
		}
		// The input is cleared only after every recipient has been sent to and stored; an
		// exception part way through leaves the text in the field.
		et_content.setText("");
	}

	/*
	 * clear chat history
	 */
	private void clearChatHistory() {
		// After confirmation, the rows for the current userid (the last id in the list) are
		// deleted and the list is emptied; when no database is returned nothing changes.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要删除与该用户的所有聊天记录吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SqliteHelper sqlHelper = new SqliteHelper(
						getBaseContext());
				SQLiteDatabase database = sqlHelper.getDatabase();
				if (database != null) {
					sqlHelper.deleteChatUser(database, userid, "Chat");
					sqlHelper.releaseDb(database);
					messages.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Holds the text of the long-pressed bubble between menu creation and item selection.
	 */
	private String copyText = "";

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    // Item id 1000 is the one onContextItemSelected matches to copy copyText.
	    menu.add(0, 1000, 0, "拷贝");// groupId, itemId, order, title
	    // The cast holds because getView registers context menus only on TextView bubbles.
	    TextView yourTextView = (TextView) v;
	    copyText = yourTextView.getText().toString();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {
	    case 1000:
	        ClipboardManager clipboard = (ClipboardManager)
	        getSystemService(Context.CLIPBOARD_SERVICE);
	        clipboard.setText(copyText);
	        break;
	    default:
	        result = super.onContextItemSelected(item);
	        break;
	    }
	    return result;
	}

	/**
	 * Builds a fresh row for each position and ignores convertView, so every bubble is inflated
	 * and filled again on each call.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context cxt;

		public MyAdapter(Context context) {
			this.cxt = context;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			inflater = (LayoutInflater) cxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Messages from the login user use chat_in_view with the user's own photo; all others
			// use chat_out_view.
			if (messages.get(position).getFromId() == MeetiUtil
					.getLoginUserid(cxt)) {
				Log.i("meeti",
						"chat_in_view ...............................................");
				convertView = inflater.inflate(R.layout.chat_in_view, null);
				ImageView iv_user_photo = (ImageView) convertView
						.findViewById(R.id.iv_user_photo);
				imageLoader.setImagSrc(iv_user_photo, null,
						MeetiUtil.getLoginPhoto(cxt), 15);
				iv_user_photo.setTag(new Object[] {
						MeetiUtil.getLoginUserid(cxt), "me" });
			} else {
				convertView = inflater.inflate(R.layout.chat_out_view, null);
			}
			LinearLayout ll_chat_content = (LinearLayout) convertView
					.findViewById(R.id.ll_chat_content);
			if (messages.get(position).getMsgText().startsWith("[Photo]")) {
				ImageView iv_photo = new ImageView(cxt);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				iv_photo.setLayoutParams(layoutParams);
				iv_photo.setImageDrawable(getResources().getDrawable(
						R.drawable.nophoto));
				// Photo text splits on commas: "[Photo]a.png,b.png,640,960" gives a thumbnail
				// "b.png" loaded into the bubble and a full image "a.png" that a tap shows in the
				// big view.
				String[] photos = messages.get(position).getMsgText()
						.split(",");
				if (photos != null && photos[1] != null
						&& photos[1].length() > 0) {
					imageLoader.setImagSrc(iv_photo, null, photos[1], 0);
				}
				if (photos != null && photos[0] != null
						&& photos[0].length() > 0) {
					iv_photo.setTag(photos[0].replace("[Photo]", ""));
					iv_photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							iv_bigimage.setVisibility(View.VISIBLE);
							rl_main_chat.setVisibility(View.GONE);
							btnsave.setVisibility(View.VISIBLE);
							btnclear.setVisibility(View.GONE);
							// The URL stays on iv_bigimage's tag so handleSavePhoto can find the
							// cached file later.
							iv_bigimage.setTag(v.getTag().toString());
							imageLoader.setImagSrc(iv_bigimage, null, v.getTag()
									.toString(), 0);
						}
					});
				}
				ll_chat_content.addView(iv_photo);
			} else if (messages.get(position).getMsgText().startsWith("[Map]")) {
				ImageView iv_map = new ImageView(cxt);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				iv_map.setLayoutParams(layoutParams);
				iv_map.setImageDrawable(getResources().getDrawable(
						R.drawable.maplocation));
				// The map location comes from the last two comma fields: "[Map]a,116.4,39.9"
				// splits into 3 parts, giving longitude 116.4 and latitude 39.9.
				String[] maps = messages.get(position).getMsgText()
						.split(",");
				if (maps != null && maps.length > 2
						&& maps[maps.length - 2] != null
						&& maps[maps.length - 1] != null) {
					
					double longitude = Double.parseDouble(maps[maps.length - 2]);
					double latitude = Double.parseDouble(maps[maps.length - 1]);
					
					int fromid = messages.get(position).getFromId();
					if (fromid == MeetiUtil.getLoginUserid(cxt)) {
						// 与下面的格式保持一致：昵称、性别、角色、经度、纬度
						iv_map.setTag(new Object[]{MeetiUtil.getLoginUserNickname(cxt), MeetiUtil.getLoginUserGender(cxt), null, new Double(longitude), new Double(latitude)});
					}
					else {
						iv_map.setTag(new Object[]{nickname, gender,  touxiang_check, new Double(longitude), new Double(latitude)});
					}
					
					iv_map.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 Object[] objects = (Object[]) v.getTag();
							 Intent intent = new Intent();  
		                     intent.putExtra("Nickname", (String)objects[0]);  
		                     intent.putExtra("Gender", (String)objects[1]);
		                     intent.putExtra("Role", (String)objects[2]);
		                     intent.putExtra("Longitude",((Double)objects[3]).doubleValue());
		                     intent.putExtra("Latitude",((Double)objects[4]).doubleValue());
		                     // The title text is the nickname followed by a fixed suffix, and the
		                     // pop-up title wraps the same text in square brackets.
		                     intent.putExtra("ViewTitle", ((String)objects[0])+"的位置");
		                     intent.putExtra("MapPopTitle", "["+(String)objects[0]+"的位置"+"]");
		                     intent.setClass(ChatViewQunfaActivity.this, MyMapLocationActivity.class);
		                     startActivity(intent);
		                     overridePendingTransition(
		     						R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				} else {
					// Map text with too few fields gets no click action.
					iv_map.setOnClickListener(null);
				}
				ll_chat_content.addView(iv_map);
			} else {
				final TextView tv_chat_content = new TextView(cxt);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				tv_chat_content.setLayoutParams(layoutParams);
				tv_chat_content.setTextColor(Color.BLACK);
				tv_chat_content.setClickable(true);     
				tv_chat_content.setLongClickable(true);
				tv_chat_content.setOnLongClickListener(new View.OnLongClickListener(){
				    @Override
				    public boolean onLongClick(View v) {
				    	// The menu is registered on the first long press, and returning false lets
				    	// that same press open it.
				    	registerForContextMenu(tv_chat_content);
				        return false;  // to show the context menu after registering it  
				    }
				}); 
				// Text is shortened by StringUtil.autoCut with a limit of 24 before emoji markup
				// is rendered.
				tv_chat_content.setText(ParseMsgUtil.convetToHtml(
						StringUtil.autoCut(messages.get(position)
										.getMsgText(), 24), getBaseContext()));
				ll_chat_content.addView(tv_chat_content);
			}

			return convertView;
		}
	}

	/**
	 * Created with the activity on the main thread, so what == 1 refreshes the adapter there for
	 * the polling thread and the upload task.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Built when the activity is created; onResume starts it and onPause stops it.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();

	class NewComingMessageThread extends Thread {
		public volatile boolean running = true;

		@Override
		public void run() {
			// Returns at once when stopped before starting.
			if (!running)
				return;
			try {
				while (running) {
					// Polls the database once a second for this userid. New rows are appended to
					// messages on the main thread, and updateChatUser runs before the database is
					// released.
					Thread.sleep(1000);
					SqliteHelper sqlHelper = new SqliteHelper(
							getBaseContext());
					SQLiteDatabase database = sqlHelper.getDatabase();
					final ArrayList<AppMessageBean> messagesList = sqlHelper
							.loadChatsByUser(database, userid,
									MeetiUtil
											.getLoginUserid(getBaseContext()), 1);
					if (messagesList.size() > 0) {
						sqlHelper.updateChatUser(database, userid, "Chat");
						// The append is posted to the UI thread, so messages is changed only
						// there; the handler message is queued after it, so the refresh sees the
						// new rows.
						runOnUiThread(new Runnable() {
							public void run() {
								for (int i = 0; i < messagesList.size(); i++) {
									messages.add(messagesList.get(i));
								}
							}
						});
						handler.sendEmptyMessage(1);
					}
					sqlHelper.releaseDb(database);
				}
			} catch (Exception e) {
				// Any failure, including the InterruptedException from onPause, ends the loop for
				// good.
				e.printStackTrace();
			}
		}
	}

	private void handleSendPhotoFromCamera() {
		Intent intentCamera = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to <sdcard>/meeti/touxiang.png, and request 4 in onActivityResult
		// reads that same file back.
		String sdcardPath = SdcardUtil.getSdcardPath();
		File Dir = new File(sdcardPath,"meeti");
	    File mCurrentPhotoFile = new File(Dir, "touxiang.png");
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(mCurrentPhotoFile));
		startActivityForResult(intentCamera, 4);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void handleSendMap() {
		Intent intent = new Intent(ChatViewQunfaActivity.this,
				GetMyMapLocationActivity.class);
		// Request code 10 returns longitude and latitude extras in onActivityResult.
		startActivityForResult(intent, 10);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void handleSendPhotoFromAlbum() {
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType("image/*");
		// Request code 5 returns a content URI that onActivityResult turns into a file path.
		startActivityForResult(mIntent, 5);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void handleSavePhoto() {
		// The tag is the full-image URL set when a photo bubble was tapped; a null cache path
		// means the image is not cached yet, so the user is asked to retry.
		String filename = imageLoader.getFileName(iv_bigimage.getTag()
				.toString());
		String cachePath = imageLoader.getImageCachePath(iv_bigimage.getTag()
				.toString());
		if (cachePath != null) {
			try {
				FileInputStream input = new FileInputStream(new File(cachePath));
				BufferedInputStream inBuff = new BufferedInputStream(input);
				FileOutputStream output = null;
				try {
					output = new FileOutputStream(SdcardUtil.getSdcardPath()
							+ "/Download/" + filename); // 写在sdcard的文件夹
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					inBuff.close();
					return;
				}
				BufferedOutputStream outBuff = new BufferedOutputStream(output);
				// Transfer bytes from in to out
				byte[] b = new byte[1024 * 5];
				int len;
				while ((len = inBuff.read(b)) != -1) {
					outBuff.write(b, 0, len);
				}
				// Close the streams
				outBuff.flush();
				inBuff.close();
				outBuff.close();
				output.close();
				input.close();
				// Scans the copied file as image/jpeg so it appears in the gallery.
				MyMediaScanner mMediaScanner = new MyMediaScanner(this); // 扫描指定文件后，自动在图库中显示
				mMediaScanner.scanFile(SdcardUtil.getSdcardPath() + "/Download/"
						+ filename, "image/jpeg");
				Toast.makeText(this, "图片已保存完成", Toast.LENGTH_SHORT).show();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "请稍后在试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4 && resultCode == RESULT_OK) {
			String sdcardPath = SdcardUtil.getSdcardPath();
			File Dir = new File(sdcardPath,"meeti");
		    File temp = new File(Dir, "touxiang.png");
		    // Camera and album images are rotated by their stored orientation degree before
		    // upload.
		    int degree  = BitmapUtil.readPictureDegree(temp.getAbsolutePath());
		    Bitmap bitmap = BitmapUtil.decodeFile(temp.getAbsolutePath());
		    bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
			uploadBitmap(bitmap);
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			Uri originalUri = data.getData();
			String filePath = SdcardUtil.convertMediaUriToPath(this, originalUri);
			int degree  = BitmapUtil.readPictureDegree(filePath);
			Bitmap bitmap = BitmapUtil.decodeFile(filePath);
			bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
			uploadBitmap(bitmap);
		} else if (requestCode == 10 && resultCode == RESULT_OK) {
			// Each recipient gets the body "[Map]a,lon,lat"; longitude 116.4 and latitude 39.9
			// give "[Map]a,116.4,39.9", which getView reads from the last two fields.
			final double longitude = data.getExtras().getDouble("longitude");
			final double latitude = data.getExtras().getDouble("latitude");
			// 群发：每个选中的好友各发一条、各记一条
			for (int i = 0; i < userid2.size(); i++) {
			userid = Integer.parseInt(userid2.get(i));
			org.jivesoftware.smack.packet.Message mes = new org.jivesoftware.smack.packet.Message();
			mes.setType(org.jivesoftware.smack.packet.Message.Type.chat);
			mes.setTo(Integer.toString(userid, 10));
			mes.setFrom(Integer.toString(
					MeetiUtil.getLoginUserid(getBaseContext()), 10));
			mes.setBody("[Map]a," + longitude + "," + latitude);
			try {
				// An XMPPException is only logged, so the row for that recipient is still stored
				// and shown.
				XmppTool.getChatManager().createChat(userid + MeetiUtil.getOpenfireYu(getBaseContext()), null).sendMessage(mes);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			AppMessageBean msgbean = new AppMessageBean();
			msgbean.setFromId(MeetiUtil.getLoginUserid(getBaseContext()));
			msgbean.setToId(userid);
			msgbean.setMsgType("Chat");
			msgbean.setMsgText("[Map]a,"+longitude+","+latitude);
			msgbean.setMsgTime(new Date());
			SqliteHelper sqlHelper = new SqliteHelper(getBaseContext());
			SQLiteDatabase database = sqlHelper.getDatabase();
			sqlHelper.insertChat(database, msgbean, msgbean.getMsgType(), 0);
			sqlHelper.releaseDb(database);
			messages.add(msgbean);
			adapter.notifyDataSetChanged();
			}
		}
	}

	private void uploadBitmap(final Bitmap bitmap) {
		// The background step scales and uploads the image; the post step sends the returned photo
		// fields to every recipient.
		new MyAsyncTask(this, "", "图片上传中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";
			Bitmap bmp;

			@Override
			protected void onPreExecute() {
				bmp = bitmap;
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (bmp == null) {
					return null;
				}
				Bitmap newbmp;
				// Landscape images become 960x640 and all others, square ones included, become
				// 640x960; the source bitmap is recycled once the scaled copy exists.
				if (bmp.getWidth() > bmp.getHeight()) {
					newbmp = Bitmap
							.createScaledBitmap(bmp, 960, 640, true);
				} else {
					newbmp = Bitmap
							.createScaledBitmap(bmp, 640, 960, true);
				}
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
					bmp = null;
				}
				// The name is loginId_userid_photoIndex.png, with userid being the current (last)
				// recipient, for example 7_42_0.png.
				String filename = MeetiUtil.getLoginUserid(getBaseContext())
						+ "_" + userid + "_" + photo_index + ".png";
				String filepath = "";
				try {
					filepath = imageLoader.save2File(filename, newbmp);
					if (newbmp != null && !newbmp.isRecycled()) {
						newbmp.recycle();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Posts the saved file as the "photo" part to chat/photo.php; an empty filepath
				// after a failed save is passed through as it is.
				response = HttpUtils.doPost(
						"chat/photo.php", paramMap, filepath,
						"photo");
				photo_index++;
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (response != null && response.length() > 0) {
					String success = JsonUtil.getJsonStr(response, "success");
					// A success value of "0" means the server refused the upload, and its error
					// text is shown; any other response is parsed as the photo result.
					if (success != null && success.equalsIgnoreCase("0")) {
						String error = JsonUtil.getJsonStr(response, "error");
						Toast.makeText(getBaseContext(), error,
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject jsonObj = new JSONObject(response);
							String Photo = jsonObj.getString("Photo");
							String Thumbnail = jsonObj
									.getString("Thumbnail");
							int Width = jsonObj.getInt("Width");
							int Height = jsonObj.getInt("Height");
							// 群发：每个选中的好友各发一条、各记一条
							for (int i = 0; i < userid2.size(); i++) {
							userid = Integer.parseInt(userid2.get(i));
							org.jivesoftware.smack.packet.Message mes = new org.jivesoftware.smack.packet.Message();
							mes.setType(org.jivesoftware.smack.packet.Message.Type.chat);
							mes.setTo(Integer.toString(userid, 10));
							mes.setFrom(Integer.toString(MeetiUtil
									.getLoginUserid(getBaseContext()), 10));
							mes.setBody("[Photo]" + Photo + "," + Thumbnail
									+ "," + Width + "," + Height);
							XmppTool.getChatManager().createChat(userid + MeetiUtil.getOpenfireYu(getBaseContext()), null).sendMessage(mes);
							AppMessageBean msgbean = new AppMessageBean();
							msgbean.setFromId(MeetiUtil
									.getLoginUserid(getBaseContext()));
							msgbean.setToId(userid);
							msgbean.setMsgType("Chat");
							msgbean.setMsgText("[Photo]" + Photo + ","
									+ Thumbnail + "," + Width + "," + Height);
							msgbean.setMsgTime(new Date());
							SqliteHelper sqlHelper = new SqliteHelper(
									getBaseContext());
							SQLiteDatabase database = sqlHelper.getDatabase();
							sqlHelper.insertChat(database, msgbean,
									msgbean.getMsgType(), 0);
							sqlHelper.releaseDb(database);
							messages.add(msgbean);
							}
							// A single refresh is posted after all recipients, since the rows were
							// appended without notifying the adapter.
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (XMPPException e) {
							e.printStackTrace();
						}
					}
				}
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
					bmp = null;
				}
			}
		}.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back go to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		   // Back closes the screen with the right-slide animation and reports the key as unhandled.
		   finish();
		   overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		return false;
	}
}
