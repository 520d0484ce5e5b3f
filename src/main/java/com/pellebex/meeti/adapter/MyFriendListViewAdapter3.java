/*
 * Adapts a list of MyUserInfoBean entries into friend-list rows built from
 * item_friend_list_view_new2, filling each row from its bean and reusing recycled views.
 * Construction takes a Context and an ImageLoader3 and resets a static selection map; setList then
 * supplies the data. getView looks up every child view, starts the photo load, sets text, icons,
 * stars and the checkbox, and tags views with the bean for listeners that only receive a view.
 */
package com.pellebex.meeti.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.MyUserInfoBean;
import com.pellebex.meeti.util.ImageLoader3;

import java.util.HashMap;
import java.util.List;

public class MyFriendListViewAdapter3 extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater;

	private List<MyUserInfoBean> mlist;

	private ImageLoader3 imageLoader;

	private int selected;
	/**
	 * Static, so one map is shared by every instance of this adapter class.
	 */
	private static HashMap<Integer, Boolean> isSelected;

	public MyFriendListViewAdapter3(Context mContext, ImageLoader3 imageLoader) {
		this.context = mContext;
		mInflater = LayoutInflater.from(this.context);
		this.imageLoader = imageLoader;
		// Because the map is static, constructing any instance replaces the map that all instances
		// see.
		isSelected = new HashMap<Integer, Boolean>();
	}

	public void setList(List<MyUserInfoBean> list) {
		// Stores the caller's list itself rather than a copy, so changes to it are visible on the
		// next bind.
		this.mlist = list;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		// With no list set the count is zero, which keeps the list view from calling getItem or
		// getView.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so an item's id changes if items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i("meeti", "getView() is called ............................."
				+ position);

		// A recycled view keeps the previous row's contents, so the code below reassigns every
		// field it uses rather than relying on defaults.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_friend_list_view_new2, null);
		}

		final CheckBox che = (CheckBox) convertView
				.findViewById(R.id.check_select);
		final LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.ll_item);

		ImageView img = (ImageView) convertView
				.findViewById(R.id.iv_user_photo2);
		ProgressBar bar = (ProgressBar) convertView
				.findViewById(R.id.progressbar2);
		ImageView iv_v = (ImageView) convertView.findViewById(R.id.iv_v2);
		TextView tv_user_name = (TextView) convertView
				.findViewById(R.id.tv_user_name2);
		ImageView iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex2);
		TextView tv_user_location = (TextView) convertView
				.findViewById(R.id.tv_user_location2);
		TextView tv_user_value = (TextView) convertView
				.findViewById(R.id.tv_user_value2);

		ImageView iv_star_1 = (ImageView) convertView
				.findViewById(R.id.iv_star_12);
		ImageView iv_star_2 = (ImageView) convertView
				.findViewById(R.id.iv_star_22);
		ImageView iv_star_3 = (ImageView) convertView
				.findViewById(R.id.iv_star_32);
		ImageView iv_star_4 = (ImageView) convertView
				.findViewById(R.id.iv_star_42);
		ImageView iv_star_5 = (ImageView) convertView
				.findViewById(R.id.iv_star_52);
		ImageView iv_star_6 = (ImageView) convertView
				.findViewById(R.id.iv_star_62);

		final RelativeLayout rl_userinfo = (RelativeLayout) convertView
				.findViewById(R.id.rl_userinfo2);

		// The photo path and the image and progress views go to ImageLoader3; the trailing 15 is
		// handed to it unchanged.
		imageLoader.setImagSrc(img, bar, mlist.get(position).getTouxiang(), 15);

		// 获取touxiang_check并判断是否为1
		if (mlist.get(position).getTouxiang_check().equals("1")) {
			// The badge appears only for the exact value "1"; everything else, including "01" or
			// an empty string, hides it, and a null value would fail on the equals call.
			iv_v.setVisibility(View.VISIBLE);
		} else {
			iv_v.setVisibility(View.GONE);
		}
		// 获取user_name
		tv_user_name.setText(mlist.get(position).getUser_name());
		// 获取性别并判断执行
		Resources res = context.getResources();
		// Case is ignored, so "Male" in any casing picks the man icon; all other values, empty
		// included, pick the woman icon.
		if (mlist.get(position).getGender().equalsIgnoreCase("Male")) {
			iv_sex.setImageDrawable(res.getDrawable(R.drawable.img_sex_man));
		} else {
			iv_sex.setImageDrawable(res.getDrawable(R.drawable.img_sex_woman));
		}
		// 获取城市判断省市是否相同
		String diqu = mlist.get(position).getProvince()
				+ mlist.get(position).getCity();
		// The joined province and city repeat a name when both parts are the same place; each
		// listed doubled name is shown once, and any pair not listed is shown as the plain join.
		if (diqu.equals("北京北京")) {
			tv_user_location.setText("北京");
		} else if (diqu.equals("天津天津")) {
			tv_user_location.setText("天津");
		} else if (diqu.equals("上海上海")) {
			tv_user_location.setText("上海");
		} else if (diqu.equals("重庆重庆")) {
			tv_user_location.setText("重庆");
		} else if (diqu.equals("澳门")) {
			tv_user_location.setText("澳门");
		} else if (diqu.equals("澳门澳门")) {
			tv_user_location.setText("澳门");
		} else if (diqu.equals("香港香港")) {
			tv_user_location.setText("香港");
		} else {
			tv_user_location.setText(mlist.get(position).getProvince()
					+ mlist.get(position).getCity());
		}
		// 获取身价
		tv_user_value.setText(mlist.get(position).getShenjia());
		// 获取level并判断显示
		int star_number = mlist.get(position).getLevel();
		// Level n makes the first n stars visible and the rest gone, e.g. level 2 shows stars 1
		// and 2 and hides 3 to 6; other levels leave the stars as the reused view had them.
		if (star_number == 1) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.GONE);
			iv_star_3.setVisibility(View.GONE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		} else if (star_number == 2) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.GONE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		} else if (star_number == 3) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		} else if (star_number == 4) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		} else if (star_number == 5) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.VISIBLE);
			iv_star_6.setVisibility(View.GONE);
		} else if (star_number == 6) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.VISIBLE);
			iv_star_6.setVisibility(View.VISIBLE);
		}

		// Both states are written each time, otherwise a reused checkbox would keep the previous
		// user's tick.
		if (mlist.get(position).isChecked()) {
			che.setChecked(true);
		} else {
			che.setChecked(false);
		}

		// Tagging the info block, the photo and the row with the same bean lets a click handler
		// recover the user from whichever view it receives.
		rl_userinfo.setTag(mlist.get(position));

		img.setTag(mlist.get(position));

		convertView.setTag(mlist.get(position));

		return convertView;
	}

	private void LoadHomePage(int id) {
	}
}
