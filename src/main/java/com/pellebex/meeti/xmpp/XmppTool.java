/*
 * Keeps one process-wide XMPP connection and chat manager in static fields, logs in off the main
 * thread and saves incoming chat messages to the local SQLite database. openConnection must run
 * first: it stores the shared context, builds or reuses the connection, and on success caches the
 * chat manager and attaches the static listener, which puts a message listener on every new chat.
 * isConnected reports whether the shared state is fully usable, and resetChatManager restores a
 * cleared manager. closeConnection and closeConnectionLocal clear both fields, while goOnline and
 * goOffline send presence packets in the background.
 */
package com.pellebex.meeti.xmpp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.util.Log;

import com.pellebex.meeti.bean.AppMessageBean;
import com.pellebex.meeti.service.XMPPService;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.MyCharSetUtil;
import com.pellebex.meeti.util.SqliteHelper;

import java.util.Date;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

public class XmppTool {

	/**
	 * Set on every openConnection call, which always runs before the listener can be attached, so
	 * message handling reads a non-null context.
	 */
	static Context context = null;

	/**
	 * Created only when null and reused afterwards, so a later configuration is ignored until a
	 * close method clears it.
	 */
	private static XMPPConnection con = null;
	private static ChatManager chatManager = null;

	
	public static ChatManager getChatManager(){
		
		return chatManager;
	}
	
	/**
	 * True only when the connection exists, is connected and authenticated and a chat manager is
	 * cached; each part is printed first.
	 */
	public static boolean isConnected(){
		
		System.out.println("con != null:" + (con != null));
		System.out.println("chatManager != null:" + (chatManager != null));
		System.out.println("con.isConnected():" + (con != null && con.isConnected()));
		System.out.println("con.isAuthenticated():" + (con != null && con.isAuthenticated()));
		
		return (con != null && chatManager != null && con.isConnected() && con.isAuthenticated());
	}
	
	/**
	 * 启动监听(启动就是添加监听新的会话创建)
	 * */
	private static ChatManagerListener listener = new ChatManagerListener() {

		@Override
		public void chatCreated(final Chat chat, boolean createdLocally) {
			
			// Every new chat, local or remote, gets its own message listener.
			chat.addMessageListener(new MessageListener() {

				@Override
				public void processMessage(Chat messageChat, Message message) {
					String msgBody = message.getBody();
					// Messages without a body are dropped before any parsing.
					if (msgBody == null) {
						return;
					}
					System.out.println("msgBody::" + msgBody.toString());
					String msgFrom = message.getFrom();

					int fromId = 0;

					// The sender id is the JID part before '@': "admin" maps to 0, anything else
					// is parsed as base 10, e.g. "1234@srv/res" gives 1234.
					String fromStr = msgFrom.substring(0, msgFrom.indexOf('@'));
					if (fromStr.equalsIgnoreCase("admin")) {
						fromId = 0;
					} else {
						fromId = Integer.parseInt(fromStr, 10);
					}

					// The beep plays only when the sound setting is on and the body is not the
					// keep-alive tab.
					if (MeetiUtil.getSoundMessage(XmppTool.context) && !msgBody.equals("\t")) {
						ToneGenerator tg = new ToneGenerator(
								AudioManager.STREAM_SYSTEM,
								ToneGenerator.MAX_VOLUME);
						tg.startTone(ToneGenerator.TONE_PROP_BEEP);
					}
					
					AppMessageBean msgbean = new AppMessageBean();
					msgbean.setFromId(fromId);
					msgbean.setToId(MeetiUtil.getLoginUserid(XmppTool.context));

					// A bare tab is a keep-alive message and is not stored
					if (msgBody.equals("\t")) {
						XMPPService.reConnectCount = 0;
						return;
					}
					// The stored time is when the message was received, not when it was sent.
					msgbean.setMsgText(MyCharSetUtil.unicodeToUtf8(msgBody));
					msgbean.setMsgTime(new Date());
					// Server messages (id 0) are typed by their bracketed prefix, e.g.
					// "[GroupApply] …" becomes "Group", and any unknown prefix falls back to
					// "Gift"; the type strings are stored verbatim, in mixed case.
					if (fromId == 0) {

						if (msgBody.startsWith("[Gift]")) {
							msgbean.setMsgType("Gift");
						} else if (msgBody.startsWith("[GroupApply]")) {
							msgbean.setMsgType("Group");
						} else if (msgBody.startsWith("[GroupPass]")) {
							msgbean.setMsgType("GroupPass");
						} else if (msgBody.startsWith("[NewActivity]")) {
							msgbean.setMsgType("NewActivity");
						} else if (msgBody.startsWith("[UpdateActivity]")) {
							msgbean.setMsgType("UpdateActivity");
						} else if (msgBody.startsWith("[DeleteGroup]")) {
							msgbean.setMsgType("DeleteGroup");
						} else if (msgBody.startsWith("[InviteMembers]")) {
							msgbean.setMsgType("InviteMembers");
						} else if (msgBody.startsWith("[GroupPhoto]")) {
							msgbean.setMsgType("GroupPhoto");
						} else if (msgBody.startsWith("[LaHei]")) {
							msgbean.setMsgType("lahei");
						} else if (msgBody.startsWith("[OuYu]")) {
							msgbean.setMsgType("ouyu");
						} else if (msgBody.startsWith("[OuYu0]")) {
							msgbean.setMsgType("ouyu0");
						} else if (msgBody.startsWith("[GuanZhu]")) {
							msgbean.setMsgType("guanzhu");
						} else {
							msgbean.setMsgType("Gift");
						}
					} else {
						msgbean.setMsgType("Chat");
					}

					// Each message opens and releases its own database handle, and 1 is passed as
					// the last insert argument; when no database is returned the message is not
					// stored.
					SqliteHelper sqlHelper = new SqliteHelper(
								XmppTool.context);
					SQLiteDatabase database = sqlHelper
								.getDatabase();
						if (database != null) {
							sqlHelper.insertChat(database, msgbean,
									msgbean.getMsgType(), 1);
					
							sqlHelper.releaseDb(database);
				}
				}
			});
		}
	};


