/*
 * Adapter that turns a list of NewOuYuBean into rows showing photo, name, verified badge, shenjia,
 * gender icon and a one-to-five star level. Tapping a row opens ChatViewActivity for that user.
 * The list is supplied once in the constructor and read directly on every call, so it must not be
 * null.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.NewOuYuBean;
import com.pellebex.meeti.view.ChatViewActivity;

import java.util.ArrayList;

public  class  NewMainOuYuListViewAdapter extends BaseAdapter {	
	private LayoutInflater minflater;
	private LinearLayout ll_ouyuitem;
	private Context context;
	private ArrayList<NewOuYuBean> beans;
	public NewMainOuYuListViewAdapter(Context context,ArrayList<NewOuYuBean> b){
		this.minflater= LayoutInflater.from(context);
		this.context=context;
		// Kept by reference, not copied; getCount, getItem and the click handler all read this
		// same list.
		this.beans=b;
	}
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// Always inflate a fresh row so recycled views never show another item's data
		convertView = minflater.inflate(R.layout.new_ouyu_item, null);
		LinearLayout linlayou_ouyu_item = (LinearLayout) convertView.findViewById(R.id.linlayou_ouyu_item);
		ImageView iv_user_photo = (ImageView) convertView.findViewById(R.id.iv_user_photo);
		ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar_ouyu);
		ImageView iv_ouyu_v=(ImageView) convertView.findViewById(R.id.iv_ouyu_v);
		ImageView iv_ouyu_sex=(ImageView) convertView.findViewById(R.id.iv_ouyu_sex);
		TextView tv_user_ouyu_name = (TextView) convertView.findViewById(R.id.tv_user_ouyu_name);
		TextView tv_user_location = (TextView) convertView.findViewById(R.id.tv_user_location);
		TextView tv_user_ouyu_value = (TextView) convertView.findViewById(R.id.tv_user_ouyu_value);
		//星级
		ImageView iv_star_ouyu_1 = (ImageView) convertView.findViewById(R.id.iv_star_ouyu_1);
		ImageView iv_star_ouyu_2 =(ImageView) convertView.findViewById(R.id.iv_star_ouyu_2);
		ImageView iv_star_ouyu_3 =(ImageView) convertView.findViewById(R.id.iv_star_ouyu_3);
		ImageView iv_star_ouyu_4 =(ImageView) convertView.findViewById(R.id.iv_star_ouyu_4);
		ImageView iv_star_ouyu_5 =(ImageView) convertView.findViewById(R.id.iv_star_ouyu_5);
		// Each row creates its own NewImageDownloader and starts loading the bean's touxiang URL
		// into iv_user_photo.
		NewImageDownloader downloader = new NewImageDownloader(context);
		downloader.download(beans.get(position).getTouxiang(), iv_user_photo);
		tv_user_ouyu_name.setText(beans.get(position).getUser_name());
		//头像认证
		if (beans.get(position).getTouxiang_check().equalsIgnoreCase("0")) {
			iv_ouyu_v.setVisibility(View.INVISIBLE);
		}else{
			iv_ouyu_v.setVisibility(View.VISIBLE);
		}
		//身价
		tv_user_ouyu_value.setText(beans.get(position).getShenjia());
		//性别
		if (beans.get(position).getGender().equalsIgnoreCase("Female")) {
			iv_ouyu_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.img_sex_woman));
		}else{
			iv_ouyu_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.img_sex_man));
		}
		// Stars are hidden from the top down. Level "3" hides stars 5 and 4, leaving three. "5",
		// or any value outside "1" to "4" such as "0", leaves all five as inflated.
		if (!beans.get(position).getLevel().equalsIgnoreCase("5")) {
			if (beans.get(position).getLevel().equalsIgnoreCase("4")) {
				iv_star_ouyu_5.setVisibility(View.INVISIBLE);
			}else if (beans.get(position).getLevel().equalsIgnoreCase("3")) {
				iv_star_ouyu_5.setVisibility(View.INVISIBLE);
				iv_star_ouyu_4.setVisibility(View.INVISIBLE);
			}else if (beans.get(position).getLevel().equalsIgnoreCase("2")) {
				iv_star_ouyu_5.setVisibility(View.INVISIBLE);
				iv_star_ouyu_4.setVisibility(View.INVISIBLE);
				iv_star_ouyu_3.setVisibility(View.INVISIBLE);
			}else if (beans.get(position).getLevel().equalsIgnoreCase("1")) {
				iv_star_ouyu_5.setVisibility(View.INVISIBLE);
				iv_star_ouyu_4.setVisibility(View.INVISIBLE);
				iv_star_ouyu_3.setVisibility(View.INVISIBLE);
				iv_star_ouyu_2.setVisibility(View.INVISIBLE);
			}
		}
		linlayou_ouyu_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// user_id is parsed to an int at tap time, so a non-numeric id throws
				// NumberFormatException from the click handler, not during binding.
				intent.putExtra("userid",	Integer.parseInt(beans.get(position).getUser_id()));
				intent.putExtra("nickname",	beans.get(position).getUser_name());
				intent.putExtra("gender",	beans.get(position).getGender());
				intent.putExtra("photo",	beans.get(position).getTouxiang());
				intent.putExtra("touxiang_check",	beans.get(position).getTouxiang_check());
				// These extras use the same keys that the Chat and GM rows of
				// NewMainActivityListViewAdapter send to ChatViewActivity.
				intent.setClass(context,ChatViewActivity.class);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
			}
		});
		return convertView;
	}
}
