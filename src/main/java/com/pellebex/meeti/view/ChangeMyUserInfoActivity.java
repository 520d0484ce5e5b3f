/*
 * Shows the logged-in user's profile and lets the user edit it field by field, then sends every
 * field back to the server in one request. onCreate reads the header values from the "login"
 * SharedPreferences and starts the base class's UI task. The overrides viewLoadingInBackground and
 * viewDidAppear fetch the stored profile into userInfoDetailBean and copy it into the views. Each
 * tappable row opens MyCommonEditStyle2Activity with a request code from 100 to 130, and
 * onActivityResult writes the returned value into both the bean and its TextView. saveData posts
 * the bean, updates the stored preferences and closes the screen only when the server does not
 * report failure. While the screen is resumed, a background thread refreshes the unread-message
 * badge every five seconds.
 */
package com.pellebex.meeti.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.UserInfoDetailBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.JsonUtil;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All profile edits stay in userInfoDetailBean until the done button calls saveData; leaving
 * through the back button drops them, because nothing else sends the bean to the server.
 */
public class ChangeMyUserInfoActivity extends BaseActivity {

	/**
	 * Read once from the "login" preferences in onCreate, defaulting to "Female". viewDidAppear
	 * compares it case-insensitively with "Male" to pick the gender icon. The image-choice row
	 * compares it with "Female" to pick one of two option lists, so any other stored value gets
	 * the male list.
	 */
	private String Gender;
	/**
	 * Defaults to "User". The value "VUser", in any case, shows the verified badge and blocks the
	 * nickname, birthday and height rows behind a toast.
	 */
	private String Role;
	/**
	 * Header nickname from preferences, shown in tv_nickname. It is separate from the bean's
	 * nickname, which fills the base-info row.
	 */
	private String Nickname;
	/**
	 * Photo source passed to imageLoader in viewDidAppear. It comes only from preferences and is
	 * never changed on this screen.
	 */
	private String TouXiang;
	/**
	 * Header constellation from preferences. A new birthday picked in onActivityResult overwrites
	 * the header view, but not this field.
	 */
	private String XingZuo;
	/**
	 * Signature from preferences. It is displayed only and is never sent by saveData.
	 */
	private String Signature;

	private Button btnback;
	private Button btndone;

	/**
	 * Made visible only when Role equals "VUser", ignoring case.
	 */
	private ImageView iv_v;
	private ImageView iv_user_photo;
	private ImageView iv_sex;
	/**
	 * Handed to imageLoader together with iv_user_photo, so the loader can drive its progress
	 * display while the photo loads.
	 */
	private ProgressBar progressbar;
	/**
	 * Header views that are filled from the preference fields rather than from the bean.
	 */
	private TextView tv_nickname;
	private TextView tv_age;
	private TextView tv_constellation;
	private TextView tv_signature;
	// 基本信息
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

	/**
	 * Every row below shares the onclick listener. The listener tells the rows apart by view id
	 * and gives each row its own request code, from 100 to 130.
	 */
	private RelativeLayout rl_nickname;
	private RelativeLayout rl_birthday;
	private RelativeLayout rl_city;
	private RelativeLayout rl_shengao;
	private RelativeLayout rl_tizhong;
	private RelativeLayout rl_xuexing;
	private RelativeLayout rl_xingxiang;
	private RelativeLayout rl_xiongwei;
	private RelativeLayout rl_yaowei;
	private RelativeLayout rl_tunwei;
	private RelativeLayout rl_jingwei;
	private RelativeLayout rl_jiangkuan;
	private RelativeLayout rl_bichang;
	private RelativeLayout rl_tuichang;
	private RelativeLayout rl_xiaotuiwei;
	private RelativeLayout rl_datuiwei;
	private RelativeLayout rl_xiehao;
	private RelativeLayout rl_fase;
	private RelativeLayout rl_fuse;
	private RelativeLayout rl_tongse;
	private RelativeLayout rl_techang;
	private RelativeLayout rl_hobby;
	private RelativeLayout rl_locations;
	private RelativeLayout rl_yiming;
	private RelativeLayout rl_school;
	private RelativeLayout rl_xueli;
	private RelativeLayout rl_company;
	private RelativeLayout rl_ocupation;
	private RelativeLayout rl_workyears;
	private RelativeLayout rl_nianshouru;
	private RelativeLayout rl_jianli;

