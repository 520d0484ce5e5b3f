/*
 * Shows a ranking list of MyUserRankBean entries in rows built from item_rank_list_view_new and
 * opens a user's detail page when their row info or photo is tapped. The constructor stores a
 * Context, an ImageLoader and the current user's id; setList supplies the ranked data. getView
 * fills the photo, badge, name, gender, location, value, stars and rank number, styles the rank by
 * who the row is and how high it ranks, and installs click listeners that read the user from the
 * view's tag and call LoadHomePage.
 */
package com.pellebex.meeti.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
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
import com.pellebex.meeti.bean.MyUserRankBean;
import com.pellebex.meeti.util.ImageLoader;

import java.util.List;

public class MyRankListViewAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater;

	private List<MyUserRankBean> mlist;

	private ImageLoader imageLoader;

	private int selected;

	/**
	 * Id of the user viewing the list, compared with each row's user id to highlight that user's
	 * rank.
	 */
	private int uid;

	public MyRankListViewAdapter(Context mContext, ImageLoader imageLoader,
			int using) {
		// The context must be an Activity, since LoadHomePage casts it to one to set the
		// transition.
		this.context = mContext;
		this.mInflater = LayoutInflater.from(this.context);
		this.imageLoader = imageLoader;
		this.uid = using;
	}

	public void setList(List<MyUserRankBean> list) {
		this.mlist = list;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		// Returns zero until setList supplies a list, so no rows are requested before then.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself and is not tied to the user shown.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflate only when there is no recycled view; otherwise the old row is rebound, so each
		// field below must be set on every call.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.item_rank_list_view_new, null);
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
		
		TextView tv_rank_number = (TextView) convertView.findViewById(R.id.tv_rank_number);

		// Passes the photo path with the image and progress views to the loader; the trailing 15
		// goes through unchanged.
		imageLoader.setImagSrc(img, bar, mlist.get(position).getTouxiang(), 15);
		
		// 获取touxiang_check并判断是否为1
		if (mlist.get(position).getTouxiang_check().equals("1")) {
			// Only the exact string "1" shows the badge; the value must be non-null because equals
			// is called on it.
			iv_v.setVisibility(View.VISIBLE);
		} else {
			iv_v.setVisibility(View.GONE);
		}
		// 获取user_name
		tv_user_name.setText(mlist.get(position).getUser_name());
		// 获取性别并判断执行
		Resources res = context.getResources();
		// Case-insensitive, so any casing of "Male" gives the man icon and every other value the
		// woman icon.
		if (mlist.get(position).getGender().equalsIgnoreCase("Male")) {
			iv_sex.setImageDrawable(res.getDrawable(R.drawable.img_sex_man));
		} else {
			iv_sex.setImageDrawable(res.getDrawable(R.drawable.img_sex_woman));
		}
		// 获取省市
		tv_user_location.setText(mlist.get(position).getProvince() + mlist.get(position).getCity());
		// 获取身价
		tv_user_value.setText(mlist.get(position).getShenjia());
		// 获取level并判断显示
		int star_number = mlist.get(position).getLevel();
		// Level n shows the first n of the six stars, e.g. level 5 shows stars 1 to 5 and hides
		// star 6; levels outside 1 to 6 leave the stars as the reused view had them.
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
		//获取排名 两位数及以上时前面加一个空格
		int paiMing = mlist.get(position).getPaiming();
		// A rank of 10 or more gets a leading space, e.g. 12 shows as " 12" while 7 shows as "7".
		if (paiMing > 9) {
			tv_rank_number.setText(" " + paiMing);
		} else {
			tv_rank_number.setText(paiMing + "");
		}
		
		// The row's user id must be a decimal integer string, or parseInt throws; the viewer's own
		// row is checked first, so it gets the yellow color even when ranked in the top three.
		if (Integer.parseInt(mlist.get(position).getUser_id()) == uid) {
			tv_rank_number.setTextColor(context.getResources().getColor(R.color.yellow));
		} else if (paiMing < 4) {
			tv_rank_number.getPaint().setFakeBoldText(true);
			tv_rank_number.setTextColor(Color.BLACK);
		} else {
			tv_rank_number.getPaint().setFakeBoldText(false);
			tv_rank_number.setTextColor(context.getResources().getColor(R.color.meeti_gray));
		}
		
		rl_userinfo.setTag(mlist.get(position));
		// The listener reads the bean from the clicked view's tag set just above, so it follows
		// whatever row this view was last bound to rather than a captured position.
		rl_userinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyUserRankBean bean = (MyUserRankBean) v.getTag();
				LoadHomePage(Integer.parseInt(bean.getUser_id()));
			}
		});
		
		img.setTag(mlist.get(position));
		// Same handling as the info block, so tapping the photo also opens that user's page.
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyUserRankBean bean2 = (MyUserRankBean) v.getTag();
				LoadHomePage(Integer.parseInt(bean2.getUser_id()));
			}
		});
		
		return convertView;
	}
	
	/**
	 * Builds an explicit intent to UserDetailPageActivity carrying the user id as the int extra
	 * "userid", starts it from the stored context, then applies the push-left animations, which
	 * needs that context to be an Activity.
	 */
	private void LoadHomePage(int id) {
		Intent i = new Intent();
		i.putExtra("userid", id);
		i.setClass(context, UserDetailPageActivity.class);
		context.startActivity(i);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
}
