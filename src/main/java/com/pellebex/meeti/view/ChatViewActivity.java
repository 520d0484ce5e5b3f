/*
 * A one-to-one chat screen. It reads the partner's id, nickname, gender, photo and check flag from
 * the launching intent, loads the stored conversation from SQLite into messages, and renders each
 * row through MyAdapter as a text, photo or map bubble. Outgoing text, photos and locations go out
 * over an XMPP Chat. Photos are uploaded over HTTP first and then sent as a [Photo] body, and
 * locations are sent as a [Map] body. Every sent message is also inserted locally and appended to
 * messages. While the screen is resumed, NewComingMessageThread polls the database each second and
 * appends new rows on the main thread. The chat field is created lazily and rebuilt after
 * reconnecting, and messages is the list shared by the adapter, the poller and every send path.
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
import com.pellebex.meeti.activity.UserDetailPageActivity;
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
 * View references are bound in viewWillAppear, and userid and the partner profile fields come from
 * the intent in onCreate. chat is the XMPP session with userid; it is set to null whenever the
 * code clears it before reconnecting.
 */
public class ChatViewActivity extends BaseActivity {
	
	private TextView tv_title;
	
	/**
	 * btnsave and btnclear swap visibility with iv_bigimage, so save is offered only while a full
	 * photo is on screen and clear only in the normal chat view.
	 */
	private Button btnback, btnclear,btnsave;;
	
	private ListView chat_listview;
	
	private RelativeLayout rl_chattools, rl_main_chat;
	
	private ImageView iv_chatemoji, iv_chatadd, iv_bigimage;
	
	private ImageView iv_chatcamera, iv_chatmap, iv_chatalbum;
	
	private ImageView iv_chatsend;
	
	private EditText et_content;
	
	private ViewFlipper vf_emoji;
	
	/**
	 * viewFlipperPageSize is the number of emoji pages, at 40 emoji per page. viewFlipperPageIndex
	 * tracks the page shown, so a fling never moves past the first or last page.
	 */
	private int viewFlipperPageSize = 0, viewFlipperPageIndex = 0;
	
	/**
	 * photo_index is part of each uploaded file name, so photos sent from this screen get distinct
	 * names. onCreate sets it back to 0.
	 */
	private int userid, photo_index = 0;
	/**
	 * touxiang_check equal to "1" shows the badge on partner bubbles. It is also passed on as the
	 * role when the partner's profile or map is opened.
	 */
	private String nickname, gender, photo, touxiang_check;
	private Chat chat = null;
	/**
	 * Rows in display order. reloadChatHistory replaces the whole list, while sends, the upload
	 * callback and the poller append to it.
	 */
	private ArrayList<AppMessageBean> messages = new ArrayList<AppMessageBean>();
	
