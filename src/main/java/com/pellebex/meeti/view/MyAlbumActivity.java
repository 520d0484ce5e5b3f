/*
 * Shows the logged-in user's photo album as a three-column thumbnail grid and lets them view,
 * delete and upload photos. onCreate starts the base class's UI task. Its hooks here fill
 * photoList from user/homepage.php and then build the grid with loadAlbum. photoList is the shared
 * state: deleting and uploading each run a MyAsyncTask that posts to the server, edits photoList
 * and calls loadAlbum again, which redraws the whole grid. New photos come from the camera or a
 * picked image; each is rotated by the angle BitmapUtil reads from the file and scaled before
 * upload.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.PhotoInfoBean;
import com.pellebex.meeti.util.BitmapUtil;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.JsonUtil;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.SdcardUtil;
import com.velbetix.demo.image.ImagePagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view* overrides are BaseActivity hooks. The grid needs photoList filled by
 * viewLoadingInBackground before viewDidAppear schedules loadAlbum.
 */
public class MyAlbumActivity extends BaseActivity {
	private TextView tv_title;
	ProgressDialog mDialog;
	private RelativeLayout rl_photos;
	private Button btnback;
	/**
	 * Holds the photos in display order, so index 0 is the first grid cell. Uploads insert at 0,
	 * and deletes remove by id.
	 */
	private ArrayList<PhotoInfoBean> photoList = null;
	private Button btnedit;
	private ImageLoader imageLoader;
	/**
	 * loadAlbum reads this when it creates each delete icon, so a rebuilt grid after a delete or
	 * upload keeps the current mode.
	 */
	private boolean editable = false;
	private ArrayList<String> list;
	private ImageView iv_bigimage;
	private ScrollView scrollview;
	/**
	 * Sent as the uid parameter of the album request. onCreate sets it to the logged-in user's id.
	 */
	private int userid;
	 private RelativeLayout rl_budge;
    private TextView tv_budge;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		userid = MeetiUtil.getLoginUserid(getBaseContext());
		// Must exist before the UI task starts, because getAlbumList only appends to it.
		photoList = new ArrayList<PhotoInfoBean>();
		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		this.setContentView(R.layout.album_of_me);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		btnback = (Button) this.findViewById(R.id.btnback);
		btnedit = (Button) this.findViewById(R.id.btnedit);
		rl_photos = (RelativeLayout) this.findViewById(R.id.rl_photos);
		iv_bigimage = (ImageView) this.findViewById(R.id.iv_bigimage);
		scrollview = (ScrollView) this.findViewById(R.id.scrollview);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);		
	}

	@Override
	public void viewLoadingInBackground() {
		getAlbumList();
	}

	@Override
	public void viewDidAppear() {
		tv_title.setText("我的相册");
		tv_title.setTextSize(20f);
		btnback.setOnClickListener(onclick);
		btnedit.setOnClickListener(onclick);
		iv_bigimage.setOnClickListener(onclick);
		// The first grid build is deferred by 10 ms through a Handler instead of running inline
		// here.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadAlbum();	
			}
		}, 10);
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause sets thread to null. A Java Thread can be started only once, so each resume
		// after a pause builds a fresh one, while the first resume starts the instance created
		// with the field.
		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing running ends the loop. The interrupt wakes the thread from sleep, which throws
		// and exits through the catch.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
	}
	

	private void getAlbumList() {

		// using and uid both carry the logged-in user's id here, because onCreate sets userid from
		// the same source.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(getBaseContext()));
		paramMap.put("uid", "" + userid);
		paramMap.put("type", "1");
		String result = HttpUtils.doPost("user/homepage.php", paramMap);
		// A null or empty response leaves photoList as it was, so the grid shows only the upload
		// cell.
		if (result != null && result.length() > 0) {
			try {

				// Expects {"data":{"photos":[{"Thumbnail","PhotoImage","PhotoId"},...]}}. A
				// missing key throws JSONException.
				JSONArray jsonArray = new JSONObject(result).getJSONObject(
						"data").getJSONArray("photos");

				for (int i = 0; i < jsonArray.length(); i++) {
					PhotoInfoBean photoInfoBean = new PhotoInfoBean();
					photoInfoBean.setPhotoThumbnail(jsonArray.getJSONObject(i)
							.getString("Thumbnail"));
					photoInfoBean.setPhotoImage(jsonArray.getJSONObject(i)
							.getString("PhotoImage"));
					photoInfoBean.setPhotoId(jsonArray.getJSONObject(i)
							.getString("PhotoId"));
					photoList.add(photoInfoBean);
				}

			} catch (JSONException e) {
				// Entries parsed before the failing one remain in photoList.
				System.out.println("解析错误");
				e.printStackTrace();
			}
		}
	}

	// 加载相册

	private void loadAlbum() {
		// Throws away the previous table and builds a new one from photoList, so every change to
		// the list must be followed by this call.
		rl_photos.removeAllViewsInLayout();
		TableLayout tl_thumbnail_list = new TableLayout(this);
		TableRow trOne = null;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Three square cells per row. On a 1080-pixel-wide screen each side is (1080 - 10) / 3 =
		// 356.
		int imageWidth = (metric.widthPixels - 10) / 3;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, imageWidth);
		layoutParams.setMargins(0, 3, 3, 0);

		tl_thumbnail_list.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		tl_thumbnail_list.setGravity(Gravity.CENTER);
		tl_thumbnail_list.setColumnStretchable(3, true);

		// With an empty list the extra condition runs the body once at i = 0, so the upload cell
		// still gets a row.
		for (int i = 0; i < photoList.size()
				|| (photoList.size() == 0 && i == 0); i++) {
			// Starts a new row at indices 0, 3, 6 and so on.
			if (i == 0 || i % 3 == 0) {
				trOne = new TableRow(this);
				trOne.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			final int currindex = i;

			if (i < photoList.size()) {
				RelativeLayout rLayout = new RelativeLayout(this);
				ImageView iv_photo = new ImageView(this);
				iv_photo.setAdjustViewBounds(false);
				iv_photo.setScaleType(ImageView.ScaleType.FIT_XY);
				iv_photo.setLayoutParams(layoutParams);
				// The full-image URL tag identifies the thumbnail. The delete icon below is tagged
				// with the photo id, which changeDeleteFlag searches for.
				iv_photo.setTag(photoList.get(i).getPhotoImage());
				iv_photo.setOnClickListener(new View.OnClickListener() {
					private String[] imageUrls;

					@Override
					public void onClick(View v) {
						// After the loop, imageUrls holds every photo's full image URL in
						// photoList order, and currindex tells the pager which one to open first.
						list = new ArrayList<String>();
						list.clear();
						for (int i = 0; i < photoList.size()
								|| (photoList.size() == 0 && i == 0); i++) {
							String photoImage = photoList.get(i).getPhotoImage();
							list.add(photoImage);
							imageUrls = list.toArray(new String[i]);
						}
						Intent intent = new Intent(MyAlbumActivity.this,
								ImagePagerActivity.class);
						intent.putExtra("images", imageUrls);
						intent.putExtra("image_index", currindex);
						startActivity(intent);

					}
				});
				ProgressBar bar = new ProgressBar(this);
				RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(
						20, 20);
				barLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				bar.setLayoutParams(barLayoutParams);
				bar.setVisibility(View.GONE);

				RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Places the delete icon near the cell's top-right corner. With a 356-pixel cell,
				// the left margin is 301.
				ivLayoutParams.setMargins(imageWidth - 55, 5, 0, 0);
				ImageView iv_delete = new ImageView(this);
				iv_delete.setLayoutParams(ivLayoutParams);
				iv_delete.setBackgroundResource(R.drawable.do_delete);
				iv_delete.setLayoutParams(ivLayoutParams);
				iv_delete.setTag(photoList.get(i).getPhotoId());
				if (editable) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.GONE);
				}
				iv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deletePicture(v.getTag().toString());

					}
				});
				rLayout.addView(iv_photo);
				rLayout.addView(bar);
				rLayout.addView(iv_delete);
				// The loader fills iv_photo from the full-image URL and uses bar as its progress
				// indicator.
				imageLoader.setImagSrc(iv_photo, bar, photoList.get(i)
						.getPhotoImage(), 0);

				trOne.addView(rLayout);
			}

			// A row closes after every third cell or after the last photo. With 2 photos, i = 1
			// skips the inner block, and the upload cell fills the third slot of the same row.
			if ((i + 1) % 3 == 0 || (i + 1) == photoList.size()
					|| photoList.size() == 0) {
				if ((i + 1) != photoList.size() || (i + 1) % 3 == 0) {
					// The last photo fills a row, for example 3 photos. That row is added, and the
					// upload cell goes alone into a fresh row.
					if ((i + 1) == photoList.size() && (i + 1) % 3 == 0) {
						tl_thumbnail_list.addView(trOne);
						trOne = new TableRow(this);
						trOne.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
					} else if (photoList.size() != 0) {
						// A full row with photos still to come, for example i = 2 of 4, is added
						// without an upload cell. The loop continues to the next row.
						tl_thumbnail_list.addView(trOne);
						continue;
					}
				}
				// Reached for the last row only, so exactly one upload cell trails the final
				// photo.
				RelativeLayout ruploadLayout = new RelativeLayout(this);
				ImageView iv_uploadPhoto = new ImageView(this);
				iv_uploadPhoto.setLayoutParams(layoutParams);
				iv_uploadPhoto.setImageDrawable(getBaseContext().getResources()
						.getDrawable(R.drawable.add_picture));
				iv_uploadPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ruploadLayout.addView(iv_uploadPhoto);
				iv_uploadPhoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						uploadPhoto();
					}
				});
				trOne.addView(ruploadLayout);
				tl_thumbnail_list.addView(trOne);
			}
		}
		rl_photos.addView(tl_thumbnail_list);

	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
				break;
			case R.id.btnedit:
				// Going into or out of edit mode first returns from the big-image view to the
				// grid.
				if (iv_bigimage.getVisibility() == View.VISIBLE) {
					iv_bigimage.setVisibility(View.GONE);
					scrollview.setVisibility(View.VISIBLE);
				}
				if (editable) {
					editable = false;
				} else {
					editable = true;
				}
				changeDeleteFlag(editable);
				break;
			case R.id.iv_bigimage:
				// The big image and the scroll view are shown in turn; tapping the image switches
				// back to the grid.
				if (iv_bigimage.getVisibility() == View.VISIBLE) {
					iv_bigimage.setVisibility(View.GONE);
					scrollview.setVisibility(View.VISIBLE);
				} else {
					scrollview.setVisibility(View.GONE);
					iv_bigimage.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	// 切换图片的交互状态
	private void changeDeleteFlag(boolean editable) {

		// findViewWithTag matches the photo-id tag, which only the delete icons carry, so iv_photo
		// here is a delete icon and not a thumbnail.
		for (int i = 0; i < photoList.size(); i++) {
			ImageView iv_photo = (ImageView) rl_photos
					.findViewWithTag(photoList.get(i).getPhotoId());
			if (editable) {
				iv_photo.setVisibility(View.VISIBLE);
			} else {
				iv_photo.setVisibility(View.GONE);
			}
		}
		if (editable) {
			btnedit.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_cancel_pressed));
		} else {
			btnedit.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_delete_normal));
		}
	}

	// 删除图片
	private void deletePicture(final String pictureId) {
		// The MyAsyncTask is given the activity and a message to show while the request runs.
		new MyAsyncTask(MyAlbumActivity.this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";

			@Override
			protected void onPreExecute() {
				paramMap.put("using", ""
						+ MeetiUtil.getLoginUserid(getBaseContext()));
				paramMap.put("pid", pictureId);
				// s is an auth value computed from the user id by MeetiUtil.calcAuthKey. Upload
				// sends the same value.
				paramMap.put("s", MeetiUtil.calcAuthKey(""
						+ MeetiUtil.getLoginUserid(getBaseContext())));
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				response = HttpUtils.doPost("user/photo/delete.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Removes the first entry whose id matches, ignoring case, and then rebuilds the
				// grid.
				for (int i = 0; i < photoList.size(); i++) {
					if (photoList.get(i).getPhotoId()
							.equalsIgnoreCase(pictureId)) {
						photoList.remove(i);
						break;
					}
				}
				loadAlbum();
			}
		}.execute();

	}

	// 上传照片
	private void uploadPhoto() {
		// Index 2 has no case in the switch, so choosing it just closes the dialog.
		String[] mlist = { "拍照上传", "从相册选取", "取消" };
		AlertDialog.Builder uploadphoto = new AlertDialog.Builder(this);
		uploadphoto.setTitle("更多操作");
		uploadphoto.setItems(mlist, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					takePhoto();
					break;
				case 1:
					openAlbum();
					break;
				}
			}
		});
		uploadphoto.create().show();
	}

	// 拍照上传
	private void takePhoto() {
		Intent intentCamera = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String sdcardPath = SdcardUtil.getSdcardPath();
		// The capture file's path must match the one onActivityResult rebuilds for request code 4.
		File Dir = new File(sdcardPath, "meeti");
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Dir, "touxiang.png")));

		// Request code 4 marks a camera capture in onActivityResult.
		startActivityForResult(intentCamera, 4);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	// 从相册选取
	private void openAlbum() {
		Intent mIntent = new Intent(
				Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType("image/*");
		// Request code 5 marks a gallery pick in onActivityResult.
		startActivityForResult(mIntent, 5);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4 && resultCode == RESULT_OK) {
			String sdcardPath = SdcardUtil.getSdcardPath();
			File Dir = new File(sdcardPath, "meeti");
			File temp = new File(Dir, "touxiang.png");
			// Both branches decode the image, rotate it by the degree read from the file, and hand
			// the result to uploadBitmap.
			int digree = BitmapUtil.readPictureDegree(temp.getAbsolutePath());
			Bitmap bitmap = BitmapUtil.decodeFile(temp.getAbsolutePath());
			bitmap = BitmapUtil.rotaingImageView(digree, bitmap);
			uploadBitmap(bitmap);
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			// The picked content Uri is turned into a file path, because BitmapUtil works on
			// paths.
			Uri originalUri = data.getData();
			String filePath = SdcardUtil.convertMediaUriToPath(this,
					originalUri);
			int digree = BitmapUtil.readPictureDegree(filePath);
			Bitmap bitmap = BitmapUtil.decodeFile(filePath);
			bitmap = BitmapUtil.rotaingImageView(digree, bitmap);
			uploadBitmap(bitmap);
		}
	}

	// 上传图片到服务器

	private void uploadBitmap(final Bitmap bitmap) {
		new MyAsyncTask(MyAlbumActivity.this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";
			Bitmap bmp;

			@Override
			protected void onPreExecute() {
				bmp = bitmap;
				paramMap.put("using", ""
						+ MeetiUtil.getLoginUserid(getBaseContext()));
				paramMap.put("s", MeetiUtil.calcAuthKey(""
						+ MeetiUtil.getLoginUserid(getBaseContext())));
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (bmp == null) {
					return null;
				}
				Bitmap newbmp;
				// The aspect ratio is not kept. A 4000x3000 shot becomes 960x640, and a square or
				// portrait image becomes 640x960.
				if (bmp.getWidth() > bmp.getHeight()) {
					newbmp = Bitmap.createScaledBitmap(bmp, 960, 640, true);
				} else {
					newbmp = Bitmap.createScaledBitmap(bmp, 640, 960, true);
				}
				// Frees the source bitmap once the scaled copy exists. This sets bmp to null, so
				// the check in onPostExecute has nothing left to recycle.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
					bmp = null;
				}

				// Example: user 42 with 5 photos in the list gives "42_42_5.png".
				String filename = MeetiUtil.getLoginUserid(getBaseContext()) + "_"
						+ MeetiUtil.getLoginUserid(getBaseContext())
						+ "_" + photoList.size() + ".png";
				String filepath = "";
				try {
					filepath = imageLoader.save2File(filename, newbmp);
					if (newbmp != null && !newbmp.isRecycled()) {
						newbmp.recycle();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The image is sent under the form field "photo". If saving threw, filepath is
				// still the empty string.
				response = HttpUtils.doPost("user/photo/upload.php", paramMap,
						filepath, "photo");
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (response != null && response.length() > 0) {
					String success = JsonUtil.getJsonStr(response, "success");
					// Only a success value of "0" counts as a failure. Any other response,
					// including one without success, is treated as a new photo.
					if (success != null && success.equalsIgnoreCase("0")) {
						String error = JsonUtil.getJsonStr(response, "error");
						showErrMessage(error);
					} else {
						PhotoInfoBean photoBean = new PhotoInfoBean();
						photoBean.setPhotoId(JsonUtil.getJsonStr(response,
								"PhotoId"));
						photoBean.setPhotoImage(JsonUtil.getJsonStr(response,
								"Photo"));
						photoBean.setPhotoThumbnail(JsonUtil.getJsonStr(
								response, "Thumbnail"));
						// Inserting at index 0 makes the new photo the first cell after the
						// rebuild.
						photoList.add(0, photoBean);
						loadAlbum();
					}
				}
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
					bmp = null;
				}
			}
		}.execute();

	}

	// 显示出错信息 showErrMessage
	private void showErrMessage(String errmsg) {
		new AlertDialog.Builder(this)
				.setTitle("错误")
				.setMessage(errmsg)
				.setPositiveButton("关闭",
						null)
				.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; every other key goes to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Back closes the screen with the slide-out animation.
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		// Returns false after finishing, with the same slide animation as the back button.
		return false;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// No message value has a case, so every message, including the 2 sent by the polling
			// thread, falls to default.
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	private NewComingMessageThread thread = new NewComingMessageThread();

	class NewComingMessageThread extends Thread {
		/**
		 * Volatile, so the flag cleared by onPause on another thread is seen by the running loop.
		 */
		public volatile boolean running = true;

		public void run() {
			if (running) {
				try {
					while (running) {
						// While running, posts message 2 to the handler every 5000 ms.
						handler.sendEmptyMessage(2);
						Thread.sleep(5000); // 线程暂停5000ms
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
