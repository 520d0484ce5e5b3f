/*
 * An Android screen that shows the logged-in user's photos as a three-column thumbnail grid, with
 * delete badges that can be toggled, a full-screen pager on tap, and upload from the camera or the
 * gallery. The hook overrides split the work: viewWillAppear binds views, viewLoadingInBackground
 * fetches the photo list over HTTP, and viewDidAppear wires listeners and draws the grid.
 * photoList is the shared state. getAlbumList appends to it, deletePicture removes from it, and
 * uploadBitmap inserts at its front; loadAlbum rebuilds every grid view from it after each change.
 * While the screen is resumed, a background thread posts message 2 to the handler every five
 * seconds.
 */
package com.pellebex.meeti.activity;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

public class NewQunzuAdd extends BaseActivity {
	private Button btnqunzuback;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	private TextView tv_title;
	private ScrollView scroll_qunzu;
	private RelativeLayout rl_img_qunzu;
	private ImageView iv_bigimg_qunzu;
	ProgressDialog mDialog;
	/**
	 * Whether delete badges are shown; loadAlbum reads it, so a rebuilt grid keeps the current
	 * mode.
	 */
	private boolean editable = false;
	/**
	 * Display order of the grid; uploads go in at index 0, so the newest photo comes first.
	 */
	private ArrayList<PhotoInfoBean> photoList = null;
	private ImageLoader imageLoader;
	private int userid;
	private String transmitUserid;
	/**
	 * Rebuilt on every thumbnail tap to hold all full-size image URLs in grid order.
	 */
	private ArrayList<String> list;
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:

