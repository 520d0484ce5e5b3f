/*
 * Keeps chat messages, per-conversation summaries and invited phone numbers in one SQLite file in
 * the app's private files directory. Callers get a connection from getDatabase, which first runs
 * initDB to create any missing tables, then pass that connection into the query and update
 * methods. Those methods close their own cursors but leave the database open, so the caller closes
 * it with releaseDb. Most queries and writes are limited to rows whose userId is the logged-in
 * account from MeetiUtil.getLoginUserid. insertChat records a message and, for new ones, updates
 * the matching chatUsers summary; the isNew flag drives unread ordering, badge counts and
 * clearing.
 */
package com.pellebex.meeti.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pellebex.meeti.bean.AppMessageBean;
import com.pellebex.meeti.bean.UserInfoBean;

import java.io.File;
import java.util.ArrayList;

public class SqliteHelper {
	
	 private static final String TAG="SqliteHelper";
	 /**
	  * A bare file name, not a path; the constructor resolves it under the app's files directory.
	  */
	 private static String DB_NAME = "imeeti.db";
	 /**
	  * One row per message. userId is the owning account, msgTime holds Date.getTime()
	  * milliseconds, and isNew is 1 for unread and 0 for read.
	  */
	 private static String CREATE_CHAT_SQL = "create table chat(itemId integer PRIMARY KEY, userId integer, "
		 															+ "msgType text, fromId integer, toId integer, "
		 															+ " msgText text, msgTime integer, isNew integer)";
	 /**
	  * One summary row per userId, chatUserId and msgType. The schema has no unique constraint, so
	  * that uniqueness is kept only by updateChatUser, which looks for a row before inserting one.
	  */
	 private static String CREATE_CHATUSERS_SQL = "create table chatUsers(itemId integer PRIMARY KEY, userId integer, "
																					+ "chatUserId integer, msgType text, msgText text, "
			  														+ " msgTime integer, isNew integer)";
	 /**
	  * Phone numbers recorded per userId; nothing here stops the same number being stored twice.
	  */
	 private static String CREATE_INVITEDFRIENDPHONE_SQL = "create table invitedFriendPhone(itemId integer PRIMARY KEY, "
			  																			+ "userId integer, phone text)";
	 private Context context;
	 private String dbPath;
	 
	 public SqliteHelper(Context context){
			this.context=context;
			//初始化Path,参数是文件名，不是路径
			dbPath=context.getFileStreamPath(DB_NAME).getAbsolutePath();
	 }
	 
		/**
		 * 获取DB实例
		 */
		public SQLiteDatabase getDatabase(){
			// Table creation runs on its own short-lived connection, which it closes. The
			// connection returned here is a separate one, and the caller owns it and must close
			// it.
			initDB();
			return SQLiteDatabase.openDatabase(dbPath,null,SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY);
		}
		
