/*
 * Lists the phone's contacts that have a non-empty number so the user can pick one to invite by
 * SMS. onCreate fills contactList once through getPhoneContacts with an empty filter, hands the
 * list to a ContactAdapter and wires the row click. A click asks the local SQLite helper whether
 * the logged-in user already invited that number, then either opens SendSMSActivity with the name
 * and number or shows a toast. The back key and the back button both finish the activity with a
 * right-slide transition.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.ContactAdapter;
import com.pellebex.meeti.bean.ContactBean;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.SqliteHelper;
import com.pellebex.meeti.view.SendSMSActivity;

import java.io.InputStream;
import java.util.ArrayList;

public class New_Invite_Contacts_Activity extends Activity implements OnClickListener {
	// 提取通讯录用到的常量
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID };

	/**
	 * Column positions within PHONES_PROJECTION; reordering that array means changing these to
	 * match.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	/**
	 * Filled by getPhoneContacts and read by the item listener, which treats the clicked row
	 * position as an index into this list.
	 */
	private ArrayList<ContactBean> contactList;
	

	private AdapterView.OnItemClickListener onItemClick=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row position is used directly as a list index, so the adapter rows must stay in
			// contactList order.
			ContactBean bean = contactList.get(position);
			SqliteHelper sqliteHelper = new SqliteHelper(getBaseContext());
			SQLiteDatabase db = sqliteHelper.getDatabase();
			// The database is released before branching, so it is not held open while the next
			// activity starts.
			long sended=sqliteHelper.isInvitedPhone(db, MeetiUtil.getLoginUserid(getBaseContext()), bean.getPhoneNumber());
			sqliteHelper.releaseDb(db);
			// Only a zero result counts as "not yet invited"; any other value shows the toast
			// saying the invite was already sent.
			if(sended==0){
			Intent intent=new Intent();
			intent.putExtra("contactName", bean.getContactName());
			intent.putExtra("phoneNumber", bean.getPhoneNumber());
			intent.setClass(New_Invite_Contacts_Activity.this, SendSMSActivity.class);
			startActivity(intent);
			// Slide-left transition into the SMS screen; onKeyDown and onClick use the right-slide
			// pair when leaving.
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}else {
				Toast.makeText(getBaseContext(), "已经给选中用户发送邀请信息", Toast.LENGTH_SHORT).show();
			}
			
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_invite_contacts);
		
		Button  btn_btnback=(Button)findViewById(R.id.btn_btnback);
		btn_btnback.setOnClickListener(this);
		
		contactList = new ArrayList<ContactBean>();
		// An empty key becomes the pattern "%%", which matches every number and name.
		getPhoneContacts("");
		ContactAdapter adapter = new ContactAdapter(this);
		adapter.setList(contactList);
		
		ListView  lv_invite_contacts=(ListView)findViewById(R.id.lv_invite_contacts);
		lv_invite_contacts.setAdapter(adapter);
		lv_invite_contacts.setOnItemClickListener(onItemClick);

	}

	/**
	 * 得到手机通讯录联系人信息
	 */
	private void getPhoneContacts(String keyStr) {
		// Bitmaps from an earlier fill are recycled before the list is cleared; on the first call
		// the list is empty and the loop does nothing.
		for (int i = 0; contactList != null && i < contactList.size(); i++) {
			contactList.get(i).getContactPhoto().recycle();
		}
		if (contactList != null) {
			contactList.clear();
		}

		ContentResolver resolver = getContentResolver();

		// 获取手机联系人
		String likeArg = "%" + keyStr + "%";
		// Both placeholders get the same pattern, so a row matches if either the number or the
		// display name contains keyStr; for "12" the pattern is "%12%".
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, Phone.NUMBER + " LIKE ? OR " + Phone.DISPLAY_NAME + " LIKE ?", new String[] { likeArg, likeArg }, "sort_key_alt" );

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 去掉空格
				phoneNumber = phoneNumber.replace(" ", "");
				
				// Spaces are stripped before the empty check, so "12 34 56" is kept as "123456"
				// and a number made only of spaces is skipped.
				if (TextUtils.isEmpty(phoneNumber))continue;
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				// 得到联系人ID
				long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				// 得到联系人头像ID
				long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

				// 得到联系人头像Bitamp
				Bitmap contactPhoto = null;

				// photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他⼀个默认的
				if (photoid > 0) {
					// The photo is fetched by contact id; the photo id only decides whether a
					// fetch is attempted.
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
					InputStream input = Contacts.openContactPhotoInputStream(resolver, uri);
					contactPhoto = BitmapFactory.decodeStream(input);
				} else {
					// The default avatar is decoded separately for each contact, so every bean
					// gets its own bitmap for the recycle loop to free.
					contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.img_touxiang_normal);
				}

				ContactBean bean = new ContactBean();
				bean.setContactId(contactid);
				bean.setContactName(contactName);
				bean.setPhoneNumber(phoneNumber);
				bean.setPhotoId(photoid);
				bean.setContactPhoto(contactPhoto);
				contactList.add(bean);
			}

			// With a null cursor nothing is added and the list stays empty.
			phoneCursor.close();

		}
	}
	

	@Override
	/**
	 * 按下任意键 返回原页面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; every other key goes to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		finish();
		overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click here leaves the screen.
		finish();
		overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
	}



}
