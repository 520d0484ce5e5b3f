/*
 * Feeds a ListView with one row per UserInfoBean, picking each row's text, avatar and tap target
 * from the bean's message type. The caller builds the adapter with an Activity context and an
 * ImageLoader, then must call setList before the list asks for its count, because getCount,
 * getItem and getView all read that list directly. getView inflates a new row on each call. For
 * known types it also wires a click listener that starts NewOuYuActivity, UserDetailPageActivity
 * or ChatViewActivity with a left-push transition.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.NewOuYuBean;
import com.pellebex.meeti.bean.UserInfoBean;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.view.ChatViewActivity;

import java.util.ArrayList;

public  class  NewMainActivityListViewAdapter extends BaseAdapter {
	/**
	 * Used both to inflate rows and to start activities. The click handlers cast it to Activity
	 * for overridePendingTransition, so it must be an Activity instance.
	 */
	private Context context;
	private LayoutInflater minflater;
	private LinearLayout ll_ouyuitem;
	/**
	 * Supplied by the caller and shared by every row to fetch avatars into the row image views.
	 */
	private ImageLoader imageLoader;

	/**
	 * Backing list, null until setList is called; positions in getView and in the click handlers
	 * index straight into it.
	 */
	private ArrayList<UserInfoBean> Users;
	private static final ArrayList<NewOuYuBean> beans = null;

	public NewMainActivityListViewAdapter(Context context,
			ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		minflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return Users.size();
	}

	/**
	 * Replaces the list reference without copying it and without calling notifyDataSetChanged, so
	 * a caller that swaps or edits the bound list has to notify the adapter itself.
	 */
	public void setList(ArrayList<UserInfoBean> Users) {
		this.Users = Users;
	}

	@Override
	public Object getItem(int position) {
		return Users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id, so ids do not stay stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder only bundles view lookups for this call. It is never attached to the row as a
		// tag, and each call inflates a new layout, so no view state carries over between rows.
		ViewHolder mHolder = new ViewHolder();
		convertView = minflater.inflate(R.layout.new_main_item_ouyu, null);
		mHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		mHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		mHolder.img_head_portrait = (ImageView) convertView.findViewById(R.id.img_head_portrait);
		mHolder.linearlayout_newtab1_item= (LinearLayout) convertView.findViewById(R.id.linearlayout_newtab1_item);
		mHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
		// Message types are compared as whole strings and ignoring case, so "ouyu00" never falls
		// into the "ouyu0" branch, while "CHAT" does match "Chat".
		if (Users.get(position).getMessageType().equalsIgnoreCase("ouyu0")) {
			mHolder.tv_title.setText("同城偶遇");
			String content = Users.get(position).getMessage();
			// Only the text after the first '|' is shown. For "abc|hello", index is 3 and showCont
			// is "hello"; with no '|', index is -1, so substring(0) keeps the whole message.
			int index = content.indexOf("|");
			String showCont = content.substring(index+1, content.length());
			mHolder.tv_content.setText(showCont);
			// Both ouyu0 and ouyu00 rows load no avatar and open NewOuYuActivity with no extras.
			mHolder.linearlayout_newtab1_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,NewOuYuActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
				}
			});
			
		} else if (Users.get(position).getMessageType().equalsIgnoreCase("ouyu00")) {
			mHolder.tv_title.setText("同城偶遇");
			// Fixed text replaces the message for this type, whatever getMessage holds.
			mHolder.tv_content.setText("您没有新消息");
			mHolder.linearlayout_newtab1_item.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,NewOuYuActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
				}
			});
			
			
		}else if (Users.get(position).getMessageType().equalsIgnoreCase("ouyu")) {
			String content = Users.get(position).getMessage();
			int index = content.indexOf("|");
			String showCont = content.substring(index+1, content.length());
			mHolder.tv_title.setText(Users.get(position).getUser_name());
			mHolder.tv_content.setText(showCont);
			// A placeholder drawable is set first so the row shows something while setImagSrc
			// fetches the bean's touxiang URL, passed along with the row's progress bar.
			mHolder.img_head_portrait.setImageDrawable(context.getResources().getDrawable(R.drawable.img_meeti_photo));
			this.imageLoader.setImagSrc(mHolder.img_head_portrait,
					mHolder.progressbar,
					Users.get(position).getTouxiang(), 15);
			mHolder.linearlayout_newtab1_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// position is captured as final, so the bean is looked up again when the tap
					// happens. If the list has changed by then, the tap uses whatever bean now
					// sits at that index.
					intent.putExtra("userid",	Users.get(position).getUserId());
					intent.setClass(context,UserDetailPageActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
				}
			});
		}else if (Users.get(position).getMessageType().equalsIgnoreCase("guanzhu")) {
			mHolder.tv_title.setText(Users.get(position).getUser_name());
			// Content is the user name followed by a fixed suffix, not the message body.
			mHolder.tv_content.setText(Users.get(position).getUser_name()+"关注了你");
			mHolder.img_head_portrait.setImageDrawable(context.getResources().getDrawable(R.drawable.img_meeti_photo));
			this.imageLoader.setImagSrc(mHolder.img_head_portrait,
					mHolder.progressbar,
					Users.get(position).getTouxiang(), 15);
			mHolder.linearlayout_newtab1_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("userid",	Users.get(position).getUserId());
					intent.setClass(context,UserDetailPageActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
				}
			});
		}else if (Users.get(position).getMessageType().equalsIgnoreCase("lahei")) {
			mHolder.tv_title.setText(Users.get(position).getUser_name());
			String content = Users.get(position).getMessage();
			int index = content.indexOf("|");
			String showCont = content.substring(index+1, content.length());
			mHolder.tv_content.setText(showCont);
			mHolder.img_head_portrait.setImageDrawable(context.getResources().getDrawable(R.drawable.img_meeti_photo));
			this.imageLoader.setImagSrc(mHolder.img_head_portrait,
					mHolder.progressbar,
					Users.get(position).getTouxiang(), 15);
			mHolder.linearlayout_newtab1_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("userid",	Users.get(position).getUserId());
					intent.setClass(context,UserDetailPageActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
				}
			});
		}else if (Users.get(position).getMessageType().equalsIgnoreCase("Chat")) {
			mHolder.tv_title.setText(Users.get(position).getUser_name());
			// Chat rows show the message unsplit, unlike the ouyu and lahei rows.
			mHolder.tv_content.setText(Users.get(position).getMessage());
			mHolder.img_head_portrait.setImageDrawable(context.getResources().getDrawable(R.drawable.img_meeti_photo));
			this.imageLoader.setImagSrc(mHolder.img_head_portrait,
					mHolder.progressbar,
					Users.get(position).getTouxiang(), 15);
			mHolder.linearlayout_newtab1_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ChatViewActivity receives the user's id, name, gender, photo URL and
					// touxiang_check as extras; the GM branch builds the same intent.
					Intent intent = new Intent();
					intent.putExtra("userid",	Users.get(position).getUserId());
					intent.putExtra("nickname",	Users.get(position).getUser_name());
					intent.putExtra("gender",	Users.get(position).getGender());
					intent.putExtra("photo",	Users.get(position).getTouxiang());
					intent.putExtra("touxiang_check",	Users.get(position).getTouxiang_check());
					intent.setClass(context,ChatViewActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
				}
			});
		}else if (Users.get(position).getMessageType().equalsIgnoreCase("GM")) {
			mHolder.tv_title.setText(Users.get(position).getUser_name());
			mHolder.tv_content.setText(Users.get(position).getMessage());
			mHolder.img_head_portrait.setImageDrawable(context.getResources().getDrawable(R.drawable.img_meeti_photo));
			this.imageLoader.setImagSrc(mHolder.img_head_portrait,
					mHolder.progressbar,
					Users.get(position).getTouxiang(), 15);
			mHolder.linearlayout_newtab1_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("userid",	Users.get(position).getUserId());
					intent.putExtra("nickname",	Users.get(position).getUser_name());
					intent.putExtra("gender",	Users.get(position).getGender());
					intent.putExtra("photo",	Users.get(position).getTouxiang());
					intent.putExtra("touxiang_check",	Users.get(position).getTouxiang_check());
					intent.setClass(context,ChatViewActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
				}
			});
		} else {
			// Any other type shows the raw type string as the title and the user name as the
			// content, with no avatar load and no click listener.
			mHolder.tv_title.setText(Users.get(position).getMessageType());
			mHolder.tv_content.setText(Users.get(position).getUser_name());
		}
		
		return convertView;
	}

	/**
	 * Holds the row's view lookups for the duration of one getView call.
	 */
	public class ViewHolder {
		public TextView tv_title,tv_content;
		public ImageView img_head_portrait;
		public RelativeLayout rl_other_dynamic_msgcount_image;
		public ProgressBar progressbar;
		public LinearLayout linearlayout_newtab1_item;
	}
	
}
