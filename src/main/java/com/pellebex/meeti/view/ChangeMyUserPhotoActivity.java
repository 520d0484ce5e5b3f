package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.BitmapUtil;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.SdcardUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改头像: take or pick a photo, crop it square, upload it to user/touxiang.php. Returns
 * RESULT_OK with the boolean extra "changed" once the new avatar is stored.
 */
public class ChangeMyUserPhotoActivity extends BaseActivity {
	private Button btnback;
	private Button btn_choose_photo;
	private Button btn_save_photo;
	private ImageView iv_touxiang;
	private ProgressBar progressbar;

	private Bitmap bmpImage;
	private ImageLoader imageLoader;
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	private String response = "";

	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.btn_choose_photo:
				choosePhoto();
				break;
			case R.id.btn_save_photo:
				if (bmpImage == null) {
					new AlertDialog.Builder(ChangeMyUserPhotoActivity.this).setTitle("错误").setMessage("请先选择照片。")
							.setPositiveButton("确定", null).show();
				} else {
					getTaskAsyncTask("", "数据处理中...").execute();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_my_user_photo_view);
		btnback = (Button) findViewById(R.id.btnback);
		btn_choose_photo = (Button) findViewById(R.id.btn_choose_photo);
		btn_save_photo = (Button) findViewById(R.id.btn_save_photo);
		iv_touxiang = (ImageView) findViewById(R.id.iv_touxiang);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		btnback.setOnClickListener(onclick);
		btn_choose_photo.setOnClickListener(onclick);
		btn_save_photo.setOnClickListener(onclick);

		imageLoader = new ImageLoader();
		// 显示当前头像
		String touxiang = MeetiUtil.getLoginPhoto(this);
		if (touxiang.length() > 0) {
			imageLoader.setImagSrc(iv_touxiang, progressbar, touxiang, 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bmpImage != null) {
			bmpImage.recycle();
		}
		imageLoader.destroy();
	}

	private void choosePhoto() {
		String[] mlist = new String[] { "拍照上传", "从相册选取", "取消" };
		AlertDialog.Builder uploadphoto = new AlertDialog.Builder(this);
		uploadphoto.setTitle("更换头像");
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

	// 拍照
	private void takePhoto() {
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(SdcardUtil.getSdcardPath(), "meeti");
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "touxiang.png")));
		startActivityForResult(intentCamera, 4);
	}

	// 从相册选取
	private void openAlbum() {
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType("image/*");
		startActivityForResult(mIntent, 5);
	}

	// 裁剪成正方形，结果以 "data" 位图返回
	private void cropPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4 && resultCode == RESULT_OK) {
			File temp = new File(new File(SdcardUtil.getSdcardPath(), "meeti"), "touxiang.png");
			// 按拍摄角度转正后再裁剪
			int degree = BitmapUtil.readPictureDegree(temp.getAbsolutePath());
			Bitmap bitmap = BitmapUtil.rotaingImageView(degree, BitmapUtil.decodeFile(temp.getAbsolutePath()));
			try {
				imageLoader.save2File("touxiang.png", bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cropPhotoZoom(Uri.fromFile(temp));
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			cropPhotoZoom(data.getData());
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			if (data != null) {
				bmpImage = data.getExtras().getParcelable("data");
				iv_touxiang.setImageBitmap(bmpImage);
			}
		}
	}

	// --------------------------- user/touxiang.php ------------------------
	@Override
	public void taskWillDo() {
		String using = "" + MeetiUtil.getLoginUserid(this);
		paramMap.put("using", using);
		paramMap.put("s", MeetiUtil.calcAuthKey(using));
	}

	@Override
	public void taskDoingInBackground() {
		String filepath = "";
		try {
			filepath = imageLoader.save2File(MeetiUtil.getLoginUserid(this) + "_touxiang.png", bmpImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = HttpUtils.doPost("user/touxiang.php", paramMap, filepath, "photo");
	}

	@Override
	public void taskDone() {
		if (response != null && response.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				if (jsonObj.getString("success").equalsIgnoreCase("0")) {
					Toast.makeText(this, jsonObj.getString("error"), Toast.LENGTH_SHORT).show();
				} else {
					// 更新本地保存的头像
					SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
					editor.putString("touxiang", jsonObj.getString("touxiang"));
					editor.putString("touxiang_big", jsonObj.getString("touxiang_big"));
					editor.commit();

					Toast.makeText(this, "头像修改成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("changed", true);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "网络异常，头像上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void viewWillAppear() {
	}

	@Override
	public void viewLoadingInBackground() {
	}

	@Override
	public void viewDidAppear() {
	}
}
