/*
 * Lays out a ranked list of users as rows of four image cells. Each cell can show a value overlay
 * and a marker for the VUser role. setList, setStyle and setImageWidthHeight store state that
 * getView reads. The cell size is applied only when a row is first inflated, so it must be set
 * before the list first asks for rows. Tapping a filled cell opens that user's home page with
 * their id and role.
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
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.RankListBean;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.view.MyUserHomePageActivity;

import java.util.List;

public class ImageListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Flat list of users. Row r shows the entries at indexes 4r through 4r+3.
	 */
	private List<RankListBean> mlist;
	private ImageLoader imageLoader;
	/**
	 * 0 shows the value overlay on filled cells; any other value hides it on every cell.
	 */
	private int style = 0;
	/**
	 * Size in pixels given to each image and info container when a row is inflated. Both stay 0
	 * until setImageWidthHeight is called.
	 */
	private int width;
	private int heigth;

	public void setList(List<RankListBean> list) {
		this.mlist = list;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * Only rows inflated after this call get the new size, because recycled rows keep the layout
	 * params set when they were created.
	 */
	public void setImageWidthHeight(int width, int heigth) {
		this.width = width;
		this.heigth = heigth;
	}

	public ImageListViewAdapter(Context cxt, ImageLoader loader) {
		context = cxt;
		mInflater = LayoutInflater.from(context);
		imageLoader = loader;
	}

	// Each row holds four images
	@Override
	public int getCount() {
		// A null or empty list yields no rows, so getView never reads mlist in that state.
		if (mlist == null || mlist.size() == 0) {
			return 0;
		} else {
			// Rounds up to whole rows. For example, 9 users give 9/4 = 2 full rows plus 1 for the
			// remainder, so 3 rows; 8 users give exactly 2 rows.
			if (mlist.size() % 4 == 0) {
				return mlist.size() / 4;
			} else {
				return mlist.size() / 4 + 1;
			}
		}

	}

	@Override
	public Object getItem(int position) {
		// A row does not stand for a single item. Instead, each cell's bean is kept on its image's
		// tag.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up and sized only when a row is first inflated, then cached in a
		// ViewHolder on the row's tag. A recycled row takes the holder back from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_image_view, null);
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
			// width and heigth are read only here, so values set later never reach rows that
			// already exist.
			RelativeLayout.LayoutParams pr1 = new RelativeLayout.LayoutParams(width, heigth);
			holder.img1.setLayoutParams(pr1);
			RelativeLayout.LayoutParams pr2 = new RelativeLayout.LayoutParams(width, heigth);
			holder.img2.setLayoutParams(pr2);
			RelativeLayout.LayoutParams pr3 = new RelativeLayout.LayoutParams(width, heigth);
			holder.img3.setLayoutParams(pr3);
			RelativeLayout.LayoutParams pr4 = new RelativeLayout.LayoutParams(width, heigth);
			holder.img4.setLayoutParams(pr4);
			holder.rl_info1.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
			holder.rl_info2.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
			holder.rl_info3.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
			holder.rl_info4.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
			holder.rl_value1 = (RelativeLayout) convertView.findViewById(R.id.rl_value1);
			holder.rl_value2 = (RelativeLayout) convertView.findViewById(R.id.rl_value2);
			holder.rl_value3 = (RelativeLayout) convertView.findViewById(R.id.rl_value3);
			holder.rl_value4 = (RelativeLayout) convertView.findViewById(R.id.rl_value4);
			// Aligns each value strip to the bottom of its parent, at the image width with wrapped
			// height.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			holder.rl_value1.setLayoutParams(param);
			holder.rl_value2.setLayoutParams(param);
			holder.rl_value3.setLayoutParams(param);
			holder.rl_value4.setLayoutParams(param);
			holder.tv_value1 = (TextView) convertView.findViewById(R.id.tv_value1);
			holder.tv_value2 = (TextView) convertView.findViewById(R.id.tv_value2);
			holder.tv_value3 = (TextView) convertView.findViewById(R.id.tv_value3);
			holder.tv_value4 = (TextView) convertView.findViewById(R.id.tv_value4);
			
			holder.iv_v1 = (ImageView) convertView.findViewById(R.id.iv_v1);
			holder.iv_v2 = (ImageView) convertView.findViewById(R.id.iv_v2);
			holder.iv_v3 = (ImageView) convertView.findViewById(R.id.iv_v3);
			holder.iv_v4 = (ImageView) convertView.findViewById(R.id.iv_v4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Style is applied before the cells are filled so that an empty cell further down can
		// still hide its overlay whatever the style.
		if (style == 0) {
			holder.rl_value1.setVisibility(View.VISIBLE);
			holder.rl_value2.setVisibility(View.VISIBLE);
			holder.rl_value3.setVisibility(View.VISIBLE);
			holder.rl_value4.setVisibility(View.VISIBLE);
		} else {
			holder.rl_value1.setVisibility(View.GONE);
			holder.rl_value2.setVisibility(View.GONE);
			holder.rl_value3.setVisibility(View.GONE);
			holder.rl_value4.setVisibility(View.GONE);
		}
		// Cell k (counted from 0) of row p shows list index 4p+k. For example, with 10 users, row
		// 2 shows indexes 8 and 9 in its first two cells and clears the last two.
		if (position * 4 < mlist.size()) {
			// The cell is reset to the placeholder before the loader is called, so a recycled cell
			// starts from the placeholder rather than the previous user's image.
			holder.img1.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
			imageLoader.setImagSrc(holder.img1, holder.bar1, mlist.get(position * 4).getPhoto(), 15);
			// The value is cast to int before display. A fractional value such as 12.9 loses its
			// fraction and shows as 12.
			holder.tv_value1.setText(Integer.toString((int) mlist.get(position * 4).getValue()));
			// The role is compared without regard to case. A null role would throw here.
			if(mlist.get(position * 4).getRole().equalsIgnoreCase("VUser")){
				holder.iv_v1.setVisibility(View.VISIBLE);
			}else{
				holder.iv_v1.setVisibility(View.GONE);
			}
			// The bean rides on the image's tag so the shared click listener can tell which user
			// was tapped.
			holder.img1.setTag(mlist.get(position * 4));
			holder.img1.setOnClickListener(onclick);
		} else {
			// A cell past the end of the list is fully cleared, including its listener and
			// overlay. A recycled row may still hold an earlier user's data there.
			holder.img1.setImageDrawable(null);
			holder.img1.setOnClickListener(null);
			holder.tv_value1.setText("");
			holder.iv_v1.setVisibility(View.GONE);
			holder.rl_value1.setVisibility(View.GONE);
		}
		// The second cell follows the same rules using index 4p+1.
		if (position * 4 + 1 < mlist.size()) {
			holder.img2.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
			imageLoader.setImagSrc(holder.img2, holder.bar2, mlist.get(position * 4 + 1).getPhoto(), 15);
			holder.tv_value2.setText(Integer.toString((int) mlist.get(position * 4 + 1).getValue()));
			if(mlist.get(position * 4 + 1).getRole().equalsIgnoreCase("VUser")){
				holder.iv_v2.setVisibility(View.VISIBLE);
			}else{
				holder.iv_v2.setVisibility(View.GONE);
			}
			holder.img2.setTag(mlist.get(position * 4 + 1));
			holder.img2.setOnClickListener(onclick);
		} else {
			holder.img2.setImageDrawable(null);
			holder.img2.setOnClickListener(null);
			holder.tv_value2.setText("");
			holder.iv_v2.setVisibility(View.GONE);
			holder.rl_value2.setVisibility(View.GONE);
		}
		// The third cell follows the same rules using index 4p+2.
		if (position * 4 + 2 < mlist.size()) {
			holder.img3.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
			imageLoader.setImagSrc(holder.img3, holder.bar3, mlist.get(position * 4 + 2).getPhoto(), 15);
			holder.tv_value3.setText(Integer.toString((int) mlist.get(position * 4 + 2).getValue()));
			if(mlist.get(position * 4 + 2).getRole().equalsIgnoreCase("VUser")){
				holder.iv_v3.setVisibility(View.VISIBLE);
			}else{
				holder.iv_v3.setVisibility(View.GONE);
			}
			holder.img3.setTag(mlist.get(position * 4 + 2));
			holder.img3.setOnClickListener(onclick);
		} else {
			holder.img3.setImageDrawable(null);
			holder.img3.setOnClickListener(null);
			holder.tv_value3.setText("");
			holder.iv_v3.setVisibility(View.GONE);
			holder.rl_value3.setVisibility(View.GONE);
		}
		// The fourth cell follows the same rules using index 4p+3; only the last row can leave it
		// empty.
		if (position * 4 + 3 < mlist.size()) {
			holder.img4.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
			imageLoader.setImagSrc(holder.img4, holder.bar4, mlist.get(position * 4 + 3).getPhoto(), 15);
			holder.tv_value4.setText(Integer.toString((int) mlist.get(position * 4 + 3).getValue()));
			if(mlist.get(position * 4 + 3).getRole().equalsIgnoreCase("VUser")){
				holder.iv_v4.setVisibility(View.VISIBLE);
			}else{
				holder.iv_v4.setVisibility(View.GONE);
			}
			holder.img4.setTag(mlist.get(position * 4 + 3));
			holder.img4.setOnClickListener(onclick);
		} else {
			holder.img4.setImageDrawable(null);
			holder.img4.setOnClickListener(null);
			holder.tv_value4.setText("");
			holder.iv_v4.setVisibility(View.GONE);
			holder.rl_value4.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the views of one row's four cells so recycled rows skip findViewById. The suffix 1 to
	 * 4 matches the cell's position from the left.
	 */
	static class ViewHolder {
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;
		public ImageView iv_v1;
		public ImageView iv_v2;
		public ImageView iv_v3;
		public ImageView iv_v4;
		public TextView tv_value1;
		public TextView tv_value2;
		public TextView tv_value3;
		public TextView tv_value4;
		public ProgressBar bar1;
		public ProgressBar bar2;
		public ProgressBar bar3;
		public ProgressBar bar4;
		public RelativeLayout rl_info1;
		public RelativeLayout rl_info2;
		public RelativeLayout rl_info3;
		public RelativeLayout rl_info4;
		public RelativeLayout rl_value1;
		public RelativeLayout rl_value2;
		public RelativeLayout rl_value3;
		public RelativeLayout rl_value4;
	}

	/**
	 * One listener serves all four images. It acts only on the four photo ids, reads the bean from
	 * the clicked view's tag, and ignores any other view.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_user_photo1:
			case R.id.iv_user_photo2:
			case R.id.iv_user_photo3:
			case R.id.iv_user_photo4:
				RankListBean bean = (RankListBean) v.getTag();
				LoadHomePage(bean.getUserId(), bean.getRole());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the home page with userid and role as extras. The context must be an Activity, or the
	 * cast used for the slide transition fails with ClassCastException.
	 */
	private void LoadHomePage(int userid, String Role) {
		Intent intent = new Intent();
		intent.putExtra("userid", userid);
		intent.putExtra("role", Role);
		intent.setClass(context, MyUserHomePageActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
