/*
 * Binds a list of user beans to rows showing photo, verified badge, gender icon, nickname,
 * constellation, signature, age, last-login interval and distance. The list is supplied through
 * setList after construction, and the image loader passed to the constructor fetches each photo
 * into its ImageView with a progress bar. Age, time and distance strings come from MeetiUtil
 * helpers, and whether distance is shown depends on the user's role and intimacy value.
 */
package com.pellebex.meeti.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.UserInfoBean;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;

import java.util.List;

public class UserInfoAdapter extends BaseAdapter {
	/**
	 * Null until setList is called; getCount reports 0 then, so no row is bound.
	 */
	private List<UserInfoBean> fanList;
	private LayoutInflater mInflater;
	private Context context;
	private ImageLoader imageLoader;

	public UserInfoAdapter(Context cxt, ImageLoader imageLoader) {
		this.context = cxt;
		mInflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
	}

	/**
	 * Replaces the list reference without notifying the list view, so the caller must refresh it.
	 */
	public void setList(List<UserInfoBean> list) {
		fanList = list;
	}

	@Override
	public int getCount() {
		return fanList == null ? 0 : fanList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bean itself, unlike getItemId, which returns the position.
		return fanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_user_view, null);
		}
		ImageView img = (ImageView) convertView
				.findViewById(R.id.iv_user_photo);
		ProgressBar bar = (ProgressBar) convertView
				.findViewById(R.id.progressbar);
		ImageView iv_v = (ImageView) convertView
				.findViewById(R.id.iv_v);
		TextView tv_nickname = (TextView) convertView
				.findViewById(R.id.tv_nickname);
		TextView tv_age = (TextView) convertView.findViewById(R.id.tv_age);
		ImageView iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
		TextView tv_constellation = (TextView) convertView
				.findViewById(R.id.tv_constellation);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_distance = (TextView) convertView
				.findViewById(R.id.tv_distance);
		TextView tv_signature = (TextView) convertView
				.findViewById(R.id.tv_signature);
		// 填充图片
		imageLoader.setImagSrc(img, bar, fanList.get(position).getPhoto(), 15);

		// Comparing from the literal side keeps a null role from throwing; it simply hides the
		// badge.
		if ("VUser".equalsIgnoreCase(fanList.get(position).getRole())) {
			iv_v.setVisibility(View.VISIBLE);
		} else {
			iv_v.setVisibility(View.GONE);
		}
		Resources resources = context.getResources();
		// Only "Male", case-insensitive, gets the male icon; any other value gets female, and a
		// null gender throws NullPointerException.
		if (fanList.get(position).getGender().equalsIgnoreCase("Male")) {
			iv_sex.setImageDrawable(resources.getDrawable(R.drawable.male));
		} else {
			iv_sex.setImageDrawable(resources.getDrawable(R.drawable.female));
		}

		tv_nickname.setText(fanList.get(position).getNickname());
		tv_constellation.setText(fanList.get(position).getXingZuo());
		tv_signature.setText(fanList.get(position).getSignature());

		// The age number from the birthdate is followed by the 岁 suffix.
		tv_age
				.setText(MeetiUtil.age(fanList.get(position).getBirthdate())
						+ "岁");

		tv_time.setText(MeetiUtil.timeInterval(fanList.get(position)
				.getLastLoginTime()));
		

		// V users only reveal their distance above a required intimacy value
		double ruleValueOfQinmidu = 0;
		if (fanList.get(position).getRole() != null && fanList.get(position).getRole().equalsIgnoreCase("VUser")) {
			ruleValueOfQinmidu = MeetiUtil.findRuleValue("D0003");
		}

		// Non-V users keep a threshold of 0, so any non-negative intimacy shows distance. For a V
		// user with a rule value of 50, an intimacy of 30 shows 未知 and exactly 50 shows the
		// distance.
		if (fanList.get(position).getQinMiDu() >= ruleValueOfQinmidu) {
			tv_distance.setText(MeetiUtil.distance(context, fanList
					.get(position).getLongitude(), fanList.get(position)
					.getLatitude()));
		} else {
			tv_distance.setText("未知");
		}

		return convertView;
	}

}
