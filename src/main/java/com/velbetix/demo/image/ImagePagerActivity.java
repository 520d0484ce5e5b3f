/*
 * Shows each URL from the "images" extra on its own ViewPager page, loading them through one
 * ImageLoader that onDestroy shuts down. The title reads position/total and follows the page
 * listener. The back button finishes with a slide transition.
 */
package com.velbetix.demo.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.util.ImageLoader;

/**
 * Full-screen pager over the large photos of an album: extras "images" (String[] of URLs) and
 * "image_index" (the page to open at).
 */
public class ImagePagerActivity extends Activity {
	private Button btnback;
	private TextView tv_title;
	private ViewPager pager;
	private String[] imageUrls;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager_view);
		// getCount and the title both read the length of this array.
		imageUrls = getIntent().getStringArrayExtra("images");
		int pagerPosition = getIntent().getIntExtra("image_index", 0);
		imageLoader = new ImageLoader();

		btnback = (Button) findViewById(R.id.btnback);
		tv_title = (TextView) findViewById(R.id.tv_title);
		pager = (ViewPager) findViewById(R.id.pager);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		pager.setCurrentItem(pagerPosition);
		// onPageSelected does not run when the item does not change, as for index 0, so the title
		// is set directly as well.
		showPosition(pagerPosition);
	}

	private void showPosition(int position) {
		// Pages are shown 1-based: position 0 of 8 reads "1/8".
		tv_title.setText((position + 1) + "/" + imageUrls.length);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
	}

	class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching and added by hand, so the returned page is the very view
			// that isViewFromObject compares.
			View page = inflater.inflate(R.layout.image_pager_item, container, false);
			ImageView image = (ImageView) page.findViewById(R.id.iv_pager_image);
			ProgressBar bar = (ProgressBar) page.findViewById(R.id.progressbar);
			imageLoader.setImagSrc(image, bar, imageUrls[position], 0);
			((ViewPager) container).addView(page, 0);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
