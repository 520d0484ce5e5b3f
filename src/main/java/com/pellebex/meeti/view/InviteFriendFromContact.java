/*
 * Lets the user pick a phone contact to invite by text message, and keeps an unread-message badge
 * current while the screen is shown. getPhoneContacts fills contactList from the phone-number rows
 * of the contacts provider, filtered by the search key, and the list view's ContactAdapter shows
 * that list. Searching and clearing refill the same list and then notify the adapter. Tapping a
 * contact checks the local database for an earlier invite and either opens SendSMSActivity or
 * shows a toast. A background thread posts message 2 to the handler every five seconds, and the
 * handler redraws the badge from MeetiUtil.config.
 */
package com.pellebex.meeti.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.ContactAdapter;
import com.pellebex.meeti.bean.ContactBean;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.SqliteHelper;

import java.io.InputStream;
import java.util.ArrayList;

public class InviteFriendFromContact extends BaseActivity {
	/**
	 * The column order here must match the *_INDEX constants below, because rows are read by
	 * position.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, 
		Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	
	/** 联系人显示名称 **/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	/** 电话号码 **/
	private static final int PHONES_NUMBER_INDEX = 1;
	/** 头像ID **/
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	/** 联系人的ID **/
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	
	private Button btnback;
	private ListView listView;
	private EditText et_search;
	private ImageView iv_search_close;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	/**
	 * Runs on the thread that created the activity, so it may touch the badge views. A badge total
	 * of 0 or less hides the badge and empties its text.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what){
			case 2:
				if (MeetiUtil.config.getMsgTotal() > 0)
				{
					tv_budge.setText(MeetiUtil.config.getMsgTotal() + "");
					rl_budge.setVisibility(View.VISIBLE);
				}
				else
				{
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	/**
	 * Started in onResume and dropped in onPause; a Java Thread can be started only once, so
	 * onResume builds a new one whenever onPause has set this to null.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();
	
	private ArrayList<ContactBean> contactList;
	/**
	 * The key that was last used to query contacts; an empty string loads every contact that has a
	 * phone number.
	 */
	private String strSearchKey;
	private ContactAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contactList = new ArrayList<ContactBean>();
		// Starting from an empty key makes the first load bring in all contacts.
		strSearchKey = "";
		
		this.getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		this.setContentView(R.layout.invite_friend_get_meidou_view);
		
		btnback = (Button)this.findViewById(R.id.btnback);
		listView = (ListView)this.findViewById(R.id.list);
		et_search = (EditText)this.findViewById(R.id.et_search);
		iv_search_close = (ImageView)this.findViewById(R.id.iv_search_close);
		rl_budge = (RelativeLayout)findViewById(R.id.rl_budge);
		tv_budge = (TextView)findViewById(R.id.tv_budge);
		btnback.setOnClickListener(onclick);
		iv_search_close.setOnClickListener(onclick);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {   
			@Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {  
				boolean handled = false;  
                if (actionId == EditorInfo.IME_ACTION_DONE 
                		|| actionId == EditorInfo.IME_ACTION_GO
                		|| actionId == EditorInfo.IME_ACTION_NEXT
                		|| actionId == EditorInfo.IME_ACTION_SEARCH
                		|| actionId == EditorInfo.IME_ACTION_SEND) {
                	InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(InviteFriendFromContact.this.getBaseContext().INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            		// Requeries only when the typed text differs from the last key, ignoring case,
            		// so pressing the action key again on "Li" after "li" does not reload. The
            		// list is refilled in place, so the adapter only needs a change notice.
            		if(!et_search.getText().toString().equalsIgnoreCase(strSearchKey)){
            			strSearchKey = et_search.getText().toString();
        				getPhoneContacts(strSearchKey);
        				adapter.notifyDataSetChanged();
            		}
                    handled = true;  
                }  
                return handled;  
            }  
        });
		et_search.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the box holds text.
				if (s.toString().length() > 0){
					iv_search_close.setVisibility(View.VISIBLE);
				}
				else{
					iv_search_close.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void viewLoadingInBackground() {
		// Loads the contacts for the current key into contactList, which viewDidAppear then hands
		// to the adapter.
		getPhoneContacts(strSearchKey);
	}

	@Override
	public void viewDidAppear() {

		adapter = new ContactAdapter(this);
		adapter.setList(contactList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClick);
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
		if(thread==null){
			thread = new NewComingMessageThread();
		}
		thread.running=true;
		thread.start();
	}

	/*
     * 当activity 暂停的时候，结束线程
     */ 
	@Override
	protected void onPause() {
		super.onPause();
		thread.running=false;
		thread.interrupt();
		thread=null;
	}
	
	private View.OnClickListener onclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Each button first hides the soft keyboard that the search box may have opened.
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);  
			
