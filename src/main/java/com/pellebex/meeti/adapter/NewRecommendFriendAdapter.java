/*
 * Binds a list of recommended-friend beans to rows showing avatar, name, gender icon, a level
 * shown as one to five icons, a source label and a follow button. Every bean field except the
 * avatar and name is read as a String and turned into a view state, and the level, source and
 * follow flags are parsed with Integer.parseInt. Views are looked up again on every getView call,
 * so recycled rows are rebound.
 */
package com.pellebex.meeti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewImageDownloader;
import com.pellebex.meeti.bean.NewInviteFriendBean;

import java.util.ArrayList;

public class NewRecommendFriendAdapter extends BaseAdapter {
	/**
	 * Stored as passed in; getCount and getView read it directly by position.
	 */
	private ArrayList<NewInviteFriendBean> arrayList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * These two hold the follow views of whichever row getView bound last, since each call
	 * reassigns them.
	 */
	private RelativeLayout rl_guanzhu_back;
	private TextView tv_guanzhu;

	public NewRecommendFriendAdapter(Context cxt,
			ArrayList<NewInviteFriendBean> arrayList) {
		this.arrayList = arrayList;
		context = cxt;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A layout is inflated only when no recycled view is offered; all binding below runs for
		// new and recycled rows alike.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_invite_friend_item,
					null);
		}
			ImageView image_invite = (ImageView) convertView
					.findViewById(R.id.image_invite);
			ImageView iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			// iv_head is made visible and then hidden before returning, so it always ends up GONE.
			iv_head.setVisibility(View.VISIBLE);
			// A new downloader is created for each bound row and loads the getTouxiang URL into
			// image_invite.
			NewImageDownloader downloader = new NewImageDownloader(context);

			downloader.download(arrayList.get(position).getTouxiang(),image_invite);
			iv_head.setVisibility(View.GONE);

			TextView text_invite_name = (TextView) convertView
					.findViewById(R.id.text_invite_name);
			TextView tv_laiyuan = (TextView) convertView
					.findViewById(R.id.tv_laiyuan);
			tv_guanzhu = (TextView) convertView.findViewById(R.id.tv_guanzhu);
			ImageView image_sex = (ImageView) convertView
					.findViewById(R.id.image_sex);
			rl_guanzhu_back = (RelativeLayout) convertView
					.findViewById(R.id.rl_guanzhu_back);
			ImageView view = (ImageView) convertView
					.findViewById(R.id.imageviewlevel1);
			ImageView imageviewlevel2 = (ImageView) convertView
					.findViewById(R.id.imageviewlevel2);
			ImageView imageviewlevel3 = (ImageView) convertView
					.findViewById(R.id.imageviewlevel3);
			ImageView imageviewlevel4 = (ImageView) convertView
					.findViewById(R.id.imageviewlevel4);
			ImageView imageviewlevel5 = (ImageView) convertView
					.findViewById(R.id.imageviewlevel5);

			text_invite_name.setText(arrayList.get(position).getUser_name());
			// Only a case-insensitive match on "Female" picks the woman icon; any other gender
			// gets the man icon, and a null gender throws NullPointerException.
			if (arrayList.get(position).getGender().equalsIgnoreCase("Female")) {
				image_sex.setImageDrawable(context.getResources().getDrawable(
						R.drawable.img_sex_woman));
			} else {
				image_sex.setImageDrawable(context.getResources().getDrawable(
						R.drawable.img_sex_man));
			}
			// The level is parsed from a String, so a null or non-numeric value throws
			// NumberFormatException. Level 1 shows one icon, 2 shows two and 3 shows three. Level
			// 4 hides only icon 4, so icons 1, 2, 3 and 5 stay visible. Any other value leaves all
			// five visible.
			view.setVisibility(View.VISIBLE);
			imageviewlevel2.setVisibility(View.VISIBLE);
			imageviewlevel3.setVisibility(View.VISIBLE);
			imageviewlevel4.setVisibility(View.VISIBLE);
			imageviewlevel5.setVisibility(View.VISIBLE);
			// The level string is parsed again in each branch, so a level of 3 is parsed three
			// times before its branch matches.
			if (Integer.parseInt(arrayList.get(position).getLevel()) == 1) {
				imageviewlevel2.setVisibility(View.GONE);
				imageviewlevel3.setVisibility(View.GONE);
				imageviewlevel4.setVisibility(View.GONE);
				imageviewlevel5.setVisibility(View.GONE);
			} else if (Integer.parseInt(arrayList.get(position).getLevel()) == 2) {

				imageviewlevel3.setVisibility(View.GONE);
				imageviewlevel4.setVisibility(View.GONE);
				imageviewlevel5.setVisibility(View.GONE);
			} else if (Integer.parseInt(arrayList.get(position).getLevel()) == 3) {
				imageviewlevel4.setVisibility(View.GONE);
				imageviewlevel5.setVisibility(View.GONE);
			} else if (Integer.parseInt(arrayList.get(position).getLevel()) == 4) {
				imageviewlevel4.setVisibility(View.GONE);
			}

			// A source value of 1 shows tv_laiyuan; any other number hides it, and a non-numeric
			// one throws NumberFormatException.
			if (Integer.parseInt(arrayList.get(position).getLaiyuan()) == 1) {
				tv_laiyuan.setVisibility(View.VISIBLE);
			} else {
				tv_laiyuan.setVisibility(View.GONE);
			}
			// A value of 0 shows the 关注 label with the attention background, and 1 shows 已关注 with
			// the followed background. Any other number changes neither, so the row keeps the text
			// and background its layout last held.
			if (Integer.parseInt(arrayList.get(position).getIs_guanzhu()) == 0) {
				tv_guanzhu.setText("关注");
				rl_guanzhu_back.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.inivte_friend_attention));
			} else if (Integer.parseInt(arrayList.get(position).getIs_guanzhu()) == 1) {
				tv_guanzhu.setText(" 已关注 ");
				rl_guanzhu_back.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.inivte_friend_guanzhu));
			}

		return convertView;
	}
}
