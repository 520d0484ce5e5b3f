/*
 * List adapter whose rows are built in code rather than inflated. When no recycled view is given,
 * getView builds one row through createRow and stores its three child views in a ViewHolder tag.
 * After that, getView only rebinds the contact's photo, name and number to the row.
 */
package com.pellebex.meeti.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellebex.meeti.bean.ContactBean;

import java.util.ArrayList;

/**
 * 手机联系人列表的适配器: one row per contact with its photo, name and phone number. The row
 * index is the index in the list given to setList, and the list is kept by reference, so the
 * callers refill it in place and call notifyDataSetChanged.
 */
public class ContactAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount returns 0 before setList is called.
	 */
	private ArrayList<ContactBean> list = new ArrayList<ContactBean>();

	public ContactAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<ContactBean> list) {
		this.list = list;
		// Makes the attached list redraw from the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createRow(holder);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so no views are created or looked up.
			holder = (ViewHolder) convertView.getTag();
		}
		ContactBean bean = list.get(position);
		// A null photo clears the image, so a recycled row does not keep the previous contact's
		// picture.
		holder.photo.setImageBitmap(bean.getContactPhoto());
		holder.name.setText(bean.getContactName());
		holder.number.setText(bean.getPhoneNumber());
		return convertView;
	}

	/**
	 * 一行: 头像, 右边是姓名和号码
	 */
	private View createRow(ViewHolder holder) {
		int padding = dip(8);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		holder.photo = new ImageView(context);
		holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		row.addView(holder.photo, new LinearLayout.LayoutParams(dip(48), dip(48)));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		holder.name = new TextView(context);
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.name.setTextColor(Color.BLACK);
		texts.addView(holder.name);
		holder.number = new TextView(context);
		holder.number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		holder.number.setTextColor(Color.GRAY);
		texts.addView(holder.number);
		// Width 0 with weight 1 lets the text column take all the space left after the 48dp photo.
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return row;
	}

	private int dip(int value) {
		// Converts dp to pixels, rounding to nearest: at density 1.5, dip(8) = (int)(12 + 0.5) =
		// 12.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static class ViewHolder {
		ImageView photo;
		TextView name;
		TextView number;
	}
}
