package com.pellebex.meeti.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.GalleryAdapter;
import com.pellebex.meeti.bean.MinePageBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.view.InviteFriendsActivity;
import com.pellebex.meeti.view.MyAlbumActivity;
import com.pellebex.meeti.view.RankActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTab4 extends BaseActivity {
	private ImageView iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5, iv_star_6;
	private ProgressBar pb_touxiang;
	private ImageLoader imageLoader;
	private int photoIndex;
	private ImageView iv_budge, iv_photo,iv_sex,iv_v; // 头像
	private TextView tv_my_friend; // 我的好友
	private TextView tv_my_attention; // 我的关注
	private TextView tv_my_fans; // 我的粉丝
	private RelativeLayout rl_info_detail;
	private RelativeLayout rl_meeti;
	private RelativeLayout rl_my_friend;
	private RelativeLayout rl_my_fans;
	private RelativeLayout rl_my_attention;
	private RelativeLayout rl_my_rank;
	private RelativeLayout rl_my_photo;
	private RelativeLayout rl_my_auth;
	private RelativeLayout rl_my_setting;
	private RelativeLayout rl_user_info_content;
	private RelativeLayout rl_edit_user_info;
	private ImageView iv_user_detail; // 个人信息
	private ImageView iv_meeti ; // 美遇
	private ImageView iv_faxian ; //发现
	private ImageView iv_friend ; //好友 
	private ImageView iv_me ; //我
	private ImageView iv_right_arrows_1, iv_right_arrows_2; // 右侧箭头
	private ImageView iv_right_arrows_3, iv_right_arrows_4; // 右侧箭头
	private TextView tv_title;
	private TextView tv_user_name; // 用户昵称
	private TextView tv_user_location; // 用户地区
	private TextView tv_user_value; // 用户身价
	private TextView tv_user_signature; // 用户个性签名
	private ImageSwitcher imgswitcher;
	private GalleryAdapter oneImageAdapter;
	private Gallery gallery;
	private boolean imageSwitcherTouched = false;
	private int userid;
	private int level; // 用户等级
	private MinePageBean minePageBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		userid = MeetiUtil.getLoginUserid(getBaseContext());
		getUIAsyncTask().execute();
	}
	
	@Override
	public void viewWillAppear() {
		setContentView(R.layout.fragment_main4);
		iv_budge = (ImageView)findViewById(R.id.iv_budge);
		iv_user_detail = (ImageView) findViewById(R.id.iv_user_detail);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_sex=(ImageView)findViewById(R.id.iv_sex);
		iv_star_1 = (ImageView)findViewById(R.id.iv_star_1);
		iv_star_2= (ImageView)findViewById(R.id.iv_star_2);
		iv_star_3 = (ImageView)findViewById(R.id.iv_star_3);
		iv_star_4= (ImageView)findViewById(R.id.iv_star_4);
		iv_star_5 = (ImageView)findViewById(R.id.iv_star_5);
		iv_star_6= (ImageView)findViewById(R.id.iv_star_6);
		
		iv_right_arrows_1 = (ImageView) findViewById(R.id.iv_right_arrows_1);
		iv_right_arrows_2 = (ImageView) findViewById(R.id.iv_right_arrows_2);
		iv_right_arrows_3 = (ImageView)findViewById(R.id.iv_right_arrows_3);
		iv_right_arrows_4 = (ImageView)findViewById(R.id.iv_right_arrows_4);
		iv_meeti = (ImageView) findViewById(R.id.iv_meeti);
		iv_faxian = (ImageView) findViewById(R.id.iv_faxian);
		iv_friend = (ImageView) findViewById(R.id.iv_friend);
		iv_me = (ImageView) findViewById(R.id.iv_me);
		iv_v=(ImageView)findViewById(R.id.iv_v);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_location = (TextView) findViewById(R.id.tv_user_location);
		tv_user_value = (TextView) findViewById(R.id.tv_user_value);
		tv_user_signature = (TextView) findViewById(R.id.tv_user_signature);
		tv_my_friend = (TextView) findViewById(R.id.tv_my_friend);
		tv_my_attention = (TextView) findViewById(R.id.tv_my_attention);
		tv_my_fans = (TextView) findViewById(R.id.tv_my_fans);
		
		
		rl_info_detail = (RelativeLayout)findViewById(R.id.rl_info_detail);
		rl_my_friend = (RelativeLayout) findViewById(R.id.rl_my_friend);
		rl_my_fans = (RelativeLayout) findViewById(R.id.rl_my_fans);
		rl_my_attention = (RelativeLayout) findViewById(R.id.rl_my_attention);
		rl_my_rank = (RelativeLayout) findViewById(R.id.rl_my_rank);
		rl_my_photo = (RelativeLayout) findViewById(R.id.rl_my_photo);
		rl_my_auth = (RelativeLayout) findViewById(R.id.rl_my_auth);
		rl_my_setting = (RelativeLayout) findViewById(R.id.rl_my_setting);
		rl_meeti = (RelativeLayout) findViewById(R.id.rl_meeti);
		rl_user_info_content = (RelativeLayout) findViewById(R.id.rl_user_info_content);
		rl_edit_user_info = (RelativeLayout)findViewById(R.id.rl_edit_user_info);
		RelativeLayout rl_invite_friend = (RelativeLayout)findViewById(R.id.rl_invite_friend);
		rl_invite_friend.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground() {
		getMineData();
	}

	@Override
	public void viewDidAppear() {
		Resources resources = getBaseContext().getResources();
		tv_title.setText("美遇号 "+minePageBean.getCode());
		tv_user_name.setText(minePageBean.getNickname());
		if(minePageBean.getSignature()!=null && minePageBean.getSignature().length()>0){
			tv_user_signature.setText(minePageBean.getSignature());
		}else{
			tv_user_signature.setText("TA很酷，什么都不想说...");
		}
		if("0".equals(minePageBean.getTouxiang_check())){
			iv_v.setVisibility(View.GONE);
		}else{
			iv_v.setVisibility(View.VISIBLE);
		}
		if("Male".equals(minePageBean.getGender())){
			iv_sex.setImageDrawable(resources.getDrawable(R.drawable.img_sex_man));
		}else if("Female".equals(minePageBean.getGender())){
			iv_sex.setImageDrawable(resources.getDrawable(R.drawable.img_sex_woman));
		}
		String diQu = minePageBean.getDiQu();
		if("北京北京".equals(diQu)){
			tv_user_location.setText("北京");
		}else if("天津天津".equals(diQu)){
			tv_user_location.setText("天津");
		}else if("上海上海".equals(diQu)){
			tv_user_location.setText("上海");
		}else if("重庆重庆".equals(diQu)){
			tv_user_location.setText("重庆");
		}else if("澳门".equals(diQu)){
			tv_user_location.setText("澳门");
		}else if("澳门澳门".equals(diQu)){
			tv_user_location.setText("澳门");
		}else if("香港香港".equals(diQu)){
			tv_user_location.setText("香港");
		}else{
			tv_user_location.setText(diQu);
		}
		
		tv_user_value.setText(minePageBean.getShenJia());
		tv_my_friend.setText(minePageBean.getFriendCount()+"");
		tv_my_attention.setText(minePageBean.getGuanZhuCount()+"");
		tv_my_fans.setText(minePageBean.getFenSiCount()+"");
		

		
		iv_user_detail.setOnClickListener(onclick);
		rl_info_detail.setOnClickListener(onclick);
		tv_my_friend.setOnClickListener(onclick);
		tv_my_attention.setOnClickListener(onclick);
		tv_my_fans.setOnClickListener(onclick);
		rl_my_friend.setOnClickListener(onclick);
		rl_my_fans.setOnClickListener(onclick);
		rl_my_attention.setOnClickListener(onclick);
		iv_right_arrows_1.setOnClickListener(onclick);
		iv_right_arrows_2.setOnClickListener(onclick);
		iv_right_arrows_3.setOnClickListener(onclick);
		iv_right_arrows_4.setOnClickListener(onclick);
		rl_my_rank.setOnClickListener(onclick);
		rl_my_photo.setOnClickListener(onclick);
		rl_my_auth.setOnClickListener(onclick);
		rl_my_setting.setOnClickListener(onclick);
		iv_meeti.setOnClickListener(onclick);
		iv_faxian.setOnClickListener(onclick);
		iv_friend.setOnClickListener(onclick);
		iv_me.setOnClickListener(onclick);
		rl_meeti.setOnClickListener(onclick);
		rl_edit_user_info.setOnClickListener(onclick);
		loadImages();
		setLevelStar();
	}
	
	public void setLevelStar(){
		level = (int)minePageBean.getLevel();
		if(level==1){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.GONE);
			iv_star_3.setVisibility(View.GONE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level==2){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.GONE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level==3){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level==4){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level==5){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.VISIBLE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level==6){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.VISIBLE);
			iv_star_6.setVisibility(View.VISIBLE);
		}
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
		imageLoader.setImagSrc(iv_photo, pb_touxiang,
				minePageBean.getTouXiang(), 0);
	}
	
	private NewComingMessageThread thread = new NewComingMessageThread();
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			//收到新的未读信息
			case 2:
				if(MeetiUtil.config.getMsgTotal()>0){
					iv_budge.setVisibility(View.VISIBLE);
				}else{
					iv_budge.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	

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
		thread.interrupt();
		thread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
		System.gc();
	}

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

	private void getMineData() {
		if (minePageBean == null) {
			minePageBean = new MinePageBean();
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("using", "" + MeetiUtil.getLoginUserid(getBaseContext()));
		paramMap.put("uid", "" + userid);
		paramMap.put("type", "1");
		String result = HttpUtils.doPost(
				"user/homepage.php", paramMap);
		if (result != null && result.length() > 0) {
			try {
				String data = new JSONObject(result)
						.getString("data");
				JSONObject dataObj = new JSONObject(data);
				minePageBean.setUserId(dataObj.getInt("user_id"));
				minePageBean.setCode(dataObj.getString("code"));
				minePageBean.setNickname(dataObj.getString("user_name"));
				minePageBean.setDiQu(dataObj.getString("diqu"));
				minePageBean.setShenJia(dataObj.getString("shenjia"));
				minePageBean.setLevel(dataObj.getInt("level"));
				minePageBean.setTouXiang(dataObj.getString("touxiang"));
				minePageBean.setGender(dataObj.getString("gender"));
				minePageBean.setSignature(dataObj.getString("signature"));
				minePageBean.setFriendCount(dataObj.getString("friend_count"));
				minePageBean.setTouxiang_check(dataObj.getString("touxiang_check"));
				minePageBean.setFenSiCount(dataObj
						.getString("fensi_count"));
				minePageBean.setGuanZhuCount(dataObj
						.getString("guanzhu_count"));

			} catch (JSONException e) {
				System.out.println("解析error---------------------->");
				e.printStackTrace();
			}
		}
		//用户 1000 以当前时间作为最后登录时间
		if (minePageBean.getUserId()==1000)
		{
			Date senddate = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			minePageBean.setLastLoginTime(df.format(senddate));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 从编辑资料页面返回
		if(requestCode==801 && resultCode==RESULT_OK){
			boolean changed = data.getExtras().getBoolean("changed");
			String name = data.getExtras().getString("name");
			String city = data.getExtras().getString("city");
			String signature = data.getExtras().getString("signature");
			if(changed){
				//修改了昵称
				if(name!=null && name.length()>0){
					tv_user_name.setText(name);
				}
				//修改了签名
				if(signature!=null && signature.length()>0){
					tv_user_signature.setText(signature);
				}else{
					tv_user_signature.setText("TA很酷，什么都不想说...");
				}
				//修改了城市
				if(city!=null && city.length()>0){
					tv_user_location.setText(city);
				}
			}
		}
	}

	/**
	 * 点击事件处理
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 编辑个人资料
			case R.id.rl_edit_user_info:
			case R.id.iv_user_detail:
				Intent intent=new Intent(NewTab4.this,ChangeMyInfoActivity.class);
				startActivityForResult(intent, 801);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.rl_info_detail:
				Intent detailintent=new Intent(NewTab4.this,UserDetailPageActivity.class);
				detailintent.putExtra("userid", userid);
				startActivity(detailintent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			// 我的好友列表
			case R.id.rl_my_friend:
			case R.id.tv_my_friend:
				intent=new Intent(NewTab4.this,NewFriend.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
				finish();
				break;
			// 我的关注列表
			case R.id.rl_my_attention:
			case R.id.tv_my_attention:
				intent=new Intent(NewTab4.this,MyFriendActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			// 我的粉丝列表
			case R.id.rl_my_fans:
			case R.id.tv_my_fans:
				intent=new Intent(NewTab4.this,NewFensi.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.rl_invite_friend:
				intent = new Intent(NewTab4.this,InviteFriendsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			// 我的等级
			case R.id.rl_my_rank:
				intent = new Intent(NewTab4.this, MyRankActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.iv_right_arrows_1:
				intent = new Intent(NewTab4.this, RankActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			// 我的相册
			case R.id.rl_my_photo:
			case R.id.iv_right_arrows_2:
				intent = new Intent();
				intent.setClass(NewTab4.this, MyAlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			// 身份认证
			case R.id.rl_my_auth:
				intent=new Intent(NewTab4.this, NewAuth.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			// 我的设置
			case R.id.rl_my_setting:
			case R.id.iv_right_arrows_4:
				intent = new Intent(NewTab4.this, MySettingActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_meeti:
			case R.id.iv_meeti:
				intent = new Intent(NewTab4.this, NewTab1.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
				finish();
				break;
			case R.id.iv_faxian:
				intent = new Intent(NewTab4.this, NewTab2.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
				finish();
				break;
			case R.id.iv_friend:
				intent = new Intent(NewTab4.this, NewFriend.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
				finish();
				break;
			}

		}
	};
	
	/**
	 * 监听后退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 提示对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("你确定退出吗？").setTitle("退出提醒")
					.setCancelable(false).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									NewTab4.this.finish();
									System.exit(0);
								}
							}).setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
