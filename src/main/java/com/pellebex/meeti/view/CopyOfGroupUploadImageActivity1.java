package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.BitmapUtil;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.SdcardUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfGroupUploadImageActivity1 extends BaseActivity {

	private Button btnback;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	
	private ImageView iv_group_photo;
	private ImageView iv_take_photo;
	private ImageView iv_publish;
	private LinearLayout ll_introduction;
	private TextView tv_introduction_value;
	
	private String groupId;
	private String introduction_value;
	private Bitmap bmpImage;
	private ImageLoader imageLoader;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 新消息到达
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
	private NewComingMessageThread thread = new NewComingMessageThread();

	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.iv_take_photo:
				uploadPhoto();
				break;
			case R.id.iv_publish:
				handlePublish();
				break;
			case R.id.ll_introduction:
				Intent intent = new Intent();
				intent.putExtra("value", introduction_value);
				intent.putExtra("title", "输入照片描述");
				intent.putExtra("hint", "");
				intent.putExtra("style", 1);
				intent.setClass(CopyOfGroupUploadImageActivity1.this, MyCommonEditStyle2Activity.class);
				// Request 135 is answered in onActivityResult, with the text in the "retValue"
				// extra.
				CopyOfGroupUploadImageActivity1.this.startActivityForResult(intent, 135);
				CopyOfGroupUploadImageActivity1.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置初始数据
		Intent intent = getIntent();
		if (intent != null) {
			// groupId is null if the extra is absent. It is "" only when there is no intent.
			groupId = intent.getStringExtra("groupId");
		}else{
			groupId = "";
		}
		introduction_value = "";
		bmpImage = null;
		imageLoader = new ImageLoader();
		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		setContentView(R.layout.group_upload_image_view);
		btnback = (Button) findViewById(R.id.btnback);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);
		
		iv_group_photo = (ImageView) findViewById(R.id.iv_group_photo);
		iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
		iv_publish = (ImageView) findViewById(R.id.iv_publish);
		ll_introduction = (LinearLayout) findViewById(R.id.ll_introduction);
		tv_introduction_value = (TextView) findViewById(R.id.tv_introduction_value);

		btnback.setOnClickListener(onclick);
		iv_take_photo.setOnClickListener(onclick);
		iv_publish.setOnClickListener(onclick);
		ll_introduction.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground() {

	}
	
	@Override
	public void viewDidAppear() {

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
		//如果有新消息，更新UI
		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		// A Thread can be started only once. onPause drops the reference, so each resume starts a
		// fresh instance. The first resume uses the one created with the field.
		thread.running = true;
		thread.start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag stops the loop at its next check. The interrupt wakes it out of the
		// five-second sleep at once, and that exception ends run().
		thread.running = false;
		thread.interrupt();
		thread = null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once recycled, the bitmap must not be drawn or saved again.
		if(bmpImage != null){
			bmpImage.recycle();
		}
		imageLoader.destroy();
	}

	// 拍照上传方法
	private void uploadPhoto() {
		String[] mlist = new String[] { "拍照上传", "从相册选取", "取消" };
		AlertDialog.Builder uploadphoto = new AlertDialog.Builder(this);
		uploadphoto.setTitle("更多操作");
		uploadphoto.setItems(mlist, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Choosing "取消" (index 2) does nothing but close the dialog.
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
		String sdcardPath = SdcardUtil.getSdcardPath();// 指定文件来源路径
		File Dir = new File(sdcardPath, "meeti");
		// The camera writes to meeti/quanzitouxiang.png. onActivityResult reads the same name back
		// for request 4, so both places must change together.
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Dir, "quanzitouxiang.png")));
		startActivityForResult(intentCamera, 4);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void openAlbum() {
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType("image/*");
		startActivityForResult(mIntent, 5);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void cropPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		// return-data asks the crop result to come back as a bitmap in the extras under "data",
		// which request 11 reads. Crop output is square, 500 by 500.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4 && resultCode == RESULT_OK) {// 拍照上传
			String sdcardPath = SdcardUtil.getSdcardPath();// 指定文件来源路径
			File Dir = new File(sdcardPath, "meeti");
			File temp = new File(Dir, "quanzitouxiang.png");
			// 读取图片旋转角度
			int degree = BitmapUtil.readPictureDegree(temp.getAbsolutePath());
			Bitmap bitmap = BitmapUtil.decodeFile(temp.getAbsolutePath());
			// 旋转图片
			bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
			// 保存图片
			File newFile = new File(Dir, "quanzitouxiang.png");
			ImageLoader imgLoader = new ImageLoader();
			try {
				imgLoader.save2File("quanzitouxiang.png", bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			imgLoader.destroy();
			// 裁剪截图
			cropPhotoZoom(Uri.fromFile(newFile));
		} else if (requestCode == 5 && resultCode == RESULT_OK) {// 从相册选取
			Uri uri = data.getData();
			cropPhotoZoom(uri);

		} else if (requestCode == 11 && resultCode == RESULT_OK) {// 裁剪图片
			if (data != null) {
				// This bitmap is the one later saved and uploaded. onDestroy recycles it.
				bmpImage = data.getExtras().getParcelable("data");
				iv_group_photo.setImageBitmap(bmpImage);
			}
		}else if (requestCode == 135 && resultCode == RESULT_OK) {//图片描述
			String retValue = data.getExtras().getString("retValue");
			// The field takes whatever came back, even null or "". The label and its colour change
			// only for a non-empty value.
			introduction_value = retValue;
			if (introduction_value != null && introduction_value.length() > 0) {
				tv_introduction_value.setText(retValue);
				tv_introduction_value.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	private void handlePublish() {
		if (!checkInfo()) {
			new MyAsyncTask(CopyOfGroupUploadImageActivity1.this, "", "数据处理中...") {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				String response = "";

				@Override
				protected void onPreExecute() {
					// Parameters are built on the UI thread before the background post. "dspt" may
					// be "" when no description was entered.
					paramMap.put("s", "" + MeetiUtil.calcAuthKey("" + MeetiUtil.getLoginUserid(CopyOfGroupUploadImageActivity1.this.getBaseContext())));
					paramMap.put("using", MeetiUtil.getLoginUserid(CopyOfGroupUploadImageActivity1.this.getBaseContext()) + "");
					paramMap.put("gid", groupId);
					paramMap.put("dspt", introduction_value);
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					String filename = "photo.jpg";
					String filepath = "";
					try {
						// If saving fails, filepath stays "" and the post is still sent.
						filepath = imageLoader.save2File(filename, bmpImage);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					response = HttpUtils.doPost("group/photo/upload.php", paramMap, filepath, "photo");
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							// A "success" of 0 means failure, and any other number counts as
							// success. If "success" is missing or not a number, the JSONException
							// is only logged and no dialog appears. An empty response also shows
							// nothing.
							if (jsonObj.getString("success") != null && jsonObj.getInt("success") == 0) {
								showErrMessage(jsonObj.getString("error"));
							}else{
								showSuccessMessage();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}.execute();
		}
	}

	private void showErrMessage(String errmsg) {
		new AlertDialog.Builder(CopyOfGroupUploadImageActivity1.this).setTitle("错误").setMessage(errmsg).setPositiveButton("关闭", null).show();
	}
	
	private void showSuccessMessage() {
		new AlertDialog.Builder(CopyOfGroupUploadImageActivity1.this).setTitle("成功").setMessage("照片上传成功，如果需要在该组继续上传照片，请进圈子的照片列表。").setPositiveButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Returns true when something is missing, after showing the error dialog. The caller uploads
	 * only on false. Today the only check is that a cropped photo is present.
	 */
	private boolean checkInfo() {
		boolean ret = false;
		String msg = "";
		if(bmpImage == null){
			msg="请上传照片。";
		}
		if (msg.length() > 0) {
			ret = true;
			new AlertDialog.Builder(CopyOfGroupUploadImageActivity1.this).setTitle("错误").setMessage(msg).setPositiveButton("确定", null).show();
		}
		return ret;
	}
	
	class NewComingMessageThread extends Thread {
		public volatile boolean running = true;

		public void run() {
			if (running) {
				try {
					while (running) {
						// Posts message 2 every 5000 ms. The handler then shows the unread total
						// on the badge, or hides it when the total is 0.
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
