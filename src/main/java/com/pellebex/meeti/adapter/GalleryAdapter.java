/*
 * Supplies one zoomable image page per photo bean to an adapter view. Each getView call inflates a
 * new page, finds its image and progress bar, and passes the bean's image address to the shared
 * ImageLoader. Only the three-argument constructor sets the list, inflater and loader that
 * getCount and getView read.
 */
package com.pellebex.meeti.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.pellebex.meeti.MyImageView;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.PhotoInfoBean;
import com.pellebex.meeti.util.ImageLoader;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<PhotoInfoBean> list;
	private ImageLoader imageLoader;

	private boolean isPhotoZoom = true;

	public GalleryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is kept by reference, so later changes to it appear on the next refresh. The
	 * inflater is fetched from the context's system service here.
	 */
	public GalleryAdapter(Context c, List<PhotoInfoBean> l, ImageLoader i) {
		context = c;
		list = l;
		imageLoader = i;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new page is inflated on every call and convertView is not consulted. The null parent
		// means no container layout params are applied to the root.
		View view = mInflater.inflate(R.layout.item_one_img_zoom_view, null);
		MyImageView img = (MyImageView) view.findViewById(R.id.iv_user_photo);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar);
		Log.i("other", "current : " + list.get(position).getPhotoImage());
		imageLoader.setImagSrc(img, bar, list.get(position).getPhotoImage(), 0);
		return view;
	}

}