	/**
	 * Fed every touch from dispatchTouchEvent, so a horizontal fling anywhere on the screen pages
	 * the emoji flipper. It does not check whether the flipper is visible.
	 */
	private GestureDetector thumbnailDetector = new GestureDetector(new GestureDetector.OnGestureListener(){

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling counts only if the horizontal travel is more than 120 px. For example, a
			// fling from x=400 to x=250 travels 150 and shows the next page, while one from x=400
			// to x=300 travels 100 and ends in return false.
			if(e1.getX() - e2.getX() > 120){
				// Keeps the index within 0..size-1. With 3 pages, showNext runs only from index 0
				// or 1.
				if(viewFlipperPageIndex < viewFlipperPageSize - 1){
					vf_emoji.setInAnimation(getBaseContext(), R.anim.push_left_in);
					vf_emoji.setOutAnimation(getBaseContext(), R.anim.push_left_out);
					vf_emoji.showNext();
					viewFlipperPageIndex++;
				}
			}else if(e1.getX() - e2.getX() < -120){
				if(viewFlipperPageIndex > 0){
					vf_emoji.setInAnimation(getBaseContext(), R.anim.push_right_in);
					vf_emoji.setOutAnimation(getBaseContext(), R.anim.push_right_out);
					vf_emoji.showPrevious();
					viewFlipperPageIndex--;
				}
			}else{
				return false;
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
	});
	
	/**
	 * Shared by every button. Each click first collapses the tools panel unless the click is its
	 * own toggle. It also closes the emoji pad unless the click is the emoji toggle, send or the
	 * input. Only after that does it dispatch by view id.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			
			if(v.getId() !=R.id.iv_chatadd)
			{
				if (rl_chattools.getVisibility() == View.VISIBLE) {
					rl_chattools.setVisibility(View.GONE);
					iv_chatadd.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_normal));
				}
			}
			
			// Send and the input are exempt, so several emoji can be picked and then sent without
			// reopening the pad.
			if(v.getId() !=R.id.iv_chatemoji && v.getId() !=R.id.iv_chatsend && v.getId() !=R.id.et_content)
			{
				if (vf_emoji.getVisibility() == View.VISIBLE) {
					vf_emoji.setVisibility(View.GONE);
				}
			}
			
			switch (v.getId()) {
			case R.id.btnback:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				finish();	
				// Called right after finish() so the slide-out animation replaces the default
				// transition.
				ChatViewActivity.this.overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
				break;
				
			// The full-photo view toggles. Closing it also resets the image to the placeholder, so
			// the previous photo is not shown the next time it opens before the new one loads.
			case R.id.iv_bigimage:
				if(iv_bigimage.getVisibility()==View.VISIBLE)
				{
					iv_bigimage.setVisibility(View.GONE);
					rl_main_chat.setVisibility(View.VISIBLE);
					btnsave.setVisibility(View.GONE);
					btnclear.setVisibility(View.VISIBLE);
					iv_bigimage.setImageDrawable(getResources().getDrawable(R.drawable.nophoto));
				}
				else
				{
					iv_bigimage.setVisibility(View.VISIBLE);
					rl_main_chat.setVisibility(View.GONE);
					btnsave.setVisibility(View.VISIBLE);
					btnclear.setVisibility(View.GONE);
				}
				break;
			case R.id.btnclear:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				clearChatHistory();
				break;
			case R.id.btnsave:
				handleSavePhoto();
				break;
			case R.id.iv_chatmap:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				iv_chatadd.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_normal));
				handleSendMap();
				break;
			case R.id.iv_chatalbum:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				iv_chatadd.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_normal));
				handleSendPhotoFromAlbum();
				break;
			case R.id.iv_chatcamera:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				iv_chatadd.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_normal));
				handleSendPhotoFromCamera();
				break;
			case R.id.iv_chatadd:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				if (rl_chattools.getVisibility() == View.VISIBLE) {
					rl_chattools.setVisibility(View.GONE);
					iv_chatadd.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_normal));
				} else {
					rl_chattools.setVisibility(View.VISIBLE);
					iv_chatadd.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_pressed));
				}
				break;
			case R.id.iv_chatemoji:
				if (vf_emoji.getVisibility() == View.VISIBLE) {
					vf_emoji.setVisibility(View.GONE);
				} else {
					vf_emoji.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				}
				break;
			// Empty text shows a toast and sends nothing. Otherwise there are three routes.
			// Connected with a chat sends directly. Disconnected drops chat and reconnects
			// asynchronously, sending in the callback. Connected without a chat first creates one
			// for userid joined with getOpenfireYu's string.
			case R.id.iv_chatsend:
				if (et_content.getText().toString().length() > 0) {
					try {
						if (XmppTool.isConnected() && chat != null) {
							sendMessage();
						} else {
							if (!XmppTool.isConnected()) {
								chat = null;
								reConnectAndSendMessage();
							} else {
								chat=XmppTool.getChatManager().createChat(userid+MeetiUtil.getOpenfireYu(getBaseContext()),null);
								sendMessage();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getBaseContext(), "信息发送是失败，请检测您的网络连接", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(), "发送内容不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
				
			default:
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				break;
			}
		}
	};
	
	
	private ImageLoader imageLoader;
	private MyAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader=new ImageLoader();
		Intent intent = this.getIntent();
		userid = intent.getIntExtra("userid", 0);
		nickname = intent.getStringExtra("nickname");
		gender = intent.getStringExtra("gender");
		photo = intent.getStringExtra("photo");
		touxiang_check = intent.getStringExtra("touxiang_check");
		
		if(XmppTool.getChatManager()!=null)
		{
			chat=XmppTool.getChatManager().createChat(userid+MeetiUtil.getOpenfireYu(getBaseContext()),null);
		}
		
		adapter=new MyAdapter(this);
		photo_index=0;
		getUIAsyncTask().execute();

	}
	
	
	@Override
	public void viewWillAppear() {
		setContentView(R.layout.chat_view);
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		
		btnback = (Button) findViewById(R.id.btnback);
		btnclear = (Button) findViewById(R.id.btnclear);
		btnsave = (Button) findViewById(R.id.btnsave);
		chat_listview=(ListView) findViewById(R.id.chat_listview);
		
		rl_chattools=(RelativeLayout) findViewById(R.id.rl_chattools);
		iv_chatcamera=(ImageView) findViewById(R.id.iv_chatcamera);
		iv_chatmap=(ImageView) findViewById(R.id.iv_chatmap);
		iv_chatalbum=(ImageView) findViewById(R.id.iv_chatalbum);
		
		rl_main_chat=(RelativeLayout) findViewById(R.id.rl_main_chat);
		iv_bigimage=(ImageView) findViewById(R.id.iv_bigimage);
		
		iv_chatemoji=(ImageView) findViewById(R.id.iv_chatemoji);
		iv_chatadd=(ImageView) findViewById(R.id.iv_chatadd);
		iv_chatsend=(ImageView) findViewById(R.id.iv_chatsend);
		et_content=(EditText) findViewById(R.id.et_content);
		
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
		
		//设置adapter
		chat_listview.setAdapter(adapter);
		
	}

	@Override
	public void viewLoadingInBackground() {
		
	}

	@Override
	public void viewDidAppear() {
		// Long nicknames are cut for the title. For example, "ABCDEFGHIJ" becomes "ABCDEFGH...".
		// nickname comes from the intent and must be non-null here.
		if(nickname.length()>8)
		{
			tv_title.setText(nickname.substring(0,8)+"...");
		}
		else
		{
			tv_title.setText(nickname);
		}
		
		// Touching the list closes the tools panel. Returning false leaves scrolling and clicks to
		// the list itself.
		chat_listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_chattools.getVisibility() == View.VISIBLE) 
				{
					rl_chattools.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		// Touching the input closes both the tools panel and the emoji pad, so the soft keyboard
		// does not open beside them. Returning false lets the input take focus normally.
		et_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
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
		
		//绑定view flipper
		String[] emos=this.getResources().getStringArray(R.array.emoji_array);
		// The page count is the ceiling of length/40. For 85 emoji, 85 % 40 = 5, so 85 / 40 + 1 =
		// 3 pages; for 80 emoji it is exactly 2.
		viewFlipperPageSize = (emos.length % 40 == 0) ? emos.length / 40 : emos.length / 40 + 1;
		
		for(int i=0; i<viewFlipperPageSize; i++){
			TableLayout tl = new TableLayout(this);
			tl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tl.setGravity(Gravity.CENTER);
			tl.setStretchAllColumns(true);
			
			TableRow trOne = null;
			// Walks this page's slice from i*40 up to but not including the smaller of (i+1)*40
			// and length, giving 5 rows of 8 on a full page.
			for (int j = i * 40; j < emos.length && j < (i + 1) * 40; j++) {
				// A new row starts at the page start or at each multiple of 8. Because 40 is a
				// multiple of 8, page starts fall on row boundaries and rows stay 8 wide.
				if (j == i * 40 || j % 8 == 0) {
					trOne = new TableRow(this);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					trOne.setLayoutParams(layoutParams);
					trOne.setPadding(0, 10 , 0, 10);				
				} 
				
				if (j < emos.length) {
					RelativeLayout rLayout = new RelativeLayout(this);
					ImageView iv = new ImageView(this);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					iv.setLayoutParams(layoutParams);
					// The drawable is found by name, "emoji_" plus the array entry. The tag keeps
					// the entry wrapped in [e]..[/e], which convetToHtml turns into displayable
					// text inserted at the cursor.
					int resid = getResources().getIdentifier("emoji_" + emos[j], "drawable", getApplicationContext().getPackageName());
					iv.setImageDrawable(getResources().getDrawable(resid));
					iv.setTag("[e]"+emos[j]+"[/e]");
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int nowLocation = et_content.getSelectionStart();
							et_content.getText().insert(nowLocation, ParseMsgUtil.convetToHtml((String)v.getTag(), getBaseContext()));
						}
					});
					rLayout.addView(iv);
					trOne.addView(rLayout);
				}
				
				// A row is attached when it is full or when the last emoji is reached. With 85
				// emoji, the last page holds j=80..84, and its single row of 5 is attached at
				// j=84.
				if ((j + 1) % 8 == 0 || j + 1 == emos.length || emos.length == 0) {
					tl.addView(trOne);
				}
			}
			
			vf_emoji.addView(tl);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch first, and the event is still dispatched normally, so
		// child views keep receiving it.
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
	
	/**
	 * What 1 refreshes the adapter on the main thread. The poller thread and the upload callback
	 * use it.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 1:
					adapter.notifyDataSetChanged();
					break;
				
			}
			
		}
		
	};
	
	/**
	 * The first poller is created with the activity. onPause sets this field to null, because a
	 * Thread can be started only once, so onResume then creates a fresh one.
	 */
	private NewComingMessageThread thread=new NewComingMessageThread();

	@Override
	protected void onResume() {
		super.onResume();
		reloadChatHistory(false);
		if(messages.size()!=0||messages!=null)
		{
			// Jumps to the last message so the newest text is visible on return.
			chat_listview.setSelection(messages.size()-1);
		}
		
		if(thread==null)
		{
			thread=new NewComingMessageThread();
		}
		
		thread.running=true;
		thread.start();
		
		// chat is created only when it is null and the connection is up. In every other case,
		// including when chat is already set, chat is cleared and connectXMPP is called, and chat
		// is rebuilt in the callback if the connection succeeds.
		if(chat==null && XmppTool.isConnected())
		{
			if(XmppTool.getChatManager() != null)
			{	
				chat=XmppTool.getChatManager().createChat(userid+MeetiUtil.getOpenfireYu(getBaseContext()),null);
			}
			else
			{
				// When the manager is missing, resetChatManager runs before createChat is called
				// on it.
				XmppTool.resetChatManager();
				chat=XmppTool.getChatManager().createChat(userid+MeetiUtil.getOpenfireYu(getBaseContext()),null);
			}
		}
		else
		{
			chat = null;
			MeetiUtil.connectXMPP(getBaseContext(), new XmppConnectCallBack() {	
				@Override
				public void onConnectResult(boolean isConnect) {
					if(isConnect)
					{
						chat=XmppTool.getChatManager().createChat(userid+MeetiUtil.getOpenfireYu(getBaseContext()),null);
					}
				}
			});
		}
	}


	@Override
	protected void onPause() {
		// Stops the poller. running=false ends the loop, and interrupt wakes it from sleep, so the
		// thread ends promptly instead of after the next second.
		super.onPause();
		thread.running=false;
		thread.interrupt();
		thread=null;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image loader's resources when the screen is destroyed.
		imageLoader.destroy();
	}
	

	/**
	 * 刷新聊天记录
	 * @param append
	 */
	private void reloadChatHistory(boolean append){
		// With append false, messages is replaced by the loadChats rows for this user pair; the
		// adapter reads the field on every call, so it sees the new list. In both cases
		// updateChatUser is called for userid with type "Chat" before the database is released.
		SqliteHelper sqlHelper = new SqliteHelper(this);
		SQLiteDatabase database = sqlHelper.getDatabase();
		
		if (!append) {
			messages.clear();
			messages = sqlHelper.loadChats(database,this.userid,MeetiUtil.getLoginUserid(this));
		}
		sqlHelper.updateChatUser(database,this.userid,"Chat");
		sqlHelper.releaseDb(database);
		
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 重新连接XMPP，并发送消息
	 * @throws Exception
	 */
	private void reConnectAndSendMessage()throws Exception{
		// The send happens inside the callback, after this method returns. Failures there are
		// reported with a toast, because the caller's catch block has already completed.
		MeetiUtil.connectXMPP(getBaseContext(), new XmppConnectCallBack() {	
			@Override
			public void onConnectResult(boolean isConnect) {
				if (isConnect) {
					try {
						chat=XmppTool.getChatManager().createChat(userid+MeetiUtil.getOpenfireYu(getBaseContext()),null);
						sendMessage();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getBaseContext(), "信息发送是失败，请检测您的网络连接", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(), "信息发送是失败，请检测您的网络连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	/***
	 * 发送消息
	 * @throws Exception
	 */
	private void sendMessage()throws Exception{
		// The input is turned from display form into message markup by convertToMsg and then
		// passed through utf8ToUnicode for the wire. The local copy below stores only the
		// convertToMsg result.
		String msgcontent= MyCharSetUtil.utf8ToUnicode(ParseMsgUtil.convertToMsg(et_content.getText().toString()));
		//发送单条的消息
		org.jivesoftware.smack.packet.Message mes=new org.jivesoftware.smack.packet.Message();
		mes.setType(org.jivesoftware.smack.packet.Message.Type.chat);
		//发给谁
		mes.setTo(Integer.toString(userid, 10));
		//谁发的
		mes.setFrom(Integer.toString(MeetiUtil.getLoginUserid(getBaseContext()), 10));
		//内容
		mes.setBody(msgcontent);
		// The network send comes first. If it throws, nothing is stored and the input is kept.
		chat.sendMessage(mes);
		
		
		
	   AppMessageBean msgbean=new AppMessageBean();
	   msgbean.setFromId(MeetiUtil.getLoginUserid(getBaseContext()));
	   msgbean.setToId(userid);
	   msgbean.setMsgType("Chat");
	   msgbean.setMsgText(ParseMsgUtil.convertToMsg(et_content.getText().toString()));
	   msgbean.setMsgTime(new Date());
	   
	   SqliteHelper sqlHelper = new SqliteHelper(getBaseContext());
	   SQLiteDatabase database = sqlHelper.getDatabase();
	   // Stored with the message's type "Chat" and a final argument of 0, the same call the map
	   // and photo paths use.
	   sqlHelper.insertChat(database,msgbean,msgbean.getMsgType(),0);
	   sqlHelper.releaseDb(database);
	   
	   messages.add(msgbean);
	   adapter.notifyDataSetChanged();
	   // The input is cleared only after the message is sent, stored and shown.
	   et_content.setText("");
	}
	
	/**
	 * 清空聊天记录
	 */
	private void clearChatHistory(){
		// Asks for confirmation. The positive button deletes the stored rows for userid and
		// empties the list; if no database is returned, nothing changes.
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
				SqliteHelper sqlHelper = new SqliteHelper(getBaseContext());
				SQLiteDatabase database = sqlHelper.getDatabase();
				if (database != null) {
					sqlHelper.deleteChatUser(database, userid,"Chat");
					sqlHelper.releaseDb(database);
					messages.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
		builder.create().show();
	}

	private String copyText = "";
	/**
	 *  长按
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item id 1000 is matched in onContextItemSelected.
		menu.add(0, 1000, 0, "拷贝");
		// The text is captured when the menu opens, so the copy action copies the message of the
		// bubble that was pressed: its own text, kept in the tag, not the wrapped text shown.
		this.copyText = v.getTag().toString();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1000:
			// Uses the older text-only ClipboardManager, whose setText puts plain text on the
			// clipboard.
			ClipboardManager clipboard = (ClipboardManager)getSystemService(ChatViewActivity.CLIPBOARD_SERVICE);
			clipboard.setText(this.copyText);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	
	
	// ----------------------------------------------------- 聊天界面-图片操作 ----------------开始
		/**
		 * 拍照后，处理图片
		 */
		private void handleSendPhotoFromCamera() {
			// The camera writes to meeti/touxiang.png on the SD card path, and onActivityResult
			// reads the same file for request 4. Each capture overwrites the previous one.
			Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String sdcardPath = SdcardUtil.getSdcardPath();	
			File Dir = new File(sdcardPath, "meeti");
			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Dir, "touxiang.png")));

			// Request codes: 4 is the camera, 5 the album and 10 the map picker. onActivityResult
			// branches on them.
			startActivityForResult(intentCamera, 4);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
		/**
		 * 发送地点
		 */
		private void handleSendMap() {
			Intent intent = new Intent(this, GetMyMapLocationActivity.class);
			startActivityForResult(intent, 10);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

		/**
		 * 从相册选取，发送图片
		 */
		private void handleSendPhotoFromAlbum() {
			Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
			// 设置文件类型
			mIntent.addCategory(Intent.CATEGORY_OPENABLE);
			mIntent.setType("image/*");
			startActivityForResult(mIntent, 5);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
		/**
		 * 保存图片
		 */
		private void handleSavePhoto(){
			// iv_bigimage's tag is the photo URL set when a photo bubble is tapped. The cached
			// file is copied to Download under the loader's file name in 5 KB chunks and then
			// scanned into the media store. If the image is not cached yet, a "try later" toast is
			// shown.
			String filename=imageLoader.getFileName(iv_bigimage.getTag().toString());
			String cachePath = imageLoader.getImageCachePath(iv_bigimage.getTag().toString());
			
			if(cachePath!=null){
				try {
					String savePath = SdcardUtil.getSdcardPath()+"/Download/"+filename;
					// A file name such as "../x" would resolve outside Download and is refused
					// here before anything is written.
					if (!isInsideDownloadDir(savePath)) {
						Toast.makeText(this, "请稍后在试", Toast.LENGTH_SHORT).show();
						return;
					}
					FileInputStream input = new FileInputStream(new File(cachePath));
					BufferedInputStream inBuff = new BufferedInputStream(input);
					FileOutputStream output = null;
					try {
						// If the target cannot be opened, the input is closed and the method
						// returns without a toast.
						output = new FileOutputStream(savePath);
					} catch (FileNotFoundException e) {	
						e.printStackTrace();
						inBuff.close();
						return;
					}
					BufferedOutputStream outBuff = new BufferedOutputStream(output);

					byte[] b = new byte[1024*5];
					int len;
					while ((len = inBuff.read(b)) != -1) {
						outBuff.write(b, 0, len);
					}
					outBuff.flush();
					
					inBuff.close();
					outBuff.close();
					output.close();
					input.close();
					
					MyMediaScanner mMediaScanner = new MyMediaScanner(this);
					// Registers the new file with the media scanner as image/jpeg, so it shows up
					// in galleries.
					mMediaScanner.scanFile(savePath, "image/jpeg");
					
					Toast.makeText(this, "图片已保存完成", Toast.LENGTH_SHORT).show();
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}else{
				Toast.makeText(this, "请稍后在试", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * getCanonicalPath resolves ".." and links before comparing. Adding the separator matters:
		 * with base /sdcard/Download, the path /sdcard/Download2/a does not match, while
		 * /sdcard/Download/a does.
		 */
		private boolean isInsideDownloadDir(String path) throws IOException {
			String base = new File(SdcardUtil.getSdcardPath()+"/Download").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			Bitmap bitmap;
			
			// 相机
			if (requestCode == 4 && resultCode == RESULT_OK) {
				String sdcardPath = SdcardUtil.getSdcardPath();	
				File Dir = new File(sdcardPath, "meeti");
				File temp = new File(Dir, "touxiang.png");
				
				int degree = BitmapUtil.readPictureDegree(temp.getAbsolutePath());
				bitmap = BitmapUtil.decodeFile(temp.getAbsolutePath());
				bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
				uploadBitmap(bitmap);	
			}

			// 图库
			if (requestCode == 5 && resultCode == RESULT_OK) {
				Uri originalUri = data.getData();// 获得图片的uri
				
				
				// The content URI from the picker is turned into a file path, because the bitmap
				// helpers take paths.
				String filePath = SdcardUtil.convertMediaUriToPath(this, originalUri);
				int degree = BitmapUtil.readPictureDegree(filePath);
				bitmap = BitmapUtil.decodeFile(filePath);
				bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
				uploadBitmap(bitmap);
			}
			
			//发送地点
			if (requestCode == 10 && resultCode == RESULT_OK) {
				double longitude=data.getExtras().getDouble("longitude");
				double latitude=data.getExtras().getDouble("latitude");
				
				org.jivesoftware.smack.packet.Message mes=new org.jivesoftware.smack.packet.Message();
				mes.setType(org.jivesoftware.smack.packet.Message.Type.chat);
				//发给谁
				mes.setTo(Integer.toString(userid, 10));
				//谁发的
				mes.setFrom(Integer.toString(MeetiUtil.getLoginUserid(getBaseContext()), 10));
				//内容
				mes.setBody("[Map]a,"+longitude+","+latitude);
				try {
					// A send failure is only printed, and the message is still stored and shown
					// below.
					chat.sendMessage(mes);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
				
				AppMessageBean msgbean=new AppMessageBean();
				msgbean.setFromId(MeetiUtil.getLoginUserid(getBaseContext()));
				msgbean.setToId(userid);
				msgbean.setMsgType("Chat");
				msgbean.setMsgText("[Map]a,"+longitude+","+latitude);
				msgbean.setMsgTime(new Date());
				   
				SqliteHelper sqlHelper = new SqliteHelper(getBaseContext());
				SQLiteDatabase database = sqlHelper.getDatabase();
				sqlHelper.insertChat(database,msgbean,msgbean.getMsgType(),0);
				sqlHelper.releaseDb(database);
				   
				messages.add(msgbean);
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * 上传图片
		 * @param bitmap
		 */
		private void uploadBitmap(final Bitmap bitmap){
			// The bitmap is handed over in onPreExecute on the main thread. Scaling, saving and
			// posting run in the background, and the reply is handled in onPostExecute.
			new MyAsyncTask(ChatViewActivity.this,"","图片上传中...") {

				String response="";
				HashMap<String, String> paramMap = new HashMap<String, String>();
				Bitmap bmp;
				@Override
				protected void onPreExecute() {
					bmp=bitmap;
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					if (bmp == null) {
						return null;
					}
					Bitmap newbmp;
					// Landscape images are scaled to 960x640, and portrait or square ones to
					// 640x960, without keeping the aspect ratio. For example, 1000x800 becomes
					// 960x640.
					if(bmp.getWidth()>bmp.getHeight()){
						newbmp = Bitmap.createScaledBitmap(bmp, 960, 640, true);
					}else{
						newbmp = Bitmap.createScaledBitmap(bmp, 640, 960, true);
					}
					
					// The source bitmap is recycled as soon as the scaled copy exists, which frees
					// its memory before the file write and upload.
					if (bmp!=null && !bmp.isRecycled()) {  
						bmp.recycle();
						bmp=null;
		            }  
					
					// The file name is loginId_partnerId_photoIndex.png. For example, it is
					// 7_42_0.png, and then 7_42_1.png for the next photo.
					String filename = MeetiUtil.getLoginUserid(getBaseContext())+"_"+userid+"_"+photo_index+".png";
					String filepath = "";
					try {
						filepath = imageLoader.save2File(filename, newbmp);
						if (newbmp != null && !newbmp.isRecycled()) {  
							newbmp.recycle();  
			            }  
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Posted even when save2File failed, in which case filepath is still "".
					response = HttpUtils
							.doPost("chat/photo.php", paramMap, filepath, "photo");
					
					// Incremented on the background thread after every attempt, successful or not.
					photo_index++;
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// A success value of "0" means the reply carries an error text to show. Any
					// other reply is parsed for Photo, Thumbnail, Width and Height.
					if (response != null && response.length() > 0) {	
						
						String success = JsonUtil.getJsonStr(response, "success");
						if (success != null && success.equalsIgnoreCase("0")) {
							String error = JsonUtil.getJsonStr(response, "error");
							Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject jsonObj = new JSONObject(response);
								String Photo = jsonObj.getString("Photo");
								String Thumbnail = jsonObj.getString("Thumbnail");
								int Width = jsonObj.getInt("Width");
								int Height = jsonObj.getInt("Height");
								
								// For example, "[Photo]p.png,t.png,960,640". getView splits on
								// commas: field 0, minus the prefix, is the full image and field 1
								// is the thumbnail.
								String msgstr = "[Photo]" + Photo +","+Thumbnail +","+Width +","+Height;
								org.jivesoftware.smack.packet.Message mes=new org.jivesoftware.smack.packet.Message();
								mes.setType(org.jivesoftware.smack.packet.Message.Type.chat);
								//发给谁
								mes.setTo(Integer.toString(userid, 10));
								//谁发的
								mes.setFrom(Integer.toString(MeetiUtil.getLoginUserid(getBaseContext()), 10));
								//内容
								mes.setBody(msgstr);
								chat.sendMessage(mes);
								
								AppMessageBean msgbean=new AppMessageBean();
								msgbean.setFromId(MeetiUtil.getLoginUserid(getBaseContext()));
								msgbean.setToId(userid);
								msgbean.setMsgType("Chat");
								msgbean.setMsgText(msgstr);
								msgbean.setMsgTime(new Date());
								   
								SqliteHelper sqlHelper = new SqliteHelper(getBaseContext());
								SQLiteDatabase database = sqlHelper.getDatabase();
								sqlHelper.insertChat(database,msgbean,msgbean.getMsgType(),0);
								sqlHelper.releaseDb(database);
								   
								messages.add(msgbean);
								// The adapter refresh goes through the handler's what 1.
								handler.sendEmptyMessage(1);
								
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (XMPPException e) {
								e.printStackTrace();
							}
						}
					}
					
					if (bmp!=null && !bmp.isRecycled()) {  
						bmp.recycle();
						bmp=null;
		            }  
				}
			}.execute();
		}
		// ----------------------------------------------------- 聊天界面-图片操作 ----------------结束
		
	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back closes the screen with the same slide animation the back button uses. Other
			// keys get the default handling.
			if (keyCode != KeyEvent.KEYCODE_BACK)
				return super.onKeyDown(keyCode, event);
			// Back closes the chat with the slide-out animation.
			this.finish();
			ChatViewActivity.this.overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
			return false;
		}
		


	/**
	 * Builds a new row view for every position and never reuses convertView. Rows sent by the
	 * logged-in user use chat_in_view, and partner rows use chat_out_view.
	 */
	class MyAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private Context cxt;
		
		public MyAdapter(Context context)
		{
			this.cxt=context;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			inflater=(LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			
			ImageView iv_user_photo;
			
			// Comparing the sender with the login id picks the layout, the avatar and the profile
			// tag.
			if(messages.get(position).getFromId()==MeetiUtil.getLoginUserid(cxt))
			{
				view=inflater.inflate(R.layout.chat_in_view, null);
				iv_user_photo=(ImageView) view.findViewById(R.id.iv_user_photo);
				imageLoader.setImagSrc(iv_user_photo,null,MeetiUtil.getLoginPhoto(cxt),15);	
				// The avatar tag is {userid, role}, read back by the click listener below. The
				// user's own role is "me".
				iv_user_photo.setTag(new Object[]{MeetiUtil.getLoginUserid(cxt),"me"});
			}
			else
			{
				view=inflater.inflate(R.layout.chat_out_view, null);
				iv_user_photo=(ImageView) view.findViewById(R.id.iv_user_photo);
				imageLoader.setImagSrc(iv_user_photo, null, photo, 15);
				iv_user_photo.setTag(new Object[]{userid,touxiang_check});
				
				//判断是否认证
				ImageView iv_v=(ImageView) view.findViewById(R.id.iv_v);
				iv_v.setVisibility(View.GONE);
				// The badge shows only when touxiang_check equals "1", ignoring case.
				if("1".equalsIgnoreCase(touxiang_check))
				{
					iv_v.setVisibility(View.VISIBLE);
				}
				else
				{
					iv_v.setVisibility(View.GONE);
				}
				
			}
			
			iv_user_photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
							
					// Tag order is fixed by the code above: index 0 is the Integer user id and
					// index 1 is the role string.
					Object[] tag=(Object[]) v.getTag();
					
					int myuserid=(Integer) tag[0];
					String myrole=(String) tag[1];
					
					Intent intent = new Intent();
					intent.putExtra("userid", myuserid);
					intent.putExtra("role", myrole);
					intent.setClass(ChatViewActivity.this, UserDetailPageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			
			LinearLayout ll_chat_content = (LinearLayout) view.findViewById(R.id.ll_chat_content);
			
			
			if(messages.get(position).getMsgText().startsWith("[Photo]"))
			{	
				ImageView iv_photo = new ImageView(cxt);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				iv_photo.setLayoutParams(layoutParams);
				iv_photo.setImageDrawable(getResources().getDrawable(R.drawable.nophoto));
				
				// Splitting "[Photo]p,t,w,h" gives photos[0] = "[Photo]p" and photos[1] = "t". The
				// text must contain a comma for photos[1] to exist.
				String[] photos=messages.get(position).getMsgText().split(",");
				if(photos!=null && photos[1]!=null && photos[1].length() > 0)
				{
					imageLoader.setImagSrc(iv_photo, null, photos[1], 0);
				}
				
				if(photos!=null && photos[0]!=null && photos[0].length() > 0)
				{
					// With the prefix removed this is the full image URL. It becomes iv_bigimage's
					// tag, which handleSavePhoto later reads.
					iv_photo.setTag(photos[0].replace("[Photo]", ""));
					iv_photo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							iv_bigimage.setVisibility(View.VISIBLE);
							rl_main_chat.setVisibility(View.GONE);
							btnsave.setVisibility(View.VISIBLE);
							btnclear.setVisibility(View.GONE);
							iv_bigimage.setTag(v.getTag().toString());
							imageLoader.setImagSrc(iv_bigimage,null,v.getTag().toString(),0);
						}
					});
				}
				
				ll_chat_content.addView(iv_photo);
			}
			else if(messages.get(position).getMsgText().startsWith("[Map]"))
			{
				ImageView iv_map = new ImageView(cxt);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				iv_map.setLayoutParams(layoutParams);
				iv_map.setImageDrawable(getResources().getDrawable(R.drawable.maplocation));

				String[] maps=messages.get(position).getMsgText().split(",");
				// The last two fields are parsed as longitude and latitude. With fewer than 3
				// fields the bubble gets no click action.
				if(maps!=null && maps.length>2 && maps[maps.length - 2]!=null && maps[maps.length - 1]!=null)
				{
					double longitude = Double.parseDouble(maps[maps.length - 2]);
					double latitude = Double.parseDouble(maps[maps.length - 1]);
					
					int fromid=messages.get(position).getFromId();
					
					if(fromid==MeetiUtil.getLoginUserid(cxt))
					{
						// same layout as the other branch: nickname, gender, role, longitude, latitude
						iv_map.setTag(new Object[]{MeetiUtil.getLoginUserNickname(cxt),MeetiUtil.getLoginUserGender(cxt),"me",new Double(longitude),new Double(latitude)});
					}
					else
					{
						iv_map.setTag(new Object[]{nickname,gender,touxiang_check,new Double(longitude),new Double(latitude)});
					}
					
					iv_map.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Tag order is nickname, gender, role, longitude, latitude. These
							// become extras for MyMapLocationActivity, and both titles are built
							// from the nickname.
							Object[] objects = (Object[]) v.getTag();

							Intent intent = new Intent();
							intent.putExtra("Nickname", (String)objects[0]);
							intent.putExtra("Gender", (String)objects[1]);
							intent.putExtra("Role", (String)objects[2]);
							intent.putExtra("Longitude", ((Double)objects[3]).doubleValue());
							intent.putExtra("Latitude", ((Double)objects[4]).doubleValue());
							intent.putExtra("ViewTitle", (String)objects[0]+"的位置");
							intent.putExtra("MapPopTitle", "["+ (String)objects[0]+ "的位置]");
							intent.setClass(ChatViewActivity.this, MyMapLocationActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					});
				}
				else
				{
					iv_map.setOnClickListener(null);
				}
				
				
				ll_chat_content.addView(iv_map);
			}
			else
			{
				TextView tv_chat_content = new TextView(cxt);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tv_chat_content.setLayoutParams(layoutParams);
				tv_chat_content.setTextColor(Color.BLACK);
				tv_chat_content.setClickable(true);
				tv_chat_content.setLongClickable(true);
				tv_chat_content.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Registers this bubble for the context menu and returns false so the long
						// press continues and opens the menu. Only text bubbles are registered,
						// which keeps the message text read from the tag in onCreateContextMenu there.
						registerForContextMenu(tv_chat_content);
						return false;
					}
				});
				// The shown text is autoCut with 24 and then converted to displayable form, while
				// the tag keeps the full stored text for copying.
				tv_chat_content.setText(ParseMsgUtil.convetToHtml(StringUtil.autoCut(messages.get(position).getMsgText(), 24), getBaseContext()));
				tv_chat_content.setTag(messages.get(position).getMsgText());
				
				ll_chat_content.addView(tv_chat_content);
			}
			
			return view;
		}
		
	}
	
	/**
	 * Polls the database once a second for rows returned by loadChatsByUser for this pair of
	 * users. Any rows found are appended to messages on the main thread, and the refresh is posted
	 * through the handler after them.
	 */
	class NewComingMessageThread extends Thread {
		/**
		 * Volatile, so the false written by onPause on the main thread is seen by this loop.
		 */
		public volatile boolean running = true;
		
		public void run() {
			if (running) {
				try 
				{
					while (running) 
					{
						// The thread sleeps before each query, so the first poll comes one second
						// after start.
						sleep(1000);
						SqliteHelper sqlHelper = new SqliteHelper(getBaseContext());
						SQLiteDatabase database = sqlHelper.getDatabase();
						// Queries this user pair with a final argument of 1. Any rows returned are
						// treated as new messages.
						final ArrayList<AppMessageBean> messagesList = sqlHelper.loadChatsByUser(database,userid, MeetiUtil.getLoginUserid(getBaseContext()), 1);
						if (messagesList.size() > 0) 
						{
							sqlHelper.updateChatUser(database,userid,"Chat");
							// The list backs the adapter, so it changes on the main thread, before the refresh.
							runOnUiThread(new Runnable() {
								public void run() {
									for(int i =0;i< messagesList.size();i++)
									{
										messages.add(messagesList.get(i));
									}
								}
							});
							handler.sendEmptyMessage(1);
						}
						// The database is released on every pass. An exception anywhere in the
						// loop ends the thread until the next onResume starts a new one.
						sqlHelper.releaseDb(database);
					}
				} catch (Exception e) {
					// The InterruptedException raised by onPause's interrupt also lands here and
					// ends the thread.
					e.printStackTrace();
				}
			}
		}
	}

}
