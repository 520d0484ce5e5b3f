package com.pellebex.meeti.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.UserInfoDetailBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.JsonUtil;
import com.pellebex.meeti.util.MeetiUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class GetMyUserInfoActivity extends BaseActivity {
	private TextView tv_title;
	private Button btnback;
	private ImageView iv_user_photo;
	private ImageView iv_sex;
	private ProgressBar progressbar;
	private TextView tv_nickname;
	private TextView tv_age;
	private TextView tv_constellation;
	private TextView tv_time;
	private TextView tv_signature;
	private UserInfoDetailBean userInfoDetailBean;

	private TextView tv_base_nickname;
	private TextView tv_base_birthday;
	private TextView tv_base_xingzuo;
	private TextView tv_base_city;

	private TextView tv_shengao;
	private TextView tv_tizhong;
	private TextView tv_xuexing;
	private TextView tv_xingxiang;
	private TextView tv_xiongwei;
	private TextView tv_yaowei;
	private TextView tv_tunwei;
	private TextView tv_jingwei;
	private TextView tv_jiankuan;
	private TextView tv_bichang;
	private TextView tv_tuichang;
	private TextView tv_xiaotuiwei;
	private TextView tv_datuiwei;
	private TextView tv_xiehao;
	private TextView tv_fase;
	private TextView tv_fuse;
	private TextView tv_tongse;
	private TextView tv_yiming;
	private TextView tv_school;
	private TextView tv_xueli;
	private TextView tv_company;
	private TextView tv_ocupation;
	private TextView tv_workyears;
	private TextView tv_nianshouru;
	private TextView tv_techang;
	private TextView tv_hobby;
	private TextView tv_locations;
	private TextView tv_jianli;

	private ImageLoader imageLoader;

	private String TouXiang;
	private String Gender;
	private String Nickname;
	private String Birthdate;
	private String XingZuo;
	private String LastLoginTime;
	private String Signature;
	private int userid;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 刷新未读消息数角标
			switch (msg.what) {
			case 2:
				if (MeetiUtil.config.getMsgTotal() > 0) {
					tv_budge.setText("" + MeetiUtil.config.getMsgTotal());
					rl_budge.setVisibility(View.VISIBLE);
				} else {
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	private GetMyUserInfoActivity.NewComingMessageThread thread = new GetMyUserInfoActivity.NewComingMessageThread();

	// 每5秒通知界面刷新未读消息数
	class NewComingMessageThread extends Thread {
		public volatile boolean running = true;

		@Override
		public void run() {
			if (running) {
				try {
					while (running) {
						handler.sendEmptyMessage(2);
						sleep(5000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		Intent intent = getIntent();
		userid = intent.getIntExtra("userid", 0);
		Gender = intent.getStringExtra("Gender");
		Nickname = intent.getStringExtra("Nickname");
		TouXiang = intent.getStringExtra("TouXiang");
		Birthdate = intent.getStringExtra("Birthdate");
		XingZuo = intent.getStringExtra("XingZuo");
		LastLoginTime = intent.getStringExtra("LastLoginTime");
		Signature = intent.getStringExtra("Signature");
		userInfoDetailBean = new UserInfoDetailBean();

		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		setContentView(R.layout.my_userinfo_view);
		btnback = (Button) findViewById(R.id.btnback);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btnback.setOnClickListener(onclick);
		iv_user_photo = (ImageView) findViewById(R.id.iv_user_photo);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_constellation = (TextView) findViewById(R.id.tv_constellation);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		tv_base_nickname = (TextView) findViewById(R.id.tv_base_nickname);
		tv_base_birthday = (TextView) findViewById(R.id.tv_base_birthday);
		tv_base_xingzuo = (TextView) findViewById(R.id.tv_base_xingzuo);
		tv_base_city = (TextView) findViewById(R.id.tv_base_city);
		tv_shengao = (TextView) findViewById(R.id.tv_shengao);
		tv_tizhong = (TextView) findViewById(R.id.tv_tizhong);
		tv_xuexing = (TextView) findViewById(R.id.tv_xuexing);
		tv_xingxiang = (TextView) findViewById(R.id.tv_xingxiang);
		tv_xiongwei = (TextView) findViewById(R.id.tv_xiongwei);
		tv_yaowei = (TextView) findViewById(R.id.tv_yaowei);
		tv_tunwei = (TextView) findViewById(R.id.tv_tunwei);
		tv_jingwei = (TextView) findViewById(R.id.tv_jingwei);
		tv_jiankuan = (TextView) findViewById(R.id.tv_jiankuan);
		tv_bichang = (TextView) findViewById(R.id.tv_bichang);
		tv_tuichang = (TextView) findViewById(R.id.tv_tuichang);
		tv_xiaotuiwei = (TextView) findViewById(R.id.tv_xiaotuiwei);
		tv_datuiwei = (TextView) findViewById(R.id.tv_datuiwei);
		tv_xiehao = (TextView) findViewById(R.id.tv_xiehao);
		tv_fase = (TextView) findViewById(R.id.tv_fase);
		tv_fuse = (TextView) findViewById(R.id.tv_fuse);
		tv_tongse = (TextView) findViewById(R.id.tv_tongse);
		tv_yiming = (TextView) findViewById(R.id.tv_yiming);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_xueli = (TextView) findViewById(R.id.tv_xueli);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_ocupation = (TextView) findViewById(R.id.tv_ocupation);
		tv_workyears = (TextView) findViewById(R.id.tv_workyears);
		tv_nianshouru = (TextView) findViewById(R.id.tv_nianshouru);
		tv_techang = (TextView) findViewById(R.id.tv_techang);
		tv_hobby = (TextView) findViewById(R.id.tv_hobby);
		tv_locations = (TextView) findViewById(R.id.tv_locations);
		tv_jianli = (TextView) findViewById(R.id.tv_jianli);
		
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);
	}

	@Override
	public void viewLoadingInBackground() {
		getUserDetail();
	}

	@Override
	public void viewDidAppear() {
		tv_title.setText(Nickname);

		if (TouXiang != null && TouXiang.length() > 0) {
			imageLoader.setImagSrc(iv_user_photo, progressbar, TouXiang, 15);
		}
		Resources res = getBaseContext().getResources();
		if (Gender != null && Gender.equalsIgnoreCase("Male")) {
			iv_sex.setImageDrawable(res.getDrawable(R.drawable.male));
		} else {
			iv_sex.setImageDrawable(res.getDrawable(R.drawable.female));
		}
		if (userInfoDetailBean.getBirthdate() != null
				&& userInfoDetailBean.getBirthdate().length() > 0) {
			tv_age.setText(MeetiUtil.age(userInfoDetailBean.getBirthdate())
					+ "岁");
		}

		tv_time.setText(MeetiUtil.timeInterval(LastLoginTime));
		tv_nickname.setText(Nickname);
		tv_constellation.setText(XingZuo);
		tv_signature.setText(Signature);

		if (userInfoDetailBean.getNickname() != null
				&& userInfoDetailBean.getNickname().length() > 0) {
			tv_base_nickname.setText(userInfoDetailBean.getNickname());
		}
		if (userInfoDetailBean.getBirthdate() != null
				&& userInfoDetailBean.getBirthdate().length() > 0) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");

			// 日期转换
			Date startDate = null;
			try {
				startDate = df.parse(userInfoDetailBean.getBirthdate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (startDate != null) {
				tv_base_birthday.setText(df1.format(startDate));
			}

		}
		if (userInfoDetailBean.getXingzuo() != null
				&& userInfoDetailBean.getXingzuo().length() > 0) {
			tv_base_xingzuo.setText(userInfoDetailBean.getXingzuo());
		}
		if (userInfoDetailBean.getCity() != null
				&& userInfoDetailBean.getCity().length() > 0) {
			tv_base_city.setText(userInfoDetailBean.getProvince()
					+ userInfoDetailBean.getCity());
		}

		if (userInfoDetailBean.getShengao() != null
				&& userInfoDetailBean.getShengao().length() > 0) {
			tv_shengao.setText(userInfoDetailBean.getShengao());
		}

		if (userInfoDetailBean.getTizhong() != null
				&& userInfoDetailBean.getTizhong().length() > 0) {
			tv_tizhong.setText(userInfoDetailBean.getTizhong());
		}

		if (userInfoDetailBean.getXuexing() != null
				&& userInfoDetailBean.getXuexing().length() > 0) {
			tv_xuexing.setText(userInfoDetailBean.getXuexing());
		}

		if (userInfoDetailBean.getWaixing() != null
				&& userInfoDetailBean.getWaixing().length() > 0) {
			tv_xingxiang.setText(userInfoDetailBean.getWaixing());
		}

		if (userInfoDetailBean.getXiongwei() != null
				&& userInfoDetailBean.getXiongwei().length() > 0) {
			tv_xiongwei.setText(userInfoDetailBean.getXiongwei());
		}

		if (userInfoDetailBean.getYaowei() != null
				&& userInfoDetailBean.getYaowei().length() > 0) {
			tv_yaowei.setText(userInfoDetailBean.getYaowei());
		}

		if (userInfoDetailBean.getTunwei() != null
				&& userInfoDetailBean.getTunwei().length() > 0) {
			tv_tunwei.setText(userInfoDetailBean.getTunwei());
		}

		if (userInfoDetailBean.getJingwei() != null
				&& userInfoDetailBean.getJingwei().length() > 0) {
			tv_jingwei.setText(userInfoDetailBean.getJingwei());
		}

		if (userInfoDetailBean.getJiankuan() != null
				&& userInfoDetailBean.getJiankuan().length() > 0) {
			tv_jiankuan.setText(userInfoDetailBean.getJiankuan());
		}

		if (userInfoDetailBean.getBichang() != null
				&& userInfoDetailBean.getBichang().length() > 0) {
			tv_bichang.setText(userInfoDetailBean.getBichang());
		}

		if (userInfoDetailBean.getTuichang() != null
				&& userInfoDetailBean.getTuichang().length() > 0) {
			tv_tuichang.setText(userInfoDetailBean.getTuichang());
		}

		if (userInfoDetailBean.getXiaotuiwei() != null
				&& userInfoDetailBean.getXiaotuiwei().length() > 0) {
			tv_xiaotuiwei.setText(userInfoDetailBean.getXiaotuiwei());
		}

		if (userInfoDetailBean.getDatuiwei() != null
				&& userInfoDetailBean.getDatuiwei().length() > 0) {
			tv_datuiwei.setText(userInfoDetailBean.getDatuiwei());
		}

		if (userInfoDetailBean.getXiehao() != null
				&& userInfoDetailBean.getXiehao().length() > 0) {
			tv_xiehao.setText(userInfoDetailBean.getXiehao());
		}

		if (userInfoDetailBean.getFase() != null
				&& userInfoDetailBean.getFase().length() > 0) {
			tv_fase.setText(userInfoDetailBean.getFase());
		}

		if (userInfoDetailBean.getPifu() != null
				&& userInfoDetailBean.getPifu().length() > 0) {
			tv_fuse.setText(userInfoDetailBean.getPifu());
		}

		if (userInfoDetailBean.getTongse() != null
				&& userInfoDetailBean.getTongse().length() > 0) {
			tv_tongse.setText(userInfoDetailBean.getTongse());
		}

		if (userInfoDetailBean.getYiming() != null
				&& userInfoDetailBean.getYiming().length() > 0) {
			tv_yiming.setText(userInfoDetailBean.getYiming());
		}

		if (userInfoDetailBean.getSchool() != null
				&& userInfoDetailBean.getSchool().length() > 0) {
			tv_school.setText(userInfoDetailBean.getSchool());
		}

		if (userInfoDetailBean.getXueli() != null
				&& userInfoDetailBean.getXueli().length() > 0) {
			tv_xueli.setText(userInfoDetailBean.getXueli());
		}

		if (userInfoDetailBean.getCompany() != null
				&& userInfoDetailBean.getCompany().length() > 0) {
			tv_company.setText(userInfoDetailBean.getCompany());
		}

		if (userInfoDetailBean.getZhiye() != null
				&& userInfoDetailBean.getZhiye().length() > 0) {
			tv_ocupation.setText(userInfoDetailBean.getZhiye());
		}

		if (userInfoDetailBean.getGongzuonianxian() != null
				&& userInfoDetailBean.getGongzuonianxian().length() > 0) {
			tv_workyears.setText(userInfoDetailBean.getGongzuonianxian());
		}

		if (userInfoDetailBean.getNianshouru() != null
				&& userInfoDetailBean.getNianshouru().length() > 0) {
			tv_nianshouru.setText(userInfoDetailBean.getNianshouru());
		}

		if (userInfoDetailBean.getTechang() != null
				&& userInfoDetailBean.getTechang().length() > 0) {
			tv_techang.setText(userInfoDetailBean.getTechang());
		}

		if (userInfoDetailBean.getHobby() != null
				&& userInfoDetailBean.getHobby().length() > 0) {
			tv_hobby.setText(userInfoDetailBean.getHobby());
		}

		if (userInfoDetailBean.getLocations() != null
				&& userInfoDetailBean.getLocations().length() > 0) {
			tv_locations.setText(userInfoDetailBean.getLocations());
		}

		if (userInfoDetailBean.getJianli() != null
				&& userInfoDetailBean.getJianli().length() > 0) {
			tv_jianli.setText(userInfoDetailBean.getJianli());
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

	@Override
	protected void onResume() {
		super.onResume();
		if (thread == null) {
			thread = new GetMyUserInfoActivity.NewComingMessageThread();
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
	}

	private void getUserDetail() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("uid", "" + userid);
		String result = HttpUtils.doPost("user/user_detail.php",
				paramMap);
		if (result != null && result.length() > 0) {
			userInfoDetailBean = (UserInfoDetailBean) JsonUtil.json2Object(
					result, UserInfoDetailBean.class);
		}

	}
}
