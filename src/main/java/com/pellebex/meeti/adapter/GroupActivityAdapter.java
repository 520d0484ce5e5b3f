/*
 * Binds group activity beans to rows that show an image, title, publisher, distance to the
 * activity's coordinates, place, and start and end times. setList supplies the data, and until it
 * is called getCount reports zero rows. getView reuses convertView, puts the bean on the row's
 * tag, and shortens full timestamps to month, day, hour and minute.
 */
package com.pellebex.meeti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.GroupActivityBean;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;

import java.util.Calendar;
import java.util.List;

public class GroupActivityAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<GroupActivityBean> list;
	private ImageLoader imageLoader;

	public GroupActivityAdapter(Context cxt, ImageLoader loader) {
		context = cxt;
		mInflater = LayoutInflater.from(context);
		imageLoader = loader;
	}

	/**
	 * Stores the list by reference. Nothing here notifies the list view, so a refresh has to be
	 * triggered separately after a new list is set.
	 */
	public void setList(List<GroupActivityBean> l) {
		list = l;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_group_publish_view, null);
		}
		// Positions passed in by the list view are below getCount, which equals the list size. So
		// the else branch binds every row the view asks for.
		if (position > list.size()) {
			convertView = null;
		} else {
			// The bean is kept as the row's tag so whoever holds the row view can recover it with
			// getTag.
			convertView.setTag(list.get(position));
			ImageView img = (ImageView) convertView.findViewById(R.id.iv_user_photo);
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_publisher = (TextView) convertView.findViewById(R.id.tv_publisher);
			TextView tv_calender_start = (TextView) convertView.findViewById(R.id.tv_calender_start);
			TextView tv_calender_end = (TextView) convertView.findViewById(R.id.tv_calender_end);
			TextView tv_place_distance = (TextView) convertView.findViewById(R.id.tv_place_distance);
			TextView tv_place_area = (TextView) convertView.findViewById(R.id.tv_place_area);
			imageLoader.setImagSrc(img, bar, list.get(position).getActivity_image(), 15);
			tv_title.setText(list.get(position).getActivity_title());
			tv_publisher.setText(list.get(position).getPublisher());
			// Coordinates arrive as strings. parseDouble throws for a null or non-numeric value,
			// so each bean must carry parseable longitude and latitude.
			double lon = Double.parseDouble(list.get(position).getLongitude());
			double lat = Double.parseDouble(list.get(position).getLatitude());
			tv_place_distance.setText(MeetiUtil.distance(context, lon, lat));
			tv_place_area.setText(list.get(position).getActivity_place());
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			// Full timestamps "yyyy-MM-dd HH:mm:ss" are shown as "MM-dd HH:mm"; the zero date means unset
			if (list.get(position).getActivity_start_time().length() == 19) {
				if (list.get(position).getActivity_start_time().equals("0000-00-00 00:00:00")) {
					tv_calender_start.setText("");
				} else {
					// For the pattern yyyy-MM-dd HH:mm:ss, index 5 is the first month digit and
					// index 16 is the colon before the seconds. substring(5, 16) therefore yields
					// MM-dd HH:mm.
					tv_calender_start.setText(list.get(position).getActivity_start_time().substring(5, 16));
				}
			} else {
				// Strings of any other length, including empty ones, are shown unchanged. A null
				// start time would already have thrown on length().
				tv_calender_start.setText(list.get(position).getActivity_start_time());
			}
			// The end time follows the same three cases as the start time.
			if (list.get(position).getActivity_end_time().length() == 19) {
				if (list.get(position).getActivity_end_time().equals("0000-00-00 00:00:00")) {
					tv_calender_end.setText("");
				} else {
					tv_calender_end.setText(list.get(position).getActivity_end_time().substring(5, 16));
				}
			} else {
				tv_calender_end.setText(list.get(position).getActivity_end_time());
			}
		}
		return convertView;
	}

}