	/**
	 * The class lock covers only the setup; the connect and login run in a task that finishes
	 * after this returns. Null credentials report false at once, and an already authenticated
	 * connection reports true without starting a task.
	 */
	public synchronized static void openConnection(Context cxt,
			final String loginName, final String password,
			XmppConnectCallBack callBack) {

		context = cxt;

		if (loginName == null || password == null) {
			if (callBack != null) {
				callBack.onConnectResult(false);
			}
			return;
		}
		
		if (con != null && con.isConnected()
				&& con.isAuthenticated()) {
			if (callBack != null) {
				callBack.onConnectResult(true);
			}
			return;
		}

		// The service domain is the configured value with '@' removed, e.g. "@srv" becomes "srv".
		ConnectionConfiguration connConfig = new ConnectionConfiguration(
				MeetiUtil.getOpenfireHost(cxt), MeetiUtil
						.getOpenfirePort(cxt), MeetiUtil.getOpenfireYu(cxt).replace("@", ""));

		Log.i("xmpp", "loginName : " + loginName + "~~~~");
		Log.i("xmpp", "MeetiUtil.getOpenfireYu(cxt) :"
				+ MeetiUtil.getOpenfireYu(cxt) + "~~~~~");
		Log.i("xmpp", "MeetiUtil.getOpenfireHost(cxt) : "
				+ MeetiUtil.getOpenfireHost(cxt) + "~~~~");
		Log.i("xmpp", "MeetiUtil.getOpenfirePort(cxt) : "
				+ MeetiUtil.getOpenfirePort(cxt) + "~~~~");
		// TLS is used when offered, SASL login is on, compression is off, self-signed certificates
		// are refused and the certificate chain is verified.
		connConfig
				.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		connConfig.setSASLAuthenticationEnabled(true);
		connConfig.setCompressionEnabled(false);
		connConfig.setSelfSignedCertificateEnabled(false);
		connConfig.setVerifyChainEnabled(true);

		if (con == null) {
			con = new XMPPConnection(connConfig);
		}			
		
		new AsyncTask<Void, Void, Boolean>() {

			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean b = false;
				try {
					if (con != null && !con.isConnected()) {
						con.connect();
					}
					if(!con.isAuthenticated()){
						System.out.println("lida:loginName="+loginName);
						con.getChatManager().addChatListener(listener);
						con.login(loginName, password);
					}
					
					b = (con != null && con.isConnected() && con
							.isAuthenticated());
					
				} catch (XMPPException e) {
					e.printStackTrace();
					b = false;
				}
				return b;
			}

			// Runs on the main thread and caches the chat manager only when fully authenticated,
			// clearing it otherwise; the callback receives the background result.
			protected void onPostExecute(Boolean result) {
				if (con != null && con.isConnected()
						&& con.isAuthenticated()) {
					
					if(chatManager != null){
						chatManager = null;
					}
					chatManager = con.getChatManager();
					
					chatManager.addChatListener(listener);
				} else {
					chatManager = null;
				}
				
				if (callBack != null) {
					callBack.onConnectResult(result);
				}
			}

		}.execute();
	}

	/**
	 * Acts only when the manager was cleared and the connection is fully up, restoring both the
	 * cached manager and its listener.
	 */
	public static void resetChatManager(){
		
		if (chatManager == null) {
			if(isConnected()){
				chatManager = con.getChatManager();
				chatManager.addChatListener(listener);
			}
		}
	}
	
	/**
	 * Disconnects without sending presence and clears both fields.
	 */
	public static void closeConnectionLocal(Context ctx) {

		if (chatManager != null) {
			chatManager.removeChatListener(listener);
			chatManager = null;
		}
		
		if (con != null) {
			con.disconnect();
			con = null;
		}
		
	}
	
	/**
	 * Sends an available presence before disconnecting, and only while still connected; the
	 * connection field is cleared either way.
	 */
	public static void closeConnection(Context cxt) {

		if (chatManager != null) {
			chatManager.removeChatListener(listener);
			chatManager = null;
		}

		if (con != null) {
			if (con.isConnected()) {
				Presence presence = new Presence(Presence.Type.available);
				con.sendPacket(presence);
				con.disconnect();
			}
		}
		con = null;
	}


	/**
	 * Sends an available presence from a background task; it does nothing when no connection
	 * exists.
	 */
	public static void goOnline(final Context cxt) {
		new MyAsyncTask(cxt, "", "", false) {

			Presence presence = new Presence(Presence.Type.available);

			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				if (con != null) {
					con.sendPacket(presence);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Like goOnline, but the presence sent is unavailable.
	 */
	public static void goOffline(final Context cxt) {
		new MyAsyncTask(cxt, "", "", false) {
			Presence presence = new Presence(Presence.Type.unavailable);

			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				if (con != null) {
					con.sendPacket(presence);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}

		}.execute();
	}
}
