/*
 * Binds friend beans to rows that show an avatar, a marker, name, gender icon, location, a value
 * text and up to six stars. The avatar and the info block both open the user detail screen for
 * that friend. setList supplies the data, and getCount reports zero until it is called. getView
 * reuses convertView but looks up its child views on every call.
 */
package com.pellebex.meeti.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.UserDetailPageActivity;
import com.pellebex.meeti.bean.MyUserInfoBean;
import com.pellebex.meeti.util.ImageLoader;

import java.util.List;

public class MyFriendListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<MyUserInfoBean> mlist;
	private ImageLoader imageLoader;

	public void setList(List<MyUserInfoBean> list) {
		this.mlist = list;
	}

	public void setSelected(int sel) {
		this.selected = sel;
	}

	private int selected;

	public MyFriendListViewAdapter(Context cxt, ImageLoader loader) {
		context = cxt;
		mInflater = LayoutInflater.from(context);
		imageLoader = loader;
	}

	@Override
	public int getCount() {
		if (mlist == null) {
			return 0;
		} else {
			return mlist.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is, so each field below must be rebound to avoid showing
			// the previous friend's data.
			convertView = mInflater.inflate(R.layout.item_friend_list_view_new, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.iv_user_photo);
		ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar);
		ImageView iv_v = (ImageView) convertView.findViewById(R.id.iv_v);
		TextView tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
		ImageView iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
		TextView tv_user_location = (TextView) convertView.findViewById(R.id.tv_user_location);
		TextView tv_user_value = (TextView) convertView.findViewById(R.id.tv_user_value);
		ImageView iv_star_1 = (ImageView) convertView.findViewById(R.id.iv_star_1);
		ImageView iv_star_2 = (ImageView) convertView.findViewById(R.id.iv_star_2);
		ImageView iv_star_3 = (ImageView) convertView.findViewById(R.id.iv_star_3);
		ImageView iv_star_4 = (ImageView) convertView.findViewById(R.id.iv_star_4);
		ImageView iv_star_5 = (ImageView) convertView.findViewById(R.id.iv_star_5);
		ImageView iv_star_6 = (ImageView) convertView.findViewById(R.id.iv_star_6);
		RelativeLayout rl_userinfo = (RelativeLayout) convertView.findViewById(R.id.rl_userinfo);

		// The avatar is loaded into the image with its progress bar, the same way the other
		// adapters do.
		imageLoader.setImagSrc(img, bar, mlist.get(position).getTouxiang(), 15);
		// Only the exact string "1" shows the marker. A null value would throw on equals.
		if (mlist.get(position).getTouxiang_check().equals("1")) {
			iv_v.setVisibility(View.VISIBLE);
		} else {
			iv_v.setVisibility(View.GONE);
		}

		tv_user_name.setText(mlist.get(position).getUser_name());

		Resources resources = context.getResources();
		// Any gender other than Male, in any letter case, gets the woman icon; this includes an
		// empty string.
		if (mlist.get(position).getGender().equalsIgnoreCase("Male")) {
			iv_sex.setImageDrawable(resources.getDrawable(R.drawable.img_sex_man));
		} else {
			iv_sex.setImageDrawable(resources.getDrawable(R.drawable.img_sex_woman));
		}
		// Where province and city are the same, the name is shown only once
		String pc = mlist.get(position).getProvince() + mlist.get(position).getCity();
		if (pc.equals("北京北京")) {
			tv_user_location.setText("北京");
		} else if (pc.equals("天津天津")) {
			tv_user_location.setText("天津");
		} else if (pc.equals("上海上海")) {
			tv_user_location.setText("上海");
		} else if (pc.equals("重庆重庆")) {
			tv_user_location.setText("重庆");
		} else if (pc.equals("澳门")) {
			tv_user_location.setText("澳门");
		} else if (pc.equals("澳门澳门")) {
			tv_user_location.setText("澳门");
		} else if (pc.equals("香港香港")) {
			tv_user_location.setText("香港");
		} else {
			// Every other pair is shown as province followed directly by city, with no separator.
			// A null part appears as the text null.
			tv_user_location.setText(mlist.get(position).getProvince()
					+ mlist.get(position).getCity());
		}

		// getShenjia is passed straight to setText, so its value appears exactly as the bean holds
		// it.
		tv_user_value.setText(mlist.get(position).getShenjia());

		// Levels 1 to 6 show that many stars from the left. Any other level leaves the stars as a
		// recycled row last had them, or as the layout declares for a new row.
		int level = mlist.get(position).getLevel();
		if (level == 1) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.GONE);
			iv_star_3.setVisibility(View.GONE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		} else if (level == 2) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.GONE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		} else if (level == 3) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		} else if (level == 4) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		} else if (level == 5) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.VISIBLE);
			iv_star_6.setVisibility(View.GONE);
		} else if (level == 6) {
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.VISIBLE);
			iv_star_6.setVisibility(View.VISIBLE);
		}

		// The info block and the avatar both carry the bean as their tag and open the same detail
		// page. A new listener is created on every bind.
		rl_userinfo.setTag(mlist.get(position));
		rl_userinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUserInfoBean bean = (MyUserInfoBean) v.getTag();
				// User ids arrive as strings. parseInt throws for a null or non-numeric id.
				LoadHomePage(Integer.parseInt(bean.getUser_id()));
			}
		});

		img.setTag(mlist.get(position));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUserInfoBean bean = (MyUserInfoBean) v.getTag();
				LoadHomePage(Integer.parseInt(bean.getUser_id()));
			}
		});

		return convertView;
	}

	/**
	 * The context must be an Activity, since the slide transition casts it. Only the user id is
	 * passed to the detail page.
	 */
	private void LoadHomePage(int userid) {
		Intent intent = new Intent();
		intent.putExtra("userid", userid);
		intent.setClass(context, UserDetailPageActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