	/**
	 * Starts as an empty bean in onCreate and is replaced by the parsed server reply in
	 * getUserDetail. onActivityResult then edits it in place, and saveData reads every field from
	 * it.
	 */
	private UserInfoDetailBean userInfoDetailBean;
	private ImageLoader imageLoader;
	/**
	 * Container of the unread-message badge. It is shown or hidden by the handler according to the
	 * message total.
	 */
	private RelativeLayout rl_budge;
	private TextView tv_budge;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and may touch
	 * the badge views. NewComingMessageThread posts to it from its own thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 2 is handled; NewComingMessageThread sends exactly that code. Any other
			// code is ignored.
			switch (msg.what) {
			case 2:// 消息更新
				// A total of 0 or less clears the text and removes the badge from layout. For
				// example, a total of 3 sets the text to "3" and shows the badge.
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
	/**
	 * This first instance is used by the first onResume. After onPause sets the field to null,
	 * onResume creates a fresh thread, because a thread can be started only once.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The loader is released in onDestroy.
		imageLoader = new ImageLoader();

		// Empty placeholder, so the bean is not null even when getUserDetail gets no reply.
		userInfoDetailBean = new UserInfoDetailBean();

		// Reads the header values before the UI task starts, because viewDidAppear and the click
		// handlers read Gender and Role without null checks.
		SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
		Gender = shared.getString("gender", "Female");
		Role = shared.getString("AppUserRole", "User");
		Nickname = shared.getString("user_name", "");
		TouXiang = shared.getString("touxiang", "");
		XingZuo = shared.getString("AppUserXingZuo", "");
		Signature = shared.getString("AppUserSignature", "");

		// Starts the base class's task; the view hooks in this class do the actual work.
		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		// Inflates the layout. Every findViewById below depends on this call coming first.
		setContentView(R.layout.change_my_userinfo);

		btnback = (Button) findViewById(R.id.btnback);
		btndone = (Button) findViewById(R.id.btndone);
		iv_v = (ImageView) findViewById(R.id.iv_v);
		iv_user_photo = (ImageView) findViewById(R.id.iv_user_photo);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_constellation = (TextView) findViewById(R.id.tv_constellation);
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

		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		rl_shengao = (RelativeLayout) findViewById(R.id.rl_shengao);
		rl_tizhong = (RelativeLayout) findViewById(R.id.rl_tizhong);
		rl_xuexing = (RelativeLayout) findViewById(R.id.rl_xuexing);
		rl_xingxiang = (RelativeLayout) findViewById(R.id.rl_xingxiang);
		rl_xiongwei = (RelativeLayout) findViewById(R.id.rl_xiongwei);
		rl_yaowei = (RelativeLayout) findViewById(R.id.rl_yaowei);
		rl_tunwei = (RelativeLayout) findViewById(R.id.rl_tunwei);
		rl_jingwei = (RelativeLayout) findViewById(R.id.rl_jingwei);
		rl_jiangkuan = (RelativeLayout) findViewById(R.id.rl_jiangkuan);
		rl_bichang = (RelativeLayout) findViewById(R.id.rl_bichang);
		rl_tuichang = (RelativeLayout) findViewById(R.id.rl_tuichang);
		rl_xiaotuiwei = (RelativeLayout) findViewById(R.id.rl_xiaotuiwei);
		rl_datuiwei = (RelativeLayout) findViewById(R.id.rl_datuiwei);
		rl_xiehao = (RelativeLayout) findViewById(R.id.rl_xiehao);
		rl_fase = (RelativeLayout) findViewById(R.id.rl_fase);
		rl_fuse = (RelativeLayout) findViewById(R.id.rl_fuse);
		rl_tongse = (RelativeLayout) findViewById(R.id.rl_tongse);
		rl_techang = (RelativeLayout) findViewById(R.id.rl_techang);
		rl_hobby = (RelativeLayout) findViewById(R.id.rl_hobby);
		rl_locations = (RelativeLayout) findViewById(R.id.rl_locations);
		rl_yiming = (RelativeLayout) findViewById(R.id.rl_yiming);
		rl_school = (RelativeLayout) findViewById(R.id.rl_school);
		rl_xueli = (RelativeLayout) findViewById(R.id.rl_xueli);
		rl_company = (RelativeLayout) findViewById(R.id.rl_company);
		rl_ocupation = (RelativeLayout) findViewById(R.id.rl_ocupation);
		rl_workyears = (RelativeLayout) findViewById(R.id.rl_workyears);
		rl_nianshouru = (RelativeLayout) findViewById(R.id.rl_nianshouru);
		rl_jianli = (RelativeLayout) findViewById(R.id.rl_jianli);

		// The badge views must be bound before the handler's first message arrives, or setText
		// would hit a null field.
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);

		// One listener serves both buttons and all rows; it switches on the view id.
		btnback.setOnClickListener(onclick);
		btndone.setOnClickListener(onclick);

		rl_nickname.setOnClickListener(onclick);
		rl_birthday.setOnClickListener(onclick);
		rl_city.setOnClickListener(onclick);
		rl_shengao.setOnClickListener(onclick);
		rl_tizhong.setOnClickListener(onclick);
		rl_xuexing.setOnClickListener(onclick);
		rl_xingxiang.setOnClickListener(onclick);
		rl_xiongwei.setOnClickListener(onclick);
		rl_yaowei.setOnClickListener(onclick);
		rl_tunwei.setOnClickListener(onclick);
		rl_jingwei.setOnClickListener(onclick);
		rl_jiangkuan.setOnClickListener(onclick);
		rl_bichang.setOnClickListener(onclick);
		rl_tuichang.setOnClickListener(onclick);
		rl_xiaotuiwei.setOnClickListener(onclick);
		rl_datuiwei.setOnClickListener(onclick);
		rl_xiehao.setOnClickListener(onclick);
		rl_fase.setOnClickListener(onclick);
		rl_fuse.setOnClickListener(onclick);
		rl_tongse.setOnClickListener(onclick);
		rl_techang.setOnClickListener(onclick);
		rl_hobby.setOnClickListener(onclick);
		rl_locations.setOnClickListener(onclick);
		rl_yiming.setOnClickListener(onclick);
		rl_school.setOnClickListener(onclick);
		rl_xueli.setOnClickListener(onclick);
		rl_company.setOnClickListener(onclick);
		rl_ocupation.setOnClickListener(onclick);
		rl_workyears.setOnClickListener(onclick);
		rl_nianshouru.setOnClickListener(onclick);
		rl_jianli.setOnClickListener(onclick);
	}

	@Override
	public void viewLoadingInBackground() {

		// Replaces userInfoDetailBean with the server's copy. viewDidAppear reads that bean, so it
		// has to run after this call finishes.
		getUserDetail();
	}

	@Override
	public void viewDidAppear() {

		// Skips every view update when the bean is null, leaving the layout's default texts in
		// place.
		if (userInfoDetailBean != null) {
			// Loads the photo from the preference value TouXiang, not from the bean.
			imageLoader.setImagSrc(iv_user_photo, progressbar, TouXiang, 15);

			Resources resources = getBaseContext().getResources();
			// Any gender other than "Male", ignoring case, gets the female icon, including the
			// default "Female".
			if (Gender.equalsIgnoreCase("Male")) {
				iv_sex.setImageDrawable(resources.getDrawable(R.drawable.male));
			} else {
				iv_sex.setImageDrawable(resources
						.getDrawable(R.drawable.female));
			}
			if (Role.equalsIgnoreCase("VUser")) {
				iv_v.setVisibility(View.VISIBLE);
			} else {
				iv_v.setVisibility(View.GONE);
			}

			// Age is shown only when a birthdate exists. MeetiUtil.age receives the stored string,
			// which has the form "yyyy-MM-dd HH:mm:ss".
			if (userInfoDetailBean.getBirthdate() != null
					&& userInfoDetailBean.getBirthdate().length() > 0) {
				tv_age.setText(MeetiUtil.age(userInfoDetailBean.getBirthdate())
						+ "岁");
			}

			// Header texts come from preferences, even when the bean holds newer values from the
			// server.
			tv_nickname.setText(Nickname);
			tv_constellation.setText(XingZuo);
			tv_signature.setText(Signature);

			// Each block below writes a bean value only when it is non-null and non-empty, so the
			// layout's default text stays for missing fields.
			if (userInfoDetailBean.getNickname() != null
					&& userInfoDetailBean.getNickname().length() > 0) {
				tv_base_nickname.setText(userInfoDetailBean.getNickname());
			}
			if (userInfoDetailBean.getBirthdate() != null
					&& userInfoDetailBean.getBirthdate().length() > 0) {
				// The stored birthdate includes a time part, which is cut off for display. For
				// example, "1990-05-21 00:00:00" is parsed and shown as "1990-05-21".
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");// 设置日期格式
				SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
				Date startDate = null;
				try {
					// If parsing fails, the stack trace is printed and startDate stays null, so
					// the birthday view keeps its previous text.
					startDate = df.parse(userInfoDetailBean.getBirthdate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (startDate != null)
					tv_base_birthday.setText(df1.format(startDate));
			}
			if (userInfoDetailBean.getXingzuo() != null
					&& userInfoDetailBean.getXingzuo().length() > 0) {
				tv_base_xingzuo.setText(userInfoDetailBean.getXingzuo());
			}
			// Only a non-empty city triggers the display, which joins province and city with no
			// separator.
			if (userInfoDetailBean.getCity() != null
					&& userInfoDetailBean.getCity().length() > 0) {
				tv_base_city.setText(userInfoDetailBean.getProvince()
						+ userInfoDetailBean.getCity());
			}

			// The body-measurement and profile fields below all follow the same null-and-empty
			// rule. Each bean getter maps to one TextView.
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
			// The bean's skin-colour field (pifu) feeds the view named tv_fuse.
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
			// The bean's zhiye field feeds tv_ocupation, and gongzuonianxian feeds tv_workyears
			// below.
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
	}

	/**
	 * Left empty; this screen sends its changes through saveData instead.
	 */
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

		// Null after a previous onPause, so a new thread is created each time the activity resumes
		// again.
		if (thread == null) {
			thread = new NewComingMessageThread();
		}

		// Reset to true before start, so the loop in run does not exit at once.
		thread.running = true;
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag ends the loop at its next check. The interrupt breaks the five-second
		// sleep right away.
		thread.running = false;
		thread.interrupt();
		// Dropping the reference makes the next onResume build a new thread, instead of restarting
		// one that has finished.
		thread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the loader created in onCreate once the activity is destroyed.
		imageLoader.destroy();
	}