		private void initDB(){
			File dbFile= new File(dbPath);
			// An existing file may still lack some tables, so each table is checked and only the
			// missing ones are created.
			if(dbFile.exists()){
				SQLiteDatabase db=null;
				try{
					db=SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY);
					// tabIsExist opens and closes a second connection to the same file while db
					// stays open; the check and the create are not atomic.
					if(tabIsExist("chat")==false){
						db.execSQL(CREATE_CHAT_SQL);								
					}
					if(tabIsExist("chatUsers")==false){
						db.execSQL(CREATE_CHATUSERS_SQL);								
					}
					
					if(tabIsExist("invitedFriendPhone")==false){
						db.execSQL(CREATE_INVITEDFRIENDPHONE_SQL);								
					}
				}finally{
					releaseDb(db);
				}
				
			}else{
				// No file yet, so all three tables are created without checking; opening with
				// CREATE_IF_NECESSARY is what creates the file.
				Log.i(TAG, "初始化数据库");
				SQLiteDatabase db=null;
				try{
					db=SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY);			
					db.execSQL(CREATE_CHAT_SQL);
					db.execSQL(CREATE_CHATUSERS_SQL);
					db.execSQL(CREATE_INVITEDFRIENDPHONE_SQL);
				}finally{
					releaseDb(db);
				}
			}
		}

		/**
		 * Accepts null or an already-closed database, so it can run from finally blocks whether or
		 * not the open succeeded.
		 */
		public void releaseDb(SQLiteDatabase db) {
			if (db != null && db.isOpen())
				db.close();
		}

		public void releaseCursor(Cursor c) {
			if (c != null && c.isClosed() != true)
				c.close();
		}

		/**
		 * @param tabName
		 *            表名
		 * @return true 存在, false 不存在
		 */
		public boolean tabIsExist(String tabName) {
			// A null name returns false at once, before any connection is opened.
			boolean result = false;
			if (tabName == null) {
				return false;
			}
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				 // Opens its own connection rather than taking one from the caller, which lets
				 // initDB call it before getDatabase returns.
				 db=SQLiteDatabase.openDatabase(dbPath,null,SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY);
				// sqlite_master lists each table once, so the count is 0 or 1. The trimmed name is
				// bound as a parameter, not spliced into the SQL.
				String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
				cursor = db.rawQuery(sql, new String[] { tabName.trim() });
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						result = true;
					}
				}

			} catch (Exception e) {
			} finally {
				releaseCursor(cursor);
				releaseDb(db);
			}
			return result;
		}
		
		/**
		 * Returns the whole "Chat" conversation between two ids in both directions, oldest first.
		 * For example, fromId=5 and toId=9 bind 5,9,9,5 and match both 5→9 and 9→5 messages.
		 */
		public ArrayList<AppMessageBean> loadChats(SQLiteDatabase db, int fromId, int toId) {
			Cursor cursor = null;
			ArrayList<AppMessageBean> messages = new ArrayList<AppMessageBean>();
			try {
				// The logged-in id is an int concatenated into the SQL; the other values are bound
				// as parameters.
				String sql = "SELECT itemId, fromId, toId, msgText, msgTime from chat where userid=" 
							+ MeetiUtil.getLoginUserid(context) 
							+ " and ((fromId=? and toId=?) or (fromId=? and toId=?)) and msgType=? order by msgTime asc";
				cursor = db.rawQuery(sql, new String[] { 
							Integer.toString(fromId, 10),
							Integer.toString(toId, 10),
							Integer.toString(toId, 10),
							Integer.toString(fromId, 10),
							"Chat"});
				int msgIdColumnIndex = cursor.getColumnIndex("itemId");
				int fromIdColumnIndex = cursor.getColumnIndex("fromId");
				int toIdColumnIndex = cursor.getColumnIndex("toId");
				int msgTextColumnIndex = cursor.getColumnIndex("msgText");
				int msgTimeColumnIndex = cursor.getColumnIndex("msgTime");
				AppMessageBean message;
				while (cursor.moveToNext()) {
					message = new AppMessageBean();
					message.setMsgId(cursor.getInt(msgIdColumnIndex));
					message.setFromId(cursor.getInt(fromIdColumnIndex));
					message.setToId(cursor.getInt(toIdColumnIndex));
					message.setMsgText(cursor.getString(msgTextColumnIndex));
					messages.add(message);
				}
			} finally {
				releaseCursor(cursor);
			}
			return messages;
		}
		 
		/**
		 * Unlike loadChats, this matches one direction only, plus an isNew value. For example,
		 * fromId=partner, toId=me and isNew=1 gives the unread messages received from that
		 * partner.
		 */
		public ArrayList<AppMessageBean> loadChatsByUser(SQLiteDatabase db, int fromId, int toId, int isNew) {
			Cursor cursor = null;
			ArrayList<AppMessageBean> messages = new ArrayList<AppMessageBean>();
			try {
				String sql = "SELECT itemId, fromId, toId, msgText, msgTime from chat where userid=" 
									+ MeetiUtil.getLoginUserid(context) + " and fromId=? and toId=? and msgType=? and isNew=? order by msgTime asc";
				cursor = db.rawQuery(sql,new String[]{Integer.toString(fromId, 10), 
														Integer.toString(toId, 10), 
														"Chat",
														Integer.toString(isNew, 10)});
				int msgIdColumnIndex = cursor.getColumnIndex("itemId");
				int fromIdColumnIndex = cursor.getColumnIndex("fromId");
				int toIdColumnIndex = cursor.getColumnIndex("toId");
				int msgTextColumnIndex = cursor.getColumnIndex("msgText");
				int msgTimeColumnIndex = cursor.getColumnIndex("msgTime");
				AppMessageBean message;
				while (cursor.moveToNext()) {
					message = new AppMessageBean();
					message.setMsgId(cursor.getInt(msgIdColumnIndex));
					message.setFromId(cursor.getInt(fromIdColumnIndex));
					message.setToId(cursor.getInt(toIdColumnIndex));
					message.setMsgText(cursor.getString(msgTextColumnIndex));
					messages.add(message);
				}
			} finally {
				releaseCursor(cursor);
			}
			return messages;
		}
		 
		 /*
			 * 插入聊天信息表
		 */
		public void insertChat(SQLiteDatabase db, AppMessageBean chat, String msgType, int isNew) {
			int chatUserId;
			if(chat.getToId() == MeetiUtil.getLoginUserid(context))
				chatUserId = chat.getFromId();
			else
				chatUserId = chat.getToId();

			try {
				// updateChatUser opens its own transaction inside this one. On Android that nests,
				// and if the inner one ends without being marked successful, the whole insert
				// rolls back.
				db.beginTransaction();
				String sql = "insert into chat(userId, msgType, fromId, toId, msgText, msgTime, isNew) values(?,?,?,?,?,?,?)";
				// getMsgTime() must be non-null. Otherwise the exception is thrown before
				// setTransactionSuccessful, and the transaction ends without committing.
				db.execSQL(sql, new Object[] { MeetiUtil.getLoginUserid(context), msgType, 
						chat.getFromId(), chat.getToId(), chat.getMsgText(), chat.getMsgTime().getTime(), isNew});
				
				// Only new messages refresh the conversation summary; with isNew == 0, chatUsers
				// is left unchanged.
				if (isNew != 0) {
					updateChatUser(db, chat, msgType, isNew);
				}
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
		 
		 
		 /*加载聊天信息表*/
		public ArrayList<UserInfoBean> loadChatUsers(final SQLiteDatabase db,
															int userId, String type) {
			Cursor cursor = null;
			ArrayList<UserInfoBean> users = new ArrayList<UserInfoBean>();
			try {
				String sql = "SELECT chatUserId, msgText,msgType, isNew from chatUsers where "
									+ "userId=" + userId + " and msgType=?"
									+ " order by isNew desc, msgTime desc";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(type) });
				int chatUserIdColumnIndex = cursor
						.getColumnIndex("chatUserId");
				int msgTypeIndex = cursor
						.getColumnIndex("msgType");
				int msgTextColumnIndex = cursor
						.getColumnIndex("msgText");
				int isNewColumnIndex = cursor.getColumnIndex("isNew");
				UserInfoBean user;
				while (cursor.moveToNext()) {
					user = new UserInfoBean();
					user.setUserId(cursor.getInt(chatUserIdColumnIndex));
					user.setMessageType(cursor.getString(msgTypeIndex));
					user.setMessage(cursor.getString(msgTextColumnIndex));
					// Only the value 1 counts as unread; any other stored value reads as false.
					user.setNewMessage(cursor.getInt(isNewColumnIndex) == 1);
					users.add(user);
				}
			} finally {
				releaseCursor(cursor);
			}
			return users;
		}
		 
		 
		 //加载关注信息表
		public ArrayList<UserInfoBean> loadGuanzhuUsers(final SQLiteDatabase db,
				int userId, String type) {
			Cursor cursor = null;
			ArrayList<UserInfoBean> users = new ArrayList<UserInfoBean>();
			try {
				String sql = "SELECT msgType, fromId, msgText,isNew from chat where "
						+ "userId=" + userId + " and msgType=?"
						+ " order by isNew desc, msgTime desc";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(type) });
				int msgTypeIndex = cursor
						.getColumnIndex("msgType");
				int msgTextColumnIndex = cursor
						.getColumnIndex("msgText");
				int isNewColumnIndex = cursor.getColumnIndex("isNew");
				UserInfoBean user;
				while (cursor.moveToNext()) {
					user = new UserInfoBean();
					user.setMessageType(cursor.getString(msgTypeIndex));
					String msgtext = cursor.getString(msgTextColumnIndex);
					int tempfirst = msgtext.indexOf("]");//查找]的位置
					int templast = msgtext.indexOf("|");//查找|的位置
					String userid = msgtext.substring(tempfirst+1, templast);//截取用户id
					user.setUserId(Integer.parseInt(userid));
					user.setMessage(cursor.getString(msgTextColumnIndex));
					user.setNewMessage(cursor.getInt(isNewColumnIndex) == 1);
					users.add(user);
				}
			} finally {
				releaseCursor(cursor);
			}
			return users;
		}
		
		 //加载拉黑信息表
		public ArrayList<UserInfoBean> loadLaheiUsers(final SQLiteDatabase db,
				int userId, String type) {
			Cursor cursor = null;
			ArrayList<UserInfoBean> users = new ArrayList<UserInfoBean>();
			try {
				String sql = "SELECT msgType, fromId, msgText,isNew from chat where "
						+ "userId=" + userId + " and msgType=?"
						+ " order by isNew desc, msgTime desc";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(type) });
				int msgTypeIndex = cursor
						.getColumnIndex("msgType");
				int msgTextColumnIndex = cursor
						.getColumnIndex("msgText");
				int isNewColumnIndex = cursor.getColumnIndex("isNew");
				UserInfoBean user;
				while (cursor.moveToNext()) {
					user = new UserInfoBean();
					user.setMessageType(cursor.getString(msgTypeIndex));
					String msgtext = cursor.getString(msgTextColumnIndex);
					int tempfirst = msgtext.indexOf("]");//查找]的位置
					int templast = msgtext.indexOf("|");//查找|的位置
					String userid = msgtext.substring(tempfirst+1, templast);//截取用户id
					user.setUserId(Integer.parseInt(userid));
					user.setMessage(cursor.getString(msgTextColumnIndex));
					user.setNewMessage(cursor.getInt(isNewColumnIndex) == 1);
					users.add(user);
				}
			} finally {
				releaseCursor(cursor);
			}
			return users;
		}
	
		 //加载欧遇信息表
		public ArrayList<UserInfoBean> loadOuyuUsers(final SQLiteDatabase db,
				int userId, String type) {
			Cursor cursor = null;
			ArrayList<UserInfoBean> users = new ArrayList<UserInfoBean>();
			try {
				String sql = "SELECT msgType, fromId, msgText,isNew from chat where "
						+ "userId=" + userId + " and msgType=?"
						+ " order by isNew desc, msgTime desc";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(type) });
				int msgTypeIndex = cursor
						.getColumnIndex("msgType");
				int msgTextColumnIndex = cursor
						.getColumnIndex("msgText");
				int isNewColumnIndex = cursor.getColumnIndex("isNew");
				UserInfoBean user;
				while (cursor.moveToNext()) {
					user = new UserInfoBean();
					user.setMessageType(cursor.getString(msgTypeIndex));
					String msgtext = cursor.getString(msgTextColumnIndex);
					int tempfirst = msgtext.indexOf("]");//查找]的位置
					int templast = msgtext.indexOf("|");//查找|的位置
					String userid = msgtext.substring(tempfirst+1, templast);//截取用户id
					user.setUserId(Integer.parseInt(userid));
					user.setMessage(cursor.getString(msgTextColumnIndex));
					user.setNewMessage(cursor.getInt(isNewColumnIndex) == 1);
					users.add(user);
				}
			} finally {
				releaseCursor(cursor);
			}
			return users;
		}
		
		
		 //加载信息表
		public ArrayList<UserInfoBean> loadData(final SQLiteDatabase db,
				int userId, String type) {
			Cursor cursor = null;
			ArrayList<UserInfoBean> users = new ArrayList<UserInfoBean>();
			try {
				String sql = "SELECT msgType, msgText, isNew from chat where "
						+ "userId=" + userId + " and msgType=?"
						+ " order by isNew desc, msgTime desc";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(type) });
				int msgTypeIndex = cursor
						.getColumnIndex("msgType");
				int msgTextIndex = cursor
						.getColumnIndex("msgText");
				int isNewIndex = cursor.getColumnIndex("isNew");
				UserInfoBean user;
				while (cursor.moveToNext()) {
					user = new UserInfoBean();
					user.setMessageType(cursor.getString(msgTypeIndex));
					user.setMessage(cursor.getString(msgTextIndex));
					user.setNewMessage(cursor.getInt(isNewIndex) == 1);
					users.add(user);
				}
			} finally {
				releaseCursor(cursor);
			}
			return users;
		}
		
		 //查询所有
		public ArrayList<UserInfoBean> getUsers(final SQLiteDatabase db) {
			// No userId filter: this groups every chat row by its owning account, so it returns
			// one row per stored account. msgType, msgText and isNew are bare columns in an
			// aggregate query, so SQLite takes them from one row of each group. The COUNT column
			// is never read.
			String sql = "SELECT userId,msgType,msgText,isNew, COUNT(userId)FROM chat GROUP BY userId order by msgTime desc";
			ArrayList<UserInfoBean> users = new ArrayList<UserInfoBean>();
				// The query runs before the try block; if rawQuery throws, there is no cursor to
				// release.
				Cursor cursor = db.rawQuery(sql, null);
				try {
				int userIdIndex = cursor.getColumnIndex("userId");
				int msgTypeIndex = cursor
						.getColumnIndex("msgType");
				int msgTextIndex = cursor
						.getColumnIndex("msgText");
				int isNewIndex = cursor.getColumnIndex("isNew");
				UserInfoBean user;
				while (cursor.moveToNext()) {
				user = new UserInfoBean();
				user.setUserId(cursor.getInt(userIdIndex));
				user.setMessageType(cursor.getString(msgTypeIndex));
				user.setMessage(cursor.getString(msgTextIndex));
				user.setNewMessage(cursor.getInt(isNewIndex) == 1);
				users.add(user);				
				System.out.println("users:"+users.size());
				System.out.println("users:"+users.size());
				System.out.println("users:"+users.size());
			}
				} finally {
					releaseCursor(cursor);
				}
			return users;
		}
		 
		 
		//查询不同的数量
		public ArrayList<UserInfoBean> queryMsgTypeCount(final SQLiteDatabase db, String msgType) {
			Cursor cursor = null;
			ArrayList<UserInfoBean> users = new ArrayList<UserInfoBean>();
			try {
				// msgType is spliced in as a column name and alias, not as a value. For example,
				// "msgText" gives COUNT(msgText), the number of chat rows with a non-null msgText
				// across all owners. A name that is not a column causes an SQL error.
				String sql = "SELECT COUNT(" + msgType + ") AS " + msgType + " FROM chat" ;
				cursor = db.rawQuery(sql, null);
				// An aggregate without GROUP BY yields exactly one row, so the list holds a single
				// bean whose size is the count read as text.
				int id = cursor.getColumnIndex(msgType);
				UserInfoBean user;
				while (cursor.moveToNext()) {
					user = new UserInfoBean();
					user.setSize(cursor.getString(id));
					users.add(user);
				}
			} finally {
				releaseCursor(cursor);
			}
			return users;
		}
		
		
		
		/**
		 * Updates or creates the conversation summary for the partner of a message, but only when
		 * the logged-in user sent or received it. For example, with login id 7, both 7→12 and 12→7
		 * give chatUserId 12.
		 */
		public void updateChatUser(SQLiteDatabase db, AppMessageBean chat, String msgType, int isNew) {
			int chatUserId;
			if (chat.getFromId() == MeetiUtil.getLoginUserid(context)
					|| chat.getToId() == MeetiUtil.getLoginUserid(context)) {
				if (chat.getFromId() == MeetiUtil.getLoginUserid(context))
					chatUserId = chat.getToId();
				else
					chatUserId = chat.getFromId();

				// A partner id of 0 or less is skipped, and no summary is written.
				if (chatUserId > 0) {
					Cursor cursor = null;
					try {
						String sql = "SELECT chatUserId from chatUsers where userId=" + MeetiUtil.getLoginUserid(context)
								+ " and msgType=? and chatUserId=" + chatUserId;
						cursor = db.rawQuery(sql, new String[] { String.valueOf(msgType) });
						// The transaction starts after the lookup query, and it nests inside
						// insertChat's transaction when called from there.
						db.beginTransaction();
						// Any matching row means the summary exists, so it is updated in place;
						// otherwise a new row is inserted.
						if (cursor.moveToNext()) {
							sql = "update chatUsers set msgText=?, msgTime=?, isNew=? where userId=? and chatUserId=? and msgType=?";
							db.execSQL(sql, new Object[] {chat.getMsgText(), chat.getMsgTime().getTime(), isNew, 
									MeetiUtil.getLoginUserid(context), chatUserId, msgType });
						} else {
							sql = "insert into chatUsers(userId, chatUserId, msgType, msgText, msgTime, isNew) values(?,?,?,?,?,?)";
							db.execSQL(sql, new Object[] { MeetiUtil.getLoginUserid(context), 
										chatUserId, msgType, chat.getMsgText() , chat.getMsgTime().getTime(), isNew});
						}
						db.setTransactionSuccessful();
					} finally {
						releaseCursor(cursor);
						if (db != null) {
							db.endTransaction();
						}
					}
				}
			}
		}
		
		
		//更新是否有信息
		 /* 将该用户的isNew置为0
		 */
		public void updateChatUser(SQLiteDatabase db, int chatUserId, String type) {
			try {
				db.beginTransaction();
				String sql = "update chat set isNew=0 where userId=? and fromId=? and toId=? and msgType=?";
				db.execSQL(sql, new Object[] { MeetiUtil.getLoginUserid(context), chatUserId, MeetiUtil.getLoginUserid(context),
						type });
				sql = "update chatUsers set isNew=0 where userId=? and chatUserId=? and msgType=?";
				db.execSQL(sql, new Object[] { MeetiUtil.getLoginUserid(context), chatUserId, type });
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
	  
		
		
		
		
		/*
		 * 删除与某用户的全部信息*/
		public void deleteChatUser(SQLiteDatabase db, int chatUserId, String type) {
			try {
				db.beginTransaction();	
				String sql = "delete from chat where userId=? and (fromId=? or toId=?) and msgType=?";
				db.execSQL(sql, new Object[] { MeetiUtil.getLoginUserid(context), chatUserId, chatUserId, type });
				sql = "delete from chatUsers where userId=? and chatUserId=? and msgType=?";
				
				db.execSQL(sql, new Object[] {	MeetiUtil.getLoginUserid(context), chatUserId, type });
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
		
		
		
		/*
		 * 获取某类型新消息的数量（红点数）
		 */
		public long getBudgeCounts(SQLiteDatabase db, int userId, String msgType, int isNew) {
			Cursor cursor = null;
			long result = 0;
			try {
				String sql = "SELECT count(*) as total from chat where "
						+ "userId=" + userId + " and msgType=?"
						+ " and isNew=" +isNew;
				cursor = db.rawQuery(sql, new String[] { String.valueOf(msgType) });
				int totalColumnIndex = cursor.getColumnIndex("total");
				if(cursor.moveToNext()) {
					result = cursor.getInt(totalColumnIndex);
				}
			} finally {
				releaseCursor(cursor);
			}
			return result;
		}
		
	 
		 /*
		 * 取得手机好友记录
		 */
		public long isInvitedPhone(SQLiteDatabase db, int userId, String phoneId) {
			Cursor cursor = null;
			long result = 0;
			try {
				String sql = "SELECT count(*) as total from invitedFriendPhone where userId=" + userId + " and phone=?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(phoneId) });
				int totalColumnIndex = cursor.getColumnIndex("total");
				if(cursor.moveToNext()) {
					result = cursor.getInt(totalColumnIndex);
				}
			} finally {
				releaseCursor(cursor);
			}
			return result;
		}
     
		 /*
		 * 插入手机好友记录信息
		 */
		public void insertInvitePhone(SQLiteDatabase db, int userId, String phoneId) {
			try {
				db.beginTransaction();
				String sql = "insert into invitedFriendPhone(userId, phone) values(?,?)";
				db.execSQL(sql, new Object[] { userId, phoneId});
				
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
		 
		 
		 
		 
		/**
		 * Returns every message of the given type for the logged-in user, oldest first, since
		 * ORDER BY defaults to ascending.
		 */
		public ArrayList<AppMessageBean> loadMessageAlert(SQLiteDatabase db, String msgType) {
			Cursor cursor = null;
			ArrayList<AppMessageBean> messages = new ArrayList<AppMessageBean>();
			try {
				String sql = "SELECT itemId, fromId, toId, msgText, msgTime from chat where userid=" 
							+ MeetiUtil.getLoginUserid(context) + " and msgType=? order by msgTime";
				cursor = db.rawQuery(sql, new String[] {msgType});
				int msgIdColumnIndex = cursor.getColumnIndex("itemId");
				int fromIdColumnIndex = cursor.getColumnIndex("fromId");
				int toIdColumnIndex = cursor.getColumnIndex("toId");
				int msgTextColumnIndex = cursor.getColumnIndex("msgText");
				int msgTimeColumnIndex = cursor.getColumnIndex("msgTime");
				AppMessageBean message;
				while (cursor.moveToNext()) {
					message = new AppMessageBean();
					message.setMsgId(cursor.getInt(msgIdColumnIndex));
					message.setFromId(cursor.getInt(fromIdColumnIndex));
					message.setToId(cursor.getInt(toIdColumnIndex));
					message.setMsgText(cursor.getString(msgTextColumnIndex));
					
					messages.add(message);
				}
			} finally {
				releaseCursor(cursor);
			}
			return messages;
		}
		
		/*
		 * 删除通知信息*/
		public void deleteMessageAlertByItemId(SQLiteDatabase db, int itemId, String type) {
			try {
				db.beginTransaction();	
				String sql = "delete from chat where userId=? and itemId=? and msgType=?";
				db.execSQL(sql, new Object[] { MeetiUtil.getLoginUserid(context), itemId, type });
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
		
}
