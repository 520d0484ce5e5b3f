/*
 * Supplies a list view with seven fixed invite rows, each a label from appName paired by index
 * with an icon from appIcon. Tapping a row's item layout runs a click handler, and only the first
 * row, the address-book entry, reacts: it starts InviteFriendFromContact with a slide-left
 * animation.
 */
package com.pellebex.meeti.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.view.InviteFriendFromContact;

public class NewInviteFriendAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Paired with appIcon by index, so both arrays must keep the same length and order; a shorter
	 * appName would throw ArrayIndexOutOfBoundsException in getView.
	 */
	private String[] appName = { "邀请通讯录好友", "邀请新浪微博好友", "邀请搜狐微博好友",
			"邀请微信好友", "邀请易信好友", "邀请腾讯微博好友", "邀请人人网好友" };
	private int[] appIcon = { R.drawable.tongxunlu_icon, R.drawable.xinlang_icon,
			R.drawable.souhu_icon, R.drawable.weixin_icon,
			R.drawable.yixin_icon, R.drawable.tengxun_icon,
			R.drawable.renren_icon };
	private Context context;

	/**
	 * The context must be an Activity, because the click handler casts it to Activity to set the
	 * transition animation.
	 */
	public NewInviteFriendAdapter(Context cxt) {
		this.context = cxt;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count follows appIcon, so adding an entry there without one in appName breaks
		// binding.
		return appIcon.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than row data, as the rows carry no data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_invite_apps, null);
			ImageView iv_invite_appicon = (ImageView) convertView.findViewById(R.id.iv_invite_appicon);
			TextView iv_invite_appname = (TextView) convertView.findViewById(R.id.iv_invite_appname);
			RelativeLayout rl_invite_apps_item = (RelativeLayout) convertView.findViewById(R.id.rl_invite_apps_item);
			iv_invite_appicon.setImageResource(appIcon[position]);
			iv_invite_appname.setText(appName[position]);
			rl_invite_apps_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the address book entry opens a screen
					if(position == 0){
						Intent intent = new Intent(context, InviteFriendFromContact.class);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					
				}
			});

		}

		return convertView;
	}

}
