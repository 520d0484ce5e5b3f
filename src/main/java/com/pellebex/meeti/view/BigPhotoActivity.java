/*
 * Shows a user's large head photo together with the small one. The photo URLs and the user's role
 * come from the launching Intent, and "VUser" switches to a separate theme. Each image loads
 * through its own ImageLoader with its own progress bar. Tapping the large photo or its background
 * opens MyUserHomePageActivity and closes this screen.
 */
package com.pellebex.meeti.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.ImageLoader;

/**
 * 大头像的查看
 * 
 */
public class BigPhotoActivity extends BaseActivity {
	private ImageView iv_bigtouxiang;
	private ImageView iv_touxiang;
	private ProgressBar pb_bigtouxiang;
	private ProgressBar pb_touxiang;
	private RelativeLayout rl_bigtouxiang;
	private String TouXiang_big;
	private String Role;
	private String TouXiang;
	/**
	 * Loader for the large photo; the only one destroyed in onDestroy.
	 */
	private ImageLoader imageLoader;
	private ImageLoader imageLoader_touxiang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		imageLoader_touxiang=new ImageLoader();
		Intent intent = getIntent();
		if (intent != null) {
			TouXiang_big = intent.getStringExtra("TouXiang_big");
			Role=intent.getStringExtra("Role");
			TouXiang=intent.getStringExtra("TouXiang");
		}
		// Role is read with no null fallback, so the Intent must carry it. The theme is set here
		// because it has to be applied before views are inflated in viewWillAppear.
		if(Role.equalsIgnoreCase("VUser")){
			setTheme(R.style.HeadScaleV);
		}
		getUIAsyncTask(false).execute();
	}

	@Override
	public void viewLoadingInBackground() {

	}

	@Override
	public void viewWillAppear() {
		setContentView(R.layout.big_photo_touxiang);
		iv_bigtouxiang = (ImageView) findViewById(R.id.iv_bigtouxiang);
		pb_bigtouxiang = (ProgressBar) findViewById(R.id.pb_bigtouxiang);
		pb_touxiang=(ProgressBar)findViewById(R.id.pb_touxiang);
		rl_bigtouxiang = (RelativeLayout) findViewById(R.id.rl_bigtouxiang);
		iv_touxiang=(ImageView)findViewById(R.id.iv_touxiang);
		iv_bigtouxiang.setOnClickListener(onclick);
		rl_bigtouxiang.setOnClickListener(onclick);
	}

	@Override
	public void viewDidAppear() {
		// Small and large photos load independently; each progress bar shows while its image is
		// fetched.
		imageLoader_touxiang.setImagSrc(iv_touxiang, pb_touxiang, TouXiang);
		imageLoader.setImagSrc(iv_bigtouxiang, pb_bigtouxiang, TouXiang_big);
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
	private OnClickListener onclick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.rl_bigtouxiang:
			case R.id.iv_bigtouxiang:
				intent = new Intent();
				intent.setClass(BigPhotoActivity.this, MyUserHomePageActivity.class);
				// Brings an already running MyUserHomePageActivity to the front instead of
				// stacking a new one, then finishes so this screen is not returned to.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
				startActivity(intent);
				BigPhotoActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	@Override
    protected void onDestroy() {
          super.onDestroy();
          imageLoader.destroy();
          // Only asks the VM to collect, after the large image loader is released.
          System.gc();
	}
}
