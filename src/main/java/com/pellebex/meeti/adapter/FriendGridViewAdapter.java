/*
 * Shows users four to a row: getCount returns the number of rows, and getView fills the four cells
 * of row p from list indices p*4 to p*4+3, blanking any cell past the end of the list. Each filled
 * cell carries its UserInfoBean as the image tag. The one shared click listener reads that tag and
 * opens either the user's home page or a chat, depending on the selected page type. setList and
 * setImageWidthHeight must be called before rows are first inflated, because cell sizes are
 * applied only at inflation.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.UserInfoBean;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.view.ChatViewActivity;
import com.pellebex.meeti.view.MyUserHomePageActivity;

import java.util.List;

public class FriendGridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<UserInfoBean> mlist;
	/**
	 * Any value other than 2, including the default 0, makes a cell click open the home page and
	 * hides the new-message marks.
	 */
	private int selected;// 页面类型，为2时显示新消息标记并点击进入聊天
	private ImageLoader imageLoader;
	/**
	 * Applied to the photo and info views only when a row view is first inflated, so a later
	 * change does not resize recycled rows.
	 */
	private int width;
	private int heigth;

	public FriendGridViewAdapter(Context cxt, ImageLoader loader) {
		this.context = cxt;
		this.mInflater = LayoutInflater.from(context);
		this.imageLoader=loader;
	}

	public void setList(List<UserInfoBean> list) {
		this.mlist = list;
	}

	public void setSelected(int sel) {
		this.selected = sel;
	}

	/**
	 * Call before the list first asks for views; sizes are baked into newly inflated rows only.
	 */
	public void setImageWidthHeight(int w, int h) {
		this.width = w;
		this.heigth = h;
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 8 users give 8/4 = 2 rows, and 9 users give 9/4 + 1 = 3 rows,
		// the last holding one user.
		if (mlist == null || mlist.size() == 0) {
			return 0;
		} else {
			if (mlist.size() % 4 == 0) {
				return mlist.size() / 4;
			} else {
				return mlist.size() / 4 + 1;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		// A row holds up to four users, so no single item is returned; clicks find their user
		// through the image tag instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Always zero for the same reason: no single id describes a row of four users.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The holder is built once per inflated view and stored as its tag; recycled views
			// reuse it and skip the lookups and sizing.
			convertView = mInflater.inflate(R.layout.item_friend_grid_view, null);
			holder = new ViewHolder();

			holder.img1 = (ImageView) convertView.findViewById(R.id.iv_user_photo1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.iv_user_photo2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.iv_user_photo3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.iv_user_photo4);
			holder.bar1 = (ProgressBar) convertView.findViewById(R.id.progressbar1);
			holder.bar2 = (ProgressBar) convertView.findViewById(R.id.progressbar2);
			holder.bar3 = (ProgressBar) convertView.findViewById(R.id.progressbar3);
			holder.bar4 = (ProgressBar) convertView.findViewById(R.id.progressbar4);
			holder.rl_info1 = (RelativeLayout) convertView.findViewById(R.id.rl_info1);
			holder.rl_info2 = (RelativeLayout) convertView.findViewById(R.id.rl_info2);
			holder.rl_info3 = (RelativeLayout) convertView.findViewById(R.id.rl_info3);
			holder.rl_info4 = (RelativeLayout) convertView.findViewById(R.id.rl_info4);

			holder.img1.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
			holder.img2.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
			holder.img3.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
			holder.img4.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
			holder.rl_info1.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
			holder.rl_info2.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
			holder.rl_info3.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
			holder.rl_info4.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
			holder.iv_v1=(ImageView)convertView.findViewById(R.id.iv_v1);
			holder.iv_v2=(ImageView)convertView.findViewById(R.id.iv_v2);
			holder.iv_v3=(ImageView)convertView.findViewById(R.id.iv_v3);
			holder.iv_v4=(ImageView)convertView.findViewById(R.id.iv_v4);
			holder.iv_newmsg1=(ImageView)convertView.findViewById(R.id.iv_newmsg1);
			holder.iv_newmsg2=(ImageView)convertView.findViewById(R.id.iv_newmsg2);
			holder.iv_newmsg3=(ImageView)convertView.findViewById(R.id.iv_newmsg3);
			holder.iv_newmsg4=(ImageView)convertView.findViewById(R.id.iv_newmsg4);
			
			convertView.setTag(holder);
		} else {
			holder = (FriendGridViewAdapter.ViewHolder) convertView.getTag();
		}

		// 设置图片
		if (position * 4 < mlist.size()) {
			// The placeholder is set first so a recycled cell does not keep the previous user's
			// photo while the loader works.
			holder.img1.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
			imageLoader.setImagSrc(holder.img1, holder.bar1, mlist.get(position * 4).getPhoto(), 15);
			
			// The v badge is shown only when the role equals "VUser", ignoring case.
			if(mlist.get(position * 4).getRole().equalsIgnoreCase("VUser")){
				holder.iv_v1.setVisibility(View.VISIBLE);
			}else{
				holder.iv_v1.setVisibility(View.GONE);
			}
		 
			// The tag is how the shared onclick listener learns which user this cell shows.
			holder.img1.setTag(mlist.get(position * 4));
			holder.img1.setOnClickListener(onclick);
			
			// New-message marks appear only on page type 2.
			if(selected ==2 && mlist.get(position * 4).isNewMessage()){
				holder.iv_newmsg1.setVisibility(View.VISIBLE);
			}else{
				holder.iv_newmsg1.setVisibility(View.GONE);
			}
			
		} else {
			// An empty cell has its image and both marks cleared so a recycled row shows nothing
			// there.
			holder.img1.setImageDrawable(null);
			holder.iv_v1.setVisibility(View.GONE);
			holder.iv_newmsg1.setVisibility(View.GONE);
		}
		if (position * 4 + 1 < mlist.size()) {
			
			holder.img2.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
			imageLoader.setImagSrc(holder.img2, holder.bar2, mlist.get(position * 4 + 1).getPhoto(), 15);
			
			if(mlist.get(position * 4 + 1).getRole().equalsIgnoreCase("VUser")){
				holder.iv_v2.setVisibility(View.VISIBLE);
			}else{
				holder.iv_v2.setVisibility(View.GONE);
			}
			
			holder.img2.setTag(mlist.get(position * 4 + 1));
			holder.img2.setOnClickListener(onclick);
			
			if(selected ==2 && mlist.get(position * 4+1).isNewMessage()){
				holder.iv_newmsg2.setVisibility(View.VISIBLE);
			}else{
				holder.iv_newmsg2.setVisibility(View.GONE);
			}
			
		} else {
			holder.img2.setImageDrawable(null);
			holder.iv_v2.setVisibility(View.GONE);
			holder.iv_newmsg2.setVisibility(View.GONE);
		}
		if (position * 4 + 2 < mlist.size()) {
			
			holder.img3.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
			imageLoader.setImagSrc(holder.img3, holder.bar3, mlist.get(position * 4 + 2).getPhoto(), 15);
			
			
			if(mlist.get(position * 4 + 2).getRole().equalsIgnoreCase("VUser")){
				holder.iv_v3.setVisibility(View.VISIBLE);
			}else{
				holder.iv_v3.setVisibility(View.GONE);
			}
			
			
			holder.img3.setTag(mlist.get(position * 4 + 2));
			holder.img3.setOnClickListener(onclick);
			
			if(selected ==2 && mlist.get(position * 4+2).isNewMessage()){
				holder.iv_newmsg3.setVisibility(View.VISIBLE);
			}else{
				holder.iv_newmsg3.setVisibility(View.GONE);
			}
			
		} else {
			holder.img3.setImageDrawable(null);
			holder.iv_v3.setVisibility(View.GONE);
			holder.iv_newmsg3.setVisibility(View.GONE);
		}
		if (position * 4 + 3 < mlist.size()) {
		
			holder.img4.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
			imageLoader.setImagSrc(holder.img4, holder.bar4, mlist.get(position * 4 + 3).getPhoto(), 15);
		
			if(mlist.get(position * 4 + 3).getRole().equalsIgnoreCase("VUser")){
				holder.iv_v4.setVisibility(View.VISIBLE);
			}else{
				holder.iv_v4.setVisibility(View.GONE);
			}
			
			
			holder.img4.setTag(mlist.get(position * 4 + 3));
			holder.img4.setOnClickListener(onclick);
			
			if(selected ==2 && mlist.get(position * 4+3).isNewMessage()){
				holder.iv_newmsg4.setVisibility(View.VISIBLE);
			}else{
				holder.iv_newmsg4.setVisibility(View.GONE);
			}
			
		} else {
			holder.img4.setImageDrawable(null);
			holder.iv_v4.setVisibility(View.GONE);
			holder.iv_newmsg4.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	
	/**
	 * One listener serves every cell of every row and takes the user from the clicked view's tag.
	 */
	private  View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The four photo ids fall through to a single handler; clicks on any other view do
			// nothing.
			case R.id.iv_user_photo1:
				
			case R.id.iv_user_photo2:
				
			case R.id.iv_user_photo3:
				
			case R.id.iv_user_photo4:
				UserInfoBean bean=(UserInfoBean)v.getTag();
				// Page type 2 opens a chat with the user's id, nickname, gender, photo, role and
				// qinmidu as extras; any other type opens the home page.
				if (selected!=2) {
					LoadHomePage(bean.getUserId(),bean.getRole());
				} else {
					Intent in = new Intent();
					in.putExtra("userid", bean.getUserId());
					in.putExtra("nickname", bean.getNickname());
					in.putExtra("gender", bean.getGender());
					in.putExtra("photo", bean.getPhoto());
					in.putExtra("role", bean.getRole());
					in.putExtra("qinmidu", bean.getQinMiDu());
					in.setClass(context, ChatViewActivity.class);
					context.startActivity(in);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
				}
		}
	};
	
	/**
	 * Passes the user id and role to the home page; context is cast to Activity for the
	 * transition, so the adapter must be built with an Activity.
	 */
	private void LoadHomePage(int userid,String Role) {
		Intent intent=new Intent();
		intent.putExtra("userid",userid);
		intent.putExtra("role",Role);
		intent.setClass(context, MyUserHomePageActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Field suffix k (1 to 4) is the cell showing list index position*4+k-1 in the current row.
	 */
	static class ViewHolder {
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;
		public ProgressBar bar1;
		public ProgressBar bar2;
		public ProgressBar bar3;
		public ProgressBar bar4;
		public RelativeLayout rl_info1;
		public RelativeLayout rl_info2;
		public RelativeLayout rl_info3;
		public RelativeLayout rl_info4;
		public ImageView iv_v1;
		public ImageView iv_v2;
		public ImageView iv_v3;
		public ImageView iv_v4;
		public ImageView iv_newmsg1;
		public ImageView iv_newmsg2;
		public ImageView iv_newmsg3;
		public ImageView iv_newmsg4;

	}

}
