/*
 * Displays the search results passed in the Intent as the serializable list "searchBean". onCreate
 * copies each bean field by field, in order, into new NewSearchUsersBean objects in arrbean.
 * initView then hands that list to NewSearchResultAdapter on the ListView. The back image and the
 * hardware back key both finish the screen with the same right-slide animation.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.NewSearchUsersBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果
 */

public class NewSearchUsers extends Activity implements View.OnClickListener {
	private ArrayList<NewSearchUsersBean> arrayList;
	private HashMap<String, String> mapParameter = new HashMap<String, String>();
	private ArrayList<HashMap<String, String>> itemParame = new ArrayList<HashMap<String, String>>();
	private ImageView iv_back;
	ArrayList<NewSearchUsersBean> arrbean = new ArrayList<NewSearchUsersBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_search_users);
		// Unchecked cast: the extra must be an ArrayList of beans or this throws
		// ClassCastException; a missing extra gives null, which skips the copy and leaves the
		// result list empty.
		arrayList = (ArrayList<NewSearchUsersBean>) getIntent()
				.getSerializableExtra("searchBean");
		if (arrayList != null && arrayList.size() > 0) {
			for (int i = 0; i < arrayList.size(); i++) {
 
				// Only the ten fields read below are carried into the new bean.
				NewSearchUsersBean bean = new NewSearchUsersBean();
				// 头像
				String touxiang = arrayList.get(i).getTouxiang();
				// 姓名
				String user_name = arrayList.get(i).getUser_name();
				// 城市
				String city = arrayList.get(i).getCity();
				// 性别
				String gender = arrayList.get(i).getGender();
				// 身价
				String shenjia = arrayList.get(i).getShenjia();
				// 经度
				String longitude = arrayList.get(i).getLongitude();
				// 纬度
				String latitude = arrayList.get(i).getLatitude();
				//星级
				String level = arrayList.get(i).getLevel();
				//省
				String province = arrayList.get(i).getProvince();
				//id
				String user_id = arrayList.get(i).getUser_id();

				bean.setTouxiang(touxiang);
				bean.setUser_name(user_name);
				bean.setCity(city);
				bean.setGender(gender);
				bean.setShenjia(shenjia);
				bean.setLatitude(latitude);
				bean.setLongitude(longitude);
				bean.setLevel(level);
				bean.setProvince(province);
				bean.setUser_id(user_id);
				arrbean.add(bean);
			}
		}
		// Runs after the copy so the adapter is built over the full list.
		initView();

	}

	/**
	 * 初始化控件
	 * */
	private void initView() {

		ListView lv_search_result = (ListView) findViewById(R.id.lv_search_result);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		lv_search_result.setAdapter(new NewSearchResultAdapter(this,
				arrbean));
		
		iv_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in); 
			break;
		}
	}
	/**
	 * 点击返回键相当于点击返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			// Returning true consumes the back key so the system's default back handling does not
			// also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
