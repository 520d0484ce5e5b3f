/*
 * Shows a user's photo album as a three-column grid. When the album belongs to the logged-in user,
 * it also lets them delete photos or upload new ones from the camera or gallery. onCreate reads
 * the owner id. viewLoadingInBackground then fills photoList over HTTP, and viewDidAppear wires
 * the buttons and schedules loadAlbum. Every change to photoList (upload inserts at the front,
 * delete removes the matching id) is followed by loadAlbum, which rebuilds the whole grid from
 * that list. While the screen is resumed, a background thread posts a tick to the handler every
 * five seconds.
 */
package com.pellebex.meeti.activity;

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
 * 功能：相片管理
 */
public class NewAlbumActivity extends BaseActivity {

	ProgressDialog mDialog;

	private int userid;
	private TextView tv_title;
	private Button btnback;
	private RelativeLayout rl_photos;
	private ImageView iv_bigimage;
	private ScrollView scrollview;
	/**
	 * Source for the grid; list order is display order, and new uploads go in at index 0.
	 */
	private ArrayList<PhotoInfoBean> photoList = null;
	private ImageLoader imageLoader;
	/**
	 * Whether delete icons show. The edit button toggles it, and loadAlbum reads it for each new
	 * icon, so rebuilt grids keep the current mode.
	 */
	private boolean editable = false;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	private ArrayList<String> list;
	/**
	 * Album owner id from the "userid" intent extra. It is sent as uid when fetching and compared
	 * with the login id to allow editing.
	 */
	private String transmitUserid;