			switch(v.getId()){
			case R.id.btnback://返回键
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;
			case R.id.iv_search_close://清空搜索文本框
				et_search.setText("");
				iv_search_close.setVisibility(View.GONE);
				// Reloads only when a filter was really in force; clearing an empty box leaves the
				// list untouched.
				if(strSearchKey.length()>0){
					strSearchKey = "";
					getPhoneContacts(strSearchKey);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/*
	 * 为点击发送短信界面
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactBean aBean = contactList.get(position);
			
			SqliteHelper sqliteHelper = new SqliteHelper(getBaseContext());
			SQLiteDatabase db = sqliteHelper.getDatabase();
			// The check uses the logged-in user's id and the contact's space-free number; the
			// database is released before branching, so both branches run without it open.
			long sended = sqliteHelper.isInvitedPhone(db, MeetiUtil.getLoginUserid(getBaseContext()), aBean.getPhoneNumber());
			sqliteHelper.releaseDb(db);
			// A result of 0 means no invite is on record for this number, so the SMS screen opens
			// with the name and number as extras.
			if (sended == 0){
				Intent i = new Intent();
				i.putExtra("contactName",aBean.getContactName());
				i.putExtra("phoneNumber", aBean.getPhoneNumber());
				i.setClass(InviteFriendFromContact.this, SendSMSActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
			else
				Toast.makeText(getBaseContext(), "已经给选中用户发送邀请信息", Toast.LENGTH_SHORT).show();
		}
	};
	
	class NewComingMessageThread extends Thread{
		public volatile boolean running = true;
		public void run(){
			// The loop ends when onPause clears running, or when interrupt() breaks the sleep; the
			// exception is caught and printed.
			if(running){
				try {
					while(running){
						handler.sendEmptyMessage(2);
						Thread.sleep(5000);  
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/*
	 * 获取电话联系人
	 */
	private void getPhoneContacts(String keyStr) {
		// Bitmaps from the previous load are recycled before the list is cleared, so each reload
		// frees the old photos. Every bean in the list must therefore hold a photo.
		for (int i=0; (contactList != null && i < contactList.size()); i++){
			((ContactBean)contactList.get(i)).getContactPhoto().recycle();
		}
		if (contactList != null) contactList.clear();
		
		ContentResolver resolver = getContentResolver();
		// The key is wrapped for a substring match on both the number column (data1) and the
		// display name; for example "13" becomes "%13%" and matches "13800001111" or a name
		// containing "13". The results are ordered by sort_key_alt.
		String likeArg = "%" + keyStr + "%";
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, "data1 LIKE ? OR "+
		                Phone.DISPLAY_NAME + " LIKE ?", new String[] { likeArg, likeArg }, "sort_key_alt");

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// The provider returns one row per phone number, so a contact with two numbers
				// shows up twice.
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// Spaces are removed before the empty check, so a number made only of spaces is
				// skipped.
				phoneNumber = phoneNumber.replace(" ", "");
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                
                Bitmap contactPhoto = null;
                // A positive photo id means the contact has its own photo, which is decoded from
                // the contact's photo stream; otherwise the bundled contact_photo drawable is
                // used.
                if (photoid > 0) {
                	Uri uri = ContentUris.withAppendedId(
                			ContactsContract.Contacts.CONTENT_URI,contactid);
                	InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                	contactPhoto = BitmapFactory.decodeStream(input);
                } else
                	contactPhoto = BitmapFactory.decodeResource(this.getResources(),R.drawable.contact_photo);
                
                ContactBean aBean = new ContactBean();
                aBean.setContactId(contactid);
                aBean.setContactName(contactName);
                aBean.setPhoneNumber(phoneNumber);
                aBean.setPhotoId(photoid);
                aBean.setContactPhoto(contactPhoto);
                contactList.add(aBean);
			}
			phoneCursor.close();
		}
	}
}
