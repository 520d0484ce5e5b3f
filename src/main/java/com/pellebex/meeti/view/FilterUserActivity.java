/*
 * Edits a set of map filter values kept as strings in fields and prefilled from the launching
 * intent. Each row opens MyCommonEditStyle2Activity for a result under its own request code, and
 * onActivityResult maps that code back to the one field it updates. After any change, showValues
 * redraws every label from the fields. User type and group type are stored as codes but shown and
 * picked as words, translated by nameOf and codeOf over parallel arrays. Back finishes without
 * setting a result.
 */
package com.pellebex.meeti.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellebex.meeti.R;

/**
 * 筛选: the map's filter form. Prefilled from the caller's extras; "完成" returns RESULT_OK with
 * every filter key (usertype, usersearch, province, city, xingzuo, shengao, tizhong, grouptype,
 * groupsearch), never null. "bzhaoren" "1" shows the user filters, "0" the group filters.
 */
public class FilterUserActivity extends Activity {
	// map.php "mode" and mapGroups.php "group_type" codes, with the words shown for them
	private static final String[] USER_TYPE_CODES = { "3", "1", "2" };
	/**
	 * Indexed in step with USER_TYPE_CODES: the word at an index describes the code at the same
	 * index. The first code is the fallback in codeOf, so reordering one array without the other
	 * mislabels codes.
	 */
	private static final String[] USER_TYPE_NAMES = { "全部用户", "只看男生", "只看女生" };
	/**
	 * Same pairing as the user arrays; an unknown group-type word falls back to "0", the first
	 * code here.
	 */
	private static final String[] GROUP_TYPE_CODES = { "0", "1", "2", "3" };
	private static final String[] GROUP_TYPE_NAMES = { "全部类型", "兴趣", "同城", "活动" };
	/**
	 * Comma-separated choices passed to the picker as srclist; whatever retValue the picker
	 * returns is stored as-is in the matching field.
	 */
	private static final String XINGZUO_LIST = "不限,水瓶座,双鱼座,白羊座,金牛座,双子座,巨蟹座,狮子座,处女座,天秤座,天蝎座,射手座,摩羯座";
	private static final String SHENGAO_LIST = "不限,150cm以下,150-160cm,160-170cm,170-180cm,180cm以上";
	private static final String TIZHONG_LIST = "不限,35公斤以下,35－40公斤,40－45公斤,45－50公斤,50－55公斤,55－60公斤,60－65公斤,65－70公斤,70－75公斤,75－80公斤,80－85公斤,85－90公斤,90公斤以上";
	/**
	 * Used for both province and city by the 全部地区 button, which makes them equal so showValues
	 * prints the region once.
	 */
	private static final String ALL_REGION = "全部地区";

	private Button btnback, btndone, btn_filter_region_all;
	private TextView tv_filter_usertype, tv_filter_region, tv_filter_xingzuo, tv_filter_shengao,
			tv_filter_tizhong, tv_filter_grouptype;
	private EditText et_filter_usersearch, et_filter_groupsearch;

	/**
	 * Current selections; these, not the label texts, are what 完成 returns. The two type fields
	 * hold codes, the others hold display text.
	 */
	private String strUserType, strProvince, strCity, strXingzuo, strShengao, strTizhong,
			strGroupType;

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				// 不保存，返回 RESULT_CANCELED
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.btndone:
				Intent intent = new Intent();
				// The two search boxes are read only here, trimmed, so their text never passes
				// through the string fields.
				intent.putExtra("usertype", strUserType);
				intent.putExtra("usersearch", et_filter_usersearch.getText().toString().trim());
				intent.putExtra("province", strProvince);
				intent.putExtra("city", strCity);
				intent.putExtra("xingzuo", strXingzuo);
				intent.putExtra("shengao", strShengao);
				intent.putExtra("tizhong", strTizhong);
				intent.putExtra("grouptype", strGroupType);
				intent.putExtra("groupsearch", et_filter_groupsearch.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.rl_filter_usertype:
				// The picker gets the current word, not the code, and the joined word list. Its
				// answer is turned back into a code under request 9 in onActivityResult.
				pick("用户类型", nameOf(strUserType, USER_TYPE_CODES, USER_TYPE_NAMES), listOf(USER_TYPE_NAMES), 9);
				break;
			case R.id.rl_filter_region:
				Intent intentRegion = new Intent();
				// Region uses style 5 with province as value and city as valuesub; the result
				// comes back as retValue and retValueSub under request 102.
				intentRegion.putExtra("value", strProvince);
				intentRegion.putExtra("valuesub", strCity);
				intentRegion.putExtra("title", "选择地区");
				intentRegion.putExtra("hint", "");
				intentRegion.putExtra("unit", "");
				intentRegion.putExtra("style", 5);
				intentRegion.setClass(FilterUserActivity.this, MyCommonEditStyle2Activity.class);
				startActivityForResult(intentRegion, 102);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.btn_filter_region_all:
				strProvince = ALL_REGION;
				strCity = ALL_REGION;
				// Nothing else will trigger a redraw for this button, so labels are refreshed here
				// directly.
				showValues();
				break;
			case R.id.rl_filter_xingzuo:
				// Each request code must match a case in onActivityResult, or the answer is
				// dropped and only the redraw happens.
				pick("星座", strXingzuo, XINGZUO_LIST, 131);
				break;
			case R.id.rl_filter_shengao:
				pick("身高", strShengao, SHENGAO_LIST, 103);
				break;
			case R.id.rl_filter_tizhong:
				pick("体重", strTizhong, TIZHONG_LIST, 104);
				break;
			case R.id.rl_filter_grouptype:
				pick("圈子类型", nameOf(strGroupType, GROUP_TYPE_CODES, GROUP_TYPE_NAMES), listOf(GROUP_TYPE_NAMES), 133);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_user_view);
		Intent intent = getIntent();
		strUserType = intent.getStringExtra("usertype");
		strProvince = intent.getStringExtra("province");
		strCity = intent.getStringExtra("city");
		strXingzuo = intent.getStringExtra("xingzuo");
		strShengao = intent.getStringExtra("shengao");
		strTizhong = intent.getStringExtra("tizhong");
		strGroupType = intent.getStringExtra("grouptype");