				break;
			}
		}
	};

	/**
	 * Built with the activity for the first onResume; onPause nulls it, because a Thread can be
	 * started only once.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		userid = MeetiUtil.getLoginUserid(getBaseContext());
		photoList = new ArrayList<PhotoInfoBean>();
		// String form of the login id, sent as the uid parameter of the album request.
		transmitUserid = "" + userid;
		// Only sets fields and starts the BaseActivity task; photoList stays empty until
		// viewLoadingInBackground runs.
		getUIAsyncTask().execute();

	}

	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnback_quzu_add:
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
				break;
			// Returns to the grid if the large image is showing, then flips edit mode and shows or
			// hides the existing badges without rebuilding the grid.
			case R.id.btnedit:
				if (iv_bigimg_qunzu.getVisibility() == View.VISIBLE) {
					iv_bigimg_qunzu.setVisibility(View.GONE);
					scroll_qunzu.setVisibility(View.VISIBLE);
				}
				if (editable) {
					editable = false;
				} else {
					editable = true;
				}
				changeDeleteFlag(editable);
				break;
			// Swaps between the scrolling grid and the single large image; only one of the two is
			// visible at a time.
			case R.id.iv_bigimage:
				if (iv_bigimg_qunzu.getVisibility() == View.VISIBLE) {
					iv_bigimg_qunzu.setVisibility(View.GONE);
					scroll_qunzu.setVisibility(View.VISIBLE);
				} else {
					scroll_qunzu.setVisibility(View.GONE);
					iv_bigimg_qunzu.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public void viewWillAppear() {
		// viewDidAppear dereferences these fields, so the binding must happen before it.
		setContentView(R.layout.new_quzu_add);
		btnqunzuback = (Button) findViewById(R.id.btnback_quzu_add);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge_qunzu);
		tv_budge = (TextView) findViewById(R.id.tv_budge_qunzu);
		tv_title = (TextView) findViewById(R.id.tv_title_qunzu);
		scroll_qunzu = (ScrollView) findViewById(R.id.scrollview_qunzu);
		rl_img_qunzu = (RelativeLayout) findViewById(R.id.rl_photos_qunzu);
		iv_bigimg_qunzu = (ImageView) findViewById(R.id.iv_bigimage_qunzu);

	}

	@Override
	public void viewLoadingInBackground() {
		
		// Network call, kept in the background hook; it appends to photoList and never clears it.
		getAlbumList();
	}

	@SuppressLint("NewApi")
	@Override
	public void viewDidAppear() {
		tv_title.setText("群组");
		tv_title.setTextSize(20);
		btnqunzuback.setOnClickListener(onclick);
		iv_bigimg_qunzu.setOnClickListener(onclick);
		// loadAlbum is posted with a 10 ms delay instead of being called directly, so it runs on a
		// later pass of this thread's message loop.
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

	/*
	 * 启动消息轮询线程
	 */

	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		// After onPause the field is null, so every resume past the first builds a new thread.
		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}

	/**
	 * 停止消息轮询线程
	 */
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		// Clearing the flag ends the loop, and the interrupt breaks a sleep already in progress;
		// nulling the field makes onResume create a new thread.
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
	 * 根据ID取相册列表
	 */
	private void getAlbumList() {
		final HashMap<String, String> paramMap = new HashMap<String, String>();
		// using and uid both carry the login id here; type is sent as the constant "2".
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(getBaseContext()));
		paramMap.put("uid", transmitUserid);
		paramMap.put("type", "2");

		String result = HttpUtils.doPost("user/homepage.php", paramMap);
		System.out.println("getAlbumList result:" + result);
		// A null or empty response leaves photoList as it was.
		if (result != null && result.length() > 0) {
			JSONArray jsonArray;
			try {

				// Expects {"data":{"photos":[{"Thumbnail","PhotoImage","PhotoId"},...]}}. A
				// missing key throws, and the catch keeps only the photos parsed before the bad
				// entry.
				jsonArray = new JSONObject(result).getJSONObject("data")
						.getJSONArray("photos");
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
	 * 显示或隐藏delete photo照片
	 */
	private void changeDeleteFlag(boolean editable) {
		// Finds each badge by its photo-id tag, set in loadAlbum. It needs the grid already built
		// for every entry in photoList, or findViewWithTag returns null.
		for (int i = 0; i < photoList.size(); i++) {
			View view = rl_img_qunzu.findViewWithTag(photoList.get(i)
					.getPhotoId());
			if (editable) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 选择上传照片的方式
	 */

	private void uploadPhoto() {
		// Item positions 0, 1 and 2 map to the cases of the switch below.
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
				case 2:
					break;
				}
			}
		});
		uploadphoto.create().show();
	}

	private void takePhoto() {
		// The camera writes to meeti/touxiang.png on the sdcard; onActivityResult reads the same
		// path back for request code 4.
		Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		String sdcardPath = SdcardUtil.getSdcardPath();
		File Dir = new File(sdcardPath, "meeti");
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Dir, "touxiang.png")));
		startActivityForResult(intentCamera, 4);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void openAlbum() {
		// Request code 5 is matched in onActivityResult, which reads the picked Uri.
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType("image/*");
		startActivityForResult(mIntent, 5);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 加载相册列表
	 */
	@SuppressWarnings("deprecation")
	private void loadAlbum() {

		// Each call discards the whole grid and rebuilds it from photoList.
		rl_img_qunzu.removeAllViewsInLayout();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Three square cells per row; for a 1080 px wide screen, (1080 - 10) / 3 = 356 px each.
		int imageWidth = (metric.widthPixels - 10) / 3;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, imageWidth);
		layoutParams.setMargins(0, 3, 3, 0);

		TableLayout tl_thumbnail_list = new TableLayout(this);
		tl_thumbnail_list.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tl_thumbnail_list.setGravity(Gravity.CENTER);
		tl_thumbnail_list.setColumnStretchable(3, true);

		TableRow trOne = null;
		RelativeLayout rLayout = null;
		// Runs once per photo, or exactly once with i = 0 when the list is empty, so an empty row
		// is still added.
		for (int i = 0; (i < photoList.size())
				|| (photoList.size() == 0 && i == 0); i++) {
			// Starts a new row at i = 0, 3, 6 and so on.
			if (i == 0 || i % 3 == 0) {
				trOne = new TableRow(this);
				trOne.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}

			if (i < photoList.size()) {
				rLayout = new RelativeLayout(this);
				// 照片显示
				ImageView iv_photo = new ImageView(this);
				iv_photo.setAdjustViewBounds(false);
				iv_photo.setScaleType(ScaleType.FIT_XY);
				iv_photo.setLayoutParams(layoutParams);
				// The photo view is tagged with its image URL, so the badge lookup by photo id in
				// changeDeleteFlag cannot match it.
				iv_photo.setTag(photoList.get(i).getPhotoImage());
				final int currindex = i;
				iv_photo.setOnClickListener(new OnClickListener() {
					private String[] imageUrls;

					@Override
					public void onClick(View v) {
						list = new ArrayList<String>();
						list.clear();
						// The listener exists only when there is at least one photo, so get(i) has
						// an entry.
						for (int i = 0; (i < photoList.size())
								|| (photoList.size() == 0 && i == 0); i++) {
							String photoImage = photoList.get(i).getPhotoImage();
							list.add(photoImage);
							// toArray with a smaller array returns a new array sized to the list,
							// so after the last pass imageUrls holds all n URLs.
							imageUrls = list.toArray(new String[i]);
						}
						Intent intent = new Intent(NewQunzuAdd.this,
								ImagePagerActivity.class);

						intent.putExtra("images", imageUrls);
						// currindex is captured when the grid is built, so the pager opens at the
						// tapped photo.
						intent.putExtra("image_index", currindex);
						startActivity(intent);
					}
				});

				// A hidden 20x20 spinner centred over the cell, handed to imageLoader along with
				// the photo.
				final ProgressBar bar = new ProgressBar(this);
				RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(
						20, 20);
				barLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				bar.setLayoutParams(barLayoutParams);
				bar.setVisibility(View.GONE);

				RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Puts the badge near the top-right of the cell; with 356 px cells the left margin
				// is 301.
				ivLayoutParams.setMargins(imageWidth - 55, 5, 0, 0);
				// 添加可以删除的标记
				ImageView iv_delete = new ImageView(this);
				iv_delete.setLayoutParams(ivLayoutParams);
				iv_delete.setBackgroundResource(R.drawable.do_delete);
				iv_delete.setLayoutParams(ivLayoutParams);
				// The photo id tag serves both the lookup in changeDeleteFlag and the id passed to
				// deletePicture.
				iv_delete.setTag(photoList.get(i).getPhotoId());
				if (editable) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.GONE);
				}

				iv_delete.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						deletePicture(v.getTag().toString());
					}
				});

				// 将照片显示添加到相对布局中
				rLayout.addView(iv_photo);
				rLayout.addView(bar);
				// 将删除按钮添加到布局中
				rLayout.addView(iv_delete);
				imageLoader.setImagSrc(iv_photo, bar, photoList.get(i)
						.getPhotoImage(), 0);
				trOne.addView(rLayout);

			}
			// Adds the current row after every third cell, after the last photo, or for an empty
			// list. With 4 photos, rows [0..2] and [3] are added. With 3 photos, at i = 2 the
			// inner branch adds the full row, then creates an empty row, which the line below also
			// adds.
			if (((i + 1) % 3 == 0) || (i + 1 == photoList.size())
					|| photoList.size() == 0) {
				if (!((i + 1) == photoList.size()) || (i + 1) % 3 == 0) {
					if ((i + 1) == photoList.size() && ((i + 1) % 3 == 0)) {
						tl_thumbnail_list.addView(trOne);
						trOne = new TableRow(this);
						trOne.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
					}
				}
				// 相册布局添加表格
				tl_thumbnail_list.addView(trOne);

			}
		}
		rl_img_qunzu.addView(tl_thumbnail_list);
	}

	/**
	 * 点击delete photo删除照片
	 */
	private void deletePicture(final String pictureId) {

		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";

			protected void onPreExecute() {
				// Parameters are filled on the UI thread before the background request; s is the
				// auth key computed from the login id.
				paramMap.put("using", ""
						+ MeetiUtil.getLoginUserid(getBaseContext()));
				paramMap.put("pid", pictureId);
				paramMap.put(
						"s",
						MeetiUtil.calcAuthKey(""
								+ MeetiUtil.getLoginUserid(getBaseContext())));
				super.onPreExecute();
			}

			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				response = HttpUtils.doPost("user/photo/delete.php", paramMap);
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Removes the first entry whose id matches, ignoring case, without reading the
				// response, then redraws the grid.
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

	@SuppressWarnings("unused")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照上传
		if (requestCode == 4 && resultCode == RESULT_OK) {
			String sdcardPath = SdcardUtil.getSdcardPath();
			File Dir = new File(sdcardPath, "meeti");
			File temp = new File(Dir, "touxiang.png");
			int degree = BitmapUtil.readPictureDegree(temp.getAbsolutePath());
			Bitmap bitmap = BitmapUtil.decodeFile(temp.getAbsolutePath());
			bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
			uploadBitmap(bitmap);
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			// Gallery result: turns the content Uri into a file path before decoding.
			Uri originalUri = data.getData();
			String filePath = SdcardUtil.convertMediaUriToPath(
					this, originalUri);
			int degree = BitmapUtil.readPictureDegree(filePath);
			Bitmap bitmap = BitmapUtil.decodeFile(filePath);
			bitmap = BitmapUtil.rotaingImageView(degree, bitmap);

			uploadBitmap(bitmap);
		}
	}

	private void uploadBitmap(final Bitmap bitmap) {
		new MyAsyncTask(this, "", "数据处理中...") {
			Bitmap bmp;
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";

			protected void onPreExecute() {
				bmp = bitmap;
				paramMap.put("using", ""
						+ MeetiUtil.getLoginUserid(getBaseContext()));
				paramMap.put(
						"s",
						MeetiUtil.calcAuthKey(""
								+ MeetiUtil.getLoginUserid(getBaseContext())));
				super.onPreExecute();
			}

			protected Void doInBackground(Void... params) {
				// With no bitmap, no request is made; response stays empty, so onPostExecute only
				// reaches the cleanup at its end.
				if (bmp == null) {
					return null;
				}
				// 按横竖方向缩放图片
				Bitmap newbmp = null;
				// Scales to a fixed size without keeping the aspect ratio: 4000x3000 becomes
				// 960x640, and a square source becomes 640x960.
				if (bmp.getWidth() > bmp.getHeight()) {
					newbmp = Bitmap.createScaledBitmap(bmp, 960, 640, true);
				} else {
					newbmp = Bitmap.createScaledBitmap(bmp, 640, 960, true);
				}
				// The source is recycled once the scaled copy exists; this also sets bmp to null
				// for onPostExecute.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
					bmp = null;
				}

				// Name is id_id_count.png; for user 42 with 5 photos it is 42_42_5.png.
				String filename = MeetiUtil.getLoginUserid(getBaseContext())
						+ "_" + MeetiUtil.getLoginUserid(getBaseContext())
						+ "_" + photoList.size() + ".png";
				String filepath = "";
				try {
					// If saving throws, filepath stays "" and the post below still runs with it.
					filepath = imageLoader.save2File(filename, newbmp);
					if (newbmp != null && !newbmp.isRecycled()) {
						newbmp.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sends the saved file as the "photo" part alongside the using and s fields.
				response = HttpUtils.doPost("user/photo/upload.php", paramMap,
						filepath, "photo");
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (response != null && response.length() > 0) {
					String success = JsonUtil.getJsonStr(response, "success");
					// Only success "0" counts as failure. Any other value, or no success key at
					// all, is treated as an upload that worked.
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
						// The server's PhotoId, Photo and Thumbnail fields become the new first
						// entry, and the grid is rebuilt.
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
		// Shows the server's error text with a single close button.
		new AlertDialog.Builder(this).setTitle("错误").setMessage(errmsg)
				.setPositiveButton("关闭", null).show();
	}

	class NewComingMessageThread extends Thread {
		// 解决线程同步
		public volatile boolean running = true;

		public void run() {
			if (running) {
				try {
					while (running) {
						// Posts what=2 every 5000 ms. An interrupt during sleep throws
						// InterruptedException, caught below, which ends run.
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
		// Keys other than Back go to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Back closes the screen; returning false leaves the event to other
		// handlers.
		finish();
		// Uses the same slide-out animation as the back button.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		return false;

	}
}