	/**
	 * Receives the what=2 ticks posted by NewComingMessageThread; cases 1 and 2 both end at break.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				break;
			}
		}
	};

	/**
	 * A Thread can be started only once, so onPause nulls this field and onResume builds a fresh
	 * one.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		userid = MeetiUtil.getLoginUserid(getBaseContext());
		photoList = new ArrayList<PhotoInfoBean>();
		// 获取传递过来的参数
		transmitUserid = getIntent().getExtras().getString("userid");
		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		setContentView(R.layout.new_album_of_me);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btnback = (Button) findViewById(R.id.btnback);
		rl_photos = (RelativeLayout) findViewById(R.id.rl_photos);
		iv_bigimage = (ImageView) findViewById(R.id.iv_bigimage);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);
	}

	@Override
	public void viewLoadingInBackground() {
		// getAlbumList blocks on an HTTP POST, so it belongs in this background hook rather than
		// in the view hooks.
		getAlbumList();
	}

	@Override
	public void viewDidAppear() {

		tv_title.setText("我的相册");
		tv_title.setTextSize(20);
		btnback.setOnClickListener(onclick);
		// 只有自己的相册可以编辑和上传
		if (transmitUserid.equals("" + userid)) {
			findViewById(R.id.btnedit).setOnClickListener(onclick);
			findViewById(R.id.iv_uploadphoto).setOnClickListener(onclick);
		} else {
			findViewById(R.id.btnedit).setVisibility(View.GONE);
			findViewById(R.id.iv_uploadphoto).setVisibility(View.GONE);
		}
		iv_bigimage.setOnClickListener(onclick);

		// Posts loadAlbum to this thread's looper with a 10 ms delay instead of calling it
		// directly.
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
		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		thread.running = false;
		// Interrupting wakes the thread from its 5 s sleep; the resulting exception ends the loop
		// at once instead of after the next tick.
		thread.interrupt();
		thread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
	}

	/**
	 * 获取相册数据
	 */
	private void getAlbumList() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(getBaseContext()));
		// 登录者 id
		paramMap.put("uid", transmitUserid); // 选取的id
		paramMap.put("type", "2");
		String result = HttpUtils
				.doPost("user/homepage.php", paramMap);
		System.out.println("getAlbumList result:" + result);
		// A null or empty reply leaves photoList empty, so the grid shows just one empty row.
		if (result != null && result.length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonobj = jsonObject.getJSONObject("data");
				JSONArray jsonArray = jsonobj.getJSONArray("photos");
				// Each element of data.photos must carry Thumbnail, PhotoImage and PhotoId. A
				// missing key throws JSONException, which stops parsing but keeps the photos
				// already added.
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
				System.out.println("解析错误");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载图片
	 */
	private void loadAlbum() {
		// Drops the previous table so that repeated calls after an upload or delete rebuild the
		// grid from scratch.
		rl_photos.removeAllViewsInLayout();
		int imageCount = 3;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Three square cells across the screen width minus 10 px; e.g. a 1080 px display gives
		// (1080 - 10) / 3 = 356 px cells.
		int imageWidth = (metric.widthPixels - 10) / imageCount;
		// This one LayoutParams instance is shared by every photo view, so all cells get the same
		// size and margins.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, imageWidth);
		layoutParams.setMargins(0, 3, 3, 0);
		TableRow trOne = null;
		TableLayout tl_thumbnail_list = new TableLayout(this);
		tl_thumbnail_list.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tl_thumbnail_list.setGravity(Gravity.CENTER);
		tl_thumbnail_list.setColumnStretchable(3, true);

		// Runs once per photo, or exactly once when the list is empty, so that an empty row is
		// still added.
		for (int i = 0; i < photoList.size() || (photoList.size() == 0 && i == 0); ++i) {
			// Copied into an effectively final local so the click listener below can pass it as
			// the start index.
			int currindex = i;
			// A new row starts at every multiple of three: indices 0, 3, 6 and so on.
			if (i == 0 || i == 0 || i % 3 == 0) {
				trOne = new TableRow(this);
				trOne.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			if (i < photoList.size()) {
				RelativeLayout rLayout = new RelativeLayout(this);
				ImageView iv_photo = new ImageView(this);

				iv_photo.setAdjustViewBounds(false);
				iv_photo.setScaleType(ImageView.ScaleType.FIT_XY);
				iv_photo.setLayoutParams(layoutParams);
				// The photo view is tagged with its image URL. The delete icon is tagged with the
				// photo id, and changeDeleteFlag finds it by that tag.
				iv_photo.setTag(photoList.get(i).getPhotoImage());
				iv_photo.setOnClickListener(new View.OnClickListener() {
					private String[] imageUrls;

					public void onClick(View v) {
						// Rebuilds the URL list at click time, so it reflects any uploads or
						// deletes made since this view was created.
						list = new ArrayList<String>();
						list.clear();
						for (int i = 0; i < photoList.size()
								|| (photoList.size() == 0 && i == 0); ++i) {
							String photoImage = photoList.get(i).getPhotoImage();
							list.add(photoImage);
							// toArray returns a new array sized to the list when the given one is
							// too small, so after the last pass imageUrls holds every URL.
							imageUrls = list.toArray(new String[i]);
						}
						// 将获取到的大图地址集合传入到intent中
						Intent intent = new Intent(NewAlbumActivity.this,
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
				bar.setVisibility(ProgressBar.GONE);

				RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Left margin imageWidth - 55 puts the icon near the cell's top-right corner; with
				// 356 px cells, it sits at x = 301.
				ivLayoutParams.setMargins(imageWidth - 55, 5, 0, 0);
				ImageView iv_delete = new ImageView(this);
				iv_delete.setLayoutParams(ivLayoutParams);

				iv_delete.setBackgroundResource(R.drawable.do_delete);

				iv_delete.setLayoutParams(ivLayoutParams);
				iv_delete.setTag(photoList.get(i).getPhotoId());
				// Follows the current edit mode, so a grid rebuilt while editing still shows the
				// icons.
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

				// 动态加载图片
				imageLoader.setImagSrc(iv_photo, bar, photoList.get(i)
						.getPhotoImage(), 0);
				// trOne is the row opened at the last multiple of three at or below i.
				trOne.addView(rLayout);
			}
			// Closes a row when it holds three photos, when the last photo is placed, or when the
			// list is empty. With 4 photos, the else branch adds row 0-2 at i = 2, and the first
			// branch adds row 3 at i = 3. With 3 photos, i = 2 hits the second branch, which adds
			// the full row and then an empty one. With 0 photos, the else branch adds one empty
			// row.
			if ((i + 1) % imageCount == 0 || (i + 1) == photoList.size()
					|| (photoList.size() == 0)) {
				if ((i + 1) == photoList.size() && ((i + 1) % imageCount) != 0) {
					tl_thumbnail_list.addView(trOne);
				} else if ((i + 1) == photoList.size()
						&& ((i + 1) % imageCount) == 0) {
					tl_thumbnail_list.addView(trOne);
					// 添加空行
					trOne = new TableRow(this);
					trOne.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					tl_thumbnail_list.addView(trOne);
				} else {
					tl_thumbnail_list.addView(trOne);
				}
			}
		}

		rl_photos.addView(tl_thumbnail_list);
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
				break;
			case R.id.btnedit:
				// Leaving the big-image view first makes the grid visible, so the toggled icons
				// can be seen.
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
			case R.id.iv_uploadphoto:
				uploadPhoto();
				break;
			case R.id.iv_bigimage:
				if (iv_bigimage.getVisibility() == View.VISIBLE) {
					iv_bigimage.setVisibility(View.GONE);
					scrollview.setVisibility(View.VISIBLE);
				} else {
					scrollview.setVisibility(View.GONE);
					iv_bigimage.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * Shows or hides each delete icon in place, without rebuilding the grid, by finding it through
	 * its photo-id tag inside rl_photos.
	 */
	private void changeDeleteFlag(boolean editable) {
		for (int i = 0; i < photoList.size(); ++i) {
			View view = rl_photos.findViewWithTag(photoList.get(i).getPhotoId());
			if (editable) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends the delete request in MyAsyncTask's background step, then updates the local list in
	 * its post-execute step.
	 */
	private void deletePicture(final String pictureId) {
		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";

			@Override
			protected void onPreExecute() {
				paramMap.put("using",
						""
								+ MeetiUtil
										.getLoginUserid(getBaseContext()));
				paramMap.put("pid", pictureId);
				// s is computed from the login id; uploadBitmap sends the same using and s pair.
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
				// Once the request returns, removes the first entry whose id matches (ignoring
				// case) and rebuilds the grid.
				for (int i = 0; i < photoList.size(); ++i) {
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

	/**
	 * 上传照片
	 */
	private void uploadPhoto() {
		String[] mlist = { "拍照上传", "从相册选取", "取消" };
		AlertDialog.Builder uploadphoto = new AlertDialog.Builder(this);
		uploadphoto.setTitle("更多操作");
		// Indices follow mlist: 0 opens the camera and 1 the gallery. 2 (cancel) matches no case,
		// so the dialog just closes.
		uploadphoto.setItems(mlist, new DialogInterface.OnClickListener() {

			@Override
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

	/**
	 * 拍照上传
	 */
	private void takePhoto() {
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String sdcardPath = SdcardUtil.getSdcardPath();
		// The camera writes to <sdcard>/meeti/touxiang.png, and onActivityResult reads that same
		// path for request code 4, so both must change together.
		File Dir = new File(sdcardPath, "meeti");
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Dir, "touxiang.png")));
		startActivityForResult(intentCamera, 4);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 打开本地相册
	 */
	private void openAlbum() {
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType("image/*");
		// Request code 5 sends the picked image to the gallery branch of onActivityResult.
		startActivityForResult(mIntent, 5);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 监听上传返回图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4) {// 拍照上传
			// Results other than RESULT_OK are ignored.
			if (resultCode == RESULT_OK) {
				String sdcardPath = SdcardUtil.getSdcardPath();
				File Dir = new File(sdcardPath, "meeti");
				File temp = new File(Dir, "touxiang.png");
				int degree = BitmapUtil.readPictureDegree(temp
						.getAbsolutePath());
				Bitmap bitmap = BitmapUtil
						.decodeFile(temp.getAbsolutePath());
				bitmap = BitmapUtil
						.rotaingImageView(degree, bitmap);
				uploadBitmap(bitmap);

			}
		} else if (requestCode == 5) {// 选择相册上传
			if (resultCode == RESULT_OK) {
				Uri originalUri = data.getData(); // 获得图片的uri
				// The gallery returns a content URI, which is converted to a file path because
				// BitmapUtil reads by path.
				String filePath = SdcardUtil
						.convertMediaUriToPath(this, originalUri);
				int degree = BitmapUtil.readPictureDegree(filePath);
				Bitmap bitmap = BitmapUtil.decodeFile(filePath);
				bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
				uploadBitmap(bitmap);
			}
		}
	}

	/**
	 * 上传方法
	 * 
	 * @param bitmap
	 */
	private void uploadBitmap(final Bitmap bitmap) {
		new MyAsyncTask(this, "", "数据处理中...") {
			Bitmap bmp;
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";

			@Override
			protected void onPreExecute() {
				// Copies the bitmap into a field so that doInBackground can recycle it and drop
				// the reference.
				bmp = bitmap;
				paramMap.put("using",
						""
								+ MeetiUtil
										.getLoginUserid(getBaseContext()));
				paramMap.put("s", MeetiUtil.calcAuthKey(""
						+ MeetiUtil.getLoginUserid(getBaseContext())));
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// A null bitmap skips the request; response stays empty, so onPostExecute changes
				// nothing.
				if (bmp == null) {
					return null;
				}
				Bitmap newbmp;
				// Landscape images are scaled to a fixed 960x640 and all others, squares included,
				// to 640x960, without keeping the aspect ratio; e.g. 4000x3000 becomes 960x640.
				if (bmp.getWidth() > bmp.getHeight()) {
					newbmp = Bitmap.createScaledBitmap(bmp, 960, 640, true);
				} else {
					newbmp = Bitmap.createScaledBitmap(bmp, 640, 960, true);
				}

				// The source is recycled once the scaled copy exists, which frees its memory
				// before the file write and upload.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
					bmp = null;
				}
				// The name is the login id, the login id again and the current photo count, joined
				// by underscores; e.g. user 17 with 5 photos gives 17_17_5.png.
				String filename = MeetiUtil
						.getLoginUserid(getBaseContext())
						+ "_"
						+ MeetiUtil
								.getLoginUserid(getBaseContext())
						+ "_"
						+ photoList.size() + ".png";
				String filepath = "";
				try {
					filepath = imageLoader.save2File(filename, newbmp);
					if (newbmp != null && !newbmp.isRecycled()) {
						newbmp.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sends the saved file under the field name photo, together with using and s.
				response = HttpUtils.doPost("user/photo/upload.php",
						paramMap, filepath,
						"photo");
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (response != null && response.length() > 0) {
					String success = JsonUtil.getJsonStr(response, "success");
					// Only a success value of "0" counts as failure; any other value, or none at
					// all, is handled as success.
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
						// Inserted at index 0 so that the new photo comes first in the rebuilt
						// grid.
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

	private void showErrMessage(String errmsg) {
		new AlertDialog.Builder(this).setTitle("错误").setMessage(errmsg)
				.setPositiveButton("关闭", null).show();
	}

	// 新消息线程
	class NewComingMessageThread extends Thread {
		/**
		 * Declared volatile so that the loop sees the false written by onPause on the UI thread.
		 */
		public volatile boolean running = true;

		public void run() {
			if (running) {
				try {
					while (running) {
						// Posts a what=2 tick every 5 s until running turns false or the sleep is
						// interrupted.
						handler.sendEmptyMessage(2);
						Thread.sleep(5000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Back closes the screen with the slide-out animation. Returning false
		// leaves the event unconsumed.
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		return false;
	}

}