		btnback = (Button) findViewById(R.id.btnback);
		btndone = (Button) findViewById(R.id.btndone);
		btn_filter_region_all = (Button) findViewById(R.id.btn_filter_region_all);
		tv_filter_usertype = (TextView) findViewById(R.id.tv_filter_usertype);
		tv_filter_region = (TextView) findViewById(R.id.tv_filter_region);
		tv_filter_xingzuo = (TextView) findViewById(R.id.tv_filter_xingzuo);
		tv_filter_shengao = (TextView) findViewById(R.id.tv_filter_shengao);
		tv_filter_tizhong = (TextView) findViewById(R.id.tv_filter_tizhong);
		tv_filter_grouptype = (TextView) findViewById(R.id.tv_filter_grouptype);
		et_filter_usersearch = (EditText) findViewById(R.id.et_filter_usersearch);
		et_filter_groupsearch = (EditText) findViewById(R.id.et_filter_groupsearch);
		// Search boxes are prefilled directly from the extras rather than through fields.
		et_filter_usersearch.setText(intent.getStringExtra("usersearch"));
		et_filter_groupsearch.setText(intent.getStringExtra("groupsearch"));

		// 找人时显示用户条件，找圈时显示圈子条件
		boolean bzhaoren = "1".equals(intent.getStringExtra("bzhaoren"));
		((LinearLayout) findViewById(R.id.ll_filter_user)).setVisibility(bzhaoren ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.ll_filter_group)).setVisibility(bzhaoren ? View.GONE : View.VISIBLE);

		btnback.setOnClickListener(onclick);
		btndone.setOnClickListener(onclick);
		btn_filter_region_all.setOnClickListener(onclick);
		findViewById(R.id.rl_filter_usertype).setOnClickListener(onclick);
		findViewById(R.id.rl_filter_region).setOnClickListener(onclick);
		findViewById(R.id.rl_filter_xingzuo).setOnClickListener(onclick);
		findViewById(R.id.rl_filter_shengao).setOnClickListener(onclick);
		findViewById(R.id.rl_filter_tizhong).setOnClickListener(onclick);
		findViewById(R.id.rl_filter_grouptype).setOnClickListener(onclick);
		// First fill of the labels, after every view is found; later changes go through showValues
		// again.
		showValues();
	}

	private void showValues() {
		tv_filter_usertype.setText(nameOf(strUserType, USER_TYPE_CODES, USER_TYPE_NAMES));
		// Equal province and city, as after 全部地区, print a single name; otherwise a province P and
		// city C print as "P C".
		if (strProvince.equals(strCity)) {
			tv_filter_region.setText(strCity);
		} else {
			tv_filter_region.setText(strProvince + " " + strCity);
		}
		tv_filter_xingzuo.setText(strXingzuo);
		tv_filter_shengao.setText(strShengao);
		tv_filter_tizhong.setText(strTizhong);
		tv_filter_grouptype.setText(nameOf(strGroupType, GROUP_TYPE_CODES, GROUP_TYPE_NAMES));
	}

	// 单轮选择（MyCommonEditStyle2Activity style 4）
	private void pick(String title, String value, String srclist, int requestCode) {
		// All single-list pickers share these extras; only title, current value, list and request
		// code differ, and the request code alone tells onActivityResult which field to fill.
		Intent intent = new Intent();
		intent.putExtra("value", value);
		intent.putExtra("title", title);
		intent.putExtra("hint", "");
		intent.putExtra("unit", "");
		intent.putExtra("srclist", srclist);
		intent.putExtra("style", 4);
		intent.setClass(this, MyCommonEditStyle2Activity.class);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Linear lookup by code. An unmatched or null code is returned unchanged, so an unknown "7" is
	 * shown as "7".
	 */
	private static String nameOf(String code, String[] codes, String[] names) {
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(code)) {
				return names[i];
			}
		}
		return code;
	}

	/**
	 * Reverse lookup by word. An unmatched word falls back to codes[0], so an unrecognised
	 * user-type answer becomes "3".
	 */
	private static String codeOf(String name, String[] codes, String[] names) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return codes[i];
			}
		}
		return codes[0];
	}

	/**
	 * Joins with commas and no trailing separator: {"a","b","c"} gives "a,b,c", the same format as
	 * the constant lists.
	 */
	private static String listOf(String[] names) {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				list.append(",");
			}
			list.append(names[i]);
		}
		return list.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data leaves every field unchanged and skips the redraw.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String retValue = data.getStringExtra("retValue");
		switch (requestCode) {
		case 9:
			strUserType = codeOf(retValue, USER_TYPE_CODES, USER_TYPE_NAMES);
			break;
		case 102:
			strProvince = retValue;
			// Region is the only result that carries a second value.
			strCity = data.getStringExtra("retValueSub");
			break;
		case 131:
			strXingzuo = retValue;
			break;
		case 103:
			strShengao = retValue;
			break;
		case 104:
			strTizhong = retValue;
			break;
		case 133:
			strGroupType = codeOf(retValue, GROUP_TYPE_CODES, GROUP_TYPE_NAMES);
			break;
		}
		// Runs for every OK result, even a request code that matched no case.
		showValues();
	}
}
