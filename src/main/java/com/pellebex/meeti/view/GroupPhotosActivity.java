/*
 * Shows the images of one group photo entry in a Gallery with its description, opening at the
 * index passed as "selected", and refreshes a message badge every five seconds. onCreate reads the
 * GroupPhotoBean and the index from the intent and runs getUIAsyncTask. viewWillAppear binds the
 * views, and viewDidAppear fills the gallery through ImageAdapter, which loads each URL with the
 * activity's ImageLoader. The bean and index are saved and restored with the instance state.
 * onResume starts a NewComingMessageThread that feeds the badge handler, and onPause stops it.
 */
package com.pellebex.meeti.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.GroupPhotoBean;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;

import java.util.List;

public class GroupPhotosActivity extends BaseActivity {
	private Button btnback;
	private Gallery gallery;
	private TextView tv_description;
	private GroupPhotoBean photoBean;
	private int selected;
	private ImageAdapter imageAdapter;
	private ImageLoader imageLoader;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Handles only what 2; shows the total message count from MeetiUtil.config on the
				// badge when it is above 0, and otherwise clears and hides the badge.
				if (MeetiUtil.config.getMsgTotal() > 0) {
					tv_budge.setText(MeetiUtil.config.getMsgTotal() + "");
					rl_budge.setVisibility(View.VISIBLE);
				} else {
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	/**
	 * Gallery adapter over a list of image URLs; each item shows one URL through the ImageLoader
	 * passed to the constructor.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context context;
		private List<String> list;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;

		public ImageAdapter(Context c, List<String> l, ImageLoader loader) {
			this.context = c;
			this.list = l;
			this.imageLoader = loader;
			this.mInflater = (LayoutInflater) context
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
		public View getView(int position, View convertView,ViewGroup parent) {
			// A new view is inflated on every call and convertView is not reused, so no image from
			// an earlier position carries over.
			convertView = mInflater.inflate(R.layout.item_one_img_view1, null);
			// A position outside the list yields a null view.
			if (position >= 0 && position < list.size()) {
				ImageView img = (ImageView) convertView.findViewById(R.id.iv_user_photo);
				ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				imageLoader.setImagSrc(img, bar, list.get(position), 0);
			} else {
				convertView = null;
			}
			return convertView;
		}
	}

	private NewComingMessageThread thread = new NewComingMessageThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0, the first image, when the intent has no index.
		this.selected = getIntent().getIntExtra("selected", 0);
		// The intent must carry "GroupPhotoBean". viewDidAppear reads it without a null
		// check.
		this.photoBean = (GroupPhotoBean) getIntent().getSerializableExtra("GroupPhotoBean");
		this.imageLoader = new ImageLoader();
		getUIAsyncTask().execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the bean and index so a recreated activity gets them back through
		// onRestoreInstanceState.
		outState.putInt("selected", this.selected);
		outState.putSerializable("GroupPhotoBean", this.photoBean);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.selected = savedInstanceState.getInt("selected");
		this.photoBean = (GroupPhotoBean) savedInstanceState.getSerializable("GroupPhotoBean");
	}

	@Override
	public void viewWillAppear() {
		setContentView(R.layout.group_photos_view);
		btnback = (Button) findViewById(R.id.btnback);
		gallery = (Gallery) findViewById(R.id.gallery);
		tv_description = (TextView) findViewById(R.id.tv_description);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);
		btnback.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground() {
	}

	@Override
	public void viewDidAppear() {
		loadImages();
		tv_description.setText(this.photoBean.getPhotoDescription());
	}
	@Override
	public void taskWillDo() {
	}

	@Override
	public void taskDoingInBackground() {
		
	}

	@Override
	public void taskDone() {
	}

	private void loadImages() {
		Resources resources = getBaseContext().getResources();
		// With a null or empty URL list the gallery is left unfilled and shows the bgthephoto
		// background instead.
		if (this.photoBean.getUrls() != null && this.photoBean.getUrls().size() > 0) {
			this.gallery.setVisibility(View.VISIBLE);
			imageAdapter = new ImageAdapter(this, this.photoBean.getUrls(), this.imageLoader);
			gallery.setAdapter(imageAdapter);
			gallery.setCallbackDuringFling(false);
			// Opens at the index from the intent, e.g. selected 2 shows the third image.
			gallery.setSelection(this.selected);
		} else {
			gallery.setBackgroundDrawable(resources.getDrawable(R.drawable.bgthephoto));
		}
	}

	private android.view.View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (thread == null){
			thread = new NewComingMessageThread();
		}
		// The thread is replaced after each pause, because onPause sets the field to null and a
		// Thread can be started only once.
		thread.running = true;
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag ends the loop, and the interrupt wakes the sleeping thread so it stops
		// without waiting out the 5000 ms.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
	}
	/**
	 * Posts what 2 to the handler every 5000 ms while running is true; running is volatile so the
	 * value written on the main thread in onPause is seen here, and the interrupt lands in the
	 * catch.
	 */
	class NewComingMessageThread extends Thread {

		public volatile boolean running = true;

		public void run() {

			if (running) {
				try {
					while (running) {
						handler.sendEmptyMessage(2);
						Thread.sleep(5000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