	/**
	 * Polls for the badge refresh. It does not read the message count itself; it only tells the
	 * handler to redraw from MeetiUtil.config.
	 */
	class NewComingMessageThread extends Thread {
		/**
		 * Volatile, so a false written on the main thread in onPause is seen by this thread's
		 * loop.
		 */
		public volatile boolean running = true;

		@Override
		public void run() {
			// Returns at once if the flag was cleared before the thread got to run.
			if (running == false)
				return;
			try {
				while (running) {
					// Posts message 2 first and then waits, so the badge is refreshed as soon as
					// the screen resumes.
					handler.sendEmptyMessage(2);
					// The wait is 5 × 1000 = 5000 ms between badge refreshes.
					sleep(5 * 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 用于共用OnClickLinstener
	private OnClickListener onclick = new OnClickListener() {
		public void onClick(View view) {
			Intent intent;
			// Maps each row's view id to an editor launch. The request code chosen here decides
			// which case of onActivityResult handles the result.
			switch (view.getId()) {
			case R.id.btnback:
				// Leaves without saving, so edits held only in userInfoDetailBean are lost.
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.btndone:
				// Runs the save task; the activity closes only if the server does not answer with
				// success "false".
				saveData();
				break;
			case R.id.rl_nickname:
				// Verified users cannot edit their nickname here; they only see a toast, and no
				// editor opens.
				if (Role.equalsIgnoreCase("VUser")) {
					Toast.makeText(getBaseContext(), "由于您是加V认证用户，修改昵称需联系客服！",
							Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent();
					// The editor receives the current bean value as "value" and returns its result
					// as "retValue" in the data intent's extras.
					intent.putExtra("value", userInfoDetailBean.getNickname());
					intent.putExtra("title", "修改昵称");
					intent.putExtra("hint", "昵称只能使用中文、英文或数字");
					intent.putExtra("style", 0);// 为0时是普通的EditText输入，为1时是长段输入
					intent.setClass(ChangeMyUserInfoActivity.this,
							MyCommonEditStyle2Activity.class);
					startActivityForResult(intent, 100);// 返回后调用本activity的onActivityResult
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			case R.id.rl_birthday:
				if (Role.equalsIgnoreCase("VUser")) {
					Toast.makeText(getBaseContext(), "由于您是加V认证用户，修改生日需联系客服！",
							Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent();
					// Passes the full stored string, time part included. The returned value is
					// read back as "yyyy-MM-dd".
					intent.putExtra("value", userInfoDetailBean.getBirthdate());
					intent.putExtra("title", "修改生日");
					intent.putExtra("hint", "");
					intent.putExtra("unit", "");
					intent.putExtra("style", 3);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
					intent.setClass(ChangeMyUserInfoActivity.this,
							MyCommonEditStyle2Activity.class);
					startActivityForResult(intent, 101);// 返回后调用本activity的onActivityResult
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			// City editing is open to every role. It sends province as "value" and city as
			// "valuesub", and expects "retValue" and "retValueSub" back under request code 102.
			case R.id.rl_city:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getProvince());
				intent.putExtra("valuesub", userInfoDetailBean.getCity());
				intent.putExtra("title", "修改城市");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "");
				intent.putExtra("style", 5);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3为时间选择,5地域选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 102);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			// Height is the third field locked for verified users; it uses numeric input with "cm"
			// as the unit.
			case R.id.rl_shengao:
				if (Role.equalsIgnoreCase("VUser")) {
					Toast.makeText(getBaseContext(), "由于您是加V认证用户，修改身高需联系客服！",
							Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent();
					intent.putExtra("value", userInfoDetailBean.getShengao());
					intent.putExtra("title", "修改身高");
					intent.putExtra("hint", "");
					intent.putExtra("unit", "cm");
					intent.putExtra("style", 2);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
					intent.setClass(ChangeMyUserInfoActivity.this,
							MyCommonEditStyle2Activity.class);
					startActivityForResult(intent, 103);// 返回后调用本activity的onActivityResult
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			case R.id.rl_tizhong:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getTizhong());
				intent.putExtra("title", "修改体重");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "");
				// The option list is one comma-separated string. The leading comma puts an empty
				// entry ahead of the first weight range.
				intent.putExtra(
						"srclist",
						",35公斤以下,35－40公斤,40－45公斤,45－50公斤,50－55公斤,55－60公斤,60－65公斤,65－70公斤,70－75公斤,75－80公斤,80－85公斤,85－90公斤,90公斤以上");
				intent.putExtra("style", 4);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 104);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_xuexing:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getXuexing());
				intent.putExtra("title", "修改血型");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "");
				// The blood-type list also begins with an empty entry, before "A型".
				intent.putExtra("srclist", ",A型,B型,AB型,O型");
				intent.putExtra("style", 4);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 105);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_xingxiang:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getWaixing());
				intent.putExtra("title", "修改形象");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "");
				// The option list depends on the stored gender: "Female" gets the first list, and
				// every other value gets the second.
				if (Gender.equalsIgnoreCase("Female")) {
					intent.putExtra(
							"srclist",
							",清纯,成熟,日韩,知性,古典,混血,中性,双胞胎,性感,欧美,学生,童颜,外模");
				} else {
					intent.putExtra(
							"srclist",
							",健壮型男,儒雅绅士,幽默开朗,热情浪漫,睿智才子,成熟稳重,阳光男孩,花样美男,冷峻酷男,大方公子,风流倜傥");
				}
				intent.putExtra("style", 4);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 106);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			// The measurement rows from here to the leg rows share numeric style 2 with "cm" as
			// the unit, and differ only in title, bean field and request code (107–115).
			case R.id.rl_xiongwei:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getXiongwei());
				intent.putExtra("title", "修改胸围");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "cm");
				intent.putExtra("style", 2);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 107);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_yaowei:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getYaowei());
				intent.putExtra("title", "修改腰围");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "cm");
				intent.putExtra("style", 2);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 108);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_tunwei:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getTunwei());
				intent.putExtra("title", "修改臀围");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "cm");
				intent.putExtra("style", 2);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 109);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_jingwei:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getJingwei());
				intent.putExtra("title", "修改颈围");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "cm");
				intent.putExtra("style", 2);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 110);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_jiangkuan:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getJiankuan());
				intent.putExtra("title", "修改肩宽");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "cm");
				intent.putExtra("style", 2);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 111);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_bichang:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getBichang());
				intent.putExtra("title", "修改臂长");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "cm");
				intent.putExtra("style", 2);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 112);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_tuichang:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getTuichang());
				intent.putExtra("title", "修改腿长");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "cm");
				intent.putExtra("style", 2);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 113);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_xiaotuiwei:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getXiaotuiwei());
				intent.putExtra("title", "修改小腿围");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "cm");
				intent.putExtra("style", 2);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 114);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_datuiwei:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getDatuiwei());
				intent.putExtra("title", "修改大腿围");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "cm");
				intent.putExtra("style", 2);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 115);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			// Shoe size also uses numeric input, but with "号" as its unit.
			case R.id.rl_xiehao:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getXiehao());
				intent.putExtra("title", "修改鞋号");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "号");
				intent.putExtra("style", 2);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 116);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			// Hair, skin and eye colour use plain text input (style 0), with no unit and no option
			// list.
			case R.id.rl_fase:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getFase());
				intent.putExtra("title", "修改发色");
				intent.putExtra("hint", "");
				intent.putExtra("style", 0);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 117);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_fuse:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getPifu());
				intent.putExtra("title", "修改肤色");
				intent.putExtra("hint", "");
				intent.putExtra("style", 0);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 118);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_tongse:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getTongse());
				intent.putExtra("title", "修改瞳色");
				intent.putExtra("hint", "");
				intent.putExtra("style", 0);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 119);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_techang:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getTechang());
				intent.putExtra("title", "修改特长");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "");
				intent.putExtra(
						"srclist",
						"民歌,通俗歌曲,美声,民族舞,芭蕾舞,国标舞,瑜伽,高尔夫,台球,乒乓球,网球,排球,篮球,足球,驾车,喝酒,游泳,社交");
				// Style 6 is not covered by the shared comments. Its list, unlike the style 4
				// lists, has no leading empty entry.
				intent.putExtra("style", 6);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 120);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_hobby:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getHobby());
				intent.putExtra("title", "修改爱好");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "");
				// Hobbies use the same style 6 editor as specialities, with a shorter option list.
				intent.putExtra("srclist",
						"唱歌,跳舞,健身,游泳,旅游,登山,书法,绘画,京剧,高尔夫,社交");
				intent.putExtra("style", 6);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 121);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			// Frequent places and the résumé use style 1 long-text input.
			case R.id.rl_locations:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getLocations());
				intent.putExtra("title", "修改常出没");
				intent.putExtra("hint", "");
				intent.putExtra("style", 1);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 122);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_yiming:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getYiming());
				intent.putExtra("title", "修改艺名");
				intent.putExtra("hint", "");
				intent.putExtra("style", 0);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 123);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_school:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getSchool());
				intent.putExtra("title", "修改学校");
				intent.putExtra("hint", "");
				intent.putExtra("style", 0);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 124);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_xueli:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getXueli());
				intent.putExtra("title", "修改学历");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "");
				// The education list begins with an empty entry, so the picker can show no choice.
				intent.putExtra("srclist", ",初中,高中,大专,大本,硕士,博士,其他");
				intent.putExtra("style", 4);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 125);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_company:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getCompany());
				intent.putExtra("title", "修改公司");
				intent.putExtra("hint", "");
				intent.putExtra("style", 0);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 126);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_ocupation:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getZhiye());
				intent.putExtra("title", "修改职业");
				intent.putExtra("hint", "");
				intent.putExtra("style", 0);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 127);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			// Work years use numeric input with "年" as the unit.
			case R.id.rl_workyears:
				intent = new Intent();
				intent.putExtra("value",
						userInfoDetailBean.getGongzuonianxian());
				intent.putExtra("title", "修改工作年限");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "年");
				intent.putExtra("style", 2);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 128);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_nianshouru:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getNianshouru());
				intent.putExtra("title", "修改年收入");
				intent.putExtra("hint", "");
				intent.putExtra("unit", "");
				// The income ranges also start with an empty entry.
				intent.putExtra("srclist",
						",50000 以内,50000－100000,10万－20万,20万－50万,50万－100万,100 万以上");
				intent.putExtra("style", 4);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 129);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_jianli:
				intent = new Intent();
				intent.putExtra("value", userInfoDetailBean.getJianli());
				intent.putExtra("title", "修改简历");
				intent.putExtra("hint", "");
				intent.putExtra("style", 1);// 为0时是普通的EditText输入，为1时是长段输入,为2做数字,为3日期选择,4为从Spinner选择
				intent.setClass(ChangeMyUserInfoActivity.this,
						MyCommonEditStyle2Activity.class);
				startActivityForResult(intent, 130);// 返回后调用本activity的onActivityResult
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			// Clicks from any other view do nothing.
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each case accepts a result only with RESULT_OK; a cancelled editor leaves the bean and
		// views unchanged.
		switch (requestCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				// The nickname is stored as returned, even if empty, and both the header and the
				// base-info views are updated.
				userInfoDetailBean.setNickname(retValue);
				tv_nickname.setText(retValue);
				tv_base_nickname.setText(retValue);
			}
			break;
		case 101:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				// An empty or null birthday is ignored, so the previous birthdate, age and
				// constellation stay as they were.
				if (retValue != null && retValue.length() > 0) {
					// Appends a midnight time so the value matches the "yyyy-MM-dd HH:mm:ss"
					// pattern that viewDidAppear and saveData parse.
					userInfoDetailBean.setBirthdate(retValue + " 00:00:00");
					tv_base_birthday.setText(retValue);
					// Age is recomputed from the extended string, so the age view follows the new
					// date at once.
					tv_age.setText(MeetiUtil.age(userInfoDetailBean
							.getBirthdate()) + "岁");

					// The fixed offsets assume "yyyy-MM-dd". For example, "1990-05-21" gives year
					// 1990, month 5 and day 21, and parseInt drops the leading zero of "05".
					int year = Integer.parseInt(retValue.substring(0, 4));
					int month = Integer.parseInt(retValue.substring(5, 7));
					int day = Integer.parseInt(retValue.substring(8, 10));
					// The constellation is derived from the date rather than picked by the user.
					// It replaces both constellation views and the bean field.
					String xingzuo = MeetiUtil.constellation(year, month, day);
					tv_base_xingzuo.setText(xingzuo);
					tv_constellation.setText(xingzuo);
					// Stored in the bean so saveData sends the new constellation and writes it to
					// preferences.
					userInfoDetailBean.setXingzuo(xingzuo);
				}
			}
			break;
		case 102:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				String retValueSub = data.getExtras().getString("retValueSub");
				// Province and city are stored separately but shown joined, as in viewDidAppear.
				userInfoDetailBean.setProvince(retValue);
				userInfoDetailBean.setCity(retValueSub);
				tv_base_city.setText(retValue + retValueSub);
			}
			break;
		case 103:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				// From here on, each case stores the returned value as is and shows "未设置" when it
				// is empty. That differs from viewDidAppear, which leaves the layout text for
				// empty fields.
				userInfoDetailBean.setShengao(retValue);
				if (retValue.length() > 0) {
					tv_shengao.setText(retValue);
				} else {
					tv_shengao.setText("未设置");
				}
			}
			break;
		case 104:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				// The selected weight range is stored as its text. The empty first entry of the
				// list ends up as the "未设置" display.
				userInfoDetailBean.setTizhong(retValue);
				if (retValue.length() > 0) {
					tv_tizhong.setText(retValue);
				} else {
					tv_tizhong.setText("未设置");
				}
			}
			break;
		case 105:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setXuexing(retValue);
				if (retValue.length() > 0) {
					tv_xuexing.setText(retValue);
				} else {
					tv_xuexing.setText("未设置");
				}
			}
			break;
		case 106:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				// The image choice is stored in the bean's waixing field and shown in
				// tv_xingxiang.
				userInfoDetailBean.setWaixing(retValue);
				if (retValue.length() > 0) {
					tv_xingxiang.setText(retValue);
				} else {
					tv_xingxiang.setText("未设置");
				}
			}
			break;
		case 107:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setXiongwei(retValue);
				if (retValue.length() > 0) {
					tv_xiongwei.setText(retValue);
				} else {
					tv_xiongwei.setText("未设置");
				}
			}
			break;
		case 108:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setYaowei(retValue);
				if (retValue.length() > 0) {
					tv_yaowei.setText(retValue);
				} else {
					tv_yaowei.setText("未设置");
				}
			}
			break;
		case 109:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setTunwei(retValue);
				if (retValue.length() > 0) {
					tv_tunwei.setText(retValue);
				} else {
					tv_tunwei.setText("未设置");
				}
			}
			break;
		case 110:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setJingwei(retValue);
				if (retValue.length() > 0) {
					tv_jingwei.setText(retValue);
				} else {
					tv_jingwei.setText("未设置");
				}
			}
			break;
		case 111:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setJiankuan(retValue);
				if (retValue.length() > 0) {
					tv_jiankuan.setText(retValue);
				} else {
					tv_jiankuan.setText("未设置");
				}
			}
			break;
		case 112:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setBichang(retValue);
				if (retValue.length() > 0) {
					tv_bichang.setText(retValue);
				} else {
					tv_bichang.setText("未设置");
				}
			}
			break;
		case 113:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setTuichang(retValue);
				if (retValue.length() > 0) {
					tv_tuichang.setText(retValue);
				} else {
					tv_tuichang.setText("未设置");
				}
			}
			break;
		case 114:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setXiaotuiwei(retValue);
				if (retValue.length() > 0) {
					tv_xiaotuiwei.setText(retValue);
				} else {
					tv_xiaotuiwei.setText("未设置");
				}
			}
			break;
		case 115:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setDatuiwei(retValue);
				if (retValue.length() > 0) {
					tv_datuiwei.setText(retValue);
				} else {
					tv_datuiwei.setText("未设置");
				}
			}
			break;
		case 116:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setXiehao(retValue);
				if (retValue.length() > 0) {
					tv_xiehao.setText(retValue);
				} else {
					tv_xiehao.setText("未设置");
				}
			}
			break;
		case 117:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setFase(retValue);
				if (retValue.length() > 0) {
					tv_fase.setText(retValue);
				} else {
					tv_fase.setText("未设置");
				}
			}
			break;
		case 118:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				// The skin-colour result goes to the bean's pifu field and to tv_fuse.
				userInfoDetailBean.setPifu(retValue);
				if (retValue.length() > 0) {
					tv_fuse.setText(retValue);
				} else {
					tv_fuse.setText("未设置");
				}
			}
			break;
		case 119:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setTongse(retValue);
				if (retValue.length() > 0) {
					tv_tongse.setText(retValue);
				} else {
					tv_tongse.setText("未设置");
				}
			}
			break;
		case 120:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				// Specialities return from the style 6 editor as one string, stored and shown
				// without splitting.
				userInfoDetailBean.setTechang(retValue);
				if (retValue.length() > 0) {
					tv_techang.setText(retValue);
				} else {
					tv_techang.setText("未设置");
				}
			}
			break;
		case 121:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setHobby(retValue);
				if (retValue.length() > 0) {
					tv_hobby.setText(retValue);
				} else {
					tv_hobby.setText("未设置");
				}
			}
			break;
		case 122:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setLocations(retValue);
				if (retValue.length() > 0) {
					tv_locations.setText(retValue);
				} else {
					tv_locations.setText("未设置");
				}
			}
			break;
		case 123:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setYiming(retValue);
				if (retValue.length() > 0) {
					tv_yiming.setText(retValue);
				} else {
					tv_yiming.setText("未设置");
				}
			}
			break;
		case 124:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setSchool(retValue);
				if (retValue.length() > 0) {
					tv_school.setText(retValue);
				} else {
					tv_school.setText("未设置");
				}
			}
			break;
		case 125:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setXueli(retValue);
				if (retValue.length() > 0) {
					tv_xueli.setText(retValue);
				} else {
					tv_xueli.setText("未设置");
				}
			}
			break;
		case 126:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setCompany(retValue);
				if (retValue.length() > 0) {
					tv_company.setText(retValue);
				} else {
					tv_company.setText("未设置");
				}
			}
			break;
		case 127:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				// The occupation result goes to the bean's zhiye field and to tv_ocupation.
				userInfoDetailBean.setZhiye(retValue);
				if (retValue.length() > 0) {
					tv_ocupation.setText(retValue);
				} else {
					tv_ocupation.setText("未设置");
				}
			}
			break;
		case 128:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				// The work-years result goes to the bean's gongzuonianxian field and to
				// tv_workyears.
				userInfoDetailBean.setGongzuonianxian(retValue);
				if (retValue.length() > 0) {
					tv_workyears.setText(retValue);
				} else {
					tv_workyears.setText("未设置");
				}
			}
			break;
		case 129:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				userInfoDetailBean.setNianshouru(retValue);
				if (retValue.length() > 0) {
					tv_nianshouru.setText(retValue);
				} else {
					tv_nianshouru.setText("未设置");
				}
			}
			break;
		case 130:
			if (resultCode == Activity.RESULT_OK) {
				String retValue = data.getExtras().getString("retValue");
				// Request code 130 is the last one the click handler issues; any other code falls
				// to the default case.
				userInfoDetailBean.setJianli(retValue);
				if (retValue.length() > 0) {
					tv_jianli.setText(retValue);
				} else {
					tv_jianli.setText("未设置");
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Blocks on HttpUtils.doPost, so it is called only from viewLoadingInBackground, not from a
	 * click handler.
	 */
	private void getUserDetail() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Sends only the login user id. saveData posts to the same endpoint but adds type "edit",
		// an auth key and every field.
		paramMap.put("using", MeetiUtil.getLoginUserid(this) + "");
		String result = HttpUtils.doPost("user/modify.php", paramMap);
		// With a null or empty reply, the empty bean from onCreate stays in place, so
		// viewDidAppear leaves the layout defaults.
		if (result != null && result.length() > 0) {
			// Replaces the bean object itself, so it must finish before any view or click handler
			// reads the field.
			userInfoDetailBean = (UserInfoDetailBean) JsonUtil.json2Object(
					result, UserInfoDetailBean.class);
		}
	}

	/**
	 * 保存数据
	 */
	private void saveData() {

		// The anonymous task keeps paramMap and response as fields. onPreExecute fills the map on
		// the UI thread, doInBackground posts it and stores the reply, and onPostExecute reads the
		// reply; AsyncTask makes these writes visible across the hand-offs.
		MyAsyncTask getDataAsyncTask = new MyAsyncTask(this, "", "数据处理中...") {

			HashMap<String, String> paramMap = new HashMap<String, String>();
			// Starts as an empty string, so onPostExecute's length check fails if no reply is
			// stored.
			String response = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Built before the background step, so it reads the bean on the UI thread, where
				// onActivityResult also changes it.
				paramMap.put("using", MeetiUtil
						.getLoginUserid(getBaseContext())
						+ "");
				paramMap.put("type", "edit");
				// The key "s" carries MeetiUtil.calcAuthKey of the user id string; its derivation
				// is not part of this class.
				paramMap.put("s", MeetiUtil.calcAuthKey(MeetiUtil
						.getLoginUserid(getBaseContext()) + ""));
				paramMap.put("device", "Android");

				// A field the user never set goes into the map as null, which HashMap accepts.
				paramMap.put("nickname", userInfoDetailBean.getNickname());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
				// Reformats "1990-05-21 00:00:00" to "1990/05/21". If parsing fails, the stack
				// trace is printed and no birthdate key is sent.
				if (userInfoDetailBean.getBirthdate() != null) {
					try {
						paramMap.put("birthdate",sdf1.format(sdf.parse(userInfoDetailBean.getBirthdate())));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// The constellation is sent as stored, including the value derived in
				// onActivityResult after a birthday change.
				paramMap.put("xingzuo", userInfoDetailBean.getXingzuo());
				paramMap.put("province", userInfoDetailBean.getProvince());
				paramMap.put("city", userInfoDetailBean.getCity());
				paramMap.put("shengao", userInfoDetailBean.getShengao());
				paramMap.put("tizhong", userInfoDetailBean.getTizhong());
				paramMap.put("xuexing", userInfoDetailBean.getXuexing());
				paramMap.put("waixing", userInfoDetailBean.getWaixing());
				paramMap.put("xiongwei", userInfoDetailBean.getXiongwei());
				paramMap.put("yaowei", userInfoDetailBean.getYaowei());
				paramMap.put("tunwei", userInfoDetailBean.getTunwei());
				paramMap.put("jingwei", userInfoDetailBean.getJingwei());
				paramMap.put("bichang", userInfoDetailBean.getBichang());
				paramMap.put("jiankuan", userInfoDetailBean.getJiankuan());
				paramMap.put("tuichang", userInfoDetailBean.getTuichang());
				paramMap.put("xiaotuiwei", userInfoDetailBean.getXiaotuiwei());
				paramMap.put("datuiwei", userInfoDetailBean.getDatuiwei());
				paramMap.put("xiehao", userInfoDetailBean.getXiehao());
				paramMap.put("fase", userInfoDetailBean.getFase());
				paramMap.put("pifu", userInfoDetailBean.getPifu());
				paramMap.put("tongse", userInfoDetailBean.getTongse());
				paramMap.put("yiming", userInfoDetailBean.getYiming());
				paramMap.put("techang", userInfoDetailBean.getTechang());
				paramMap.put("hobby", userInfoDetailBean.getHobby());
				paramMap.put("locations", userInfoDetailBean.getLocations());
				paramMap.put("school", userInfoDetailBean.getSchool());
				paramMap.put("xueli", userInfoDetailBean.getXueli());
				paramMap.put("company", userInfoDetailBean.getCompany());
				paramMap.put("zhiye", userInfoDetailBean.getZhiye());
				paramMap.put("gongzuonianxian", userInfoDetailBean
						.getGongzuonianxian());
				paramMap.put("nianshouru", userInfoDetailBean.getNianshouru());
				paramMap.put("jianli", userInfoDetailBean.getJianli());

			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread and only stores the reply; all parsing and UI work waits
				// for onPostExecute.
				response = HttpUtils.doPost("user/modify.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// A null or empty reply does nothing, so the screen stays open with its edits and
				// no message is shown.
				if (response != null && response.length() > 0) {

					try {
						// A reply that is not JSON, or that has no "success" key, throws
						// JSONException. It is caught below, and the screen stays open.
						JSONObject jsonObj = new JSONObject(response);
						// Only the text "false", in any case, counts as failure; any other value
						// of "success" is treated as success.
						if (jsonObj.getString("success").equalsIgnoreCase(
								"false")) {
							JSONArray jsonEvents = jsonObj
									.getJSONArray("error");
							// Shows only the first message of the "error" array.
							showErrMessage(jsonEvents.getString(0));
						} else {
							// Writes back the nickname, birthdate and constellation so other
							// screens that read "login" see the saved values. onCreate reads
							// "user_name" and "AppUserXingZuo" from the same file on the next
							// visit.
							SharedPreferences sharedPreferences = getSharedPreferences(
									"login", Context.MODE_PRIVATE);
							Editor editor = sharedPreferences.edit();
							editor.putString("user_name",
									userInfoDetailBean.getNickname());
							editor.putString("AppUserBirthdate",
									userInfoDetailBean.getBirthdate());
							editor.putString("AppUserXingZuo",
									userInfoDetailBean.getXingzuo());
							// commit writes synchronously before the activity finishes.
							editor.commit();

							// The caller receives RESULT_OK with "changed" = true and can reload
							// the profile.
							Intent intent = new Intent();
							intent.putExtra("changed", true);
							setResult(Activity.RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						}
					} catch (JSONException e) {
						// Parse failures are only printed; the user gets no dialog in this case.
						e.printStackTrace();
					}

				}
			}

		};
		// Starts the save. MyAsyncTask is built with an empty first text and "数据处理中..." as its
		// second.
		getDataAsyncTask.execute();

	}

	/**
	 * Shows a dialog titled "错误" with one "关闭" button. The button has no listener, so pressing it
	 * only dismisses the dialog.
	 */
	private void showErrMessage(String errmsg) {
		new AlertDialog.Builder(ChangeMyUserInfoActivity.this).setTitle("错误")
				.setMessage(errmsg).setPositiveButton("关闭", null).show();
	}
}
